/*
 * Checks that the change-password form's Next button goes from active back to inactive when the
 * current password is emptied, judging its state by the fill colour of the button's background.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change password: Next turns inactive again when the current password, which has no rules, is cleared. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordClearedTest {

    /**
     * Default-state fill colour of Next's background: opaque black means active, and the
     * 0xFFB7B7B7 grey means inactive.
     */
    static int nextColour(AppRun run) {
        return ((GradientDrawable) run.textView("Next").getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void clearingTheCurrentPasswordMakesNextInactiveAgain() throws Exception {
        AppRun run = SignedIn.profile().tapText("Edit info").tap("tv_change_password").untilText("Current password");
        run.type("Enter current password", SignedIn.PASSWORD).type("Enter password", "Sprint2025#").type("Enter password again", "Sprint2025#");
        assertEquals("active", 0xFF000000, nextColour(run));
        // The field is now found by the password it holds and set to empty.
        run.type(SignedIn.PASSWORD, "");
        assertEquals("inactive", 0xFFB7B7B7, nextColour(run));
    }
}
