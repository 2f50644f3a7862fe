/*
 * Launches the game on fresh storage and checks that it goes from the splash to the main menu,
 * writes the statics file, creates the dynamics at version 1 and finds 14 easy English boards.
 */
package com.altarex.findwords;

import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static com.altarex.findwords.model.type.FindwordsScreenType.MAIN_MENU;
import static com.altarex.findwords.model.type.FindwordsScreenType.SPLASH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindwordsLaunchTest {

    @Test
    public void launchShowsTheSplashThenTheMainMenuOverNewDatabases() {
        final FindwordsFrameDriver driver = FindwordsFrameDriver.launch(false);
        driver.waitForScreen(MAIN_MENU);

        // screensReached records screens in order, so nothing may come between the splash and the
        // menu.
        assertEquals(Arrays.asList(SPLASH, MAIN_MENU), driver.screensReached);
        assertTrue(new File(driver.activity.getFilesDir(), "findwordsstatics").exists());
        assertEquals(1, (int) driver.onGl(() -> driver.game().databaseManager.getDynamicDbVersion()));
        // Counted on the GL thread from the statics just built.
        assertEquals(14, (int) driver.onGl(() -> driver.game().databaseManager.getBoardCount(FindwordsDifficultyType.EASY, FindwordsLanguageType.EN)));
        driver.finish();
    }
}
