/*
 * Top-level screens the game can show: splash, main menu, board selection and the match itself.
 */
package com.altarex.findwords.model.type;

public enum FindwordsScreenType {

    SPLASH,
    MAIN_MENU,
    SELECT_BOARD,
    MATCH,
    ;





}
