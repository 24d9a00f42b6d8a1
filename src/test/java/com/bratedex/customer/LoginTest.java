/*
 * Checks that the log-in form refuses bad input in stages before it accepts the right password. A
 * malformed address fails on the form, a password differing only in case fails with a dialog, and
 * only the real password logs in and is saved. Each step types over the text left by the previous
 * one.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bratedex.AppRun;
import com.bratedex.common.DataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in from the visitor-type screen (type_open 2), after a malformed e-mail and a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void wrongInputIsRefusedThenTheCustomerLogsIn() throws Exception {
        AppRun run = AppRun.launch(null).tap("btn_login");
        run.type("Enter email address", "ana.reyes@").type("Enter password", "Stride2024!").tapText("LOG-IN").settle();
        // allTexts lists texts in screen order, so the entry right after the typed address is its
        // error line.
        assertEquals("Invalid email address", run.allTexts().get(run.allTexts().indexOf("ana.reyes@") + 1));
        assertFalse(DataLocal.IS_LOGGED_IN);

        // The password differs from the right one only by its first letter's case, so this refusal
        // is the sign-in check and not a format rule.
        run.type("ana.reyes@", SignedIn.EMAIL).type("Stride2024!", "stride2024!").tapText("LOG-IN")
                .untilAnyText("The account sign-in was incorrect").tapInDialog("btn_done");
        assertFalse(DataLocal.IS_LOGGED_IN);
        assertNull(SignedIn.saved("user_email"));

        // Only after a successful log-in does the address appear in preferences.
        run.type("stride2024!", SignedIn.PASSWORD).tapText("LOG-IN").untilText("Featured Collection");
        assertEquals(SignedIn.EMAIL, SignedIn.saved("user_email"));
        run.tap("navigation_profile").untilText("MY PROFILE").untilText(SignedIn.EMAIL);
    }
}
