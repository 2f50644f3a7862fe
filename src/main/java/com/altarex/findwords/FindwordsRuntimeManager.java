/*
 * Platform contract that the game calls for everything device specific: database files, device and
 * app info, analytics events, ads and purchase runtimes, Google Play Games login and achievements,
 * store rating and posting work to the main thread. FindwordsGame's constructor calls
 * setFindwordsGame with itself before it builds any manager.
 */
package com.altarex.findwords;

import com.altarex.findwords.manager.runtime.FindwordsAdsRuntime;
import com.altarex.findwords.manager.runtime.FindwordsIapRuntime;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.model.database.FindwordsDatabaseStatics;
import com.altarex.findwords.model.type.AppStoreType;
import com.altarex.findwords.model.type.FindwordsAchievementType;
import com.altarex.findwords.model.type.FindwordsGamesApiEventType;
import com.altarex.findwords.model.type.FindwordsLanguageType;

import java.io.File;

public interface FindwordsRuntimeManager {

	void setFindwordsGame(FindwordsGame gameElem);

	FindwordsDatabaseDynamics buildDatabaseDyn();
	
	FindwordsDatabaseStatics buildDatabaseStatics();
	
	FindwordsLanguageType getDeviceLanguage();

	void openGamesApiAchievements();
	
	void sendAnalyticsScreenView(String screenName);
	
	void sendEvent(FindwordsGamesApiEventType findwordsGamesApiEventType);
	
	String getPackageName();

	int getAppVersion();
	
	int getOSVersion();
	
	FindwordsAdsRuntime getAdsRuntime();
	
	String getServerApiUrl();
	
	/**
	 * When false, FindwordsGame skips every achievement upload.
	 */
	boolean hasGooglePlayGamesImplemented();
	
	boolean hasInternetConnection();

	/**
	 * A false result makes FindwordsGame mark achievements as pending upload.
	 */
	boolean notifyAchievementObtainedToGPG(FindwordsAchievementType achievType);
	
	File getDatabaseFile(String dbName);

	void deleteDatabase(String dbName);
	
	/**
	 * Runs the runnable on the main thread rather than the calling thread.
	 */
	void postRunnableOnMainThread(Runnable runnable);

	void loginToGooglePlayGames();

	void logoutFromGooglePlayGames();
	
	boolean isAdRunningOnForeground();
	
	void openNativeStoreToRate();
	
	boolean isTablet();

	String getDeviceModelName();
	
	boolean hasIapImplemented();
	
	AppStoreType getAppStoreType();

	FindwordsIapRuntime getIapRuntime();
	
}
