/*
 * Checks that an email and password saved in the app's preferences before launch log the customer
 * in without a visitor-type screen, so the profile tab shows that account.
 */
package com.bratedex;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved credentials log the customer in at start, with no visitor-type screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void savedCredentialsLogInAutomatically() throws Exception {
        // The app reads this preferences file and these keys at start; commit writes them before
        // launch, not in the background.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("user_email", "ana.reyes@example.com").putString("user_password", "Stride2024!").commit();

        // No extras: a plain launcher start, waiting for the home screen's content.
        AppRun run = AppRun.launch(null).untilText("Featured Collection");
        // The profile tab shows the saved email only if the automatic login worked.
        run.tap("navigation_profile").untilText("ana.reyes@example.com");
    }
}
