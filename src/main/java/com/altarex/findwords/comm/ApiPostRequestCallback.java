/*
 * Callbacks for a POST command: no internet, a transport failure, or a parsed server response that
 * is judged OK or not OK.
 */
package com.altarex.findwords.comm;

public interface ApiPostRequestCallback {
    void onFailedNoInternet();
    void onCommException(Throwable t);
    void onResponseNOK(String overviewReason, GameRawResponse rawResp);
    void onResponseOK(GameRawResponse rawResp);
}
