/*
 * States of the Google Play Games sign-in, from game loading through logging in, success, failure
 * and declined, to disconnected and awaiting a retry.
 */
package com.altarex.findwords.model.type;

public enum FindwordsGooglePlayGamesLoginState {

    LOADING_GAME,
    DONT_WANT_TO_LOGIN,
    LOGGING_IN,
    FAILED_TO_LOGIN,
    LOGGED_IN,
    DISCONNECTED_RETRY_WHEN_POSSIBLE,
    ;





}
