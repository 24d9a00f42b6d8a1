/*
 * Checks the notifications list after three pushes, one already opened from its banner so that it
 * counts as read. The unread count in the More dialog, the New and Older sections with their
 * newest-first order, and a detail's product redirect are asserted in that order.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The notifications list (unread, then read, newest first) and a detail page whose call to action opens the product. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void listSplitsUnreadAndReadNewestFirstAndDetailOpensProduct() throws Exception {
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        Push.send("title", "Run club returns", "body", "Join us Sunday at 6 AM.");
        // Opening the first push from its banner before the other two arrive is what puts it alone
        // under Older, with the count left at 2.
        run.until("stored", () -> Push.stored().size() == 1).tapInDialog("ll_main_notification").untilText("Join us Sunday at 6 AM.").back().untilText("Featured Collection");
        Push.send("title", "Members' early access", "body", "Luna W opens to members first.", "redirect_type", "1", "pro_cat_id", "7");
        Push.send("title", "Runner 1 restock", "body", "All sizes are back.", "redirect_type", "2", "pro_cat_id", "STR-RUN1");
        run.until("stored", () -> Push.stored().size() == 3);

        run.tap("navigation_more");
        assertEquals("unread count", "2", ((TextView) run.dialogView("tv_qty_notification")).getText().toString());
        run.tapInDialog("ll_notifications").untilText("Older");
        List<String> screen = run.texts();
        // Relative-age labels depend on elapsed time, so they are dropped before the comparison.
        screen.removeIf(t -> t.endsWith("m ago"));
        // The comparison starts at the New header, so whatever the screen shows above the list is
        // ignored.
        assertEquals(List.of("New", "Runner 1 restock", "All sizes are back.", "Members' early access", "Luna W opens to members first.",
                "Older", "Run club returns", "Join us Sunday at 6 AM."), screen.subList(screen.indexOf("New"), screen.size()));

        run.tapRow("Runner 1 restock").untilShown("btn_call_to_action").tap("btn_call_to_action").untilText("A light daily trainer");
    }
}
