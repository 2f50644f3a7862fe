/*
 * Central libGDX game object that owns one instance of each manager plus the session state
 * (selected language, difficulty, page, current match) that screens read and write. The
 * constructor links the platform runtime to this game first, then builds each manager with a
 * reference to this game. create installs a BACK/MENU key handler and opens the splash screen.
 * Screen changes go through setCurrentScreen, and back, menu, purchase and toast events are
 * forwarded to the current screen cast to FindwordsBaseScreen. Achievement progress is derived
 * from database counts, stored through the prefs manager when improved, and pushed to Google Play
 * Games through the runtime, with failures flagged as pending for the full pass in
 * notifyAllAchievementsToGPG.
 */
package com.altarex.findwords;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.altarex.findwords.manager.FindwordsAdsManager;
import com.altarex.findwords.manager.FindwordsApiManager;
import com.altarex.findwords.manager.FindwordsDatabaseManager;
import com.altarex.findwords.manager.FindwordsDawgManager;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.manager.FindwordsInterMatchManager;
import com.altarex.findwords.manager.FindwordsIntraMatchManager;
import com.altarex.findwords.manager.FindwordsPrefsManager;
import com.altarex.findwords.manager.FindwordsSoundManager;
import com.altarex.findwords.manager.FindwordsTextureManager;
import com.altarex.findwords.manager.FindwordsTranslationManager;
import com.altarex.findwords.model.entity.FindwordsCurrentMatch;
import com.altarex.findwords.model.type.FindwordsAchievementType;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsGamesApiEventType;
import com.altarex.findwords.model.type.FindwordsGamesLoginDesireType;
import com.altarex.findwords.model.type.FindwordsGooglePlayGamesLoginState;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.FindwordsBaseScreen;
import com.altarex.findwords.screen.FindwordsScreenMainMenu;
import com.altarex.findwords.screen.FindwordsScreenMatch;
import com.altarex.findwords.screen.FindwordsScreenSelectBoard;
import com.altarex.findwords.screen.FindwordsScreenSplash;
import com.altarex.findwords.util.FindwordsConfigDebug;

public class FindwordsGame extends Game {

	/**
	 * Read by startMatchEndAnimation through boardRawData.boardNum, so it must be set before that
	 * call.
	 */
	public FindwordsCurrentMatch currentMatch;
	public FindwordsDifficultyType selectedDiffType = null;
	/**
	 * Used as the language filter for both database counts in updateAchievementsFinishedMatch.
	 */
	public FindwordsLanguageType selectedLangType = null;
	public int selectedBoardPageNumber = 0;
	public int selectedModeCountOfBoards = 0;
	public int selectedModeMaxPageNumber = 0;

	public long lastPressedRemoveAdsMs = 0;
	public int matchEndedAnimationPendingBoardSeqNum = 0;
	public long lastResumedAppMs = 0;
	public FindwordsScreenType howToPlayPreviousScreen = null;
	public int recentlyFinishedBoardNums = -1;
	public boolean pendingStarNextMatch = false;
	public int guyBoardNumDestination = 0;

	/**
	 * Starts as LOADING_GAME and becomes DISCONNECTED_RETRY_WHEN_POSSIBLE after a failed upload;
	 * notifyAllAchievementsToGPG does nothing unless it is LOGGED_IN.
	 */
	public FindwordsGooglePlayGamesLoginState googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.LOADING_GAME;
	/**
	 * Wall-clock milliseconds of the last full pass in notifyAllAchievementsToGPG.
	 */
	public long lastUploadedAllAchievementsToServerMs;

	public final FindwordsTextureManager texManager;
	public final FindwordsInterMatchManager interMatchManager;
	public final FindwordsIntraMatchManager intraMatchManager;
	public final FindwordsDatabaseManager databaseManager;
	public final FindwordsAdsManager adsManager;
	public final FindwordsPrefsManager prefsManager;
	public final FindwordsApiManager apiManager;
	public final FindwordsSoundManager soundManager;
	public final FindwordsTranslationManager translationManager;
	public final FindwordsRuntimeManager runtimeManager;
	public final FindwordsDawgManager dawgManager;

