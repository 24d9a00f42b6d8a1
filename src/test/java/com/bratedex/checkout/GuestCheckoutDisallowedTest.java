/*
 * Switches guest checkout off in the store config. A guest's checkout must then ask for a login,
 * logging in must return to the cart with its item, and checkout must go on as the customer.
 */
package com.bratedex.checkout;


import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Checkout routing when the store allows no guest checkout: log in, back to the cart, on to customer checkout. */
@RunWith(RobolectricTestRunner.class)
public class GuestCheckoutDisallowedTest {

    @Test
    public void guestMustLogInAndThenChecksOutAsTheCustomer() throws Exception {
        // With this flag false, the cart's check-out button opens the login prompt instead of the
        // guest-or-login choice.
        Steps.store().set("store_config.extension_attributes.allow_guest_checkout", false);
        AppRun run = Steps.guestCart("ACC-CLEAN").tap("btn_check_out").untilDialogText("Please log-in to checkout");
        run.tapDialog("btn_done").type("Enter email address", Steps.CUSTOMER).type("Enter password", "Stride2024!");
        // Waiting for CART and then for the kit makes sure the cart has loaded its items before
        // checkout is tapped.
        run.tapText("LOG-IN").untilText("CART").untilText("Sneaker Cleaning Kit");

        run.tap("btn_check_out").untilText("Select payment");
        Steps.assertShows(run, "Ana Reyes", "12 Jupiter Street", "Checking out [1] item");
    }
}
