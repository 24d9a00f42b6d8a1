/*
 * Starts a pre-order as a customer whose stored address is not valid. It checks that a dialog
 * appears instead of checkout, and that Update opens the address book showing that address.
 */
package com.bratedex.rsvp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratedex.AppRun;

/** Pre-order by a customer whose only address is no longer valid: the address-validation dialog, then the address book. */
@RunWith(RobolectricTestRunner.class)
public class PreOrderNoValidAddressTest {

    @Test
    public void noValidAddressAsksToUpdateOne() throws Exception {
        AppRun run = Reserve.home("ben.cruz@example.com", "Trail2024!");
        run.tap("img_search_top").type("Search", "Reserve+").tapText("Apex Glide W Reserve+");
        // The pre-order form is filled exactly as in the valid-address test, so only the address
        // differs.
        Reserve.fill(run, "Stride Cubao", "M 9 / W 10.5", Reserve.RSVP_FORM).tapText("Pre-order now");

        // dialogTexts reads only the dialog, so the message cannot be matched by page text.
        run.until("the address dialog", () -> run.dialogTexts().contains(
                "You do not have a valid billing address. Please update your address or create a new one."));
        // The stored address line shows the address book opened.
        run.tapText("Update").untilText("8 Aurora Boulevard");
    }
}