	/**
	 * Time of the last key-triggered back action in render, used to limit it to one every 300 ms.
	 */
	private long lastEscPressedMs;
	/**
	 * Built in create; routes BACK and MENU key presses to onBackPressed and onMenuKeyPressed.
	 */
	public InputProcessor backKeyHandler;

	public FindwordsGame(FindwordsRuntimeManager runtimeManager) {
		super();
		// The runtime gets this game before any manager is constructed.
		this.runtimeManager = runtimeManager;
		runtimeManager.setFindwordsGame(this);
		texManager = new FindwordsTextureManager(this);
		interMatchManager = new FindwordsInterMatchManager(this);
		intraMatchManager = new FindwordsIntraMatchManager(this);
		databaseManager = new FindwordsDatabaseManager(this);
		adsManager = new FindwordsAdsManager(this);
		prefsManager = new FindwordsPrefsManager(this);
		apiManager = new FindwordsApiManager(this);
		soundManager = new FindwordsSoundManager(this);
		translationManager = new FindwordsTranslationManager(this);
		dawgManager = new FindwordsDawgManager(this);
	}

	/** Screen manager**/

	@Override
	public void create() {
		// Catching these keys keeps the platform from acting on them itself, so the handler below
		// decides what they do.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);

		backKeyHandler = new InputAdapter() {

			@Override
			public boolean keyDown(int keycode) {
				boolean handled;
				// BACK and MENU always report handled, even when the screen returns false; any
				// other key falls through to InputAdapter's default, which returns false.
				if (keycode == Keys.BACK) {
					onBackPressed();
					handled = true;
				} else if (keycode == Keys.MENU) {
					onMenuKeyPressed();
					handled = true;
				} else {
					handled = super.keyDown(keycode);
				}
				return handled;
			}

		};

		setCurrentScreen(FindwordsScreenType.SPLASH);
	}

	public void setCurrentScreen(FindwordsScreenType newScreenType) {

		final FindwordsBaseScreen newScreenElem;
		// Only the four listed types build a screen; any other value leads to setScreen(null),
		// after which the back, menu and purchase forwarding methods find no screen.
		switch (newScreenType) {
		case SPLASH:
			newScreenElem = new FindwordsScreenSplash(this);
			break;
		case MAIN_MENU:
			newScreenElem = new FindwordsScreenMainMenu(this);
			break;
		case SELECT_BOARD:
			newScreenElem = new FindwordsScreenSelectBoard(this);
			break;
		case MATCH:
			newScreenElem = new FindwordsScreenMatch(this);
			break;
		default:
			newScreenElem = null;
			break;
		}

		// The new screen is already built when the old one is disposed, and disposal comes before
		// setScreen, so Game.setScreen calls hide() on a screen that was already disposed.
		disposeCurrentScreenIfApplicable();
		setScreen(newScreenElem);
	}

	private void disposeCurrentScreenIfApplicable() {
		final Screen currentScreen = getScreen();
		if (currentScreen != null) {
			currentScreen.dispose();
		}
	}

	/**
	 * super.render draws the current screen first, then the ads manager ticks once per frame, then
	 * the keyboard key is polled.
	 */
	@Override
	public void render() {
		//let libGDX draw the screen first
		super.render();

		//ticks
		adsManager.tickUpdates();

		//check esc
		if (lastEscPressedMs + 300 < System.currentTimeMillis() && Gdx.input.isKeyPressed(131)) {
			// Storing the time makes a held key fire at most once per 300 ms: a press handled at
			// 1000 ms is not handled again until the clock passes 1300.
			lastEscPressedMs = System.currentTimeMillis();
			onBackPressed();
		}

	}

	/** Base **/

	public boolean hasInternetConnection() {
		return runtimeManager.hasInternetConnection();
	}

	/**
	 * Returns false when no screen is set; otherwise the current screen decides and its result is
	 * returned.
	 */
	public boolean onBackPressed() {
		final boolean handled;
		final Screen currentScreenLibgdx = getScreen();
		if (currentScreenLibgdx == null) {
			handled = false;
		} else {
			// The cast relies on every screen being a FindwordsBaseScreen, which holds for all
			// screens built by setCurrentScreen.
			FindwordsBaseScreen currentScreenObj = (FindwordsBaseScreen) currentScreenLibgdx;
			handled = currentScreenObj.onBackPressed();
		}
		return handled;
	}

