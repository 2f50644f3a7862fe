package com.altarex.findwords.util;

import com.altarex.findwords.model.type.AppStoreType;

/**
 * Debug switches, all at their release values: every switch off and no forced app store.
 */
public class FindwordsConfigDebug {

    private FindwordsConfigDebug() {}

    public static boolean is_DEBUG_CHEAT_MODE_ACTIVE() { return false; }

    public static boolean is_DEBUG_FORCE_ACHIVEMENT_FIND_EXTRA_WORDS() { return false; }

    public static boolean is_DEBUG_FORCE_SEL_BOARD_PRINT_MODE() { return false; }

    public static boolean is_DEBUG_FORCE_SHOW_RATING() { return false; }

    public static boolean is_DEBUG_FORCE_TUTORIAL_MODE() { return false; }

    public static boolean is_DEBUG_REPLACE_STATIC_DATABASE_FROM_CSV() { return false; }

    public static boolean is_DELETE_DATABASE_DYNAMIC() { return false; }

    public static boolean is_FORCE_REMOVE_ADS() { return false; }

    public static boolean is_LOGGING_FPS() { return false; }

    public static AppStoreType get_FORCE_APP_STORE() { return null; }

    /**
     * One interstitial a minute at most.
     */
    public static long getTimeBetweenInterstitialsMs() { return 60000; }
}
