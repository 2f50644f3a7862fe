/*
 * Abstract contract for an interstitial ad source: check readiness, preload, show, and report
 * whether it is running in the foreground.
 */
package com.altarex.findwords.model.entity;

public abstract class FindwordsInterstitialUnit {

    abstract public boolean isReadyToShow();
    abstract public void preloadIfNeeded();
    abstract public void showInterstitial();
    abstract public boolean isRunningOnForeground();

    /**
     * Defaults to false; subclasses override it to mark themselves as priority.
     */
    public boolean isPriority() {
        return false;
    }

}
