/*
 * Builds the path to the payment step for the payment tests. Credentials are saved to preferences,
 * the app launches logged in, one shoe size is added to the cart, and checkout opens with the
 * chosen method picked. card then fills the card form on that page.
 */
package com.bratedex.payment;

import android.content.Context;

import com.bratedex.AppRun;

import org.robolectric.RuntimeEnvironment;

/** The way to the payment step: the saved customer logs in at start, puts a shoe in the cart and checks out. */
final class Checkout {
    private Checkout() {
    }

    /** Ends on the checkout page with the payment method of this title picked. */
    static AppRun withPayment(String title) throws Exception {
        // This is written before launch so the app logs in at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("user_email", "ana.reyes@example.com").putString("user_password", "Stride2024!").commit();
        return AppRun.launch(null).untilText("Featured Collection")
                .tapText("Stride Runner 1").tapText("M 8 / W 9.5").tap("btn_add_to_cart_bottom").tapText("Go to cart")
                .tap("btn_check_out").tapText(title).settle();
    }

    /** The card form filled in: number, expiry (the month the picker opens on) and CVV. */
    static AppRun card(AppRun run, String number) throws Exception {
        // Tapping OK keeps whatever month and year the picker opened on. settle lets validation
        // messages show before the caller reads the screen.
        return run.typeUnder("Card number", number).tapText("Exp").tapText("OK").typeUnder("CVV", "123").settle();
    }
}
