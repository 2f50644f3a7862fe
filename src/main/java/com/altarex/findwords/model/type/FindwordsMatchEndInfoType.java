/*
 * Kinds of figures shown when a match ends: time, score, words found and words on the board.
 */
package com.altarex.findwords.model.type;

public enum FindwordsMatchEndInfoType {

    GAME_TIME,
    GAME_SCORE,
    WORDS_FOUND,
    WORDS_IN_BOARD
    ;







}
