/*
 * Stores and reads the game's persistent settings, counters and flags as key/value entries through
 * the game's database manager, and every read supplies a default for a missing key. Booleans are
 * kept as ints where nonzero means true. Most enums are kept by their name(), but the login desire
 * is kept by its ordinal. Per-language and per-difficulty values use keys built from a prefix plus
 * enum names. Changing the sound setting also clears the sound manager's cached flag, so its next
 * play reads the new value.
 */
package com.altarex.findwords.manager;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsAchievementType;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsGamesLoginDesireType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.util.FindwordsUtil;

public class FindwordsPrefsManager {

	/**
	 * Each key string is what identifies saved data on the device, so editing a value here makes
	 * previously stored entries unreachable and the getters fall back to their defaults.
	 */
	public static final String FINDWORDS_DEVID = "FINDWORDS_DEVID";
	public static final String FINDWORDS_SOUNDEFFECTS = "FINDWORDS_SOUNDEFFECTS";

	public static final String FINDWORDS_NUMBER_OF_EXECUTIONS = "FINDWORDS_NUMBER_OF_EXECUTIONS";
	public static final String FINDWORDS_NUMBER_OF_MATCHES_FINISHED = "FINDWORDS_NUMBER_OF_MATCHES_FINISHED";

	private static final String FINDWORDS_APP_LAST_REMIND_ME_LATER = "FINDWORDS_APP_LAST_REMIND_ME_LATER";
	private static final String FINDWORDS_LAST_COUNT_OF_REMIND_ME_LATER = "FINDWORDS_LAST_COUNT_OF_REMIND_ME_LATER";
	private static final String FINDWORDS_LAST_SHOWN_INTERSTITIAL = "FINDWORDS_LAST_SHOWN_INTERSTITIAL";
	public static final String FINDWORDS_APP_RATE_FINISHED = "FINDWORDS_APP_RATE_FINISHED";
	private static final String FINDWORDS_LAST_EXECUTION_CONSIDERED = "FINDWORDS_LAST_EXECUTION_CONSIDERED";

	/**
	 * Key is this prefix plus difficulty name plus language name, e.g.
	 * "FINDWORDS_CURRENT_SELECTION_PAGE_NUMBER_" + "EASY" + "EN".
	 */
	private static final String FINDWORDS_CURRENT_SELECTION_PAGE_NUMBER_PREFIX = "FINDWORDS_CURRENT_SELECTION_PAGE_NUMBER_";

	private static final String FINDWORDS_LAST_SELECTED_LANGUAGE = "FINDWORDS_LAST_SELECTED_LANGUAGE";
	/**
	 * This prefix has no trailing separator, so the language name is appended directly, e.g.
	 * "FINDWORDS_LAST_SELECTED_DIFFICULT_PREFIXEN".
	 */
	private static final String FINDWORDS_LAST_SELECTED_DIFFICULT_PREFIX = "FINDWORDS_LAST_SELECTED_DIFFICULT_PREFIX";

	private static final String FINDWORDS_LAST_PLAYED_BOARD = "FINDWORDS_LAST_PLAYED_BOARD_";

	private static final String FINDWORDS_ACHIEVEMENTS_UPLOAD_PENDING = "FINDWORDS_ACHIEVEMENTS_UPLOAD_PENDING";

	private static final String FINDWORDS_GOOGLE_PLAY_GAMES_WANT_TO_LOGIN = "FINDWORDS_GOOGLE_PLAY_GAMES_WANT_TO_LOGIN";

	private static final String FINDWORDS_ACHIEV_OBTAINED_ = "FINDWORDS_ACHIEV_OBTAINED_";
	private static final String FINDWORDS_ACHIEV_VALUE_ = "FINDWORDS_ACHIEV_VALUE_";

	/**
	 * These three stored strings differ from the constant names; the strings, not the names, must
	 * stay stable for saved flags to be found.
	 */
	private static final String FINDWORDS_ALREADY_PLAYED_MEDIUM_DIFF = "OBJECT_FIRST_TIME_MEDIUM";
	private static final String FINDWORDS_ALREADY_PLAYED_HARD_DIFF = "OBJECT_FIRST_TIME_HARD";
	private static final String FINDWORDS_ALREADY_PLAYED_INSANE_DIFF = "OBJECT_FIRST_TIME_INSANE";

	public static final String PREFERENCES_NAME = "FindWord";

	/**
	 * Supplies the database manager for all reads and writes, the sound manager whose cache is
	 * cleared, and the runtime manager that gives the device language.
	 */
	private final FindwordsGame findwordsGame;

	public FindwordsPrefsManager(FindwordsGame findwordsGame) {
		this.findwordsGame = findwordsGame;
	}

	/* private methods */

