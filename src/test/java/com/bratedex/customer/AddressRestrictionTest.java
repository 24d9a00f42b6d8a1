/*
 * Has the signed-in customer add an address at checkout. A United States address must be refused
 * with the delivery-country dialog, and the form must stay open. The same form, switched to the
 * Philippines with a Metro Manila street, must then be accepted and shown on the payment step.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** At checkout ("use another address", type_open 1): a country outside the store's delivery list is refused. */
@RunWith(RobolectricTestRunner.class)
public class AddressRestrictionTest {

    @Test
    public void addressOutsideTheDeliveryCountriesIsRefused() throws Exception {
        // The cart is filled on the shop server before the profile opens, so the cart page already
        // holds the kit.
        SignedIn.store().fillCart(SignedIn.EMAIL, "ACC-CLEAN");
        AppRun run = SignedIn.profile().tap("navigation_cart").untilShown("btn_check_out").settle();
        run.tap("btn_check_out").untilText("Select payment").tapText("Change").tapText("Use another address");
        run.type("Enter address title", "Office").type("Enter last name", "Reyes").type("Enter first name", "Ana");
        run.tapText("Philippines").tapText("United States").settle().tapText("Select state").tapText("California");
        run.tapText("Select city").tapText("San Francisco").type("Enter ZIP code", "94105").type("Street name", "1 Market Street");
        run.type("Enter mobile number", "4155550100").tapText("Next");
        run.untilAnyText("Sorry, we only deliver within the Philippines.").tapInDialog("btn_done");
        // The form stays open after the refusal.
        assertTrue(run.texts().contains("Use other address"));

        // Typing over 1 Market Street relies on the refused form having kept the typed street.
        run.tapText("United States").tapText("Philippines").settle().type("1 Market Street", "8 Ayala Avenue");
        run.tapText("Select state").tapText("Metro Manila").tapText("Select city").tapText("Makati").settle();
        run.tapText("Select Barangay").tapText("Poblacion").tapText("Next").untilText("Select payment");
        // Any text containing the new street counts, since the address is shown as part of a
        // longer line.
        assertTrue(run.texts().toString(), run.texts().stream().anyMatch(t -> t.contains("8 Ayala Avenue")));
    }
}
