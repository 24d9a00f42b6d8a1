/*
 * Registers a new customer through the three form steps (credentials, personal details, address),
 * then reads the stored account back from the shop store to check each value the form sent. The
 * steps must run in order, because each Next reveals the next step's fields.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;
import com.bratedex.common.DataLocal;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register from the visitor-type screen through its three steps to the register-success dialog. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void newCustomerRegistersAndIsWelcomed() throws Exception {
        AppRun run = AppRun.launch(null).tap("tv_register_here");
        run.type("Enter email address", "mia.santos@example.com").type("Enter password", "Runner2024!").tapText("Next");
        run.type("Enter last name", "Cruz").type("Enter first name", "Ben").tapText("Select gender").tapText("Male");
        // The date picked as 1996, 5, 20 is expected back in the store as dob 1996-05-20.
        run.tapText("dd/mm/yyyy").pickDate(1996, 5, 20).tapText("Select shoe size").tapText("M 9 / W 10.5");
        run.tapText("Sign-up for our newsletter").tapText("Next");
        run.type("Street name", "5 Mabini Street").tapText("Select state").tapText("Cebu").tapText("Select city").tapText("Cebu City");
        // settle lets the barangay list for the chosen city load before it is opened.
        run.settle().tapText("Select Barangay").tapText("Lahug").type("Enter mobile number", "9181234567").tapText("Next");

        // The welcome dialog comes before the home page, and both waits must pass.
        run.untilAnyText("Welcome to the club! Your account is ready.").untilText("Featured Collection");
        assertTrue(DataLocal.IS_LOGGED_IN);
        JsonObject mia = SignedIn.store().account("mia.santos@example.com");
        assertEquals("Ben", mia.get("firstname").getAsString());
        assertEquals("1996-05-20", mia.get("dob").getAsString());
        // Choosing Male is expected to be stored as gender 1.
        assertEquals(1, mia.get("gender").getAsInt());
        assertTrue(mia.get("custom_attributes").toString().contains("M 9 / W 10.5"));
        assertTrue("subscribed", mia.getAsJsonObject("extension_attributes").get("is_subscribed").getAsBoolean());
        JsonObject address = mia.getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("Cebu City", address.get("city").getAsString());
        assertEquals("9181234567", address.get("telephone").getAsString());
        // No postcode is typed on the form, so this checks a value the app supplies for the
        // address that was picked.
        assertEquals("6000", address.get("postcode").getAsString());
        // The only address given is expected to become the default shipping address.
        assertTrue(address.get("default_shipping").getAsBoolean());
    }
}
