/*
 * Plays matches under Robolectric through FindwordsFrameDriver and the FindwordsPlay helpers. It
 * covers tracing and refused traces, the first easy board's tutorial, reaching a difficulty's word
 * target, the end panel's next, continue and exit buttons, leaving and resuming a half-played
 * match, the first medium tip, and the star thresholds. Private actors are read by name, state
 * owned by the GL thread is read through driver.onGl, and each test ends with driver.finish.
 */
package com.altarex.findwords;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicWordRawData;
import com.altarex.findwords.model.entity.FindwordsCurrentMatch;
import com.altarex.findwords.model.type.FindwordsMatchTutorialStateType;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.FindwordsScreenMatch;
import com.altarex.findwords.screen.match.FindwordsMatchTutorialHandler;
import com.altarex.findwords.util.FindwordsUtil;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static com.altarex.findwords.FindwordsPlay.field;
import static com.altarex.findwords.FindwordsPlay.match;
import static com.altarex.findwords.FindwordsPlay.trace;
import static com.altarex.findwords.model.type.FindwordsDifficultyType.EASY;
import static com.altarex.findwords.model.type.FindwordsDifficultyType.MEDIUM;
import static com.altarex.findwords.model.type.FindwordsLanguageType.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A match: finding words, the tutorial, finishing a board, saving and resuming.
 */
@RunWith(RobolectricTestRunner.class)
public class FindwordsMatchTest {

    /**
     * Finds a button by name in the match screen's end panel, e.g. nextBtn, continueBtn or
     * exitBtn.
     */
    private static Actor endPanelButton(FindwordsFrameDriver driver, String name) {
        return field(field(match(driver), "panelMatchEnd"), name);
    }

    @Test
    public void aTracedDictionaryWordScoresItsLengthAndRepeatsNonWordsAndSingleLettersAreRefused() {
        FindwordsFrameDriver driver = FindwordsPlay.openMatch(MEDIUM, 1);
        FindwordsCurrentMatch current = driver.game().currentMatch;
        // Each path is an array of {row, col} cells, and the first word found is traced.
        int[][] word = FindwordsPlay.findWords(driver, 1).get(0);
        trace(driver, word);
        assertEquals(1, current.foundWordsCount);
        // Checked on the GL thread, since one word is below MEDIUM's target.
        assertFalse("one word does not end the board", driver.onGl(() -> driver.game().intraMatchManager.checkIfMatchEnded()));
        assertFalse(current.finished);
        FindwordsBoardDynamicWordRawData found = current.matchFoundWords.get(0);
        assertEquals(FindwordsPlay.spell(current.boardRawData.worldLetters, word), found.wordString);
        // A word scores its letter count, so a first word of five letters leaves a total score of
        // 5.
        assertEquals(found.wordString.length(), current.totalScore);
        List<Label> list = field(match(driver), "foundWordsLabels");
        assertEquals(FindwordsUtil.formatWordToFindString(found.wordString), list.get(0).getText().toString());
        // The top counter shows words found over MEDIUM.wordsToFind, e.g. "1/" then the target. It
        // updates on later frames, so the test waits for it.
        driver.waitUntil("the count", () -> ((Label) field(match(driver), "topWordCountLabel")).getText().toString().equals("1/" + MEDIUM.wordsToFind));

        // Three refused traces follow: the same word again, a single cell, and the first pair of
        // neighbouring cells in row 0 that the dictionary does not know. None of them changes the
        // count or the score.
        trace(driver, word);
        trace(driver, word[0]);
        char[][] grid = current.boardRawData.worldLetters;
        for (int col = 0; col + 1 < grid[0].length; col++) {
            int[][] pair = {{0, col}, {0, col + 1}};
            // Uses the game's own loaded dictionary to pick a pair that is surely not a word.
            if (driver.game().dawgManager.unaccentedSearchStringNew(FindwordsPlay.spell(grid, pair), null, -1) == null) {
                trace(driver, pair);
                break;
            }
        }
        assertEquals(1, current.foundWordsCount);
        assertEquals(found.wordString.length(), current.totalScore);
        driver.finish();
    }

