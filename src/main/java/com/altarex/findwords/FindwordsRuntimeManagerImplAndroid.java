/*
 * Android side of the game's runtime manager, bridging the platform-independent game to its
 * hosting activity. Most calls go straight to the activity: connectivity, version, store type,
 * package name and main-thread posting. Google Play Games work goes through a games API runtime
 * that onAppCreated builds and the lifecycle forwards drive. Analytics uses a tracker that is also
 * built in onAppCreated, and until then screen views are silently skipped. setFindwordsGame must
 * run before the store-rating and Play Games methods, because they read and write the game's login
 * state.
 */
package com.altarex.findwords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.altarex.findwords.database.FindwordsDatabaseDynamicsImplAndroid;
import com.altarex.findwords.database.FindwordsDatabaseStaticsImplAndroid;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.manager.runtime.FindwordsAdsRuntime;
import com.altarex.findwords.manager.runtime.FindwordsIapRuntime;
import com.altarex.findwords.managers.FindwordsAdsRuntimeImplAndroid;
import com.altarex.findwords.managers.FindwordsGamesApiRuntimeGooglePlay;
import com.altarex.findwords.managers.FindwordsIapRuntimeImplAndroid;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.model.database.FindwordsDatabaseStatics;
import com.altarex.findwords.model.type.AppStoreType;
import com.altarex.findwords.model.type.FindwordsAchievementType;
import com.altarex.findwords.model.type.FindwordsGamesApiEventType;
import com.altarex.findwords.model.type.FindwordsGooglePlayGamesLoginState;
import com.altarex.findwords.model.type.FindwordsLanguageType;

import java.io.File;
import java.util.Locale;

public class FindwordsRuntimeManagerImplAndroid implements FindwordsRuntimeManager {
	private final FindwordsAndroidActivity baseActivity;
	/**
	 * Stays null until setFindwordsGame is called, and openNativeStoreToRate, getMarketBaseUrl and
	 * every Play Games method dereference it.
	 */
	private FindwordsGame findwordsGame;
	private final FindwordsAdsRuntimeImplAndroid adsRuntime;
	private final FindwordsIapRuntimeImplAndroid iapRuntime;
	
	private Tracker appTracker;
	
	/**
	 * Caches the result of the first getDeviceLanguage call, so a locale change made later is not
	 * picked up.
	 */
	private FindwordsLanguageType savedLanguage;
	
	/**
	 * Assigned only in onAppCreated; the login, achievement, event and panel methods call it
	 * without a null check, so they expect onAppCreated to have run.
	 */
	private FindwordsGamesApiRuntimeGooglePlay gamesApiRuntime;

	
	public FindwordsRuntimeManagerImplAndroid(FindwordsAndroidActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
		this.adsRuntime = new FindwordsAdsRuntimeImplAndroid(baseActivity);
		this.iapRuntime = new FindwordsIapRuntimeImplAndroid();
	}

	public void onAppCreated() {
		if (hasGooglePlayGamesImplemented()) {
			this.gamesApiRuntime = new FindwordsGamesApiRuntimeGooglePlay(baseActivity);
			this.gamesApiRuntime.onAppCreated();
		}

		// Once this tracker exists, sendAnalyticsScreenView stops being a no-op.
		appTracker = GoogleAnalytics.getInstance(baseActivity).newTracker(R.xml.app_tracker);
	}

	public void onStop() {
		// The null check covers lifecycle callbacks that arrive before onAppCreated has built the
		// runtime.
		if (hasGooglePlayGamesImplemented() && gamesApiRuntime != null) {
			gamesApiRuntime.onStop();
		}
	}

