/*
 * Immutable snapshot of a saved match header: board identity (number, difficulty, language) plus
 * elapsed seconds, found-word count, current score and best score. Instances come from the
 * constructor or from buildKeepingPreviousBestScore, which copies another header but puts a given
 * best score in its place. All fields are final, so changing any value means building a new
 * instance.
 */
package com.altarex.findwords.model.entity;

import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;

public class FindwordsBoardDynamicHeaderRawData {

    /**
     * Copies every field of matchDynRaw except bestScore, which becomes previousBestScore.
     */
    static public FindwordsBoardDynamicHeaderRawData buildKeepingPreviousBestScore(
            FindwordsBoardDynamicHeaderRawData matchDynRaw, int foundWordCount, int previousBestScore) {
        return new FindwordsBoardDynamicHeaderRawData(
                matchDynRaw.boardNum, matchDynRaw.diffType, matchDynRaw.langType,
                matchDynRaw.currentMatchSecondsPlayed, matchDynRaw.foundWordCount,
                matchDynRaw.currentMatchScore,
                previousBestScore
        );
    }

    public final int boardNum;
    public final FindwordsDifficultyType diffType;
    public final FindwordsLanguageType langType;

    public final int foundWordCount;
    public final int currentMatchSecondsPlayed;
    public final int currentMatchScore;
    public final int bestScore;

    /**
     * Note the argument order: seconds played comes before found-word count, the reverse of the
     * field declarations, so callers must pass them in that order.
     */
    public FindwordsBoardDynamicHeaderRawData(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType,
                                              int currentMatchSecondsPlayed, int foundWordCount, int currentMatchScore,
                                              int bestScore) {
        this.boardNum = boardNum;
        this.diffType = diffType;
        this.langType = langType;

        this.currentMatchSecondsPlayed = currentMatchSecondsPlayed;
        this.foundWordCount = foundWordCount;
        this.currentMatchScore = currentMatchScore;
        this.bestScore = bestScore;
    }

}