    @Test
    public void theFirstEasyBoardGuidesOneWordThroughTheTutorialPanels() {
        FindwordsFrameDriver driver = FindwordsPlay.openMatch(EASY, 1);
        // The first easy board comes with a tutorial handler, which starts at its first panel.
        FindwordsMatchTutorialHandler tutorial = match(driver).tutorialHandler;
        assertNotNull(tutorial);
        assertEquals(FindwordsMatchTutorialStateType.INITIAL_PANEL, tutorial.tutorialState);
        driver.tapActor(field(tutorial, "tutorialContinueBtn"));
        assertEquals(FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT, tutorial.tutorialState);

        // Copies the cells the tutorial points at into the path shape that trace takes, so the
        // traced word is the one the tutorial asks for.
        int[][] path = new int[tutorial.selectionPosition.length][];
        for (int i = 0; i < path.length; i++) path[i] = new int[]{tutorial.selectionPosition[i][0], tutorial.selectionPosition[i][1]};
        trace(driver, path);
        assertEquals("WORDS", driver.game().currentMatch.matchFoundWords.get(0).wordString);
        // The score panel appears some frames after the word is found, so the test waits rather
        // than asserting at once.
        driver.waitUntil("the score panel", () -> tutorial.tutorialState == FindwordsMatchTutorialStateType.BOARD_SCORE_PANEL);
        assertTrue(((Actor) field(tutorial, "tutorialContinueBtn")).isVisible());
        driver.tapActor(field(tutorial, "tutorialContinueBtn"));
        assertEquals(FindwordsMatchTutorialStateType.FOUND_WORDS_PANEL, tutorial.tutorialState);
        driver.tapActor(field(tutorial, "tutorialContinueBtn"));
        assertEquals(FindwordsMatchTutorialStateType.FINAL_MESSAGE_PANEL, tutorial.tutorialState);
        driver.tapActor(field(tutorial, "tutorialDoneBtn"));
        assertEquals(FindwordsMatchTutorialStateType.FINISHED, tutorial.tutorialState);

        // a repeat on this board gets a hint
        trace(driver, path);
        // The repeat adds nothing, and the already-found toast is shown instead.
        assertEquals(1, driver.game().currentMatch.foundWordsCount);
        Label toast = field(match(driver), "toastLabel");
        assertEquals(driver.game().translationManager.getWordAlreadyFoundToastText(), toast.getText().toString());
        driver.finish();
    }

    @Test
    public void backSkipsTheTutorialAndStaysInTheMatch() {
        FindwordsFrameDriver driver = FindwordsPlay.openMatch(EASY, 1);
        // Back during the tutorial ends only the tutorial, not the match.
        driver.key(KeyEvent.KEYCODE_BACK);
        assertEquals(FindwordsMatchTutorialStateType.FINISHED, match(driver).tutorialHandler.tutorialState);
        assertEquals(FindwordsScreenType.MATCH, driver.currentScreenType());
        driver.finish();
    }

