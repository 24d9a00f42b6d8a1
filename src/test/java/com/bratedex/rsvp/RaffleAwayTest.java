/*
 * Grants location but puts the device away from the raffle's store, then checks the must-be-at
 * page and the store locator it leads to.
 */
package com.bratedex.rsvp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratedex.AppRun;

/** Online raffle 7.8 km from the store (range 500 m): the "you must be at" page leads to the store locator. */
@RunWith(RobolectricTestRunner.class)
public class RaffleAwayTest {

    @Test
    public void awayFromStoreShowsWhereToBe() throws Exception {
        AppRun run = Reserve.home(Reserve.ANA, "Stride2024!");
        // Permission is granted before any position exists, so the page waits for the position set
        // next.
        run.swipeUntilText("Trail Pro Limited").tapText("Trail Pro Limited").answerPermission(true);
        Reserve.deviceAt(14.6191, 121.0537); // no fix before: the first location update goes on
        run.untilText("You must be at Stride Makati to participate in this event.");

        // The locator must show the same distance that kept the raffle closed.
        run.tapText("get directions").untilText("STORE LOCATOR").untilText("7.8 km away");
    }
}
