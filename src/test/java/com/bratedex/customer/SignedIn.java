package com.bratedex.customer;

import android.content.Context;

import com.bratedex.AppRun;

import org.robolectric.RuntimeEnvironment;

/** Starts the app with the seed customer's saved credentials (J01 auto-login) and opens the profile tab. */
public final class SignedIn {
    static final String EMAIL = "ana.reyes@example.com";
    static final String PASSWORD = "Stride2024!";

    private SignedIn() {
    }

    public static AppRun profile() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("user_email", EMAIL).putString("user_password", PASSWORD).commit();
        AppRun run = AppRun.launch(null).untilText("Featured Collection");
        return run.tap("navigation_profile").untilText("MY PROFILE");
    }
}