    @Test
    public void reachingTheTargetFinishesTheBoardAndNextOpensTheFollowingOne() {
        FindwordsFrameDriver driver = FindwordsPlay.openMatch(EASY, 1);
        // Back is pressed only when a tutorial exists, because otherwise it leaves the match, as
        // the resume test shows.
        if (match(driver).tutorialHandler != null) driver.key(KeyEvent.KEYCODE_BACK);
        FindwordsPlay.traceWords(driver, EASY.wordsToFind);
        assertTrue("the trophy", ((Actor) field(match(driver), "bigStarImage")).isVisible());
        driver.waitUntil("the end panel", () -> ((Actor) field(match(driver), "panelMatchEnd")).isVisible());
        FindwordsCurrentMatch done = driver.game().currentMatch;
        assertTrue(done.finished);
        // Three stars at threeStarsScore or more, two at twoStarsScore or more, otherwise one.
        // E.g. a score one below twoStarsScore gives one star.
        int expectedStars = done.finishedScore >= EASY.threeStarsScore ? 3 : done.finishedScore >= EASY.twoStarsScore ? 2 : 1;
        assertEquals(expectedStars, done.finishedStars);
        // The finished score is stored as board 1's best score in the dynamic database.
        assertEquals(done.finishedScore, (int) driver.onGl(() -> driver.game().databaseManager.getDynBoardHeaderBySeqNum(1, EASY, EN).bestScore));
        assertEquals(1, (int) driver.onGl(() -> driver.game().prefsManager.getNumberOfMatchesFinished()));
        Label wordsInBoard = field(field(match(driver), "panelMatchEnd"), "boardTotalWords");
        // The end panel's total ends with the board's word count from its raw data.
        assertTrue(wordsInBoard.getText().toString().endsWith(String.valueOf(done.boardRawData.totalWordCount)));

        driver.tapActor(endPanelButton(driver, "nextBtn"));
        // The wait ends only when the screen is a match and its board number is 2.
        driver.waitUntil("board 2", () -> driver.currentScreenType() == FindwordsScreenType.MATCH && driver.game().currentMatch.boardRawData.boardNum == 2);
        driver.finish();
    }

    @Test
    public void continueKeepsPlayingAFinishedBoard() {
        FindwordsFrameDriver driver = FindwordsPlay.openMatch(EASY, 1);
        FindwordsPlay.finishBoard(driver);
        // Continue hides the end panel and the board stays playable past its target, so one more
        // word gives wordsToFind + 1.
        driver.tapActor(endPanelButton(driver, "continueBtn"));
        assertFalse(((Actor) field(match(driver), "panelMatchEnd")).isVisible());
        FindwordsPlay.traceWords(driver, 1);
        assertEquals(EASY.wordsToFind + 1, driver.game().currentMatch.foundWordsCount);
        driver.finish();
    }

    @Test
    public void exitLeavesAFinishedBoardWithTheNextBoardUnlocked() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // The finished boards are written before the selection opens, so the pages show them.
        FindwordsPlay.finishEasyBoardsInDatabase(driver, 2, 14);
        FindwordsPlay.openBoardSelection(driver, EASY);
        FindwordsPlay.openBoard(driver, 1);
        FindwordsPlay.finishBoard(driver);
        assertTrue("two stars or more", driver.game().currentMatch.finishedStars >= 2);
        driver.tapActor(endPanelButton(driver, "exitBtn"));
        driver.waitForScreen(FindwordsScreenType.SELECT_BOARD);
        driver.waitUntil("board 2 unlocked", () -> ((Actor) field(((Actor[]) FindwordsPlay.screenField(driver, "boardToasts"))[1], "bkgImageNew")).isVisible());

