/*
 * Hosts the word game inside an Android activity: onCreate builds the game around an Android
 * runtime manager that gets this activity, embeds its libGDX view in a full-screen FrameLayout,
 * then starts that runtime and Flurry analytics. The lifecycle callbacks forward pause, resume,
 * stop, destroy and activity results to the ads runtime and the runtime manager, and a running
 * match is saved on pause. Helper methods report connectivity, the version code, the installing
 * store and Google Games event ids from string resources. Callbacks registered through this
 * activity are tracked in a list so that onDestroy can unregister any still left.
 */
package com.altarex.findwords;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.flurry.android.FlurryAgent;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.managers.FindwordsAdsRuntimeImplAndroid;
import com.altarex.findwords.model.entity.FindwordsCurrentMatch;
import com.altarex.findwords.model.type.AppStoreType;
import com.altarex.findwords.model.type.FindwordsGamesApiEventType;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.FindwordsBaseScreen;
import com.altarex.findwords.util.FindwordsConfigDebug;

import java.util.ArrayList;
import java.util.List;

public class FindwordsAndroidActivity extends AndroidApplication {

    /**
     * Created in onCreate, so it is null before then; the lifecycle methods reach the runtime
     * manager, ads runtime, current match and screen through it.
     */
    public FindwordsGame findwordsGame;
    // region VARIABLES FOR THE BANNERS

    // layout parent where the game and banner will be attached
    public FrameLayout rootLayout;

    // endregion VARIABLES FOR THE BANNERS