	public boolean onMenuKeyPressed() {
		final boolean handled;
		final Screen currentScreenLibgdx = getScreen();
		if (currentScreenLibgdx == null) {
			handled = false;
		} else {
			FindwordsBaseScreen currentScreenObj = (FindwordsBaseScreen) currentScreenLibgdx;
			handled = currentScreenObj.onMenuKeyPressed();
		}
		return handled;
	}

	public void onIapPurchaseUpdated() {
		// The ads manager is updated before the screen is notified, so a screen reacting to the
		// purchase can query the new ads state.
		adsManager.onIapPurchaseChanged();

		final Screen currentScreenLibgdx = getScreen();
		if (currentScreenLibgdx != null) {
			FindwordsBaseScreen currentScreenObj = (FindwordsBaseScreen) currentScreenLibgdx;
			currentScreenObj.onIapPurchaseUpdated();
		}
	}

	/**
	 * The game uses a fixed 480 by 800 portrait virtual size; none of these four getters measures
	 * the device.
	 */
	public float getScreenHeight() {
		return 800.0F;
	}

	public float getScreenWidth() {
		return 480.0F;
	}

	public int getOuterCameraWidth() {
		return 480;
	}

	public int getOuterCameraHeight() {
		return 800;
	}

	/** Other **/

	public void showToast(String toastText) {
		// Null or empty text is ignored.
		if (toastText != null && toastText.length() != 0) {
			try {
				FindwordsBaseScreen currentScreen = (FindwordsBaseScreen) getScreen();
				currentScreen.showToast(toastText);
			} catch (Exception e) {
				// Any failure, including no screen being set, is logged instead of thrown so a
				// toast never interrupts the caller.
				FindwordsErrorManager.logHandledException("TOAST_EXCEPT", "Toast: " + toastText, e);
			}
		}
	}

	public void startMatchEndAnimation(int boardSeqNum) {
		// The pending board number is always recorded, but the trophy animation runs only when the
		// current screen is the match screen.
		matchEndedAnimationPendingBoardSeqNum = currentMatch.boardRawData.boardNum;

		FindwordsBaseScreen currentScreen = (FindwordsBaseScreen) getScreen();
		if (currentScreen != null && currentScreen.screenType == FindwordsScreenType.MATCH) {
			FindwordsScreenMatch screenMatch = (FindwordsScreenMatch) currentScreen;
			screenMatch.animateTrophyMatchFinished();
		}
	}

	public void launchBrowserWithUrl(String desiredUrl) {
		Gdx.net.openURI(desiredUrl);
	}

	public void userAcceptedToRate() {
		// The event is sent and rating is marked finished before the store opens, so a store
		// failure still leaves rating finished and only shows a toast.
		try {
			runtimeManager.sendEvent(FindwordsGamesApiEventType.RATE_GAME_ACCEPTED);
			prefsManager.setRatingFinished(true);
			runtimeManager.openNativeStoreToRate();
		} catch (Exception e) {
			showToast("Error launching Store!");
		}

	}

	/**
	 * Records the refusal, resets the last remind time and counts one more "remind me later".
	 */
	public void userAskedToRemindLaterRate() {
		runtimeManager.sendEvent(FindwordsGamesApiEventType.RATE_GAME_DENIED);
		prefsManager.resetRateLastRemindMeLater();
		prefsManager.incrementRemindMeLater();
	}


