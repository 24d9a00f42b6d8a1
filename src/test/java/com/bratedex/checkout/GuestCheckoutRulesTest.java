/*
 * Fills a guest's shipping details twice. First the street is left empty, which must raise a field
 * error. Then a United States address is entered, which must raise the delivery-country dialog
 * both when the form is complete and on Next, keeping the guest off the payment step.
 */
package com.bratedex.checkout;

import static org.junit.Assert.assertFalse;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the shipping details: a missing address field, and a country the store does not ship to. */
@RunWith(RobolectricTestRunner.class)
public class GuestCheckoutRulesTest {

    @Test
    public void missingStreetAndRestrictedCountryKeepTheGuestOnShippingDetails() throws Exception {
        AppRun run = Steps.guestCart("ACC-CLEAN").tap("btn_check_out").tap("btn_continue_as_guest");
        Steps.personalDetails(run).tapText("Next").tapText("Select state").tapText("Metro Manila");
        run.tapText("Select city").tapText("Makati").settle().tapText("Select Barangay").tapText("Bel-Air");
        // Street name is never typed, so Next must show the empty-field error instead of leaving
        // the step.
        run.type("Enter mobile number", "9171112222").tapText("Next").untilText("Cannot be empty");

        // settle lets the country change finish before the state list is opened.
        run.tapText("Philippines").tapText("United States").settle().tapText("Select state").tapText("California");
        run.tapText("Select city").tapText("San Francisco").type("Enter ZIP code", "94105").type("Street name", "1 Market Street");
        // The form checks the country whenever it is complete, and again on Next.
        String refused = "Sorry, we only deliver within the Philippines.";
        run.untilDialogText(refused).tapDialog("btn_done").tapText("Next").untilDialogText(refused).tapDialog("btn_done").settle();
        // While the country is refused, the guest never reaches the payment step.
        assertFalse(run.texts().contains("Select payment"));
    }
}
