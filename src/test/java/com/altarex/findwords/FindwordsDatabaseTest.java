/*
 * Relaunches the game over the same files to test the dynamic database in three cases: kept at its
 * version, upgraded in place when its stored version is older, and rebuilt with defaults when its
 * version table is gone. The sound effects setting marks whether user data survived each launch. A
 * second test feeds a malformed board CSV to the statics build, then checks that the build throws
 * and leaves no statics file behind.
 */
package com.altarex.findwords;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The databases' create, version and upgrade branches across launches, and the board CSV reader.
 */
@RunWith(RobolectricTestRunner.class)
public class FindwordsDatabaseTest {

    private static boolean soundOn(FindwordsFrameDriver driver) {
        return driver.onGl(() -> driver.game().prefsManager.isSoundEffectsOn());
    }

    private static void setSoundOn(FindwordsFrameDriver driver, boolean on) {
        // The lambda returns null because onGl expects a value back.
        driver.onGl(() -> { driver.game().prefsManager.setSoundEffectsOn(on); return null; });
    }

    private static int dynamicsVersion(FindwordsFrameDriver driver) {
        return driver.onGl(() -> driver.game().databaseManager.getDynamicDbVersion());
    }

    @Test
    public void dynamicsAreKeptAtTheirVersionUpgradedBelowItAndRebuiltWhenUnreadable() throws Exception {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // The default is read first, so the test holds whichever way sound starts.
        boolean soundByDefault = soundOn(driver);
        setSoundOn(driver, !soundByDefault);
        driver.finish();

        driver = FindwordsPlay.launchToMainMenu();
        assertEquals(!soundByDefault, soundOn(driver));
        driver.finish();

        // Written between launches. Version 0 is below the current version, so the next launch
        // takes the upgrade branch and must keep the changed setting.
        FindwordsPlay.sql(driver, "UPDATE dynamic_db_ver SET db_version = 0");
        driver = FindwordsPlay.launchToMainMenu();
        assertEquals("upgraded in place", !soundByDefault, soundOn(driver));
        driver.finish();

        // With the version table dropped, the next launch recreates the dynamics at version 1, and
        // the setting goes back to its default.
        FindwordsPlay.sql(driver, "DROP TABLE dynamic_db_ver");
        driver = FindwordsPlay.launchToMainMenu();
        assertEquals("rebuilt", soundByDefault, soundOn(driver));
        assertEquals(1, dynamicsVersion(driver));
        driver.finish();
    }

    @Test
    public void aBoardLineWithTheWrongFieldCountFailsTheStaticsRebuild() throws Exception {
        final FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        String letters = "ABCDEFGABCDEFGABCDEFGABCDEFGABCDEFGABCDEFGABCDEFG";
        final File csv = File.createTempFile("boardsraw", ".txt");
        java.nio.file.Files.write(csv.toPath(), ("1;EASY;EN;" + letters + ";20\n2;EASY;EN;" + letters + "\n3;EASY;EN;" + letters + ";20\n")
                .getBytes(StandardCharsets.UTF_8));

        String failure = driver.onGl(() -> {
            final Files assets = Gdx.files;
            // A proxy answers only the board CSV's internal path with the temp file and passes
            // every other call to the real Files. The finally block restores the real one even
            // when the build throws.
            Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class}, (proxy, method, args) ->
                    method.getName().equals("internal") && "configs/boardsraw.txt".equals(args[0]) ? new FileHandle(csv) : method.invoke(assets, args));
            try {
                driver.game().databaseManager.openDatabasesAndInitializeIfNeeded();
                return null;
            } catch (RuntimeException e) {
                return String.valueOf(e.getMessage());
            } finally {
                Gdx.files = assets;
            }
        });
        // The failure text doubles as the assertion message, so a mismatch shows what was thrown.
        assertTrue(failure, failure != null && failure.contains("Invalid number of fields"));
        // The file is checked after the throw, so a statics database half built from the first
        // line must not stay on disk.
        assertFalse("the partial statics are deleted", driver.game().runtimeManager.getDatabaseFile("findwordsstatics").exists());
        driver.finish();
    }
}