	private void putString(final String id, final String content) {
		findwordsGame.databaseManager.setPrefsString(id, content);
	}

	private void putInt(final String id, final int content) {
		findwordsGame.databaseManager.setPrefsInt(id, content);
	}

	private void putLong(final String id, final long content) {
		findwordsGame.databaseManager.setPrefsInt(id, content);
	}

	private long getLong(final String id, final long defaultLongValue) {
		return findwordsGame.databaseManager.getPrefsInt(id, defaultLongValue);
	}

	private String getString(String id, String defaultValue) {
		return findwordsGame.databaseManager.getPrefsString(id, defaultValue);
	}

	private int getInt(String id, int defaultValue) {
		// The stored value is read as a long and narrowed, so a value outside the int range would
		// wrap.
		return (int) findwordsGame.databaseManager.getPrefsInt(id, defaultValue);
	}

	private boolean getBoolean(String fieldName, boolean defaultValue) {
		// The default is passed as 1 or 0 so that a missing key yields defaultValue itself.
		final int value = getInt(fieldName, defaultValue ? 1 : 0);
		return value != 0;
	}

	/* public methods */

	public boolean isSoundEffectsOn() {
		final int soundValue = getInt(FINDWORDS_SOUNDEFFECTS, 1);
		return soundValue > 0;
	}

	public void setSoundEffectsOn(final boolean param) {
		putInt(FINDWORDS_SOUNDEFFECTS, param ? 1 : 0);
		// Without this reset the sound manager keeps using its cached isSoundEnabled and ignores
		// the change until something else clears it.
		findwordsGame.soundManager.isSoundPrefRead = false;
	}

	public int getNumberOfMatchesFinished() {
		return getInt(FINDWORDS_NUMBER_OF_MATCHES_FINISHED, 0);
	}

	public void incrementNumberOfMatchesFinished() {
		putInt(FINDWORDS_NUMBER_OF_MATCHES_FINISHED, getInt(FINDWORDS_NUMBER_OF_MATCHES_FINISHED, 0) + 1);
	}

	/**
	 * A counted launch records its time, and later calls are ignored until 30 minutes pass.
	 * Example: last counted at 1,000,000 ms; a call at 2,000,000 is skipped because 2,800,000 >
	 * now, while a call at 2,800,000 counts and moves the timestamp.
	 */
	public void incrementExecutions() {
		long lastExecMs = getLong(FINDWORDS_LAST_EXECUTION_CONSIDERED, 0);
		final long nowMs = System.currentTimeMillis();

		// Lets ensure the last execution is not in the future
		if (lastExecMs > nowMs) {
			// With zero as the last time, the next check passes for any real clock value, so the
			// execution is counted and the timestamp is rewritten.
			lastExecMs = 0;
		}

		// Only count a new execution once 30 minutes have passed since the last counted one
		if (lastExecMs + 1800000L <= nowMs) {
			putInt(FINDWORDS_NUMBER_OF_EXECUTIONS, getInt(FINDWORDS_NUMBER_OF_EXECUTIONS, 0) + 1);
			putLong(FINDWORDS_LAST_EXECUTION_CONSIDERED, nowMs);
		}
	}

	public boolean isRatingFinished() {
		final int ratingFinished = getInt(FINDWORDS_APP_RATE_FINISHED, 0);
		return ratingFinished > 0;
	}

	public long getRateLastRemindMeLater() {
		long lastRateMs = getLong(FINDWORDS_APP_LAST_REMIND_ME_LATER, 0);
		// A stored time more than 5 seconds ahead of the clock is reported as 0, the same as never
		// reminded, so a clock moved backwards cannot postpone the reminder indefinitely.
		if (lastRateMs > System.currentTimeMillis() + 5000) {
			lastRateMs = 0;
		}
		return lastRateMs;
	}

	public void setRatingFinished(final boolean isPositiveAnswer) {
		// 1 means a positive answer and 2 any other answer; isRatingFinished treats both as
		// finished, and only a missing or zero value means not finished.
		int finishedValue = 2;
		if (isPositiveAnswer) {
			finishedValue = 1;
		}
		putInt(FINDWORDS_APP_RATE_FINISHED, finishedValue);
	}

	public void resetRateLastRemindMeLater() {
		putLong(FINDWORDS_APP_LAST_REMIND_ME_LATER, System.currentTimeMillis());
	}

	public void incrementRemindMeLater() {
		int numberOfRemindMeLater = getInt(FINDWORDS_LAST_COUNT_OF_REMIND_ME_LATER, 0);
		numberOfRemindMeLater++;
		putInt(FINDWORDS_LAST_COUNT_OF_REMIND_ME_LATER, numberOfRemindMeLater);
	}

	public int getRemindMeLaterCount() {
		return getInt(FINDWORDS_LAST_COUNT_OF_REMIND_ME_LATER, 0);
	}

