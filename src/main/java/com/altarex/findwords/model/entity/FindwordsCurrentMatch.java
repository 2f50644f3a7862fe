/*
 * Mutable state of the match being played: the static board, the best score before this match, the
 * found words and running totals, plus end-of-match values and animation flags.
 * buildDynRawDataHeader copies the board identity and running totals into an immutable header,
 * passing previousBestScore as that header's best score.
 */
package com.altarex.findwords.model.entity;

import java.util.ArrayList;
import java.util.List;

public class FindwordsCurrentMatch {

    public final FindwordsStaticBoardRawData boardRawData;

    public final int previousBestScore;

    /**
     * Grows as words are found; foundWordsCount is kept as its own counter rather than read from
     * this list's size.
     */
    public List<FindwordsBoardDynamicWordRawData> matchFoundWords = new ArrayList<FindwordsBoardDynamicWordRawData>();

    public int totalSecondsPlayed = 0;
    public int foundWordsCount = 0;
    public int totalScore = 0;
    public boolean finished = false;
    public long matchEndAnimationBeginMs;

    public int finishedTimeSeconds = 0;
    public int finishedScore = 0;

    public long lastSaveTimestamp = 0;
    public boolean isAnimatingMatchEnd = false;
    public int finishedStars = 0;

    public FindwordsCurrentMatch(FindwordsStaticBoardRawData boardRawData, int previousBestScore) {
        this.boardRawData = boardRawData;
        this.previousBestScore = previousBestScore;
    }

    public FindwordsBoardDynamicHeaderRawData buildDynRawDataHeader() {
        // Arguments follow the header constructor's order, seconds before word count.
        return new FindwordsBoardDynamicHeaderRawData(
                boardRawData.boardNum, boardRawData.diffType, boardRawData.langType,
                totalSecondsPlayed, foundWordsCount, totalScore, previousBestScore
        );
    }



}
