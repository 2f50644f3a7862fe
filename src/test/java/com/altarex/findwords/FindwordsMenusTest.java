/*
 * Drives the launched game from the main menu through taps, key events and activity lifecycle
 * calls, then checks game fields, stored preferences and what the services' test classes record.
 * Each test launches its own FindwordsFrameDriver through FindwordsPlay and ends it with
 * driver.finish(). Most reads of game state go through driver.onGl. Private fields are reached
 * with FindwordsPlay.field and screenField, or with direct reflection. Achievement and event
 * checks compare against values taken before the action, because Games.Events.counts and
 * Games.Achievements.unlocked are reached through the Games class rather than through a driver.
 */
package com.altarex.findwords;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.altarex.findwords.manager.FindwordsPrefsManager;
import com.altarex.findwords.model.type.FindwordsAchievementType;
import com.altarex.findwords.model.type.FindwordsGamesLoginDesireType;
import com.altarex.findwords.model.type.FindwordsGooglePlayGamesLoginState;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.FindwordsBaseScreen;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import static com.altarex.findwords.FindwordsPlay.field;
import static com.altarex.findwords.FindwordsPlay.screenField;
import static com.altarex.findwords.model.type.FindwordsDifficultyType.EASY;
import static com.altarex.findwords.model.type.FindwordsDifficultyType.MEDIUM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu, keys, lifecycle and the services' stand-ins, from the running game.
 */
@RunWith(RobolectricTestRunner.class)
public class FindwordsMenusTest {

    /**
     * True when any captured log line has exactly this tag and a message containing the text.
     * ShadowLog keeps lines until it is cleared, so earlier output from the same test also counts.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals(tag) && log.msg.contains(text));
    }

    /**
     * Blocks until the game's login state reaches LOGGED_IN. Callers expect that state after
     * reaching the main menu, with no tap.
     */
    private static void waitUntilSignedIn(FindwordsFrameDriver driver) {
        driver.waitUntil("signed in", () -> driver.game().googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN);
    }

    /**
     * A button counts as shown only if the screen's field is set and its actor is visible, so a
     * null field reads as hidden instead of failing.
     */
    private static boolean visible(FindwordsFrameDriver driver, String button) {
        Actor actor = screenField(driver, button);
        return actor != null && actor.isVisible();
    }

