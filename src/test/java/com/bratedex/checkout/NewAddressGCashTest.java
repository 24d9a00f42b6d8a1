/*
 * Has the logged-in customer type a new address during checkout and pay by GCash. The wallet is
 * set to pay and the address form is filled. The new address is then checked on the payment step
 * and on the thank-you page, and the order's shipping address and payment method are read back.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertEquals;

import com.bratedex.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gcash.GCashWalletActivity;

/** Customer checkout to a new address typed in at checkout, paid with GCash, the thank-you page. */
@RunWith(RobolectricTestRunner.class)
public class NewAddressGCashTest {

    @Test
    public void customerShipsToANewAddressAndPaysWithGCash() throws Exception {
        // Set before the app launches, so the wallet pays when checkout opens it.
        GCashWalletActivity.setPays(true);
        AppRun run = Steps.customerCart("STR-CRT-1003").tap("btn_check_out").untilText("Select payment");
        // Change opens a dialog whose use-another-address option leads to an address form filled
        // field by field below.
        run.tap("tv_change").tapDialog("tv_use_another_address").type("Enter address title", "Office");
        run.type("Enter last name", "Reyes").type("Enter first name", "Ana").type("Street name", "8 Salinas Drive");
        run.tapText("Select state").tapText("Cebu").tapText("Select city").tapText("Cebu City").settle();
        run.tapText("Select Barangay").tapText("Lahug").type("Enter mobile number", "9175556666").tapText("Next");
        run.untilText("SHIPPING TO: Office").untilText("Select payment");
        // The postcode 6000 shows here although no ZIP code is typed in this form.
        Steps.assertShows(run, "8 Salinas Drive, Lahug, Cebu City, Cebu, 6000");

        run.tapText("GCash").untilText("Next").expectResult().tapText("Next").returnResult().untilText("Your order number is #");
        Steps.assertShows(run, "Your order number is #" + Steps.store().lastInvoiceNo(), "8 Salinas Drive", "Lahug,  Cebu City");
        // The shipping address sits at
        // extension_attributes.shipping_assignments[0].shipping.address in the order JSON.
        JSONObject shipping = Steps.lastOrder().getJSONObject("extension_attributes").getJSONArray("shipping_assignments")
                .getJSONObject(0).getJSONObject("shipping").getJSONObject("address");
        assertEquals("Cebu City", shipping.getString("city"));
        // The GCash payment is stored under the method code ccpp.
        assertEquals("ccpp", Steps.lastOrder().getJSONObject("payment").getString("method"));
    }
}
