/*
 * Opens Titan Access for the signed-in customer twice: first with the store's releases, then after
 * the store's release list is emptied, so the page falls back to the newsletter sign-up. The
 * subscribe tap is checked both on screen and in the stored account.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.AppRun;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Titan Access: the members' releases and their guide; with none, the newsletter sign-up. */
@RunWith(RobolectricTestRunner.class)
public class TitanAccessTest {

    @Test
    public void releasesListedThenNewsletterWhenThereAreNone() throws Exception {
        AppRun run = SignedIn.profile().tap("navigation_more").tapInDialog("ll_titan_access").untilText("Stride Runner 1 Gold");
        // Counting the adapter's items rather than visible rows means releases scrolled off screen
        // still count.
        assertEquals(2, ((RecyclerView) run.view("rcv_titan_acess")).getAdapter().getItemCount());
        run.tapText("Release guide").untilAnyText("Show your voucher in store.");

        // The list is emptied mid-run, so the sign-up shows only after the page is closed and
        // reopened.
        SignedIn.store().set("titan_access_skus", List.of());
        run.tapInDialog("img_close").back().tap("navigation_more").tapInDialog("ll_titan_access").untilShown("btn_subscribe");
        run.tap("btn_subscribe").untilAnyText("THANK YOU FOR SUBSCRIBING TO OUR NEWSLETTER.");
        assertTrue(run.allTexts().contains("You will now be receiving emails from us at " + SignedIn.EMAIL));
        JsonObject ana = SignedIn.store().account(SignedIn.EMAIL);
        assertTrue(ana.getAsJsonObject("extension_attributes").get("is_subscribed").getAsBoolean());
        // Subscription is checked in both places the account keeps it: the extension attribute and
        // the custom attribute with value 1.
        assertTrue(ana.get("custom_attributes").toString().contains("{\"attribute_code\":\"is_subscribed\",\"value\":\"1\"}"));
    }
}
