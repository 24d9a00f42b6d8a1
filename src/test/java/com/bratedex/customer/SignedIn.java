/*
 * Shared helpers for the customer tests: the seed customer's credentials, a launch that starts
 * logged in, filling the log-in form, and access to the app's preferences file and to the shop
 * store. Preferences must be written before AppRun.launch, so that the app reads them at start.
 */
package com.bratedex.customer;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratedex.AppRun;

import org.robolectric.RuntimeEnvironment;

/** Starts the app with the seed customer's saved credentials (auto-login) and opens the profile tab. */
public final class SignedIn {
    static final String EMAIL = "ana.reyes@example.com";
    static final String PASSWORD = "Stride2024!";

    private SignedIn() {
    }

    public static AppRun profile() throws Exception {
        // commit writes synchronously, so both values are stored before the launch below reads
        // them.
        prefs().putString("user_email", EMAIL).putString("user_password", PASSWORD).commit();
        AppRun run = AppRun.launch(null).untilText("Featured Collection");
        // The wait on MY PROFILE hands callers a profile screen that has already loaded.
        return run.tap("navigation_profile").untilText("MY PROFILE");
    }

    /** Fills the log-in form shown and taps its button. */
    static AppRun logIn(AppRun run, String email, String password) throws Exception {
        return run.type("Enter email address", email).type("Enter password", password).tapText("LOG-IN");
    }

    /**
     * Tests call this many times, and each call runs start before returning the store.
     */
    static shop.Store store() {
        shop.ShopServer.start();
        return shop.ShopServer.store();
    }

    /**
     * This is the same file name the app's preferences use. Callers must commit the editor for the
     * values to take effect.
     */
    static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit();
    }

    static String saved(String key) {
        // Returns null when the key is absent, which the log-out and failed-log-in checks rely on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).getString(key, null);
    }
}
