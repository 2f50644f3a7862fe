/*
 * Immutable fields that every command sent through the API manager carries: app version, device
 * type, device id, board sequence number and difficulty. Subclasses add command-specific fields,
 * and Jackson serializes all of them by field.
 */
package com.altarex.findwords.comm;

//DONT DELETE - USED FOR JSON SERIALIZATION
public class FindwordsGenericParams {

    public final int appVersion;
    public final String deviceType;
    public final String deviceId;
    public final int boardSeqNum;
    public final String diffType;

    public FindwordsGenericParams(int appVersion, String deviceType, String deviceId, int boardSeqNum, String diffType) {
        super();
        this.appVersion = appVersion;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.boardSeqNum = boardSeqNum;
        this.diffType = diffType;
    }
}
