/*
 * Sends game events to the server as JSON POST commands and reports the outcome through
 * ApiPostRequestCallback. A public doSend method builds a parameter object, and doSendCommand
 * encodes it and wraps it in a MobileCommandWrapper. sendApiCommand then posts the result with
 * libGDX networking. The listener hands every outcome to the render thread with postRunnable, and
 * there processSuccessRequest parses a GameRawResponse and chooses OK or NOK. The two senders
 * shown only log failures and ignore success.
 */
package com.altarex.findwords.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.comm.ApiPostRequestCallback;
import com.altarex.findwords.comm.FindwordsGenericParams;
import com.altarex.findwords.comm.GameRawResponse;
import com.altarex.findwords.comm.MobileCommandWrapper;
import com.altarex.findwords.comm.boardfinished.FindwordsBoardFinishedParams;
import com.altarex.findwords.comm.boardresumed.FindwordsBoardResumedParams;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsServerCommandType;

public class FindwordsApiManager {

    private final FindwordsGame findwordsGame;
    /**
     * A single mapper, configured in the constructor, both encodes requests and decodes responses.
     */
    private final ObjectMapper jsonMapper = new ObjectMapper();

    public FindwordsApiManager(FindwordsGame findwordsGame) {
        this.findwordsGame = findwordsGame;

        // auto detect all members - FIELDS, even private ones
        jsonMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Fields of any visibility are used, which is what exposes MobileCommandWrapper's private
        // fields. Extra response keys are ignored, and a class with no properties still serializes
        // instead of throwing.
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    }

