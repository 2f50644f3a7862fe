/*
 * Static logging helpers that build "Error - Code: ..." lines, with optional extra info and the
 * exception's class and message. They also pass plain debug text. Every call goes through
 * writeLogMessage, which appends the caller's method name and writes to the libGDX log, or to
 * standard output when no libGDX application is set. The private constructor keeps the class from
 * being instantiated.
 */
package com.altarex.findwords.manager;

import com.badlogic.gdx.Gdx;
import com.altarex.findwords.util.FindwordsUtil;

public class FindwordsErrorManager {

    private FindwordsErrorManager() {}

    public static void logHandledException(String errorCode) {
        writeLogMessage(FindwordsErrorManager.class.getName(), "Error - Code: " + errorCode);
    }

    public static void logHandledException(String errorCode, String errorInfo) {
        writeLogMessage(FindwordsErrorManager.class.getName(), "Error - Code: " + errorCode + "  ///  Info:  " + errorInfo);
    }

    /**
     * A null throwable is logged as "(NULL)" for both class and message instead of failing.
     */
    public static void logHandledException(String errorCode, Throwable e) {
        String exceptClass;
        String exceptMessage;
        if (e == null) {
            exceptClass = "(NULL)";
            exceptMessage = "(NULL)";
        } else {
            exceptClass = e.getClass().getName();
            exceptMessage = e.getMessage();
        }
        writeLogMessage(FindwordsErrorManager.class.getName(), "Error - Code: " + errorCode + "  ///  Except: " + exceptClass + " / " + exceptMessage);
    }

    public static void logHandledException(String errorCode, String errorInfo, Throwable e) {
        String exceptClass;
        String exceptMessage;
        if (e == null) {
            exceptClass = "(NULL)";
            exceptMessage = "(NULL)";
        } else {
            exceptClass = e.getClass().getName();
            exceptMessage = e.getMessage();
        }
        writeLogMessage(FindwordsErrorManager.class.getName(), "Error - Code: " + errorCode + "  ///  Info:  " + errorInfo + "  ///  Except: " + exceptClass + " / " + exceptMessage);
    }

    public static void logDebugMessage(String debugMessage) {
        writeLogMessage(FindwordsErrorManager.class.getName(), debugMessage);
    }

    /**
     * The caller name is appended with no separator. If looking it up throws, the trace goes to
     * stderr and the message is logged without it.
     */
    private static void writeLogMessage(String tag, String text) {
        String callerMethod = "";
        try {
            callerMethod = FindwordsUtil.getCallerMethodName();
        } catch (Exception e) { //dont log here in purpose
            e.printStackTrace();
        }
        // Gdx.app is null when no libGDX application has been started, so standard output is used
        // instead.
        if (Gdx.app != null) {
            Gdx.app.log(tag, text + callerMethod);
        } else {
            System.out.println(tag  + " : " + text + callerMethod);
        }
    }

}
