/*
 * Drives the forgot-password form, opened from the log-in screen, and checks each answer against
 * the shop store that SignedIn exposes. Both tests start from forgotPassword, which waits for the
 * SUBMIT label so typing never races the form opening. The second test keeps one screen
 * throughout, so each correction finds the field by the text left in it by the step before.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password, from the log-in form. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private static AppRun forgotPassword() throws Exception {
        return AppRun.launch(null).tap("btn_login").tapText("Forgot password").untilText("SUBMIT");
    }

    @Test
    public void resetLinkIsAskedForTheCustomer() throws Exception {
        // The seed customer's own address is used, so the store can confirm that a reset was
        // really asked for it.
        AppRun run = forgotPassword().type("Enter email address", SignedIn.EMAIL).tapText("SUBMIT");
        run.untilText("We have sent the password reset link to " + SignedIn.EMAIL);
        assertTrue(SignedIn.store().resetAsked(SignedIn.EMAIL));
        run.tap("btn_done").untilText("LOG-IN");
    }

    /** A malformed address is not sent; an unknown one gets the same answer as a known one, and no reset. */
    @Test
    public void malformedAddressIsRefusedAndUnknownOneTellsNothing() throws Exception {
        // settle is used rather than a wait on some text, because the expected result includes the
        // absence of the sent message.
        AppRun run = forgotPassword().type("Enter email address", "nobody@example").tapText("SUBMIT").settle();
        assertTrue(run.texts().contains("Invalid email address"));
        assertFalse(run.texts().toString().contains("We have sent"));

        // type finds the field by the malformed address it now holds and replaces it with a
        // well-formed but unknown one.
        run.type("nobody@example", "nobody@example.com").tapText("SUBMIT").untilText("We have sent the password reset link");
        // The unknown address gets the same on-screen answer as a known one, yet the store records
        // no reset for it.
        assertFalse(SignedIn.store().resetAsked("nobody@example.com"));
    }
}
