/*
 * Checks register's first step on a single screen. A password without a capital is refused on the
 * form. Once the password has a capital, the seed customer's taken address brings up the duplicate
 * dialog, whose button leads to the log-in form.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register's first step: a password without a capital letter is refused; an e-mail already taken sends the user to log in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {

    @Test
    public void weakPasswordStopsAndTakenEmailLeadsToLogIn() throws Exception {
        AppRun run = AppRun.launch(null).tap("tv_register_here");
        run.type("Enter email address", SignedIn.EMAIL).type("Enter password", "runner2024!").tapText("Next").settle();
        assertTrue(run.texts().toString(), run.texts().contains("Invalid password"));
        // The Last name field belongs to the second step, so its absence shows that Next did not
        // advance.
        assertFalse("still on the first step", run.texts().contains("Last name"));

        // Only the first letter changes, so the earlier refusal came from the capital-letter rule
        // alone.
        run.type("runner2024!", "Runner2024!").tapText("Next")
                .untilAnyText("A customer with the same email already exists").tapInDialog("btn_done");
        run.untilText("LOG-IN").untilText("Forgot password");
    }
}
