/*
 * Denies location at the raffle, then returns as if from settings and grants it, checking that the
 * entry form appears after the second answer.
 */
package com.bratedex.rsvp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratedex.AppRun;

/** Online raffle with location denied: the enable-location page; back from settings the app asks again. */
@RunWith(RobolectricTestRunner.class)
public class RaffleDeniedTest {

    @Test
    public void deniedLocationAsksToEnableIt() throws Exception {
        // The position is set before launch, so once permission is granted the device is already
        // near the store.
        Reserve.deviceAt(14.5565, 121.0246);
        AppRun run = Reserve.home(Reserve.ANA, "Stride2024!");
        run.swipeUntilText("Trail Pro Limited").tapText("Trail Pro Limited").answerPermission(false)
                .untilText("Location services must be enabled to participate in this event.");

        // leaveAndReturn takes the app away and back as a trip to settings would, and the app must
        // ask for permission again.
        run.tapText("enable location").leaveAndReturn().answerPermission(true).untilText("Join the draw");
    }
}
