/*
 * Achievement kinds, each with the numeric goal the player must reach, such as 20 for
 * FOUND_WORDS_EASY_20 and 3 for each three-star achievement.
 */
package com.altarex.findwords.model.type;

public enum FindwordsAchievementType {

    GOT_THREE_STARS_THREE_EASY(3),
    GOT_THREE_STARS_THREE_MEDIUM(3),
    GOT_THREE_STARS_THREE_HARD(3),
    REACHED_SECOND_PAGE_EASY(13),
    REACHED_FIFTH_PAGE_EASY(52),
    REACHED_SECOND_PAGE_MEDIUM(13),
    REACHED_FIFTH_PAGE_MEDIUM(52),
    REACHED_SECOND_PAGE_HARD(13),
    REACHED_FIFTH_PAGE_HARD(52),
    FOUND_WORDS_EASY_20(20),
    FOUND_WORDS_EASY_50(50),
    FOUND_WORDS_EASY_200(200),
    FOUND_WORDS_MEDIUM_50(50),
    FOUND_WORDS_MEDIUM_100(100),
    FOUND_WORDS_MEDIUM_400(400),
    FOUND_WORDS_HARD_150(150),
    FOUND_WORDS_HARD_300(300),
    FOUND_WORDS_HARD_600(600),
    ;

    public final int achievGoal;

    FindwordsAchievementType(int achievGoal) {
        this.achievGoal = achievGoal;
    }

    /**
     * Linear search by exact, case-sensitive constant name; returns null when nothing matches,
     * including for a null name.
     */
    public FindwordsAchievementType fromName(String elemName) {
        for (FindwordsAchievementType elem : values()) {
            if (elem.name().equals(elemName)) {
                return elem;
            }
        }
        return null;
    }






}
