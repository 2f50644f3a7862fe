/*
 * Drives the game under Robolectric through FindwordsFrameDriver to check English board selection:
 * which toasts show as new or locked, paging once boards are finished in the database, cycling
 * difficulties, keeping the page in range, and opening a board's match. Each test launches to the
 * main menu and ends with driver.finish. Toasts and screen fields are private actors read by name
 * through FindwordsPlay.field and screenField.
 */
package com.altarex.findwords;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.model.type.FindwordsScreenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.altarex.findwords.FindwordsPlay.field;
import static com.altarex.findwords.FindwordsPlay.screenField;
import static com.altarex.findwords.model.type.FindwordsDifficultyType.EASY;
import static com.altarex.findwords.model.type.FindwordsDifficultyType.HARD;
import static com.altarex.findwords.model.type.FindwordsDifficultyType.MEDIUM;
import static com.altarex.findwords.model.type.FindwordsLanguageType.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Board selection: pages, difficulties, locked and new boards, and opening a board.
 */
@RunWith(RobolectricTestRunner.class)
public class FindwordsBoardsTest {

    /**
     * Whether the named frame inside a board toast is visible, e.g. bkgImageNew or bkgImageLocked.
     */
    private static boolean shows(Actor toast, String frame) {
        return ((Actor) field(toast, frame)).isVisible();
    }

    /**
     * The toast in slot index of the current page's boardToasts.
     */
    private static Actor toast(FindwordsFrameDriver driver, int index) {
        return ((Actor[]) screenField(driver, "boardToasts"))[index];
    }

    @Test
    public void playShowsBoardOneNewAndBoardTwoLockedAndPagesAndDifficultiesAreStored() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        FindwordsPlay.openBoardSelection(driver, EASY);
        assertTrue(shows(toast(driver, 0), "bkgImageNew"));
        assertTrue(shows(toast(driver, 1), "bkgImageLocked"));
        // While only board 1 is open, the next page button stays hidden.
        assertFalse(((Actor) screenField(driver, "btnNextPage")).isVisible());

        // the next page opens once the page's last board is finished
        driver.tap(46, 46);
        driver.waitForScreen(FindwordsScreenType.MAIN_MENU);
        // The database is changed from the main menu, and the selection screen is opened again so
        // that it reads the finished boards.
        FindwordsPlay.finishEasyBoardsInDatabase(driver, 1, 13);
        FindwordsPlay.openBoardSelection(driver, EASY);

        driver.tapActor(screenField(driver, "btnNextPage"));
        // Pages count from 0, and the page is also stored in prefs for each difficulty and
        // language.
        assertEquals(1, driver.game().selectedBoardPageNumber);
        assertEquals(1, (int) driver.onGl(() -> driver.game().prefsManager.getSelectionPageNumber(EASY, EN)));
        // With 14 easy English boards, the second page holds only board 14 in its first slot, so a
        // page holds 13 boards.
        assertTrue("board 14", toast(driver, 0).isVisible());
        assertFalse("no board 15", toast(driver, 1).isVisible());
        driver.tapActor(screenField(driver, "btnPrevPage"));
        assertEquals(0, driver.game().selectedBoardPageNumber);

        // Next difficulty goes from EASY to MEDIUM to HARD and wraps back to EASY. Each step is
        // checked in the game and in the last difficulty stored for EN.
        FindwordsDifficultyType[] cycle = {MEDIUM, HARD, EASY};
        for (FindwordsDifficultyType diff : cycle) {
            driver.tapActor(screenField(driver, "btnNextDiff"));
            // Gives the change a few frames to take effect before it is read.
            driver.waitFrames(5);
            assertEquals(diff, driver.game().selectedDiffType);
            assertEquals(diff, driver.onGl(() -> driver.game().prefsManager.getLastSelectedDifficult(EN)));
        }

        driver.tap(46, 46);  // home, in the top-left corner
        driver.waitForScreen(FindwordsScreenType.MAIN_MENU);
        driver.finish();
    }

    @Test
    public void pagesStayBetweenTheFirstAndTheLast() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        FindwordsPlay.openBoardSelection(driver, EASY);
        // Runs on the GL thread. One step back from page 0 stays at 0, and two steps forward stop
        // at the last page, 1, which equals selectedModeMaxPageNumber.
        int[] pages = driver.onGl(() -> {
            FindwordsGame game = driver.game();
            game.interMatchManager.changeCurrentBoardPageNumber(false);
            int first = game.selectedBoardPageNumber;
            game.interMatchManager.changeCurrentBoardPageNumber(true);
            game.interMatchManager.changeCurrentBoardPageNumber(true);
            return new int[]{first, game.selectedBoardPageNumber, game.selectedModeMaxPageNumber};
        });
        assertEquals(0, pages[0]);
        assertEquals(1, pages[1]);
        assertEquals(1, pages[2]);
        driver.finish();
    }

    @Test
    public void tappingAnUnlockedBoardOpensItsMatch() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        FindwordsPlay.openBoardSelection(driver, MEDIUM);
        // Board 1 of MEDIUM is open, so tapping it starts a match with no words found.
        FindwordsPlay.openBoard(driver, 1);
        assertEquals(1, driver.game().currentMatch.boardRawData.boardNum);
        assertEquals(MEDIUM, driver.game().currentMatch.boardRawData.diffType);
        assertEquals(FindwordsLanguageType.EN, driver.game().currentMatch.boardRawData.langType);
        assertEquals(0, driver.game().currentMatch.foundWordsCount);
        driver.finish();
    }
}
