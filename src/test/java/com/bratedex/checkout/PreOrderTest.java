/*
 * Two runs on a cart with a reserved pair. In the first, checkout keeps the pair, shows the
 * pre-order summary, pays on the Maya page and confirms the pre-order. In the second, the pair is
 * removed first and the remaining item checks out as an ordinary order.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertEquals;

import com.bratedex.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Routing of a pre-order cart, pre-order checkout (paid on the Maya page), pre-order confirmed. */
@RunWith(RobolectricTestRunner.class)
public class PreOrderTest {

    @Test
    public void customerPreOrdersAReservedPairAndSeesItConfirmed() throws Exception {
        // Checkout for this cart is recognised by BILL TO, and the test then waits for the Maya
        // option to load before reading the page.
        AppRun run = Steps.customerCart("RSVP-APX-GLW-PLUS-3001-1001").tap("btn_check_out").untilText("BILL TO");
        run.untilText("Maya");
        Steps.assertShows(run, "Apex Glide W Reserve+", "Stride Makati", "M 7 / W 8.5", "Ana Reyes", "12 Jupiter Street");

        // Here btn_next is tapped by its id, not by the Next text as in the other Maya runs.
        run.tapText("Maya").tap("btn_next").untilShown("webview").followLink("pay").untilText("Your order number is #")
                .untilText("Reserved pairs are released in store on the release date.");
        Steps.assertShows(run, "#" + Steps.store().lastInvoiceNo(), "Reserved pairs are released in store on the release date.",
                "Apex Glide W Reserve+", "Stride Makati", "₱6,495.00");
        JSONObject order = Steps.lastOrder();
        // The paid pre-order is stored with is_virtual 1 and status processing.
        assertEquals(1, order.getInt("is_virtual"));
        assertEquals("processing", order.getString("status"));
    }

    @Test
    public void cartWhosePreOrderWasRemovedChecksOutAsAnOrdinaryOrder() throws Exception {
        AppRun run = Steps.customerCart("RSVP-APX-GLW-PLUS-3001-1001", "STR-CRT-1003");
        // tapInRow picks the remove button in the reserved pair's row, since every cart line has
        // its own.
        run.tapInRow("Apex Glide W Reserve+", "rlt_remove").untilDialogText("Apex Glide W Reserve+").tapDialog("btn_remove");
        run.until("the pre-order removed", () -> !run.texts().contains("Apex Glide W Reserve+"));
        // Waiting for Cash On Delivery marks the ordinary payment step, reached once the reserved
        // pair is gone.
        run.tap("btn_check_out").untilText("Cash On Delivery");
        Steps.assertShows(run, "Checking out [1] item");
    }
}