	public void onResume() {
		if (hasGooglePlayGamesImplemented() && gamesApiRuntime != null) {
			gamesApiRuntime.onResume();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (hasGooglePlayGamesImplemented() && gamesApiRuntime != null) {
			gamesApiRuntime.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void sendAnalyticsScreenView(String descr) {
		if (appTracker != null) {
			// Tracker failures are logged and swallowed so analytics never breaks the caller; for
			// example, descr "Menu" is sent as screen "FindwordsAndroid_Menu".
			try {
				// Set screen name.
				appTracker.setScreenName("FindwordsAndroid_" + descr);
				// Send a screen view.
				appTracker.send(new HitBuilders.AppViewBuilder().build());
			} catch (Exception e) {
				Gdx.app.log(getClass().getName(), "sendAnalyticsScreenView: Except: ", e);
			}
		}
	}


	@Override
	public void setFindwordsGame(FindwordsGame game) {
		this.findwordsGame = game;
		// The activity keeps the same reference, and logoutFromGooglePlayGames writes the login
		// state through it.
		this.baseActivity.findwordsGame = game;
	}
	
	@Override
	public FindwordsDatabaseStatics buildDatabaseStatics() {
		return new FindwordsDatabaseStaticsImplAndroid(baseActivity);
	}

	@Override
	public FindwordsDatabaseDynamics buildDatabaseDyn() {
		return new FindwordsDatabaseDynamicsImplAndroid(baseActivity);
	}

	@Override
	public boolean hasInternetConnection() {
		return baseActivity.hasInternetConnection();
	}

	@Override
	public int getAppVersion() {
		return baseActivity.getAppVersion();
	}

	@Override
	public AppStoreType getAppStoreType() {
		return baseActivity.getAppStoreType();
	}
	
	@Override
	public File getDatabaseFile(String databaseName) {
		// The database lives in libGDX local storage, which on Android is the app's private files
		// directory, under the given name.
		return new File(Gdx.files.getLocalStoragePath(), databaseName);
	}

	@Override
	public void deleteDatabase(String databaseName) {
		try {
			File file = getDatabaseFile(databaseName);
			// Context.deleteFile takes a bare name inside the app's private files directory, so
			// only the file name is passed and the directory part is dropped.
			boolean deleted = baseActivity.getApplication().deleteFile(file.getName());
			
			if (deleted) {
				Gdx.app.log(getClass().getName(), "deleteDatabase: file.Delete OK " + file.getName());
			} else {
				// On failure the file's existence and access flags are logged to help explain why
				// it stayed.
				Gdx.app.log(getClass().getName(), "deleteDatabase: file.Delete FAILED!!! IsFile[" + file.isFile() + "]     Exists[" + file.exists()
						+ "] CanWrite[" + file.canWrite() + "] CanRead["
						+ file.canRead() + "]   " + file.getName());
			}
			
		} catch (Exception e) {
			// Errors are reported as handled and not rethrown, so a failed delete never reaches
			// the caller.
			FindwordsErrorManager.logHandledException("ERROR_DELETING_DB", "Db: " + databaseName, e);
		}
	}

	@Override
	public FindwordsAdsRuntime getAdsRuntime() {
		return adsRuntime;
	}

	@Override
	public FindwordsIapRuntime getIapRuntime() {
		return iapRuntime;
	}
	
	/**
	 * Returns null when the key is absent; readOldPrefInt returns the caller's default instead.
	 */
	public String readOldPrefString(SharedPreferences prefs, String key) {
		return prefs.getString(key, null);
	}
	
	public int readOldPrefInt(SharedPreferences prefs, String key, int defalt) {
		return prefs.getInt(key, defalt);
	}

	@Override
	public void postRunnableOnMainThread(Runnable runnable) {
		baseActivity.postRunnable(runnable);
	}

	@Override
	public String getPackageName() {
		return baseActivity.getPackageName();
	}

	@Override
	public void openNativeStoreToRate() {
		AppStoreType appStore = findwordsGame.runtimeManager.getAppStoreType();
		
		// Desktop and iOS store types are only logged, and any enum value not listed does nothing.
		switch (appStore) {

			case DESKTOP_LOCALLY_INSTALLED:
			case IOS_LOCALLY_INSTALLED:
			case IOS_APPLE:
				
				Gdx.app.log(getClass().getName(), "openNativeStoreToRate: non-Android? Store: " + appStore);
				
				break;
			case ANDROID_LOCALLY_INSTALLED_APK:
			case ANDROID_STORE_GOOGLE_PLAY:
			case ANDROID_STORE_SAMSUNG:
				
				findwordsGame.launchBrowserWithUrl(getMarketBaseUrl() + getPackageName());
				
				break;
			case ANDROID_STORE_AMAZON:
				
				// Amazon first tries its app scheme; on any Throwable it falls back to the Amazon
				// web URL, and a second failure is only printed.
				try {
					findwordsGame.launchBrowserWithUrl("amzn://apps/android?p=" + getPackageName());
				} catch (Throwable t) {
					Gdx.app.log(getClass().getName(), "openNativeStoreToRate: Failed to rate on new URL, will fallback to old URL. ", t);
					
					try {
						findwordsGame.launchBrowserWithUrl(getMarketBaseUrl() + getPackageName());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				break;

		}
	}

	/**
	 * Returns null for any store type not listed; openNativeStoreToRate only calls it for the four
	 * Android types, and all of them are listed.
	 */
	private String getMarketBaseUrl() {
		AppStoreType appStore = findwordsGame.runtimeManager.getAppStoreType();
		String url = null;
		
		switch (appStore) {
			case DESKTOP_LOCALLY_INSTALLED:
				url = "http://play.google.com/store/apps/details?id=";
				break;
			case ANDROID_LOCALLY_INSTALLED_APK:
				url = "market://details?id=";
				break;
			case ANDROID_STORE_AMAZON:
				url = "http://www.amazon.com/gp/mas/dl/android?p=";
				break;
			case ANDROID_STORE_GOOGLE_PLAY:
				url = "market://details?id=";
				break;
				
			case ANDROID_STORE_SAMSUNG:
				url = "samsungapps://ProductDetail/";
				break;
			default:
				break;
		}

		return url;
	}

	@Override
	public int getOSVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@Override
	public String getDeviceModelName() {
		return android.os.Build.MODEL.toUpperCase();
	}

	@Override
	public String getServerApiUrl() {
		return "http://api.wordgame.example/gamesapi/GamesAPI";
	}

	@Override
	public boolean hasIapImplemented() {
		// Whether in-app purchases exist is a flag carried by each store type constant.
		return getAppStoreType().hasIapImplemented;
	}

	@Override
	public boolean isTablet() {
		boolean isTablet = false;
		
		
		try {
			// Masking keeps only the screen-size class; large and extra-large count as tablets,
			// while small and normal do not.
			int screenSize = (baseActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
			isTablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			
		} catch (Exception e) {
			// If reading the configuration fails, the result stays false.
			Gdx.app.log(getClass().getName(), "isTabletScreenSize - Failed to get screen size " + e);
			FindwordsErrorManager.logHandledException("IS_TABLET_EXCEPT", e);
		}
		
		return isTablet;
	}

	@Override
	public FindwordsLanguageType getDeviceLanguage() {
		if (this.savedLanguage == null) {
			// EN is set before the lookup, so an unmatched language keeps EN; the ISO code is
			// matched against constant names ignoring case, e.g. "fr" would select a constant
			// named FR if one exists.
			this.savedLanguage = FindwordsLanguageType.EN;
			String systemLanguageISO = Locale.getDefault().getLanguage();
			if (systemLanguageISO != null) {

				for (FindwordsLanguageType lang : FindwordsLanguageType.values()) {
					if (systemLanguageISO.equalsIgnoreCase(lang.name())) {
						this.savedLanguage = lang;
						break;
					}
				}
			}
		}

		return this.savedLanguage;
	}

	@Override
	public boolean isAdRunningOnForeground() {
		// Always false on this platform.
		return false;
	}

	@Override
	public boolean hasGooglePlayGamesImplemented() {
		// Always true here, so every Play Games guard in this class reduces to its state check.
		return true;
	}
	
	@Override
	public void loginToGooglePlayGames() {
		if (hasGooglePlayGamesImplemented()) {
			// If the state says LOGGED_IN but the runtime has lost its connection, the state is
			// downgraded so the step below starts a new connect.
			if (findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN && !gamesApiRuntime.isConnected()) {
				findwordsGame.googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.DISCONNECTED_RETRY_WHEN_POSSIBLE;
			}
			
			// Skips connect while a login is already in progress, avoiding duplicate attempts; any
			// other state, including a live LOGGED_IN, switches to LOGGING_IN and connects again.
			if (findwordsGame.googlePlayGamesLoginState != FindwordsGooglePlayGamesLoginState.LOGGING_IN) {
				findwordsGame.googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.LOGGING_IN;
				gamesApiRuntime.connect();
			}
		}
	}


	@Override
	public void logoutFromGooglePlayGames() {
		// Acts only when logged in; marking DONT_WANT_TO_LOGIN records that the user chose to
		// leave.
		if (hasGooglePlayGamesImplemented() && findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN) {
			gamesApiRuntime.disconnect();
			baseActivity.findwordsGame.googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.DONT_WANT_TO_LOGIN;
		}
	}

	@Override
	public boolean notifyAchievementObtainedToGPG(FindwordsAchievementType achievType) {
		boolean sucess = false;
		if (hasGooglePlayGamesImplemented()) {
			// The result stays false unless the state is LOGGED_IN; in that case it is whatever
			// the runtime reports for the unlock.
			if (findwordsGame.googlePlayGamesLoginState != FindwordsGooglePlayGamesLoginState.LOGGED_IN) {
				Gdx.app.log(getClass().getName(), "notifyAchievementObtainedToGPG: Not notifying GPG because state isnt LOGGED_IN");
			} else {
				sucess = gamesApiRuntime.setAchievementUnlocked(achievType);
			}
		}
		
		return sucess;
	}
	
	@Override
	public void sendEvent(FindwordsGamesApiEventType eventType) {
		if (hasGooglePlayGamesImplemented() && findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN) {
			// The activity maps the game's event type to a Play Games event id before it is sent.
			String googleGamesEventId = baseActivity.getGoogleGamesEventId(eventType);
			gamesApiRuntime.sendRegularEvent(googleGamesEventId);
		}
	}

	@Override
	public void openGamesApiAchievements() {
		// Does nothing unless logged in, so the panel never opens without a session.
		if (hasGooglePlayGamesImplemented()&& findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN) {
			gamesApiRuntime.openAchievementsPanel();
		}
	}
	

}
