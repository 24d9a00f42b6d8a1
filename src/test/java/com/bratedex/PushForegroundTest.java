/*
 * With a guest on the home screen, sends a push with redirect_type 2 and checks the in-app banner
 * texts, the More tab badge, and the stored row's title, product id and unread flag. Tapping the
 * banner then opens the detail, which must clear both the flag and the badge.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bratedex.base.database.db.entity.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push while the app is open is stored through the job queue, shown as a banner and counted unread; the banner opens it. */
@RunWith(RobolectricTestRunner.class)
public class PushForegroundTest {

    @Test
    public void pushWhileOpenShowsBannerAndRaisesBadge() throws Exception {
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");

        Push.send("title", "Weekend drop", "body", "Apex Glide W lands Saturday.", "redirect_type", "2", "pro_cat_id", "APX-GLW");
        run.until("banner", () -> run.dialogTexts().contains("Weekend drop"));
        assertTrue(run.dialogTexts().contains("Apex Glide W lands Saturday."));
        assertEquals("1", ((TextView) run.view("tv_more_badge")).getText().toString());
        // Storage is awaited on its own rather than assumed from the banner having appeared.
        run.until("stored", () -> Push.stored().size() == 1);
        Notification stored = Push.stored().get(0);
        assertEquals("Weekend drop", stored.title);
        assertEquals("APX-GLW", stored.pro_cat_id);
        assertFalse(stored.isRead);

        run.tapInDialog("ll_main_notification").untilText("Apex Glide W lands Saturday.");
        // The read flag and the hidden badge are polled together, because both change only after
        // the detail opens.
        run.until("read", () -> Push.stored().get(0).isRead && run.view("tv_more_badge").getVisibility() == View.GONE);
    }
}
