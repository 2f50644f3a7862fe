package com.altarex.findwords;

import com.altarex.findwords.model.type.FindwordsScreenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game's activity under Robolectric with the frame driver, from launch to the
 * main menu, twice: on a fresh install and over the databases the first launch made. Prints each
 * screen it reaches. Run it with: mvn test -Dtest=FindwordsLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class FindwordsLaunch {

    @Test
    public void launch() {
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println(launch == 1 ? "Launch 1, fresh install" : "Launch 2, over the databases of launch 1");
            FindwordsFrameDriver driver = FindwordsFrameDriver.launch(true);
            driver.waitForScreen(FindwordsScreenType.MAIN_MENU);
            driver.finish();
            System.out.println("Activity finished; the game's server received " + driver.server.received.size() + " commands");
        }
    }
}
