/*
 * Holds the helpers the checkout tests build on. store starts the shop server and returns its
 * store. The cart helpers fill a cart there and write the matching quote id or login to the app's
 * shared preferences before AppRun.launch, so the app finds them when it starts. guestToPayment
 * walks the guest forms, while assertShows and lastOrder read the screen and the newest order
 * back.
 */
package com.bratedex.checkout;

import android.content.Context;

import com.bratedex.AppRun;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Steps the cart and checkout tests share: a cart waiting on the stand-in, and the ways to it. */
final class Steps {
    /**
     * The account the shop server fills carts for and the app logs in with; its password is the
     * one written to preferences.
     */
    static final String CUSTOMER = "ana.reyes@example.com";

    private Steps() {
    }

    /**
     * Calls start before every lookup, so any helper going through store has the server running.
     */
    static shop.Store store() {
        shop.ShopServer.start();
        return shop.ShopServer.store();
    }

    /** A returning guest whose cart on the stand-in holds these SKUs, on the cart page. */
    static AppRun guestCart(String... skus) throws Exception {
        // fillCart is given a null email for a guest cart, and the id it returns is saved as
        // quote_id so the launched app finds that cart.
        prefs().putString("quote_id", store().fillCart(null, skus)).commit();
        // A guest starts on the guest-or-login choice and continues from there to home.
        AppRun run = AppRun.launch(null).tap("btn_continue_as_guest").untilText("Featured Collection");
        // settle lets the cart page finish loading, so callers read a steady screen.
        return run.tap("navigation_cart").untilShown("btn_check_out").settle();
    }

    /** The customer, logged in from saved credentials, with these SKUs in the cart, on the cart page. */
    static AppRun customerCart(String... skus) throws Exception {
        store().fillCart(CUSTOMER, skus);
        // Saved credentials let this launch reach home without the guest-or-login choice.
        prefs().putString("user_email", CUSTOMER).putString("user_password", "Stride2024!").commit();
        AppRun run = AppRun.launch(null).untilText("Featured Collection");
        return run.tap("navigation_cart").untilShown("btn_check_out").settle();
    }

    /** From the guest's cart through personal and shipping details to the payment step. */
    static AppRun guestToPayment(AppRun run) throws Exception {
        // Personal details is awaited before anything is typed into its form.
        run.tap("btn_check_out").tap("btn_continue_as_guest").untilText("Personal details");
        personalDetails(run).tapText("Next").type("Street name", "5 Paseo de Roxas");
        // settle after the city lets the barangay list load before it is opened.
        run.tapText("Select state").tapText("Metro Manila").tapText("Select city").tapText("Makati").settle();
        run.tapText("Select Barangay").tapText("Bel-Air").type("Enter mobile number", "9171112222");
        return run.tapText("Next").untilText("Select payment");
    }

    /**
     * Shared by guestToPayment and GuestCheckoutRulesTest; it fills only email and names, so
     * callers continue from the Next after it.
     */
    static AppRun personalDetails(AppRun run) throws Exception {
        return run.type("Enter email", "mia.cruz@example.com").type("Enter last name", "Cruz").type("Enter first name", "Mia");
    }

    /** Fails unless each part shows within one of the screen's texts. */
    static void assertShows(AppRun run, String... parts) {
        for (String part : parts) {
            // A part matches if any screen text contains it, so it can be a piece of a longer
            // line; texts is read again for each part and for the failure message.
            org.junit.Assert.assertTrue(part + " not in " + run.texts(), run.texts().stream().anyMatch(t -> t.contains(part)));
        }
    }

    /** The last order on the stand-in. */
    static JSONObject lastOrder() throws Exception {
        // The order is found through the store's last invoice number.
        return new JSONObject(store().orderJson(store().lastInvoiceNo()));
    }

    private static android.content.SharedPreferences.Editor prefs() {
        // The app's preferences file that the helpers write quote_id and credentials into; callers
        // chain puts on the returned editor and commit it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit();
    }
}
