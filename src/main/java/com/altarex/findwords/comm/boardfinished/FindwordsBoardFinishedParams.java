/*
 * Parameters for the board-finished command: the common device and board fields plus the time
 * taken in seconds and the score, serialized together as one flat JSON object.
 */
package com.altarex.findwords.comm.boardfinished;

import com.altarex.findwords.comm.FindwordsGenericParams;

public class FindwordsBoardFinishedParams extends FindwordsGenericParams {

    public final int timeSeconds;
    public final int score;

    public FindwordsBoardFinishedParams(int appVersion, String deviceType, String deviceId, int boardSeqNum, String diffType, int timeSeconds, int score) {
        super(appVersion, deviceType, deviceId, boardSeqNum, diffType);
        this.timeSeconds = timeSeconds;
        this.score = score;
    }
    
}
