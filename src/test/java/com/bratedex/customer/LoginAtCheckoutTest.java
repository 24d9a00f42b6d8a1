/*
 * Checks that a guest cart survives a log-in started from checkout. A cart is filled in the store
 * and its quote id is written to the app's preferences before launch, so the app opens with it as
 * the guest cart.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratedex.AppRun;
import com.bratedex.common.DataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** From the checkout choice (type_open 1): the guest cart joins the customer's and checkout opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginAtCheckoutTest {

    @Test
    public void guestLogsInAtCheckoutAndKeepsTheCart() throws Exception {
        // This must run before launch. fillCart with a null owner returns the quote id stored
        // under quote_id.
        SignedIn.prefs().putString("quote_id", SignedIn.store().fillCart(null, "ACC-CLEAN")).commit();
        AppRun run = AppRun.launch(null).tap("btn_continue_as_guest").untilText("Featured Collection");
        run.tap("navigation_cart").untilText("Sneaker Cleaning Kit").tap("btn_check_out").tap("btn_login");
        SignedIn.logIn(run, SignedIn.EMAIL, SignedIn.PASSWORD).untilText("Select payment");

        // After the merge, the item sits on the account's cart and the app no longer holds a guest
        // quote id.
        assertEquals(List.of("ACC-CLEAN x1"), SignedIn.store().accountCart(SignedIn.EMAIL));
        assertNull(DataLocal.getQuoteId());
    }
}