	/**
	 * Maps the difficulty to its three-star, second-page and fifth-page achievements; INSANE and
	 * any other value log and return without touching prefs.
	 */
	public void updateAchievementsFinishedMatch(FindwordsDifficultyType diffType) {

		final FindwordsAchievementType achievThreeStarsType;
		final FindwordsAchievementType achievSecondPageType;
		final FindwordsAchievementType achievFifthPageType;


		switch (diffType) {
		case EASY:
			achievThreeStarsType = FindwordsAchievementType.GOT_THREE_STARS_THREE_EASY;
			achievSecondPageType = FindwordsAchievementType.REACHED_SECOND_PAGE_EASY;
			achievFifthPageType = FindwordsAchievementType.REACHED_FIFTH_PAGE_EASY;
			break;
		case MEDIUM:
			achievThreeStarsType = FindwordsAchievementType.GOT_THREE_STARS_THREE_MEDIUM;
			achievSecondPageType = FindwordsAchievementType.REACHED_SECOND_PAGE_MEDIUM;
			achievFifthPageType = FindwordsAchievementType.REACHED_FIFTH_PAGE_MEDIUM;
			break;
		case HARD:
			achievThreeStarsType = FindwordsAchievementType.GOT_THREE_STARS_THREE_HARD;
			achievSecondPageType = FindwordsAchievementType.REACHED_SECOND_PAGE_HARD;
			achievFifthPageType = FindwordsAchievementType.REACHED_FIFTH_PAGE_HARD;
			break;
		case INSANE:
		default: {
			Gdx.app.log(getClass().getName(), "updateAchievementsFinishedMatch: ERROR - INSANE not implemented");
			return;
		}
		}

		//queries
		int countOfThreeStarsObtained = databaseManager.getCountOfThreeStarsOnDiff(diffType, selectedLangType);
		// The greatest unlocked board number serves as the finished-match count for both page
		// achievements.
		int countOfMatchesFinished = databaseManager.getNumberOfGreatestUnlockedBoardOnDiff(diffType, selectedLangType);

		//	process
		boolean hasObtainedAchievThreeStars;
		// Each flag is count >= goal; with a goal of 10, a count of 9 gives false and 10 gives
		// true.
		if (countOfThreeStarsObtained >= achievThreeStarsType.achievGoal) {
			hasObtainedAchievThreeStars = true;
		} else {
			hasObtainedAchievThreeStars = false;
		}

		boolean hasObtainedAchievSecondPage;
		if (countOfMatchesFinished >= achievSecondPageType.achievGoal) {
			hasObtainedAchievSecondPage = true;
		} else {
			hasObtainedAchievSecondPage = false;
		}

		final boolean hasObtainedAchievFifthPage;
		if (countOfMatchesFinished >= achievFifthPageType.achievGoal) {
			hasObtainedAchievFifthPage = true;
		} else {
			hasObtainedAchievFifthPage = false;
		}

		//	 update
		if (prefsManager.setAchievementUpdatedIfImproved(achievThreeStarsType, countOfThreeStarsObtained, hasObtainedAchievThreeStars)) {
			uploadAchievementToServerFromPrefs(achievThreeStarsType);
		}

		if (prefsManager.setAchievementUpdatedIfImproved(achievSecondPageType, countOfMatchesFinished, hasObtainedAchievSecondPage)) {
			uploadAchievementToServerFromPrefs(achievSecondPageType);
		}

		if (prefsManager.setAchievementUpdatedIfImproved(achievFifthPageType, countOfMatchesFinished, hasObtainedAchievFifthPage)) {
			uploadAchievementToServerFromPrefs(achievFifthPageType);
		}
	}

