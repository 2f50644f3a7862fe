/*
 * Gives the tests one-call routes through the running game: launch to the main menu, open a
 * difficulty's board selection, open a board, find and trace words, and finish a board. It also
 * gives reflection and SQL access to state the game keeps private. The navigation helpers tap
 * actors read from the current screen's fields, then wait for the next screen type and a few
 * frames, so each must be called from the screen it expects. Words are found by a depth-first
 * search over the board's letter grid, checked against the game's dictionary, then traced as drags
 * through the cells' projected centres.
 */
package com.altarex.findwords;

import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.FindwordsScreenMatch;
import com.altarex.findwords.screen.match.FindwordsMatchGridLetter;
import com.altarex.findwords.util.FindwordsUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test helpers that play the running game through taps and drags.
 */
final class FindwordsPlay {

    private FindwordsPlay() {}

    /**
     * Looks for the named field on the owner's class, then on each superclass in turn, so fields
     * declared on base screens are found. A name found nowhere, like any other reflection failure,
     * becomes an IllegalStateException. The cast to T is unchecked, so a wrong expected type fails
     * only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) throw e;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T screenField(FindwordsFrameDriver driver, String name) {
        return field(driver.game().getScreen(), name);
    }

    /**
     * Runs one statement on the dynamics database, as another connection would.
     */
    static void sql(FindwordsFrameDriver driver, String update) {
        // findwordsdyn in the app's files directory is the dynamics database. The sqldroid JDBC
        // URL opens it on a separate connection, and the statement runs through executeUpdate.
        File db = new File(driver.activity.getFilesDir(), "findwordsdyn");
        try (Connection conn = DriverManager.getConnection("jdbc:sqldroid:" + db.getAbsolutePath());
             Statement statement = conn.createStatement()) {
            statement.executeUpdate(update);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores EN EASY boards first to last as finished with one star, as earlier matches would.
     */
    static void finishEasyBoardsInDatabase(FindwordsFrameDriver driver, int first, int last) {
        // Each board gets a save_header row with 15 found words, zero time, zero current score and
        // a best score of 50. first and last are inclusive, so first greater than last inserts
        // nothing.
        for (int board = first; board <= last; board++) {
            sql(driver, "INSERT INTO save_header (board_num, diff_type, lang_type, current_time_secs, found_word_count, current_score, best_score)"
                    + " VALUES (" + board + ", 'EASY', 'EN', 0, 15, 0, 50)");
        }
    }

    static FindwordsFrameDriver launchToMainMenu() {
        FindwordsFrameDriver driver = FindwordsFrameDriver.launch(false);
        driver.waitForScreen(FindwordsScreenType.MAIN_MENU);
        return driver;
    }

    /**
     * From the main menu: Play, on the given difficulty of the menu's language.
     */
    static void openBoardSelection(FindwordsFrameDriver driver, FindwordsDifficultyType diff) {
        // The difficulty is saved as the last selected one for the menu's language before Play is
        // tapped, so the selection screen opens on it.
        driver.onGl(() -> {
            driver.game().prefsManager.setLastSelectedDifficult(driver.game().selectedLangType, diff);
            return null;
        });
        driver.tapActor(screenField(driver, "btnPlay"));
        driver.waitForScreen(FindwordsScreenType.SELECT_BOARD);
        driver.waitFrames(5);
    }

    /**
     * From the board selection: taps the board's toast on the current page and waits for its match.
     */
    static void openBoard(FindwordsFrameDriver driver, int boardNum) {
        Actor[] toasts = screenField(driver, "boardToasts");
        // A page holds 13 toasts, so board 14 maps to index (14 - 1) % 13 = 0. No page is turned,
        // so the board must be on the page already showing.
        driver.tapActor(toasts[(boardNum - 1) % 13]);
        driver.waitForScreen(FindwordsScreenType.MATCH);
        driver.waitFrames(5);
    }

    static FindwordsFrameDriver openMatch(FindwordsDifficultyType diff, int board) {
        FindwordsFrameDriver driver = launchToMainMenu();
        openBoardSelection(driver, diff);
        openBoard(driver, board);
        return driver;
    }

    static FindwordsScreenMatch match(FindwordsFrameDriver driver) {
        return (FindwordsScreenMatch) driver.game().getScreen();
    }

    /**
     * Drags over the cells, given as {line, col}, from their centres on the screen.
     */
    static void trace(FindwordsFrameDriver driver, int[]... cells) {
        float[][] points = new float[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            final int[] cell = cells[i];
            // Each centre is taken inside onGl from the letter actor's bounds and projected by the
            // match camera to screen pixels. The y axis is flipped against
            // FindwordsFrameDriver.HEIGHT for the drag: with a height of 800, a projected y of 100
            // becomes 700.
            points[i] = driver.onGl(() -> {
                FindwordsScreenMatch screen = match(driver);
                FindwordsMatchGridLetter letter = screen.worldLetters[cell[0]][cell[1]];
                Vector3 centre = new Vector3(letter.getX() + letter.getWidth() / 2f, letter.getY() + letter.getHeight() / 2f, 0);
                screen.cameraMatch.project(centre);
                return new float[]{centre.x, FindwordsFrameDriver.HEIGHT - centre.y};
            });
        }
        driver.drag(points);
    }

    static void traceWords(FindwordsFrameDriver driver, int count) {
        // All words are found before any is traced. Each word is therefore unique against the
        // words found before the call and the earlier words of this batch.
        for (int[][] word : findWords(driver, count)) {
            trace(driver, word);
        }
    }

    /**
     * Skips the tutorial, if any, and finds the difficulty's words; waits for the end panel.
     */
    static void finishBoard(FindwordsFrameDriver driver) {
        // Back dismisses the tutorial when one is attached, before the drags start.
        if (match(driver).tutorialHandler != null) driver.key(KeyEvent.KEYCODE_BACK);
        // Traces exactly the difficulty's wordsToFind, the number after which the end panel is
        // awaited.
        traceWords(driver, driver.game().selectedDiffType.wordsToFind);
        driver.waitUntil("the end panel", () -> ((Actor) field(match(driver), "panelMatchEnd")).isVisible());
    }

    static String spell(char[][] grid, int[][] cells) {
        StringBuilder word = new StringBuilder();
        for (int[] cell : cells) word.append(grid[cell[0]][cell[1]]);
        return word.toString();
    }

    /**
     * Paths of distinct dictionary words on the current board, 2 to 4 letters, none repeating
     * a cell, none already found.
     */
    static List<int[][]> findWords(FindwordsFrameDriver driver, int count) {
        char[][] grid = driver.game().currentMatch.boardRawData.worldLetters;
        // Already found words pass through formatToWorldString so they compare with letters
        // spelled from the grid.
        Set<String> seen = new HashSet<>();
        for (Object word : driver.game().currentMatch.matchFoundWords) {
            seen.add(FindwordsUtil.formatToWorldString(((com.altarex.findwords.model.entity.FindwordsBoardDynamicWordRawData) word).wordString));
        }
        List<int[][]> found = new ArrayList<>();
        // Longer words come first, from 4 letters down to 2, with every grid cell tried as a
        // start. The search stops once count paths are collected, and returns fewer when the board
        // has no more.
        for (int length = 4; length >= 2 && found.size() < count; length--) {
            for (int line = 0; line < grid.length && found.size() < count; line++) {
                for (int col = 0; col < grid[0].length && found.size() < count; col++) {
                    walk(driver, grid, new ArrayList<>(List.of(new int[]{line, col})), length, seen, found, count);
                }
            }
        }
        return found;
    }

    private static void walk(FindwordsFrameDriver driver, char[][] grid, List<int[]> path, int length, Set<String> seen, List<int[][]> found, int count) {
        // Ends every branch once enough words are collected.
        if (found.size() >= count) return;
        if (path.size() == length) {
            int[][] cells = path.toArray(new int[0][]);
            String word = spell(grid, cells);
            // A full path is kept only if it spells a word not seen yet and the dictionary lookup
            // returns a result. Adding the word to seen also stops the same word being kept from a
            // second path.
            if (!seen.contains(word) && driver.game().dawgManager.unaccentedSearchStringNew(word, null, -1) != null) {
                seen.add(word);
                found.add(cells);
            }
            return;
        }
        int[] last = path.get(path.size() - 1);
        // Extends the path to each of up to eight neighbours that lie inside the grid and are not
        // already on the path, then removes it again to backtrack.
        for (int dl = -1; dl <= 1; dl++) {
            for (int dc = -1; dc <= 1; dc++) {
                int l = last[0] + dl, c = last[1] + dc;
                if (l < 0 || c < 0 || l >= grid.length || c >= grid[0].length || used(path, l, c)) continue;
                path.add(new int[]{l, c});
                walk(driver, grid, path, length, seen, found, count);
                path.remove(path.size() - 1);
            }
        }
    }

    private static boolean used(List<int[]> path, int line, int col) {
        for (int[] cell : path) if (cell[0] == line && cell[1] == col) return true;
        return false;
    }
}
