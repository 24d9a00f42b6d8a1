/*
 * Checks a logged-in customer's checkout with the store's reCAPTCHA switched on. The payment step
 * must show the saved address and a one-item summary; Cash On Delivery is then placed and the
 * order is read back from the shop server.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertEquals;

import com.bratedex.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customer checkout from the cart to the saved address, with the shop's reCAPTCHA on, and the thank-you page. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCheckoutTest {

    @Test
    public void customerOrdersToTheSavedAddressWithTheCaptchaOn() throws Exception {
        // Setting grc_status in the store config is what makes this run cover checkout with the
        // captcha enabled.
        Steps.store().set("grc_config.grc_status", true);
        AppRun run = Steps.customerCart("STR-CRT-1003").tap("btn_check_out").untilText("Select payment");
        Steps.assertShows(run, "Ana Reyes", "12 Jupiter Street",
                "Checking out [1] item", "₱4,145.00");

        // Choosing Cash On Delivery raises the total by ₱50.00, from ₱4,145.00 to ₱4,195.00. Place
        // Order is tapped only after that total shows.
        run.tapText("Cash On Delivery").untilText("₱4,195.00").tapText("Place Order").untilText("Your order number is #");
        Steps.assertShows(run, "Your order number is #" + Steps.store().lastInvoiceNo(),
                "₱4,195.00", "Cash On Delivery", "Ana Reyes", "12 Jupiter Street");
        JSONObject order = Steps.lastOrder();
        // The order is tied to customer_id 1 and holds the one SKU put in the cart.
        assertEquals(1, order.getInt("customer_id"));
        assertEquals("STR-CRT-1003", order.getJSONArray("items").getJSONObject(0).getString("sku"));
    }
}
