/*
 * Runs the ads interface on Android with no ad network behind it: the banner is a solid coloured
 * View pinned to the bottom of the activity's rootLayout, and a banner refresh or an interstitial
 * only writes a log line. The shown flag is set on the calling thread, while the View is created
 * and shown or hidden only inside runOnUiThread tasks. initializeAds needs rootLayout to exist or
 * no banner is built, and a show or hide made before it is kept in the flag and applied when the
 * view is created.
 */
package com.altarex.findwords.managers;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.altarex.findwords.FindwordsAndroidActivity;
import com.altarex.findwords.manager.runtime.FindwordsAdsRuntime;

/**
 * Ads stand-in: no ad network can be had here. The banner is a plain solid view at the bottom of
 * the activity's rootLayout, shown and hidden on the UI thread; an interstitial is only logged.
 */
public class FindwordsAdsRuntimeImplAndroid implements FindwordsAdsRuntime {

	/**
	 * Turned into pixels by screen density in getBannerHeightPx, e.g. 50 dp at density 2.0 gives
	 * 100 px.
	 */
	private static final int BANNER_HEIGHT_DP = 50;

	private final FindwordsAndroidActivity baseActivity;
	private View bannerView;
	/**
	 * volatile because the game thread writes it while UI-thread tasks and
	 * getVisibleBannerHeightPercent read it.
	 */
	private volatile boolean isBannerShown = false;

	public FindwordsAdsRuntimeImplAndroid(FindwordsAndroidActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	private int getBannerHeightPx() {
		return (int) (BANNER_HEIGHT_DP * baseActivity.getResources().getDisplayMetrics().density);
	}

	@Override
	public void initializeAds() {
		baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerView == null && baseActivity.rootLayout != null) {
					bannerView = new View(baseActivity);
					bannerView.setBackgroundColor(Color.rgb(58, 123, 213));
					// Applies a show or hide that was asked for before the view existed.
					bannerView.setVisibility(isBannerShown ? View.VISIBLE : View.GONE);
					baseActivity.rootLayout.addView(bannerView, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, getBannerHeightPx(), Gravity.BOTTOM));
				}
			}
		});
	}

	private void setBannerShown(final boolean shown) {
		// Set before the task is posted, so the height percent follows the request at once, before
		// the UI thread has applied it.
		isBannerShown = shown;
		baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerView != null) {
					bannerView.setVisibility(shown ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	public void showBanner() {
		setBannerShown(true);
	}

	@Override
	public void hideBanner() {
		setBannerShown(false);
	}

	@Override
	public void refreshBanners() {
		Gdx.app.log(getClass().getName(), "refreshBanners: placeholder banner refreshed");
	}

	@Override
	public void showInterstitialNow() {
		Gdx.app.log(getClass().getName(), "showInterstitialNow: placeholder interstitial shown");
	}

	@Override
	public void onUpdateTick() {
	}

	@Override
	public float getVisibleBannerHeightPercent() {
		if (!isBannerShown) return 0;
		// e.g. a 100 px banner on a 2000 px tall screen gives 5.0.
		return getBannerHeightPx() * 100f / baseActivity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The placeholder has no ad request to pause or resume.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		if (bannerView != null && baseActivity.rootLayout != null) {
			baseActivity.rootLayout.removeView(bannerView);
		}
		// Cleared so that a later initializeAds builds a new view.
		bannerView = null;
	}
}
