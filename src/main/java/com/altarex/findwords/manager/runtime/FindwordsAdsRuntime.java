package com.altarex.findwords.manager.runtime;

/**
 * Platform ads: a banner and interstitials. FindwordsAdsManager decides when each is used.
 */
public interface FindwordsAdsRuntime {

	void initializeAds();

	void showBanner();

	void hideBanner();

	void refreshBanners();

	void showInterstitialNow();

	/**
	 * Called once per frame after initializeAds.
	 */
	void onUpdateTick();

	/**
	 * The banner's height as a percent of the screen's height, 0 while it is hidden.
	 */
	float getVisibleBannerHeightPercent();
}
