/*
 * Difficulty levels with grid width, a big-screen flag, words to find and an enabled flag. Star
 * thresholds are derived in the constructor, and getNextValidDiff steps through the enabled levels
 * with wrap-around.
 */
package com.altarex.findwords.model.type;

public enum FindwordsDifficultyType {

    EASY(7, false, 15, true),
    MEDIUM(8, false, 40, true),
    HARD(9, false, 100, true),
    INSANE(20, true, 200, false),
    ;

    public final int numCols;
    public final boolean bigScreen;
    public final int wordsToFind;
    public final int oneStarsScore;
    public final int twoStarsScore;
    public final int threeStarsScore;
    public final boolean isEnabled;

    FindwordsDifficultyType(int numCols, boolean bigScreen, int wordsToFind, boolean isEnabled) {
        this.numCols = numCols;
        this.bigScreen = bigScreen;
        this.wordsToFind = wordsToFind;

        // Example for EASY (15 words): 45, 60 and 75 points for one, two and three stars.
        this.oneStarsScore = wordsToFind * 3;
        this.twoStarsScore = wordsToFind * 4;
        this.threeStarsScore = wordsToFind * 5;

        this.isEnabled = isEnabled;
    }

    /**
     * Exact, case-sensitive name match; returns null when none matches.
     */
    public static FindwordsDifficultyType fromName(String elemName) {
        for (FindwordsDifficultyType elems : values()) {
            if (elems.name().equals(elemName)) {
                return elems;
            }
        }
        return null;
    }

    /**
     * Steps one place back or forward, wrapping at both ends, and recurses past disabled levels.
     * Next after HARD lands on INSANE, which is disabled, so it recurses from INSANE and wraps to
     * EASY; previous from EASY wraps to INSANE and then reaches HARD.
     */
    public static FindwordsDifficultyType getNextValidDiff(FindwordsDifficultyType currentDiff, boolean prevDiff) {

        int diffIndex = currentDiff.ordinal();
        diffIndex += prevDiff ? -1 : 1;

        if (diffIndex >= values().length) {
            diffIndex = 0;
        }
        if (diffIndex < 0) {
            diffIndex = values().length - 1;
        }

        if (!values()[diffIndex].isEnabled) {
            return getNextValidDiff(values()[diffIndex], prevDiff);
        } else {
            return values()[diffIndex];
        }

    }

}