	/**
	 * The counter is incremented and saved before it is returned, so the first call ever returns 1
	 * and every call advances it.
	 */
	public int getNextInterstitialCount() {
		int lastShownCount = getInt(FINDWORDS_LAST_SHOWN_INTERSTITIAL, 0);
		lastShownCount++;
		putInt(FINDWORDS_LAST_SHOWN_INTERSTITIAL, lastShownCount);
		return lastShownCount;
	}

	public void toggleSoundEnabled() {
		final boolean isSoundOn = isSoundEffectsOn();
		setSoundEffectsOn(!isSoundOn);
	}

	public String getDevId() {
		String devId = getString(FINDWORDS_DEVID, null);
		// A missing value, or one of 10 characters or fewer, is replaced by a newly generated id
		// that is saved, so later calls return the same stored id.
		if (devId == null || devId.length() <= 10) {
			devId = FindwordsUtil.generateRandomDeviceId();
			putString(FINDWORDS_DEVID, devId);
		}
		return devId;
	}

	public String readOrGenerateDeviceToken() {
		String devToken = getString("DEVICE_TOKEN", null);
		// Same scheme as getDevId, with its own key and a threshold of 5 characters.
		if (devToken == null || devToken.length() <= 5) {
			devToken = FindwordsUtil.generateRandomDeviceId();
			putString("DEVICE_TOKEN", devToken);
		}
		return devToken;
	}

	public String getGamesApiPlayerName() {
		return getString("GAMESAPI_PLAYER_NAME", null);
	}

	public String getGamesApiPlayerId() {
		return getString("GAMESAPI_PLAYER_ID", null);
	}

	public void setGamesApiPlayerInfo(String playerId, String playerName) {
		if (playerName != null) {
			// Quotes, double quotes and semicolons become spaces and the ends are trimmed, e.g.
			// "Ab'c;" gives "Ab c".
			playerName = playerName.replace('\'', ' ').replace(';', ' ').replace('"', ' ').trim();
		}

		// The pair is kept only as a whole: a missing id, or a name that is missing or empty after
		// cleanup, clears both.
		if (playerId == null || playerName == null || playerName.length() == 0) {
			playerId = null;
			playerName = null;
		}

		if (playerId == null) {
			// Cleared entries are written as empty strings, so the getters then return "" rather
			// than their null default.
			putString("GAMESAPI_PLAYER_ID", "");
			putString("GAMESAPI_PLAYER_NAME", "");
		} else {
			putString("GAMESAPI_PLAYER_ID", playerId);
			putString("GAMESAPI_PLAYER_NAME", playerName);
		}
	}

	public int getSelectionPageNumber(FindwordsDifficultyType diffType, FindwordsLanguageType langType) {
		return getInt(FINDWORDS_CURRENT_SELECTION_PAGE_NUMBER_PREFIX + diffType.name() + langType.name(), 0);
	}

	public void setSelectionPageNumber(FindwordsDifficultyType diffType, FindwordsLanguageType langType, int pageNum) {
		putInt(FINDWORDS_CURRENT_SELECTION_PAGE_NUMBER_PREFIX + diffType.name() + langType.name(), pageNum);
	}

	public FindwordsLanguageType getLastSelectedLanguage() {
		// The fallback used when nothing is stored is the device language if it is enabled, and EN
		// otherwise.
		FindwordsLanguageType defaultLang = findwordsGame.runtimeManager.getDeviceLanguage();
		if (!defaultLang.enabledLang) {
			defaultLang = FindwordsLanguageType.EN;
		}
		final FindwordsLanguageType langType = FindwordsLanguageType
				.fromName(getString(FINDWORDS_LAST_SELECTED_LANGUAGE, defaultLang.name()));
		return langType;
	}

	public void setLastSelectedLanguage(FindwordsLanguageType langType) {
		putString(FINDWORDS_LAST_SELECTED_LANGUAGE, langType.name());
	}

	public boolean hasEverPlayedMedium() {
		return getInt(FINDWORDS_ALREADY_PLAYED_MEDIUM_DIFF, 0) != 0;
	}

	public void setAlreadyPlayedMedium() {
		putInt(FINDWORDS_ALREADY_PLAYED_MEDIUM_DIFF, 1);
	}

	public boolean hasEverPlayedHard() {
		return getInt(FINDWORDS_ALREADY_PLAYED_HARD_DIFF, 0) != 0;
	}

	public void setAlreadyPlayedHard() {
		putInt(FINDWORDS_ALREADY_PLAYED_HARD_DIFF, 1);
	}

	public boolean hasEverPlayedInsane() {
		return getInt(FINDWORDS_ALREADY_PLAYED_INSANE_DIFF, 0) != 0;
	}

