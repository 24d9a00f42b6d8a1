/*
 * Runs the pre-order from a search suggestion as the default customer. It checks that checkout
 * opens with the default billing address and with the chosen item, store and size.
 */
package com.bratedex.rsvp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratedex.AppRun;

import java.util.List;

/** Pre-order (button_status 2) from a search suggestion: a new cart, the pre-order in it, checkout with the default billing address. */
@RunWith(RobolectricTestRunner.class)
public class PreOrderTest {

    @Test
    public void preOrderGoesToCheckoutWithDefaultBillingAddress() throws Exception {
        AppRun run = Reserve.home(Reserve.ANA, "Stride2024!");
        run.tap("img_search_top").type("Search", "Reserve+").tapText("Apex Glide W Reserve+").untilText("Pre-order now");
        // The wait on Pre-order now shows the product page loaded in its pre-order state.
        assertTrue(run.texts().contains("NOVA RESERVE+"));

        // fill with RSVP_FORM picks the store and size, and both must reappear on checkout.
        Reserve.fill(run, "Stride Cubao", "M 9 / W 10.5", Reserve.RSVP_FORM).tapText("Pre-order now")
                .untilText("BILL TO: DEFAULT BILLING ADDRESS").untilText("12 Jupiter Street");
        assertTrue(run.texts().toString(), run.texts().containsAll(
                List.of("Apex Glide W Reserve+", "Stride Cubao", "M 9 / W 10.5")));
    }
}
