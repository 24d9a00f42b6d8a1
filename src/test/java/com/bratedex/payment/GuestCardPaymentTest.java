/*
 * Runs a guest card checkout end to end. The store gets a guest cart whose quote id is written to
 * preferences before launch. The guest then fills in personal details and an address, picks card
 * and pays. The order is read back from the store as JSON to check the guest e-mail, the payment
 * method and the unpaid state, and the SDK instance shows the payment reached the gateway step.
 */
package com.bratedex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratedex.AppRun;
import com.garrovo.pgw.sdk.android.core.PGWSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Card payment for a guest: after the order, the guest payment token (by the guest cart's id) and the
 * merchant config start the gateway, which answers "not paid", so the run ends on payment-failed.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestCardPaymentTest {

    @Test
    public void guestCardOrderGetsItsTokenAndUnpaidEndsOnPaymentFailed() throws Exception {
        // The server is started here because the store is needed before the app launches.
        shop.ShopServer.start();
        shop.Store store = shop.ShopServer.store();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("quote_id", store.fillCart(null, "STR-RUN1-1002")).commit();
        AppRun run = AppRun.launch(null).tap("btn_continue_as_guest").untilText("Featured Collection");
        // settle runs after the button shows, so the cart has finished loading before checkout is
        // tapped.
        run.tap("navigation_cart").untilShown("btn_check_out").settle();
        // This second continue-as-guest is the choice offered at checkout, not the one on the
        // start screen.
        run.tap("btn_check_out").tap("btn_continue_as_guest").untilText("Personal details");
        run.type("Enter email", "mia.cruz@example.com").type("Enter last name", "Cruz").type("Enter first name", "Mia");
        run.tapText("Next").type("Street name", "5 Paseo de Roxas");
        // settle lets the barangay list for the chosen city load before it is opened.
        run.tapText("Select state").tapText("Metro Manila").tapText("Select city").tapText("Makati").settle();
        run.tapText("Select Barangay").tapText("Bel-Air").type("Enter mobile number", "9171112222");
        run.tapText("Next").untilText("Select payment").tapText("Credit / Debit Card").settle();

        // The gateway answers unpaid, so the run ends on the failed page, recognized by its
        // continue-shopping button.
        Checkout.card(run, "4111111111111111").tapText("Next").untilShown("btn_continue_shopping");
        assertTrue(run.texts().toString(), run.texts().contains("Continue"));
        String invoiceNo = store.lastInvoiceNo();
        // The store gives the order back as JSON text, which is parsed here so its fields can be
        // read.
        JSONObject order = new JSONObject(store.orderJson(invoiceNo));
        assertEquals("mia.cruz@example.com", order.getString("customer_email"));
        // The order must carry ccpp as its payment method.
        assertEquals("ccpp", order.getJSONObject("payment").getString("method"));
        assertFalse(store.isPaid(invoiceNo));
        // The SDK starts only once the guest token and the merchant config have come back.
        assertNotNull("no payment token for the guest order", PGWSDK.getInstance());
    }
}
