/*
 * Launches from the launcher entry and checks that SplashActivity offers the guest button.
 * Continuing as a guest must land on MainActivity with the home banner, a New Arrivals row, a
 * product tile and a sold-out tile.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Start and store data, visitor type, home page: from SplashActivity against stubs/shop. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void guestGoesFromVisitorTypeToHomeWithBannersAndRows() throws Exception {
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        assertEquals("SplashActivity", run.activity().getClass().getSimpleName());

        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        List<String> screen = run.texts();
        assertEquals("MainActivity", run.activity().getClass().getSimpleName());
        // Only this first check prints the whole screen text on failure, which tells a missing row
        // apart from a screen that never loaded.
        assertTrue(screen.toString(), screen.contains("Run the City"));
        assertTrue(screen.contains("New Arrivals"));
        assertTrue(screen.contains("Stride Runner 1"));
        assertTrue("sold-out tile", screen.contains("Sold out"));
    }
}
