/*
 * Takes a guest to the Maya step and opens its web view. It then presses the app's back image and
 * checks the cancellation warning before the warning's negative button returns home.
 */
package com.bratedex.checkout;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving a custom payment page by the back button: a warning that the order will be cancelled, then home. */
@RunWith(RobolectricTestRunner.class)
public class CustomPaymentBackTest {

    @Test
    public void backOnThePaymentPageWarnsAndGoesHome() throws Exception {
        AppRun run = Steps.guestToPayment(Steps.guestCart("ACC-CLEAN")).tapText("Maya").untilText("Next").tapText("Next");
        run.untilShown("webview").tap("img_back").untilDialogText("WARNING: YOUR ORDER WILL BE CANCELLED.");
        // Featured Collection is the text these tests wait for to know the home screen is up.
        run.tapDialog("btn_negative").untilText("Featured Collection");
    }
}
