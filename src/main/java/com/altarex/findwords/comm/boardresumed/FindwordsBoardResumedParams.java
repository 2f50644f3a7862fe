/*
 * Parameters for the board-resumed command; it adds nothing to the common fields and exists only
 * as a distinct type for that command.
 */
package com.altarex.findwords.comm.boardresumed;

import com.altarex.findwords.comm.FindwordsGenericParams;

public class FindwordsBoardResumedParams extends FindwordsGenericParams {

    public FindwordsBoardResumedParams(int appVersion, String deviceType, String deviceId, int boardSeqNum, String diffType) {
        super(appVersion, deviceType, deviceId, boardSeqNum, diffType);
    }
}
