/*
 * Steps of the in-match tutorial, from the opening panel through a word to select and the score
 * and found-word panels to a final message and FINISHED.
 */
package com.altarex.findwords.model.type;

public enum FindwordsMatchTutorialStateType {

    INITIAL_PANEL,
    SHOWING_WORD_TO_SELECT,
    BOARD_SCORE_PANEL,
    FOUND_WORDS_PANEL,
    FINAL_MESSAGE_PANEL,
    FINISHED,
    ;




}
