/*
 * A guest who taps the Runner 1 Gold banner is sent to LOG-IN. Signing in there returns to the
 * RSVP page, which is shown by Reserve now and the product name.
 */
package com.bratedex.rsvp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratedex.AppRun;

/** Logged out: the RSVP banner opens the login page (type_open 4), which comes back to the RSVP page. */
@RunWith(RobolectricTestRunner.class)
public class RsvpLoggedOutTest {

    @Test
    public void loginComesBackToRsvp() throws Exception {
        AppRun run = AppRun.launch(null).tap("btn_continue_as_guest").untilText("Featured Collection");
        run.swipeUntilText("Runner 1 Gold").tapText("Runner 1 Gold").untilText("LOG-IN");

        run.type("Enter email address", Reserve.ANA).type("Enter password", "Stride2024!").tapText("LOG-IN")
                .untilText("Reserve now").untilText("Stride Runner 1 Gold");
    }
}
