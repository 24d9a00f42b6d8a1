/*
 * Runs a logged-in customer's Maya payment as far as the web view and follows its fail link. It
 * then checks the payment-failed page, the order left unpaid, and the way back home.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertEquals;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A custom payment method (Maya) the customer does not pay: its failure URL leads to the payment-failed page. */
@RunWith(RobolectricTestRunner.class)
public class CustomPaymentFailTest {

    @Test
    public void customerDeclinesOnTheMayaPageAndSeesPaymentFailed() throws Exception {
        AppRun run = Steps.customerCart("ACC-CLEAN").tap("btn_check_out").untilText("Select payment");
        run.tapText("Maya").untilText("Next").tapText("Next").untilShown("webview");
        // The fail link ends on the page whose continue-shopping button is awaited.
        run.followLink("fail").untilShown("btn_continue_shopping");
        // The order already exists before the payment page, so a payment not made leaves it in
        // pending_payment.
        assertEquals("pending_payment", Steps.lastOrder().getString("status"));
        run.tap("btn_continue_shopping").untilText("Featured Collection");
    }
}
