/*
 * Applies promo codes in a logged-in customer's two-item cart. An unknown code must get the
 * refusal dialog, a known one the 10% discount, and removing that code must restore the full
 * total.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Promo codes in the customer's cart: an unknown code is refused, a valid one applied, then removed. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    @Test
    public void customerAppliesAndRemovesAPromoCodeAndAnUnknownOneIsRefused() throws Exception {
        // Waiting for ₱5,990.00 makes sure the cart total has loaded before any code is tried.
        AppRun run = Steps.customerCart("STR-RUN1-1002", "ACC-CLEAN").untilText("₱5,990.00");

        run.tap("tv_input_promo").type("edt_input_promo", "SPRING99").tap("btn_apply_promo");
        run.untilDialogText("Coupon code SPRING99 can not be applied").tapDialog("btn_done");

        run.tap("tv_input_promo").type("edt_input_promo", "WELCOME10").tap("btn_apply_promo");
        run.untilDialogText("'WELCOME10'").untilDialogText("10% off your order").tapDialog("btn_done");
        // 10% of ₱5,990.00 is ₱599.00, leaving ₱5,391.00.
        run.untilText("₱5,391.00");
        assertTrue(run.texts().toString(), run.texts().contains("Discount (10% off your order)"));

        run.tap("rlt_delete_promo").tapDialog("btn_remove").untilText("Input promo");
        // Removal is checked both ways: the discounted total must be gone and the full total back.
        run.until("no discount", () -> !run.texts().contains("₱5,391.00") && run.texts().contains("₱5,990.00"));
    }
}
