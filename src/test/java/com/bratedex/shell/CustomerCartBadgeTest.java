/*
 * Fills Ana's cart on the server with two cleaning kits, saves her sign-in, launches the app and
 * checks that the cart badge shows 2.
 */
package com.bratedex.shell;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/** A logged-in customer's cart badge comes from the customer's own quote. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCartBadgeTest {

    @Test
    public void customerBadgeShowsTheItemsOfTheCustomersQuote() throws Exception {
        // The server must be started before fillCart writes the quote it will serve.
        ShopServer.start();
        ShopServer.store().fillCart("ana.reyes@example.com", "ACC-CLEAN", "ACC-CLEAN");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("user_email", "ana.reyes@example.com").putString("user_password", "Stride2024!").commit();

        // The badge can appear after the home text does, so it is waited for separately.
        AppRun run = AppRun.launch(null).untilText("Featured Collection").untilShown("tv_cart_badge");
        assertEquals("2", ((TextView) run.view("tv_cart_badge")).getText().toString());
    }
}
