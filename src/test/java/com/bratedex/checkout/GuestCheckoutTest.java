/*
 * Takes a guest with two items through personal and shipping details to Cash On Delivery. It then
 * checks the thank-you page, the order saved by the shop server and the item-list dialog, and that
 * the cart is empty afterwards.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertEquals;

import com.bratedex.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guest checkout chosen, personal and shipping details and payment method, the thank-you page. */
@RunWith(RobolectricTestRunner.class)
public class GuestCheckoutTest {

    @Test
    public void guestOrdersWithCashOnDeliveryAndSeesTheOrder() throws Exception {
        AppRun run = Steps.guestToPayment(Steps.guestCart("STR-RUN1-1002", "ACC-CLEAN"));
        // ₱6,140.00 is the cart's ₱5,990.00 plus ₱150.00, an amount the thank-you page also lists.
        Steps.assertShows(run, "Checking out [2] items", "₱6,140.00",
                "Credit / Debit Card", "PayPal", "Maya", "Cash On Delivery", "GCash");

        // Cash On Delivery adds ₱50.00, giving ₱6,190.00; the item dialog later lists a COD
        // handling fee line.
        run.tapText("Cash On Delivery").untilText("₱6,190.00").tapText("Place Order").untilText("Your order number is #");
        String invoice = Steps.store().lastInvoiceNo();
        Steps.assertShows(run, "Your order number is #" + invoice,
                "₱6,190.00", "₱150.00", "Cash On Delivery", "Mia Cruz", "5 Paseo de Roxas", "Bel-Air,  Makati");
        JSONObject order = Steps.lastOrder();
        assertEquals("mia.cruz@example.com", order.getString("customer_email"));
        assertEquals("cashondelivery", order.getJSONObject("payment").getString("method"));
        // The saved order's grand_total matches the ₱6,190.00 shown on screen.
        assertEquals(6190, order.getInt("grand_total"));

        run.tapText("View items").untilDialogText("Stride Runner 1").untilDialogText("COD handling fee").tapDialog("img_close");
        // The empty-cart dialog shows that placing the order emptied the cart.
        run.tapText("Done").untilText("Featured Collection").tap("navigation_cart").untilDialogText("Your cart is currently empty");
    }
}
