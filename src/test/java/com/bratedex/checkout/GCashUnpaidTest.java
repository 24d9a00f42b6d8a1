/*
 * Sends a guest's order to GCash and lets the wallet come back without payment. It then checks the
 * payment-failed page, the unpaid order status and the way home.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertEquals;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GCash for a guest when the wallet does not pay: the payment-failed page, then home. */
@RunWith(RobolectricTestRunner.class)
public class GCashUnpaidTest {

    @Test
    public void unpaidGCashOrderEndsOnThePaymentFailedPage() throws Exception {
        AppRun run = Steps.guestToPayment(Steps.guestCart("ACC-CLEAN"));
        // expectResult before Next and returnResult after it bracket the wallet's round trip,
        // whose answer here leads to the failed page.
        run.tapText("GCash").untilText("Next").expectResult().tapText("Next").returnResult().untilShown("btn_continue_shopping");
        assertEquals("pending_payment", Steps.lastOrder().getString("status"));
        run.tap("btn_continue_shopping").untilText("Featured Collection");
    }
}
