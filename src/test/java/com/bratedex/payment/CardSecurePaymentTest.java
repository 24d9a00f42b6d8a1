/*
 * Runs a card payment through the 3-D Secure branch. The gateway SDK gets a result carrying the
 * page URL before Next is tapped, and the web view's last loaded URL is checked against it. The
 * test then marks the order paid in the store and calls the page's CAPTURE bridge itself.
 */
package com.bratedex.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bratedex.AppRun;
import com.garrovo.pgw.sdk.android.core.PGWSDK;
import com.garrovo.pgw.sdk.android.core.authenticate.PGWJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Card payment paid: the gateway asks for 3-D Secure, the app opens its page in the payment web view, the
 * page reports the payment through the CAPTURE bridge, the shop's inquiry confirms it and
 * the run ends on the thank-you page.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSecurePaymentTest {

    @Test
    public void threeDSecurePageThenPaidEndsOnThankYou() throws Exception {
        AppRun run = Checkout.card(Checkout.withPayment("Credit / Debit Card"), "4111111111111111");
        String page = "https://sandbox.gateway.example/payment/3ds/step-up";
        // This is set before Next, so the payment started by that tap receives this result.
        PGWSDK.setNextResult("{\"respCode\":\"1001\",\"data\":\"" + page + "\"}");
        run.tapText("Next").untilShown("webview");
        WebView web = (WebView) run.view("webview");
        // The app must load exactly the URL the gateway returned.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // The payer passes 3-D Secure: the gateway tells the shop, and its page tells the app.
        String invoiceNo = shop.ShopServer.store().lastInvoiceNo();
        // The order is marked paid before the bridge call, so the shop inquiry that follows finds
        // it paid.
        shop.ShopServer.store().markPaid(invoiceNo);
        ((PGWJavaScriptInterface) shadowOf(web).getJavascriptInterface("CAPTURE"))
                .transactionResult("{\"respCode\":\"2000\",\"invoiceNo\":\"" + invoiceNo + "\"}");
        // The thank-you page must name the invoice just paid.
        run.untilText("Your order number is #" + invoiceNo);
    }
}
