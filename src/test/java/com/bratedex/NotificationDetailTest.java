/*
 * Takes a guest to the home screen and sends two pushes. From the notifications list it checks
 * that the plain push's detail hides the call to action and can be deleted. It then checks that
 * the push with redirect_type 1 opens a category listing.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A notification with no redirect has no call to action and can be deleted; redirect_type 1 opens a category listing. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDetailTest {

    @Test
    public void deleteRemovesNotificationAndListingRedirectOpensCategory() throws Exception {
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        Push.send("title", "Store hours", "body", "We close at 7 PM today.");
        Push.send("title", "Women's shoes", "body", "New colours for Luna W.", "redirect_type", "1", "pro_cat_id", "7");
        // Both pushes must be stored before the list is opened, or the rows tapped below would be
        // missing.
        run.until("stored", () -> Push.stored().size() == 2);

        run.tap("navigation_more").tapInDialog("ll_notifications").tapRow("Store hours").untilText("We close at 7 PM today.");
        assertEquals(View.GONE, run.view("btn_call_to_action").getVisibility());
        run.tap("ll_delete").untilText("NOTIFICATIONS").settle();
        assertFalse(run.texts().contains("Store hours"));
        // The deletion reaches the database, not just the list: one of the two stored rows
        // remains.
        assertEquals(1, Push.stored().size());

        // The row is tapped from the list the delete returned to, so this depends on the earlier
        // delete leaving the app on NOTIFICATIONS.
        run.tapRow("Women's shoes").tap("btn_call_to_action").untilText("Stride Luna W");
    }
}
