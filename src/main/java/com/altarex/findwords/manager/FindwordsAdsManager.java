/*
 * Gates showing and refreshing ads on whether ads were removed by purchase, and paces
 * interstitials and banner refreshes by wall-clock time. The removal flag is read from the
 * database on first use and for two minutes after lastPressedRemoveAdsMs; at other times it comes
 * from a cache. initializeAds must succeed before tickUpdates does anything. The platform work is
 * delegated to the ads runtime, which is fetched from the runtime manager on each call.
 */
package com.altarex.findwords.manager;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.runtime.FindwordsAdsRuntime;
import com.altarex.findwords.util.FindwordsConfigDebug;

public class FindwordsAdsManager {
    
    /**
     * Result of the last database read; it is used only once
     * hasReadAdsRemovedFromDatabaseAtLeastOnce is true.
     */
    private boolean lastAdsRemovedCached = false;
    private boolean hasReadAdsRemovedFromDatabaseAtLeastOnce = false;
    
    private boolean isAdsInitialized = false;

    private long lastShownInterstitialMs;

    private long lastRefreshBannersMs;

    private final FindwordsGame findwordsGame;

    public FindwordsAdsManager(FindwordsGame findwordsGame) {
        this.findwordsGame = findwordsGame;
    }

    //IApManager start ------------------------------------------------------------
    public boolean isAdsRemoved() {

        // With 2*60*1000 = 120000 ms: if the button was pressed at t, a call at t+90 s reads the
        // database, while a call at t+130 s uses the cache.
        boolean isRecheckDatabaseNeeded = false;

        //recheck database while purchased recently
        if (findwordsGame.lastPressedRemoveAdsMs + 2 * 60 * 1000 > System.currentTimeMillis()) {
            isRecheckDatabaseNeeded = true;
        }

        if (!hasReadAdsRemovedFromDatabaseAtLeastOnce) {
            isRecheckDatabaseNeeded = true;
        }

        if (isRecheckDatabaseNeeded) {
            lastAdsRemovedCached = findwordsGame.databaseManager.readIsAdsRemovedFromDatabase();
            hasReadAdsRemovedFromDatabaseAtLeastOnce = true;
            return lastAdsRemovedCached;
        }
        else {
            return lastAdsRemovedCached;
        }
    }


    public void initializeAds() {
        if (!isAdsRemoved()) {
            // Set only when ads are not removed, so otherwise tickUpdates stays inert.
            isAdsInitialized = true;
            getAdsRuntime().initializeAds();
            // The banner starts hidden and stays so until showBanner is called.
            hideBanner();
        }
    }

    private FindwordsAdsRuntime getAdsRuntime() {
        return findwordsGame.runtimeManager.getAdsRuntime();
    }

    public void showInterstitialIfApplicable() {        

        if (!isAdsRemoved()) {

            long timeBetweenInterstitialsMs = FindwordsConfigDebug.getTimeBetweenInterstitialsMs();

            // Example: a 60000 ms gap becomes 84000 ms while fewer than five matches are finished.
            if (findwordsGame.prefsManager.getNumberOfMatchesFinished() < 5) {
                //Dont show ads as often for first matches
                timeBetweenInterstitialsMs = (long) (timeBetweenInterstitialsMs * 1.4f);
            }

            // lastShownInterstitialMs starts at 0, so the first eligible call shows an
            // interstitial at once.
            if (lastShownInterstitialMs + timeBetweenInterstitialsMs <= System.currentTimeMillis()) {
                lastShownInterstitialMs = System.currentTimeMillis();
                getAdsRuntime().showInterstitialNow();
            }
        }
    }

    public void requestBannerUpdate() {
        if (!isAdsRemoved()) {
            getAdsRuntime().refreshBanners();
        }
    }

    public void showBanner() {
        if (!isAdsRemoved()) {
            getAdsRuntime().showBanner();
        }
    }

    /**
     * Not gated on removal, so it can still take a banner down after a purchase.
     */
    public void hideBanner() {
        getAdsRuntime().hideBanner();
    }

    public void tickUpdates() {
        if (isAdsInitialized) {
            getAdsRuntime().onUpdateTick();
            refreshBannersIfNeeded();
        }
    }

    private void refreshBannersIfNeeded() {
        // Runs at most every 45 s, and on the first tick because the timestamp starts at 0;
        // requestBannerUpdate still skips the refresh once ads are removed.
        if (lastRefreshBannersMs + 45 * 1000 <= System.currentTimeMillis()) {
            lastRefreshBannersMs = System.currentTimeMillis();
            requestBannerUpdate();
        }
    }

    public void onIapPurchaseChanged() {
        // Stamping the current time opens the two-minute window, which forces isAdsRemoved to
        // reread the database so a new purchase is seen at once.
        findwordsGame.lastPressedRemoveAdsMs = System.currentTimeMillis();
        if (isAdsRemoved()) {
            hideBanner();
        }
    }

    public float getVisibleBannerHeightPercent() {
        if (isAdsRemoved()) {
            return 0;
        } else {
            float percent = getAdsRuntime().getVisibleBannerHeightPercent();
            // A reported height of 2 percent or less is treated as 10 percent, so the layout
            // reserves room before the banner appears; removed ads give 0.
            if (percent <= 2) {
                //Simulate the banner being on
                percent = 10;
            }
            return percent;
        }
    }
    //IApManager end   ------------------------------------------------------------



}
