/*
 * Checks the PayPal hand-off. A browser is installed so the view intent can resolve, and the
 * intent is captured rather than followed; its URL must be the checkout path with a token.
 * Returning without approval must re-enable the checkout button and leave the last invoice as it
 * was.
 */
package com.bratedex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PayPal: the shop's client token starts the Braintree library, which reads its configuration
 * and creates the PayPal payment on the stand-in, then hands over to PayPal's page in the browser.
 * The payer comes back without approving: the library reports a cancel, the app places no order
 * and the checkout button works again.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPalTest {

    @Test
    public void payPalHandsOverToTheBrowserAndACancelLeavesCheckoutOpen() throws Exception {
        // Without an app to resolve it, the hand-off view intent would have nowhere to go.
        AppRun.installBrowser();
        AppRun run = Checkout.withPayment("PayPal");
        String before = shop.ShopServer.store().lastInvoiceNo();
        run.tapText("Next");

        Intent browser = run.untilOutsideIntent();
        Uri page = browser.getData();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("/braintree/paypal/checkout", page.getPath());
        // The token is expected to start with EC-.
        assertTrue(page.toString(), page.getQueryParameter("token").startsWith("EC-"));
        // The button stays disabled while the hand-off is pending, so a second tap cannot start
        // another payment.
        assertFalse(run.view("btn_next").isClickable());

        // The test polls because the button comes back only after the cancel is reported, not at
        // once.
        run.leaveAndReturn().until("checkout button enabled", () -> run.view("btn_next").isClickable());
        assertEquals(before, shop.ShopServer.store().lastInvoiceNo());
    }
}
