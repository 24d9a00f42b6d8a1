/*
 * One run walks two log-in entry points in order. Logging in from the profile tab must return to
 * the profile; after logging out, the Titan Access entry must return to its own list. The log-out
 * step is checked in local state (the logged-in flag and the saved e-mail) and on the store's
 * device record.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;
import com.bratedex.common.DataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in from the profile tab (type_open 3) back to the profile, log out, then log in from Titan
 * Access (type_open 5) back to its list.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRoutesTest {

    @Test
    public void profileTabLogsInLogOutThenTitanAccessLogsIn() throws Exception {
        // The device id is read before launch; the same call later looks up this device's record
        // in the store.
        AppRun.androidId();
        AppRun run = AppRun.launch(null).tap("btn_continue_as_guest").untilText("Featured Collection");
        SignedIn.logIn(run.tap("navigation_profile"), SignedIn.EMAIL, SignedIn.PASSWORD).untilText("MY PROFILE");
        assertTrue(run.texts().contains("ANA  REYES"));

        run.tapText("Log out").untilAnyText("You have successfully log out of your account.").tapInDialog("btn_done");
        run.untilText("Featured Collection");
        assertFalse(DataLocal.IS_LOGGED_IN);
        assertNull(SignedIn.saved("user_email"));
        // A userId of 0 on the device record shows that logging out detached this device from the
        // customer.
        assertEquals("device no longer pushed to the customer", 0, SignedIn.store().device(AppRun.androidId()).get("userId").getAsInt());
        // back leaves the log-in form, so the bottom navigation is reachable again for the Titan
        // Access route.
        run.tap("navigation_profile").untilText("LOG-IN").back();

        run.tap("navigation_more").tapInDialog("ll_titan_access").untilText("TITAN ACCESS");
        SignedIn.logIn(run.tap("btn_login"), SignedIn.EMAIL, SignedIn.PASSWORD).untilText("Stride Runner 1 Gold");
        assertTrue(run.texts().contains("TITAN ACCESS"));
    }
}