	public void setAlreadyPlayedInsane() {
		putInt(FINDWORDS_ALREADY_PLAYED_INSANE_DIFF, 1);
	}

	public FindwordsDifficultyType getLastSelectedDifficult(FindwordsLanguageType langType) {
		final FindwordsDifficultyType diffType = FindwordsDifficultyType.fromName(
				getString(FINDWORDS_LAST_SELECTED_DIFFICULT_PREFIX + langType.name(), FindwordsDifficultyType.EASY.name()));
		return diffType;
	}

	public void setLastSelectedDifficult(FindwordsLanguageType langType, FindwordsDifficultyType diffType) {
		putString(FINDWORDS_LAST_SELECTED_DIFFICULT_PREFIX + langType.name(), diffType.name());
	}

	public int getLastPlayedBoard(FindwordsLanguageType langType, FindwordsDifficultyType diffType) {
		// Key order is difficulty then language, matching the setter, even though the parameters
		// list language first.
		return getInt(FINDWORDS_LAST_PLAYED_BOARD + diffType.name() + langType.name(), 0);
	}

	public void setLastPlayedBoard(FindwordsLanguageType langType, FindwordsDifficultyType diffType, int boardNum) {
		putInt(FINDWORDS_LAST_PLAYED_BOARD + diffType.name() + langType.name(), boardNum);
	}

	/**
	 * Returns true only when the value improves and the achievement becomes obtained for the first
	 * time. Example: stored 3, not obtained; a call with 5 and obtained true saves 5 and returns
	 * true. A later call with 7 and true saves 7 but returns false, and a call with 9 and false
	 * returns early without saving. A value that does not improve writes nothing, so the obtained
	 * flag is not set either.
	 */
	public boolean setAchievementUpdatedIfImproved(final FindwordsAchievementType achievType, final int newAchievValue,
			final boolean hasObtainedNow) {
		boolean hasNewlyObtained = false;

		final boolean hasAlreadyObtainedAchievment = hasObtainedAchievementAlready(achievType);

		/*An already obtained achievement is only updated when it is obtained again (ex, a better time for an obtained speed achiev)*/
		if (hasAlreadyObtainedAchievment && !hasObtainedNow) {
			return hasNewlyObtained;
		}

		/*Lets see if the value has improved*/
		final int currentAchievValue = getAchievementValue(achievType);
		final boolean hasImprovedValue = newAchievValue > currentAchievValue;
		if (hasImprovedValue) {
			putInt(FINDWORDS_ACHIEV_VALUE_ + achievType.name(), newAchievValue);

			final int hasObtainedInt = hasObtainedNow ? 1 : 0;
			putInt(FINDWORDS_ACHIEV_OBTAINED_ + achievType.name(), hasObtainedInt);

			// The early return rules out already obtained with not obtained now, so this holds
			// only for a first-time obtain.
			if (hasAlreadyObtainedAchievment != hasObtainedNow) {
				hasNewlyObtained = true;
			}
		}

		return hasNewlyObtained;
	}

	public int getAchievementValue(final FindwordsAchievementType achievType) {
		return getInt(FINDWORDS_ACHIEV_VALUE_ + achievType.name(), 0);
	}

	public boolean hasObtainedAchievementAlready(FindwordsAchievementType achievType) {
		final int intValue = getInt(FINDWORDS_ACHIEV_OBTAINED_ + achievType.name(), 0);
		return intValue > 0;
	}

	public void setPendingUploadAchievements() {
		putInt(FINDWORDS_ACHIEVEMENTS_UPLOAD_PENDING, 1);
	}

	public void resetPendingUploadAchievements() {
		putInt(FINDWORDS_ACHIEVEMENTS_UPLOAD_PENDING, 0);
	}

	public boolean isPendingUploadAchievements() {
		return getInt(FINDWORDS_ACHIEVEMENTS_UPLOAD_PENDING, 0) > 0;
	}

	public FindwordsGamesLoginDesireType getGooglePlayGamesLoginDesire() {
		int loginDesireIndex = getInt(FINDWORDS_GOOGLE_PLAY_GAMES_WANT_TO_LOGIN, 0);
		// An index outside the enum's range falls back to the first constant; because ordinals are
		// stored, reordering the enum constants changes what saved values mean.
		if (loginDesireIndex < 0 || loginDesireIndex >= FindwordsGamesLoginDesireType.values().length) {
			loginDesireIndex = 0;
		}
		return FindwordsGamesLoginDesireType.values()[loginDesireIndex];
	}

	public void setGooglePlayGamesWantsToLogin(FindwordsGamesLoginDesireType loginDesireType) {
		putInt(FINDWORDS_GOOGLE_PLAY_GAMES_WANT_TO_LOGIN, loginDesireType.ordinal());
	}

}