	public void updateAchievementsFoundWords(FindwordsDifficultyType diffType, int foundWordsCount) {

		//debug
		if (FindwordsConfigDebug.is_DEBUG_FORCE_ACHIVEMENT_FIND_EXTRA_WORDS()) {
			// Debug scaling of progress: 3 found words count as 30.
			foundWordsCount = foundWordsCount * 10;
		}

		//prepare achiev
		final FindwordsAchievementType achievSmallType;
		// Three word-count tiers per difficulty, each checked against its own achievGoal.
		final FindwordsAchievementType achievMediumType;
		final FindwordsAchievementType achievBigType;

		switch (diffType) {
		case EASY:
			achievSmallType = FindwordsAchievementType.FOUND_WORDS_EASY_20;
			achievMediumType = FindwordsAchievementType.FOUND_WORDS_EASY_50;
			achievBigType = FindwordsAchievementType.FOUND_WORDS_EASY_200;
			break;
		case MEDIUM:
			achievSmallType = FindwordsAchievementType.FOUND_WORDS_MEDIUM_50;
			achievMediumType = FindwordsAchievementType.FOUND_WORDS_MEDIUM_100;
			achievBigType = FindwordsAchievementType.FOUND_WORDS_MEDIUM_400;
			break;
		case HARD:
			achievSmallType = FindwordsAchievementType.FOUND_WORDS_HARD_150;
			achievMediumType = FindwordsAchievementType.FOUND_WORDS_HARD_300;
			achievBigType = FindwordsAchievementType.FOUND_WORDS_HARD_600;
			break;
		case INSANE:
		default: {
			// INSANE and any other value only log and return.
			Gdx.app.log(getClass().getName(), "updateAchievementsFinishedMatch: ERROR - INSANE not implemented");
			return;
		}
		}

		//	process
		boolean hasObtainedAchievSmall;
		if (foundWordsCount >= achievSmallType.achievGoal) {
			hasObtainedAchievSmall = true;
		} else {
			hasObtainedAchievSmall = false;
		}

		boolean hasObtainedAchievMedium;
		if (foundWordsCount >= achievMediumType.achievGoal) {
			hasObtainedAchievMedium = true;
		} else {
			hasObtainedAchievMedium = false;
		}

		final boolean hasObtainedAchievBig;
		if (foundWordsCount >= achievBigType.achievGoal) {
			hasObtainedAchievBig = true;
		} else {
			hasObtainedAchievBig = false;
		}

		//	upload
		if (prefsManager.setAchievementUpdatedIfImproved(achievSmallType, foundWordsCount, hasObtainedAchievSmall)) {
			uploadAchievementToServerFromPrefs(achievSmallType);
		}

		if (prefsManager.setAchievementUpdatedIfImproved(achievMediumType, foundWordsCount, hasObtainedAchievMedium)) {
			uploadAchievementToServerFromPrefs(achievMediumType);
		}

		if (prefsManager.setAchievementUpdatedIfImproved(achievBigType, foundWordsCount, hasObtainedAchievBig)) {
			uploadAchievementToServerFromPrefs(achievBigType);
		}
	}

	/**
	 * Does nothing without Google Play Games; a failed notify marks uploads as pending, switches
	 * to the retry state and starts a login only if the saved preference is WANT_TO_LOGIN.
	 */
	private void uploadAchievementToServerFromPrefs(FindwordsAchievementType achievType) {
		if (!runtimeManager.hasGooglePlayGamesImplemented()) {
			//nothing to upload without Google Play Games
		} else {
			boolean hasDone = runtimeManager.notifyAchievementObtainedToGPG(achievType);
			if (!hasDone) {
				prefsManager.setPendingUploadAchievements();
				googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.DISCONNECTED_RETRY_WHEN_POSSIBLE;
				if (prefsManager.getGooglePlayGamesLoginDesire() == FindwordsGamesLoginDesireType.WANT_TO_LOGIN) {
					runtimeManager.loginToGooglePlayGames();
				}
			}
		}
	}

	/**
	 * Runs only with Google Play Games present and logged in.
	 */
	public void notifyAllAchievementsToGPG() {
		if (!runtimeManager.hasGooglePlayGamesImplemented() || googlePlayGamesLoginState != FindwordsGooglePlayGamesLoginState.LOGGED_IN) {
			//nothing to do without Google Play Games or when not logged in
		} else {
			lastUploadedAllAchievementsToServerMs = System.currentTimeMillis();
			// The pending flag is cleared before the loop and set again by any failed notify, so
			// it ends true if at least one obtained achievement was not delivered.
			prefsManager.resetPendingUploadAchievements();
			// Every achievement type is checked, but only those the prefs mark as obtained are
			// sent.
			for (FindwordsAchievementType achievType : FindwordsAchievementType.values()) {

				boolean hasObtained = prefsManager.hasObtainedAchievementAlready(achievType);
				if (hasObtained) {
					boolean hasDone = runtimeManager.notifyAchievementObtainedToGPG(achievType);
					if (!hasDone) {
						prefsManager.setPendingUploadAchievements();
					}
				}
			}
		}
	}

}
