/*
 * Records whether the player wants to sign in to the games service, with a separate value for the
 * first launch.
 */
package com.altarex.findwords.model.type;

public enum FindwordsGamesLoginDesireType {

    FIRST_LAUNCH_TRY_LOGIN,
    WANT_TO_LOGIN,
    DONT_WANT_TO_LOGIN,
    ;


}
