/*
 * Checks the waiting-room pass kept in preferences. Launch sets pass_queue_id and stamps
 * last_time_pass_queue. A stamp nine minutes old survives a page change, and a stamp eleven
 * minutes old is written again.
 */
package com.bratedex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Waiting room: the pass is kept with its time; a pass older than ten minutes is renewed on the next page. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Test
    public void passIsRecordedAndRenewedOnlyOnceTimedOut() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE);
        long start = System.currentTimeMillis();
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        assertTrue(prefs.getBoolean("pass_queue_id", false));
        // start is read before the launch, so any stamp the launch writes is at least start.
        assertTrue(prefs.getLong("last_time_pass_queue", 0) >= start);

        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        long nineMinutesAgo = System.currentTimeMillis() - 9 * 60 * 1000L;
        prefs.edit().putLong("last_time_pass_queue", nineMinutesAgo).commit();
        run.tap("navigation_shop").untilText("ACCESSORIES");
        // The stamp is unchanged because nine minutes is still within the time-out.
        assertEquals(nineMinutesAgo, prefs.getLong("last_time_pass_queue", 0));

        long beforeTimeOut = System.currentTimeMillis();
        // Eleven minutes back puts the stamp past the time-out. beforeTimeOut is taken first, so a
        // renewed stamp cannot be earlier than it.
        prefs.edit().putLong("last_time_pass_queue", beforeTimeOut - 11 * 60 * 1000L).commit();
        run.tap("navigation_home").untilText("Featured Collection");
        assertTrue(prefs.getLong("last_time_pass_queue", 0) >= beforeTimeOut);
    }
}
