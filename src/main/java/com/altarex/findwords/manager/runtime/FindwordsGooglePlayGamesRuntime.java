package com.altarex.findwords.manager.runtime;

import com.altarex.findwords.model.type.FindwordsAchievementType;

/**
 * Platform Play Games sign-in and achievements.
 */
public interface FindwordsGooglePlayGamesRuntime {

	void connect();

	void disconnect();

	boolean isConnected();

	void onSignInFailed();

	void onSignInSuccess();

	/**
	 * False when not signed in, so the caller can keep the achievement pending.
	 */
	boolean setAchievementUnlocked(FindwordsAchievementType achievType);
}
