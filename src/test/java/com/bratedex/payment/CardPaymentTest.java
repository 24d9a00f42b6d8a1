/*
 * Card checkout for the seed customer. A fifteen-digit number must be stopped by the form with no
 * order created, then a sixteen-digit number places an order that stays unpaid. lastInvoiceNo is
 * sampled before and after, to tell whether an order was made.
 */
package com.bratedex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Card payment by default: the card validator rejects a short number; a valid card goes, after the order,
 * through the payment token, the merchant config and the gateway, which answers "not
 * paid" unless told otherwise, so the run ends on the payment-failed page.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    @Test
    public void shortCardNumberIsRejectedAndAnUnpaidCardEndsOnPaymentFailed() throws Exception {
        AppRun run = Checkout.card(Checkout.withPayment("Credit / Debit Card"), "411111111111111");
        assertTrue(run.texts().toString(), run.texts().contains("Please enter valid card number"));
        String before = shop.ShopServer.store().lastInvoiceNo();
        run.tapText("Next").settle();
        // Next with a rejected card places nothing, so the last invoice is unchanged.
        assertEquals("no order for a rejected card", before, shop.ShopServer.store().lastInvoiceNo());

        // The end page is recognized by its continue-shopping button.
        run.typeUnder("Card number", "4111111111111111").tapText("Next").untilShown("btn_continue_shopping");
        String invoiceNo = shop.ShopServer.store().lastInvoiceNo();
        assertNotEquals(before, invoiceNo);
        // Nothing marked this invoice paid in the store, so it must still read unpaid.
        assertFalse(shop.ShopServer.store().isPaid(invoiceNo));
    }
}
