/*
 * Runs a guest's Maya payment: the order is created on Next, the web view loads that order's
 * redirect URL, and the pay link leads to the thank-you page with the order marked processing.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertEquals;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A custom payment method (Maya) for a guest: its page in the app's web view, paid, then the thank-you page. */
@RunWith(RobolectricTestRunner.class)
public class CustomPaymentTest {

    @Test
    public void guestPaysOnTheMayaPageAndSeesTheThankYouPage() throws Exception {
        AppRun run = Steps.guestToPayment(Steps.guestCart("ACC-CLEAN")).tapText("Maya").untilText("Next").tapText("Next");
        run.untilShown("webview");
        String orderId = Steps.lastOrder().getString("entity_id");
        // The URL ends with the order's entity_id, so the web view opens only once the order
        // exists; Robolectric's shadow reports the last URL loaded.
        assertEquals("https://www.shop.example/paymaya/payment/redirect/orderId/" + orderId,
                Shadows.shadowOf((android.webkit.WebView) run.view("webview")).getLastLoadedUrl());

        run.followLink("pay").untilText("Your order number is #");
        // ₱645.00 is ₱150.00 above the kit's ₱495.00 cart price.
        Steps.assertShows(run, "Maya", "Mia Cruz", "₱645.00");
        assertEquals("processing", Steps.lastOrder().getString("status"));
    }
}