        // the slot that showed board 1's stars shows board 14's one star on the next page
        driver.waitUntil("the stars shown", () -> "FINISHED".equals(String.valueOf((Object) FindwordsPlay.screenField(driver, "animationState"))));
        // Paging happens only after the stars animation reaches FINISHED, so the alpha read below
        // is the icon's settled value.
        driver.tapActor(FindwordsPlay.screenField(driver, "btnNextPage"));
        Actor oneStar = field(((Actor[]) FindwordsPlay.screenField(driver, "boardToasts"))[0], "boardStarOneIcon");
        assertTrue(oneStar.isVisible());
        // Full alpha shows that the icon is not left mid-fade from the first page's animation.
        assertEquals(1f, oneStar.getColor().a, 0f);
        driver.finish();
    }

    @Test
    public void aMatchLeftHalfPlayedIsResumedWithItsTimeScoreAndWords() throws Exception {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // With no current match, saving the header does nothing and must not throw.
        driver.onGl(() -> { driver.game().interMatchManager.saveCurrentMatchHeaderOnly(true); return null; });  // no match yet: nothing saved
        FindwordsPlay.openBoardSelection(driver, MEDIUM);
        FindwordsPlay.openBoard(driver, 1);
        FindwordsPlay.traceWords(driver, 2);
        // The wait gives the resumed match a playing time to compare against.
        driver.waitUntil("two seconds played", () -> driver.game().currentMatch.totalSecondsPlayed >= 2);
        FindwordsCurrentMatch left = driver.game().currentMatch;
        FindwordsScreenMatch leftScreen = match(driver);
        // Back leaves the half-played match for the selection screen.
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.waitForScreen(FindwordsScreenType.SELECT_BOARD);
        driver.waitFrames(5);
        // the match screen's batches were released with it
        Field managed = Mesh.class.getDeclaredField("meshes");
        managed.setAccessible(true);
        for (Batch batch : new Batch[]{field(leftScreen, "matchWorldBatch"), leftScreen.endStarStage.getBatch()}) {
            assertFalse("released", driver.onGl(() -> ((Map<?, Array<?>>) managed.get(null)).get(Gdx.app).contains(field(batch, "mesh"), true)));
        }

        FindwordsPlay.openBoard(driver, 1);
        FindwordsCurrentMatch resumed = driver.game().currentMatch;
        // The resumed match is a new object built from saved data, and its time is at least the
        // time it was left with.
        assertNotEquals(left, resumed);
        assertTrue(resumed.totalSecondsPlayed >= left.totalSecondsPlayed);
        assertEquals(left.totalScore, resumed.totalScore);
        assertEquals(2, resumed.foundWordsCount);
        // The second word is compared by its text, which also checks that the saved words kept
        // their order.
        assertEquals(left.matchFoundWords.get(1).wordString, resumed.matchFoundWords.get(1).wordString);
        driver.finish();
    }

    @Test
    public void theFirstMediumMatchShowsItsTipOnce() {
        FindwordsFrameDriver driver = FindwordsPlay.openMatch(MEDIUM, 1);
        String tip = driver.game().translationManager.getFirsTimeMediumToastText();
        driver.waitUntil("the tip", () -> {
            Label toast = field(match(driver), "toastLabel");
            return toast != null && tip.contentEquals(toast.getText());
        });
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.waitForScreen(FindwordsScreenType.SELECT_BOARD);
        // The toast still on screen is carried over to the selection screen after the quick
        // change.
        Label carried = FindwordsPlay.screenField(driver, "toastLabel");
        assertEquals("a toast follows a quick screen change", tip, carried == null ? null : carried.getText().toString());
        // Waits just over two seconds so the toast has expired. Reopening board 1 after that shows
        // no tip, so it appears once.
        long later = System.currentTimeMillis() + 2100;
        driver.waitUntil("the toast's two seconds", () -> System.currentTimeMillis() > later);
        FindwordsPlay.openBoard(driver, 1);
        driver.waitFrames(10);
        assertNull(field(match(driver), "toastLabel"));
        driver.finish();
    }

    @Test
    public void starsFollowTheScoreThresholds() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // Each pair holds a score and its expected stars: one below twoStarsScore, exactly
        // twoStarsScore, and exactly threeStarsScore.
        int[][] scoresAndStars = {{EASY.twoStarsScore - 1, 1}, {EASY.twoStarsScore, 2}, {EASY.threeStarsScore, 3}};
        for (int[] scoreAndStars : scoresAndStars) {
            // Each round starts or resumes board 1 on the GL thread, sets the score directly and
            // ends the match as a victory, with no tracing needed.
            int stars = driver.onGl(() -> {
                FindwordsGame game = driver.game();
                game.interMatchManager.startOrResumeMatch(false, 1, EASY, EN);
                game.currentMatch.totalScore = scoreAndStars[0];
                game.intraMatchManager.finishCurrentMatchVictory();
                return game.currentMatch.finishedStars;
            });
            assertEquals("score " + scoreAndStars[0], scoreAndStars[1], stars);
        }
        driver.finish();
    }
}
