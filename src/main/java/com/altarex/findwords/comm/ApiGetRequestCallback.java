/*
 * Callbacks for a GET request: no internet, a transport error, or the text and raw bytes received.
 */
package com.altarex.findwords.comm;

public interface ApiGetRequestCallback {
    void onFailedNoInternet();
    void onCommException(Throwable t);
    void onSuccess(String txtResponse, byte[] byteResponse);
}
