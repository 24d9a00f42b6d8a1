/*
 * Seeds a guest cart of three items and three notifications, two of them unread. It then checks
 * the badges, visits each bottom-menu page and confirms that back on home asks before closing.
 */
package com.bratedex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.bratedex.AppRun;
import com.bratedex.base.database.db.TitanDatabase;
import com.bratedex.base.database.db.entity.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/** Main shell: bottom menu, cart and unread badges, exit question; a guest who left a cart earlier. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Test
    public void menuOpensEachPageBadgesShowCartAndUnreadAndBackAsksBeforeClosing() throws Exception {
        ShopServer.start();
        // fillCart with no customer makes a guest quote, and storing its id under quote_id is how
        // the app finds this earlier cart.
        String quote = ShopServer.store().fillCart(null, "ACC-CLEAN", "ACC-CLEAN", "ACC-CLEAN");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit().putString("quote_id", quote).commit();
        for (boolean read : new boolean[]{false, false, true}) {
            Notification n = new Notification();
            n.title = "Drop";
            n.body = "New pairs";
            n.isRead = read;
            // nanoTime gives each notification its own time value.
            n.time = System.nanoTime();
            TitanDatabase.getInstance(app).notificationDao().add(n);
        }

        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection").untilShown("tv_cart_badge").untilShown("tv_more_badge");
        assertEquals("3", badge(run, "tv_cart_badge"));
        // The More badge counts only the unread notifications, so it shows two of the three.
        assertEquals("2", badge(run, "tv_more_badge"));

        run.tap("navigation_shop").untilText("ACCESSORIES");
        assertTrue(run.texts().contains("SHOP"));
        run.tap("navigation_cart").untilText("Sneaker Cleaning Kit");
        assertTrue(run.texts().contains("CART"));
        run.tap("navigation_more").until("More sheet", () -> run.dialogTexts().contains("Store locator"));
        // The sheet's list shows the unread count, 2, next to Notifications.
        assertEquals("[Close, Notifications, 2, Titan Access, Blog, Store locator, Customer care, Privacy policy]",
                run.dialogTexts().toString());
        // For a guest, the profile tab shows the LOG-IN page.
        run.tapInDialog("tv_close").tap("navigation_profile").untilText("LOG-IN");
        assertTrue(run.texts().contains("Back"));

        // Back from the profile, then home, then back again raises the exit question.
        run.back().tap("navigation_home").untilText("Featured Collection").back();
        assertEquals("[CLOSE APPLICATION, Are you sure you want to exit?, CANCEL, OK]", run.dialogTexts().toString());
        // Choosing OK closes the app; CANCEL is not tried here.
        run.tapText("OK");
        assertTrue(run.activity().isFinishing());
    }

    /**
     * Reads the text a badge shows, finding the badge by its view id name.
     */
    private static String badge(AppRun run, String idName) {
        return ((TextView) run.view(idName)).getText().toString();
    }
}
