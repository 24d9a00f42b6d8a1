/*
 * Drives a guest's cart page through Robolectric: a cart filled with a shoe and a cleaning kit is
 * checked for sizes and prices, one line is removed through its confirm dialog, and checkout is
 * tapped to reach the choice between guest and login.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Cart of a guest: items with their sizes, totals, removing an item; checkout goes to the guest-or-login choice. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Test
    public void guestSeesSizesAndTotalsRemovesAnItemAndChoosesHowToCheckOut() throws Exception {
        AppRun run = Steps.guestCart("STR-RUN1-1002", "ACC-CLEAN");
        List<String> screen = run.texts();
        assertTrue(screen.toString(), screen.containsAll(List.of("Stride Runner 1", "M 8 / W 9.5", "₱5,495.00",
                "Sneaker Cleaning Kit", "₱495.00")));
        // The two lines cost ₱5,495.00 + ₱495.00 = ₱5,990.00, shown once as subtotal and once as
        // grand total.
        assertEquals("subtotal and grand total", 2, screen.stream().filter("₱5,990.00"::equals).count());

        run.tap("rlt_remove").untilDialogText("Stride Runner 1").tapDialog("btn_remove");
        // After removal, ₱495.00 appears three times: the kit's price, the subtotal and the grand
        // total.
        run.until("one item, its price as subtotal and grand total", () -> !run.texts().contains("Stride Runner 1")
                && run.texts().stream().filter("₱495.00"::equals).count() == 3);
        // The badge is read as the last text on screen.
        assertEquals("cart badge", "1", run.texts().get(run.texts().size() - 1));

        run.tap("btn_check_out").untilShown("btn_continue_as_guest");
        assertTrue(run.texts().containsAll(List.of("Guest", "Login")));
        // Reaching the choice rather than the checkout page shows a guest does not enter checkout
        // directly.
        assertFalse(run.texts().contains("Checkout"));
    }
}
