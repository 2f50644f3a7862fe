/*
 * Envelope that becomes the request body: a command name, a fixed version of 1, and the command's
 * parameters already encoded as a JSON string.
 */
package com.altarex.findwords.comm;

//DONT DELETE - USED FOR JSON SERIALIZATION
public class MobileCommandWrapper {

    private final String cmdName;
    private final int cmdVersion = 1;
    private final String jsonContents;

    public MobileCommandWrapper(String cmdName, String jsonContents) {
        super();
        this.cmdName = cmdName;
        this.jsonContents = jsonContents;
    }

}