    @Test
    public void languageButtonsCycleTheEnabledLanguagesAndReloadTheirTextures() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // These are the languages expected after each tap on next, in order. Ending on EN shows
        // that the cycle wraps.
        FindwordsLanguageType[] cycle = {FindwordsLanguageType.PT, FindwordsLanguageType.FR, FindwordsLanguageType.ES, FindwordsLanguageType.EN};
        for (FindwordsLanguageType lang : cycle) {
            // The atlas is taken before each tap so that assertNotSame can prove the textures for
            // the new language were loaded into a new object.
            Object atlas = field(driver.game().texManager, "commonLangTexAtlas");
            driver.tapActor(screenField(driver, "btnNextLang"));
            // A few frames let the tap's handling, the label update and the preference write
            // finish before the checks.
            driver.waitFrames(3);
            assertEquals(lang, driver.game().selectedLangType);
            assertEquals(lang.languageName, ((Label) screenField(driver, "selectLanguageLabel")).getText().toString());
            assertEquals(lang, driver.onGl(() -> driver.game().prefsManager.getLastSelectedLanguage()));
            assertNotSame(atlas, field(driver.game().texManager, "commonLangTexAtlas"));
        }
        // From EN, previous steps back one place to ES, so the cycle runs in both directions.
        driver.tapActor(screenField(driver, "btnPrevLang"));
        driver.waitFrames(3);
        assertEquals(FindwordsLanguageType.ES, driver.game().selectedLangType);
        driver.finish();
    }

    @Test
    public void soundOffIsStoredAndThenNoSoundPlays() throws Exception {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        AtomicInteger plays = new AtomicInteger();
        // A dynamic proxy implements Sound and counts the play calls, returning the running count
        // as the long id that play returns. Every other method returns null.
        Sound counting = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
                (proxy, method, args) -> method.getName().equals("play") ? (long) plays.incrementAndGet() : null);
        // Reflection replaces the sound manager's private soundSelectLang with the counting proxy.
        // soundSelectLang is the effect that the language button is expected to play.
        Field selectLang = driver.game().soundManager.getClass().getDeclaredField("soundSelectLang");
        selectLang.setAccessible(true);
        selectLang.set(driver.game().soundManager, counting);
        // The stored preference may have sound turned off, so the toggle is tapped once if needed,
        // making the first language tap audible.
        boolean on = driver.onGl(() -> driver.game().prefsManager.isSoundEffectsOn());
        if (!on) driver.tapActor(screenField(driver, "btnToggleSound"));
        driver.tapActor(screenField(driver, "btnNextLang"));
        driver.waitFrames(3);
        assertEquals(1, plays.get());

        // Toggling again turns effects off, which is stored. The next language tap must leave the
        // count at 1.
        driver.tapActor(screenField(driver, "btnToggleSound"));
        assertFalse(driver.onGl(() -> driver.game().prefsManager.isSoundEffectsOn()));
        driver.tapActor(screenField(driver, "btnNextLang"));
        driver.waitFrames(3);
        assertEquals(1, plays.get());
        driver.finish();
    }

    @Test
    public void backClosesTheMainMenuDialogThenExits() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // Five finished matches are recorded so that askForRatingIfApplicable opens the rating
        // dialog on the menu screen.
        driver.onGl(() -> {
            for (int i = 0; i < 5; i++) driver.game().prefsManager.incrementNumberOfMatchesFinished();
            return ((FindwordsBaseScreen) driver.game().getScreen()).askForRatingIfApplicable();
        });
        assertTrue(driver.onGl(() -> ((FindwordsBaseScreen) driver.game().getScreen()).hasShowingDialog()));
        // While the dialog shows, the menu key must be reported as handled.
        assertTrue(driver.key(KeyEvent.KEYCODE_MENU));
        // The first back only dismisses the dialog and leaves the activity running. The second
        // back, with no dialog showing, finishes the activity.
        driver.key(KeyEvent.KEYCODE_BACK);
        assertFalse(driver.onGl(() -> ((FindwordsBaseScreen) driver.game().getScreen()).hasShowingDialog()));
        assertFalse(driver.activity.isFinishing());
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.waitUntil("the activity finishing", driver.activity::isFinishing);
        driver.finish();
    }

    @Test
    public void backOnTheBoardsGoesToTheMainMenuAndPausingAMatchSavesIt() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // Back from the board selection returns to the main menu.
        FindwordsPlay.openBoardSelection(driver, MEDIUM);
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.waitForScreen(FindwordsScreenType.MAIN_MENU);

        FindwordsPlay.openBoardSelection(driver, MEDIUM);
        FindwordsPlay.openBoard(driver, 1);
        // One found word and at least two seconds played give the match progress to save.
        FindwordsPlay.traceWords(driver, 1);
        driver.waitUntil("two seconds played", () -> driver.game().currentMatch.totalSecondsPlayed >= 2);
        // In a match the menu key is handled but stays on the MATCH screen.
        assertTrue(driver.key(KeyEvent.KEYCODE_MENU));
        assertEquals(FindwordsScreenType.MATCH, driver.currentScreenType());
        // Score and seconds are read between pause and resume, while the match is paused. The
        // database row for board 1, MEDIUM, EN must then hold the values written on pause.
        driver.controller.pause();
        int score = driver.game().currentMatch.totalScore;
        int seconds = driver.game().currentMatch.totalSecondsPlayed;
        driver.controller.resume();
        assertEquals(score, (int) driver.onGl(() -> driver.game().databaseManager.getDynBoardHeaderBySeqNum(1, MEDIUM, FindwordsLanguageType.EN).currentMatchScore));
        assertEquals(seconds, (int) driver.onGl(() -> driver.game().databaseManager.getDynBoardHeaderBySeqNum(1, MEDIUM, FindwordsLanguageType.EN).currentMatchSecondsPlayed));
        driver.finish();
    }

    @Test
    public void afterFiveFinishedMatchesTheRatePromptOpensTheStoreOrRemindsLater() {
        // Four recorded finishes plus the one that finishBoard completes make five, the count at
        // which the rate prompt is due after the match ends.
        FindwordsFrameDriver driver = FindwordsPlay.openMatch(EASY, 1);
        driver.onGl(() -> {
            for (int i = 0; i < 4; i++) driver.game().prefsManager.incrementNumberOfMatchesFinished();
            return null;
        });
        FindwordsPlay.finishBoard(driver);
        driver.waitUntil("the rate prompt", () -> FindwordsPlay.match(driver).hasShowingDialog());
        // Back closes the prompt but keeps the match screen. The prompt is then reopened directly
        // so its buttons can be tested.
        driver.key(KeyEvent.KEYCODE_BACK);
        assertFalse("back closes the dialog first", FindwordsPlay.match(driver).hasShowingDialog());
        assertEquals(FindwordsScreenType.MATCH, driver.currentScreenType());

        driver.onGl(() -> FindwordsPlay.match(driver).askForRatingIfApplicable());
        // yes is the dialog's last button
        driver.tapActor(FindwordsPlay.match(driver).currentShowingDialog.getChildren().peek());
        // Choosing yes starts an activity whose data is the store page for the app's own package.
        // It also marks rating as finished and clears the pending ask.
        driver.waitUntil("the store", () -> shadowOf(driver.activity).peekNextStartedActivity() != null);
        Intent store = shadowOf(driver.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.altarex.findwords", store.getDataString());
        assertTrue(driver.onGl(() -> driver.game().prefsManager.isRatingFinished()));
        assertFalse(driver.onGl(() -> FindwordsPlay.match(driver).isAskForRatingPending()));
        driver.finish();
    }

    @Test
    public void remindLaterPutsTheRatePromptOff() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // Everything runs in one onGl call, so the pending flag is read at four finishes, at five,
        // and after remind-later, with no frames in between. The results travel back in an array:
        // false, true, false, and one counted reminder.
        boolean[] pending = driver.onGl(() -> {
            FindwordsGame game = driver.game();
            FindwordsBaseScreen menu = (FindwordsBaseScreen) game.getScreen();
            for (int i = 0; i < 4; i++) game.prefsManager.incrementNumberOfMatchesFinished();
            boolean atFour = menu.isAskForRatingPending();
            game.prefsManager.incrementNumberOfMatchesFinished();
            boolean atFive = menu.isAskForRatingPending();
            game.userAskedToRemindLaterRate();
            return new boolean[]{atFour, atFive, menu.isAskForRatingPending(), game.prefsManager.getRemindMeLaterCount() == 1};
        });
        assertFalse(pending[0]);
        assertTrue(pending[1]);
        assertFalse(pending[2]);
        assertTrue(pending[3]);
        driver.finish();
    }

    @Test
    public void playGamesSignsInAtTheMainMenuAndItsButtonsFollowTheState() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // Sign-in happens on its own at the main menu. The logout button then shows, the login
        // button hides, and the stored player name is the one the services report.
        waitUntilSignedIn(driver);
        driver.waitUntil("sign-out shown", () -> visible(driver, "btnGooglePlayGamesLogout") && !visible(driver, "btnGooglePlayGamesLogin"));
        assertEquals("Local player", driver.onGl(() -> driver.game().prefsManager.getGamesApiPlayerName()));

        // The event count before the tap is the baseline, so earlier openings in the same run do
        // not matter.
        int opened = Games.Events.counts.getOrDefault(driver.activity.getString(R.string.event_opened_achievements_panel), 0);
        driver.tapActor(screenField(driver, "btnGooglePlayGamesAchievements"));
        // The achievements button starts the VIEW_ACHIEVEMENTS activity and records exactly one
        // opened-panel event.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(driver.activity).getNextStartedActivity().getAction());
        assertEquals(opened + 1, (int) Games.Events.counts.get(driver.activity.getString(R.string.event_opened_achievements_panel)));

        // Signing out sets DONT_WANT_TO_LOGIN both as the game's state and as the saved login
        // desire.
        driver.tapActor(screenField(driver, "btnGooglePlayGamesLogout"));
        driver.waitUntil("sign-in shown", () -> visible(driver, "btnGooglePlayGamesLogin"));
        assertEquals(FindwordsGooglePlayGamesLoginState.DONT_WANT_TO_LOGIN, driver.game().googlePlayGamesLoginState);
        assertEquals(FindwordsGamesLoginDesireType.DONT_WANT_TO_LOGIN, driver.onGl(() -> driver.game().prefsManager.getGooglePlayGamesLoginDesire()));
        driver.finish();

        // A fresh launch reads that saved desire: after twenty frames it has still not signed in.
        // Only the login button signs it in again.
        FindwordsFrameDriver again = FindwordsPlay.launchToMainMenu();
        again.waitFrames(20);
        assertEquals(FindwordsGooglePlayGamesLoginState.DONT_WANT_TO_LOGIN, again.game().googlePlayGamesLoginState);
        again.tapActor(screenField(again, "btnGooglePlayGamesLogin"));
        waitUntilSignedIn(again);
        again.finish();
    }

    @Test
    public void whileSignedInFoundWordsAndFinishedBoardsUnlockAchievementsAndSendEvents() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        waitUntilSignedIn(driver);
        // The achievement is removed first, so an unlock can only come from this match's words.
        String twentyWords = driver.activity.getString(R.string.achievement_20_words_on_easy);
        String started = driver.activity.getString(R.string.event_started_new_match__easy);
        int startedBefore = Games.Events.counts.getOrDefault(started, 0);
        Games.Achievements.unlocked.remove(twentyWords);
        FindwordsPlay.openBoardSelection(driver, EASY);
        FindwordsPlay.openBoard(driver, 1);
        // Opening an EASY board while signed in records one started-match event.
        assertEquals(startedBefore + 1, (int) Games.Events.counts.get(started));
        FindwordsPlay.finishBoard(driver);
        // Continue on the end panel keeps play going on the board. The EASY.wordsToFind words
        // already found plus the traced remainder total the 20 words the achievement needs.
        driver.tapActor(field(field(FindwordsPlay.match(driver), "panelMatchEnd"), "continueBtn"));
        FindwordsPlay.traceWords(driver, 20 - EASY.wordsToFind);
        assertTrue(Games.Achievements.unlocked.contains(twentyWords));
        driver.finish();
    }

    @Test
    public void anAchievementIsUnlockedAtItsGoalAndItsProgressStoredOnlyWhenImproved() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        waitUntilSignedIn(driver);
        String twentyWords = driver.activity.getString(R.string.achievement_20_words_on_easy);
        String fiftyWords = driver.activity.getString(R.string.achievement_50_words_on_easy);
        // 19 is one short of the 20-word goal and unlocks nothing. 20 unlocks the 20-word
        // achievement but not the 50-word one.
        Games.Achievements.unlocked.clear();
        driver.onGl(() -> { driver.game().updateAchievementsFoundWords(EASY, 19); return null; });
        assertFalse(Games.Achievements.unlocked.contains(twentyWords));
        driver.onGl(() -> { driver.game().updateAchievementsFoundWords(EASY, 20); return null; });
        assertTrue(Games.Achievements.unlocked.contains(twentyWords));
        assertFalse(Games.Achievements.unlocked.contains(fiftyWords));

        // Stored progress for FOUND_WORDS_EASY_50, step by step: 30 without obtained is progress
        // only (false); 50 obtained is newly obtained (true); 60 obtained again is not new
        // (false); 10 is lower and not obtained (false). The stored value stays at the best, 60.
        boolean[] newlyObtained = driver.onGl(() -> {
            FindwordsPrefsManager prefs = driver.game().prefsManager;
            FindwordsAchievementType fifty = FindwordsAchievementType.FOUND_WORDS_EASY_50;
            return new boolean[]{prefs.setAchievementUpdatedIfImproved(fifty, 30, false), prefs.setAchievementUpdatedIfImproved(fifty, 50, true),
                    prefs.setAchievementUpdatedIfImproved(fifty, 60, true), prefs.setAchievementUpdatedIfImproved(fifty, 10, false),
                    prefs.getAchievementValue(fifty) == 60};
        });
        assertFalse("progress only", newlyObtained[0]);
        assertTrue("obtained", newlyObtained[1]);
        assertFalse("already obtained", newlyObtained[2]);
        assertFalse("lower, not obtained", newlyObtained[3]);
        assertTrue("the best value kept", newlyObtained[4]);
        driver.finish();
    }

    @Test
    public void anAchievementObtainedWhileSignedOutIsKeptPendingAndSentOnceSignedIn() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        waitUntilSignedIn(driver);
        String twentyWords = driver.activity.getString(R.string.achievement_20_words_on_easy);
        Games.Achievements.unlocked.remove(twentyWords);
        // stopping the activity drops the connection; the frames are paused, so this runs here
        driver.controller.pause().stop();
        // Without a connection, the unlock is kept as a pending-upload flag in preferences and
        // does not reach Games.Achievements.
        driver.game().updateAchievementsFoundWords(EASY, 20);
        assertTrue(driver.game().prefsManager.isPendingUploadAchievements());
        assertFalse(Games.Achievements.unlocked.contains(twentyWords));
        // Restarting reconnects. After a board is opened, the pending achievement must reach the
        // services and the flag must be cleared.
        driver.controller.start().resume();
        driver.waitUntil("signed in again", () -> driver.game().googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN);
        FindwordsPlay.openBoardSelection(driver, MEDIUM);
        FindwordsPlay.openBoard(driver, 1);
        driver.waitUntil("the pending upload", () -> Games.Achievements.unlocked.contains(twentyWords));
        assertFalse(driver.onGl(() -> driver.game().prefsManager.isPendingUploadAchievements()));
        driver.finish();
    }

    @Test
    public void aMatchShowsTheBannerInItsSpaceAndViewsReachAnalyticsWhileFlurryFollowsTheActivity() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // The analytics session is logged as started at launch and as ended once the driver
        // finishes.
        assertTrue(logged("FlurryAgent", "session started"));
        FindwordsPlay.openBoardSelection(driver, MEDIUM);
        FindwordsPlay.openBoard(driver, 1);
        // During a match the banner is expected as the root layout's second and last child, and
        // visible.
        driver.waitUntil("the banner", () -> {
            View banner = driver.activity.rootLayout.getChildAt(driver.activity.rootLayout.getChildCount() - 1);
            return driver.activity.rootLayout.getChildCount() == 2 && banner.getVisibility() == View.VISIBLE;
        });
        // The match screen reserves room for the banner: bottomBannerPanel gets a positive height.
        driver.waitUntil("the banner's space", () -> ((Actor) FindwordsPlay.screenField(driver, "bottomBannerPanel")).getHeight() > 0);
        // The screen view name joins the platform, the screen and the difficulty.
        driver.waitUntil("a screen view", () -> logged("GoogleAnalytics", "FindwordsAndroid_Match_MEDIUM"));
        driver.finish();
        assertTrue(logged("FlurryAgent", "session ended"));
    }

    /**
     * Counts interstitials by their log line. The test clears ShadowLog first, so only its own
     * showings count.
     */
    private static long interstitials() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains("placeholder interstitial shown")).count();
    }

    /**
     * Sets the ads manager's private time of the last interstitial, in milliseconds, so the
     * interval check can be moved without waiting.
     */
    private static void setLastInterstitial(FindwordsFrameDriver driver, long ms) throws Exception {
        Field last = driver.game().adsManager.getClass().getDeclaredField("lastShownInterstitialMs");
        last.setAccessible(true);
        last.set(driver.game().adsManager, ms);
    }

    @Test
    public void interstitialsKeepTheirIntervalSlowerForFirstMatchesAndNoAdsOnceRemoved() throws Exception {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        ShadowLog.clear();
        // Two calls back to back show one interstitial: the second falls inside the interval the
        // first has just started.
        driver.onGl(() -> {
            driver.game().adsManager.showInterstitialIfApplicable();
            driver.game().adsManager.showInterstitialIfApplicable();
            return null;
        });
        assertEquals(1, interstitials());

        // 70 s after the last one: too soon before five finished matches (84 s), due after them (60 s)
        setLastInterstitial(driver, System.currentTimeMillis() - 70000);
        driver.onGl(() -> { driver.game().adsManager.showInterstitialIfApplicable(); return null; });
        assertEquals(1, interstitials());
        driver.onGl(() -> {
            for (int i = 0; i < 5; i++) driver.game().prefsManager.incrementNumberOfMatchesFinished();
            driver.game().adsManager.showInterstitialIfApplicable();
            return null;
        });
        assertEquals(2, interstitials());

        // The remove-ads purchase is written straight into owned_iap and the game is then
        // notified. Ads must then be removed and the banner height become 0.
        FindwordsPlay.sql(driver, "INSERT INTO owned_iap (iap_sku) VALUES ('word_remove_ads_v1')");
        driver.onGl(() -> { driver.game().onIapPurchaseUpdated(); return null; });
        assertTrue(driver.onGl(() -> driver.game().adsManager.isAdsRemoved()));
        assertEquals(0f, driver.onGl(() -> driver.game().adsManager.getVisibleBannerHeightPercent()), 0f);
        // With the last interstitial at time zero the interval has long passed, so only the
        // removed ads can keep the count at 2.
        setLastInterstitial(driver, 0);
        driver.onGl(() -> { driver.game().adsManager.showInterstitialIfApplicable(); return null; });
        assertEquals(2, interstitials());

        FindwordsPlay.openBoardSelection(driver, MEDIUM);
        FindwordsPlay.openBoard(driver, 1);
        // Four seconds of play give the match time to add a banner. The second root child must
        // then be missing or not visible.
        driver.waitUntil("four seconds played", () -> driver.game().currentMatch.totalSecondsPlayed >= 4);
        View banner = driver.activity.rootLayout.getChildAt(1);
        assertTrue("no banner", banner == null || banner.getVisibility() != View.VISIBLE);
        driver.finish();
    }
}
