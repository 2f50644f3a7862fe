/*
 * Lists the distribution channels the app can come from, each flagged with whether in-app
 * purchases are implemented there; every constant currently sets that flag to false.
 */
package com.altarex.findwords.model.type;

public enum AppStoreType {

    ANDROID_LOCALLY_INSTALLED_APK(false),
    ANDROID_STORE_GOOGLE_PLAY(false),
    ANDROID_STORE_AMAZON(false),
    ANDROID_STORE_SAMSUNG(false),
    IOS_APPLE(false),
    IOS_LOCALLY_INSTALLED(false),
    DESKTOP_LOCALLY_INSTALLED(false);


    public final boolean hasIapImplemented;

    AppStoreType(boolean hasIapImplemented) {
        this.hasIapImplemented = hasIapImplemented;
    }

}
