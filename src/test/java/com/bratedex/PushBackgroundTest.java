/*
 * Sends a push before any activity exists, then checks the posted system notification's channel,
 * title and tap intent. It then launches the app with that intent to confirm it ends on the detail
 * page in MainActivity, with the notification stored and marked read.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.bratedex.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A push while the app is not running posts a system notification whose tap starts the app on its detail page. */
@RunWith(RobolectricTestRunner.class)
public class PushBackgroundTest {

    @Test
    public void pushWhileClosedPostsNotificationThatOpensDetail() throws Exception {
        // No AppRun has been launched yet, so the message arrives with no activity in the
        // foreground.
        Push.send("title", "Raffle results are in", "body", "See if you won the Apex Trail Pro Limited.",
                "redirect_type", "4", "pro_cat_id", "OLRF-APX-LTD");
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("titan_channel_notification_id", posted.get(0).getChannelId());
        assertEquals("Raffle results are in", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The PendingIntent's saved intent is what a tap would send, and it is reused below as the
        // launch intent.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // The guest screen still comes first, and the detail shows only after continuing as a
        // guest.
        AppRun run = AppRun.launch(tap).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("See if you won the Apex Trail Pro Limited.");
        assertEquals("MainActivity", run.activity().getClass().getSimpleName());
        run.until("stored and read", () -> Push.stored().size() == 1 && Push.stored().get(0).isRead);
    }
}
