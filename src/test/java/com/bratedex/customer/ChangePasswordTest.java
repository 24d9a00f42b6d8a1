/*
 * Changes the signed-in customer's password in three tries. A mismatched confirmation is refused,
 * then a wrong current password, and the third try succeeds. Afterwards the old password must fail
 * to log in while the new one works.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change password: a mismatched confirmation and a wrong current password are refused; the new one then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void newPasswordReplacesTheOld() throws Exception {
        AppRun.androidId();
        AppRun run = SignedIn.profile().tapText("Edit info").tap("tv_change_password").untilText("Current password");
        run.type("Enter current password", "Wrong2024!").type("Enter password", "Sprint2025#").type("Enter password again", "Sprint2025$");
        run.tapText("Next").settle();
        // The mismatch is caught on the form after settle, with no dialog.
        assertTrue(run.texts().contains("Confirm new password and new password does not match."));

        // Fixing the confirmation still leaves the wrong current password, so the dialog refuses
        // it.
        run.type("Sprint2025$", "Sprint2025#").tapText("Next").untilAnyText("The password doesn't match this account").tapInDialog("btn_done");
        run.type("Wrong2024!", SignedIn.PASSWORD).tapText("Next").untilAnyText("SUCCESSFULLY CHANGED PASSWORD.");
        // A successful change must also update the password the app saved in its preferences.
        assertEquals("Sprint2025#", SignedIn.saved("user_password"));

        run.tapInDialog("btn_done").untilText("MY PROFILE").tapText("Log out").untilAnyText("successfully log out").tapInDialog("btn_done");
        // Logging in with the old password must now fail.
        SignedIn.logIn(run.tap("navigation_profile"), SignedIn.EMAIL, SignedIn.PASSWORD).untilAnyText("The account sign-in was incorrect");
        // The refused login leaves the old password in its field, which is typed over with the new
        // one.
        run.tapInDialog("btn_done").type(SignedIn.PASSWORD, "Sprint2025#").tapText("LOG-IN").untilText("MY PROFILE");
    }
}