    private void sendApiCommand(String cmdWrapperStr, final ApiPostRequestCallback uiCallback) {

        // One POST to the runtime's server URL with the wrapper JSON as body, giving up after 25
        // seconds.
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        httpRequest.setUrl(findwordsGame.runtimeManager.getServerApiUrl());
        httpRequest.setContent(cmdWrapperStr);
        httpRequest.setTimeOut(25 * 1000);

        // libGDX calls this listener off the render thread, so each of its branches reaches
        // uiCallback only through postRunnable.
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

            @Override
            public void handleHttpResponse( Net.HttpResponse httpResponse ) {

                final String responseString;
                final HttpStatus responseStatus;

                // Reading the body or the status can throw when the server does not answer; that
                // case is reported as a communication error and nothing else runs.
                try {
                    responseString = httpResponse.getResultAsString();
                    responseStatus = httpResponse.getStatus();
                } catch (final Exception ex) {
                    FindwordsErrorManager.logHandledException("API_NPE_ON_HTTP_RESPONSE", "Prolly server not responding - libgdx bug", ex);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            uiCallback.onCommException(ex);
                        }
                    });
                    return;
                }

                // Only 200 to 299 count as success: for example, 204 goes on to parsing, while 404
                // or 500 becomes onCommException with a generic exception.
                if (responseStatus.getStatusCode() > 199 && responseStatus.getStatusCode() < 300) {
                    //only process success requests

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing also runs on the render thread, so the callback it triggers
                            // stays there.
                            processSuccessRequest(responseString, responseStatus, uiCallback);
                        }
                    });

                } else {
                    FindwordsErrorManager.logHandledException("API_HANDLE_HTTP_RESP_NOT_SUCCESS_200", "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
                    final RuntimeException ex = new RuntimeException( "HTTP non-success return" );
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            uiCallback.onCommException(ex);
                        }
                    });
                }
            }

            @Override
            public void failed(final Throwable t) {
                FindwordsErrorManager.logHandledException("API_SEND_HTTP_ERROR", t);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onCommException(t);
                    }
                });
            }

            @Override
            public void cancelled() {
                FindwordsErrorManager.logHandledException("API_SEND_HTTP_CANCELLED");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation passes a null Throwable, so onCommException implementations
                        // must accept null.
                        uiCallback.onCommException(null);
                    }
                });
            }
        });

    }

    private void processSuccessRequest(String responseString, HttpStatus responseStatus, ApiPostRequestCallback uiCallback) {

        // An empty body is reported as NOK with reason NULL_RESPONSE and a null raw response.
        if (responseString == null || responseString.length() == 0) {
            FindwordsErrorManager.logHandledException("API_NULL_RESPONSE");
            uiCallback.onResponseNOK("NULL_RESPONSE", null);
            return;
        }

        // The 2xx range is checked again here, and a non-success status reaching this point ends
        // in onCommException(null).
        if (responseStatus.getStatusCode() > 199 && responseStatus.getStatusCode() < 300) {
            //only process success requests
        } else {
            FindwordsErrorManager.logHandledException("API_ERROR_HTTP_RESPONSE_NOT_SUCCESSFUL_200", "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
            uiCallback.onCommException(null);
            return;
        }

        GameRawResponse cmdRawResponse = null;
        try {
            // Malformed JSON is logged with the status and body, then reported as a communication
            // error.
            cmdRawResponse = jsonMapper.readValue(responseString, GameRawResponse.class);
        } catch (Exception ex) {
            FindwordsErrorManager.logHandledException("API_ERROR_PARSING_RESPONSE_JSON", "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
            uiCallback.onCommException(ex);
            return;
        }

        int sizeKb = 0;
        if (cmdRawResponse.contentsJSON != null) {
            sizeKb = cmdRawResponse.contentsJSON.length();
        }

        // The status is compared ignoring case, so ok and OK both succeed. Anything else goes to
        // onResponseNOK with the server's reason and the full response.
        if (cmdRawResponse.status.equalsIgnoreCase("OK")) {
            //tell OK to UI THREAD
            uiCallback.onResponseOK(cmdRawResponse);
        } else {
            //tell NOK to UI THREAD
            uiCallback.onResponseNOK(cmdRawResponse.reason, cmdRawResponse);
        }

    }

    private void doSendCommand(FindwordsServerCommandType cmdType, FindwordsGenericParams cmdParams, ApiPostRequestCallback uiCallback) {

        String paramsJson = null;
        try {
            // Parameters are encoded first and then embedded as a string in the wrapper, which is
            // encoded again. The body therefore carries cmdName, cmdVersion 1, and jsonContents
            // holding the parameter JSON as an escaped string.
            paramsJson = jsonMapper.writeValueAsString(cmdParams);
        } catch (Exception ex) {
            FindwordsErrorManager.logHandledException("API_PARAMS_JSON", ex);
            // Encoding failures reach the callback directly on the calling thread, and no request
            // is sent.
            uiCallback.onCommException(ex);
            return;
        }

        String cmdWrapperStr = null;
        try {
            cmdWrapperStr = jsonMapper.writeValueAsString(new MobileCommandWrapper(cmdType.commandName, paramsJson));
        } catch (Exception ex) {
            // This failure is reported to the callback without being logged.
            uiCallback.onCommException(ex);
            return;
        }

        sendApiCommand(cmdWrapperStr, uiCallback);

    }

    public void doSendBoardFinished(int boardSeqNum, FindwordsDifficultyType diffType, int timeSeconds, int score) {
        // The device type field carries the app store type name, and the difficulty is sent by
        // enum name.
        FindwordsGenericParams cmdParams = new FindwordsBoardFinishedParams(findwordsGame.runtimeManager.getAppVersion(), findwordsGame.runtimeManager.getAppStoreType().name(), findwordsGame.prefsManager.getDevId(), boardSeqNum, diffType.name(), timeSeconds, score);

        // The callback only logs failures and takes no action on OK, so the caller gets no result
        // back.
        doSendCommand(FindwordsServerCommandType.BOARD_FINISHED, cmdParams, new ApiPostRequestCallback() {
            @Override public void onFailedNoInternet() { Gdx.app.log(getClass().getName(), "onFailedNoInternet: API ERROR - SendBoardFinished"); }
            @Override public void onCommException(Throwable t) { Gdx.app.log(getClass().getName(), "onCommException: API ERROR - SendBoardFinished", t); }
            @Override public void onResponseNOK(String overviewReason, GameRawResponse rawResp) { Gdx.app.log(getClass().getName(), "onResponseNOK: API ERROR - SendBoardFinished"); }

            @Override
            public void onResponseOK(GameRawResponse rawResp) {
            }
        });

    }

    public void doSendBoardResumed(int boardSeqNum, FindwordsDifficultyType diffType) {
        // Same fields as the board-finished command, without time and score.
        FindwordsGenericParams cmdParams = new FindwordsBoardResumedParams(findwordsGame.runtimeManager.getAppVersion(), findwordsGame.runtimeManager.getAppStoreType().name(), findwordsGame.prefsManager.getDevId(), boardSeqNum, diffType.name());

        doSendCommand(FindwordsServerCommandType.BOARD_RESUMED, cmdParams, new ApiPostRequestCallback() {
            @Override public void onFailedNoInternet() { Gdx.app.log(getClass().getName(), "onFailedNoInternet: API ERROR - doSendBoardResumed"); }
            @Override public void onCommException(Throwable t) { Gdx.app.log(getClass().getName(), "onCommException: API ERROR - doSendBoardResumed", t); }
            @Override public void onResponseNOK(String overviewReason, GameRawResponse rawResp) { Gdx.app.log(getClass().getName(), "onResponseNOK: API ERROR - doSendBoardResumed"); }

            @Override
            public void onResponseOK(GameRawResponse rawResp) {
            }
        });

    }


}
