package com.bratedex.customer;

import static org.junit.Assert.assertEquals;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log-in form's button dims again when the password, which has no rules at log-in, is cleared. */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordClearedTest {

    @Test
    public void clearingThePasswordDimsLogInAgain() throws Exception {
        AppRun run = AppRun.launch(null).tap("btn_login");
        run.type("Enter email address", SignedIn.EMAIL).type("Enter password", SignedIn.PASSWORD);
        assertEquals(1.0f, run.textView("LOG-IN").getAlpha(), 0);
        run.type(SignedIn.PASSWORD, "");
        assertEquals(0.5f, run.textView("LOG-IN").getAlpha(), 0);
    }
}