    protected void onCreate(Bundle savedInstanceState) {

        // The game and its view are built only after the base activity has run onCreate; the
        // runtime manager and Flurry are started last, once the view exists.
        super.onCreate(savedInstanceState);

        //init the game
        findwordsGame = new FindwordsGame(new FindwordsRuntimeManagerImplAndroid(this));
        initializeViewAndBanners();


        // The cast holds because runtimeManager is the Android implementation passed to the game
        // just above.
        FindwordsRuntimeManagerImplAndroid runtimeAndroid = (FindwordsRuntimeManagerImplAndroid) findwordsGame.runtimeManager;
        runtimeAndroid.onAppCreated();
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * Initializes the game view and banners
     */
    private void initializeViewAndBanners() {
        // hide action bar if any
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView at the end of this method, or
        // Android rejects the feature request, so these window settings come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // hide status bar also too
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // With both sensors off, libGDX does not register accelerometer or compass listeners for
        // the game.
        cfg.useAccelerometer = false;
        cfg.useCompass = false;

        // initializeForView returns the game view instead of making it the content, so it can be
        // wrapped in rootLayout, where later children of the FrameLayout stack over the game.
        View libgdxView = initializeForView(findwordsGame, cfg);

        final FrameLayout.LayoutParams gameParentLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = new FrameLayout(this);
        rootLayout.addView(libgdxView);
        setContentView(rootLayout, gameParentLayoutParams);
    }

    /**
     * True only when an active network exists and is connected or connecting; no network, or any
     * exception while querying (which is logged), gives false.
     */
    public boolean hasInternetConnection() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                return true;
            }
        } catch (Exception e) {
            FindwordsErrorManager.logHandledException("HAS_INTERNET_EXCEPTION", e);
        }
        return false;
    }

    /**
     * Returns the installed package's versionCode, or 0 after logging if the lookup throws.
     */
    public int getAppVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            FindwordsErrorManager.logHandledException("GET_APP_VERSION", e);
        }
        return 0;
    }


    /**
     * A store forced through the debug config wins; otherwise the installer package decides, e.g.
     * an installer starting with "com.amazon" gives Amazon, while null or any unmatched installer
     * counts as a locally installed APK.
     */
    public AppStoreType getAppStoreType() {
        //for testing,
        AppStoreType forcedAppStoreDebug = FindwordsConfigDebug.get_FORCE_APP_STORE();
        if (forcedAppStoreDebug != null) {
            return forcedAppStoreDebug;
        }

        //for the real deal
        PackageManager packageManager = this.getPackageManager();
        String installerName = packageManager.getInstallerPackageName(getPackageName());
        if (installerName == null) return AppStoreType.ANDROID_LOCALLY_INSTALLED_APK;
        if (installerName.startsWith("com.android")) return AppStoreType.ANDROID_STORE_GOOGLE_PLAY;
        if (installerName.startsWith("com.amazon")) return AppStoreType.ANDROID_STORE_AMAZON;
        return AppStoreType.ANDROID_LOCALLY_INSTALLED_APK;
    }

    // region ACTIVITY LIFECYCLE METHODS (*SAVES BATTERY*)

    @Override
    protected void onPause() {
        // Ads are paused and the match saved before super.onPause, while the game state is still
        // current.
        final FindwordsAdsRuntimeImplAndroid runtimeAdsAndroid = (FindwordsAdsRuntimeImplAndroid) findwordsGame.runtimeManager.getAdsRuntime();
        if (runtimeAdsAndroid != null) {
            runtimeAdsAndroid.onPause();
        }
        //save our meal, we forgot about it!
        saveGameOnPauseIfApplicable();

        super.onPause();
    }

    /**
     * Saves only when a match exists, is not finished, is not animating its end, and the current
     * screen is the match screen; any other state returns without saving.
     */
    private void saveGameOnPauseIfApplicable() {
        FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        if (currentMatch == null) return;
        if (currentMatch.finished) return;
        if (currentMatch.isAnimatingMatchEnd) return;


        final FindwordsBaseScreen screen = (FindwordsBaseScreen) findwordsGame.getScreen();
        if (screen == null) return;
        if (screen.screenType != FindwordsScreenType.MATCH) return;

        //ok, let's save
        findwordsGame.interMatchManager.saveCurrentMatchHeaderOnly(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (findwordsGame != null) {
            FindwordsAdsRuntimeImplAndroid runtimeAdsAndroid = (FindwordsAdsRuntimeImplAndroid) findwordsGame.runtimeManager.getAdsRuntime();
            runtimeAdsAndroid.onResume();

            // Stamps the wall-clock time of this resume on the game for other code to read.
            findwordsGame.lastResumedAppMs = System.currentTimeMillis();

            FindwordsRuntimeManagerImplAndroid runtimeAndroid = (FindwordsRuntimeManagerImplAndroid) findwordsGame.runtimeManager;
            runtimeAndroid.onResume();

        }
        // Loading AsyncTask by name makes the runtime initialise that class here; any Throwable is
        // swallowed so onResume cannot fail on it.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // forward event
        if (findwordsGame != null) {
            FindwordsAdsRuntimeImplAndroid runtimeAdsAndroid = (FindwordsAdsRuntimeImplAndroid) findwordsGame.runtimeManager.getAdsRuntime();
            runtimeAdsAndroid.onDestroy();
        }

        super.onDestroy();

        // Each unregister call goes through the override below, which removes the callback from
        // registeredCallbacks, so index 0 always holds the next one left; the count caps the loop
        // at 20 passes.
        int numTries = 0;
        try {
            while (registeredCallbacks.size() > 0 && numTries < 20) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    unregisterComponentCallbacks(registeredCallbacks.get(0));
                numTries++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Paired with onEndSession in onStop, so a Flurry session spans the time the activity is
        // started.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(this);
        if (findwordsGame != null) {

            FindwordsRuntimeManagerImplAndroid runtimeAndroid = (FindwordsRuntimeManagerImplAndroid) findwordsGame.runtimeManager;
            runtimeAndroid.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (findwordsGame != null) {
            // Forwards activity results to the runtime manager, which owns any flows started from
            // this activity.
            FindwordsRuntimeManagerImplAndroid runtimeAndroid = (FindwordsRuntimeManagerImplAndroid) findwordsGame.runtimeManager;
            runtimeAndroid.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Mirrors the callbacks registered through this activity, in order, so that onDestroy can
     * unregister those still present.
     */
    private final List<ComponentCallbacks> registeredCallbacks = new ArrayList<>();

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
        registeredCallbacks.add(callback);
    }

    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        super.unregisterComponentCallbacks(callback);
        registeredCallbacks.remove(callback);
    }

    /**
     * Maps each Google Games event type to its id from string resources; null or a type without a
     * case gives an empty string.
     */
    public String getGoogleGamesEventId(FindwordsGamesApiEventType eventType) {
        if (eventType == null) return "";
        switch (eventType) {
            case MATCH_FIRST_TIME_RETRY_WORD:
                return getString(R.string.event_match__repeat_tutorial_word);
            case STARTED_NEW_MATCH_EASY:
                return getString(R.string.event_started_new_match__easy);
            case STARTED_NEW_MATCH_MEDIUM:
                return getString(R.string.event_started_new_match__medium);
            case STARTED_NEW_MATCH_HARD:
                return getString(R.string.event_started_new_match__hard);
            case CONTINUED_FINISHED_MATCH_EASY:
                return getString(R.string.event_continued_finished_match__easy);
            case CONTINUED_FINISHED_MATCH_MEDIUM:
                return getString(R.string.event_continued_finished_match__medium);
            case CONTINUED_FINISHED_MATCH_HARD:
                return getString(R.string.event_continued_finished_match__hard);
            case RATE_GAME_DENIED:
                return getString(R.string.event_rate_game__denied);
            case RATE_GAME_ACCEPTED:
                return getString(R.string.event_rate_game__accepted);
            case OPENED_ACHIEVEMENTS_PANEL:
                return getString(R.string.event_opened_achievements_panel);
            case CHANGED_LANGUAGE:
                return getString(R.string.event_changed_language);
            case RESUMED_MATCH:
                return getString(R.string.event_resumed_existing_match);
            default:
                return "";
        }
    }

    // endregion ACTIVITY LIFECYCLE METHODS (*SAVES BATTERY*)
}
