package com.altarex.findwords.comm;

/**
 * A status of OK, ignoring case, means success; any other status is reported with reason.
 */
public class GameRawResponse {

    //NEVER CHANGE THIS, DONT DELETE (USED AS JSON DESERIALIZATION)
    public String status;
    public int responseId;
    public String reason;
    public String contentsJSON;
    public int originalCmdId;
    public String originalCmdName;


}
