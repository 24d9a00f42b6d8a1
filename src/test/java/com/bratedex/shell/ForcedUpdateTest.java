/*
 * Each test sets the store config's check status and Android version, launches as a guest to home
 * and reads the open dialogs. Only status 1 with a version above the app's 1.0 asks the user to
 * update.
 */
package com.bratedex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/** Forced update: the store config's Android version against the app's own (1.0). */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @Test
    public void newerVersionAsksToUpdateOpensTheStoreAndClosingItEndsTheApp() throws Exception {
        AppRun run = home("1", "1.1");
        assertTrue(run.dialogTexts().toString(), run.dialogTexts().contains("UPDATE AVAILABLE"));

        // Tapping the dialog's button sends an intent outside the app, for the store listing.
        Intent store = run.tapInDialog("btn_done").untilOutsideIntent();
        assertEquals("market://details?id=com.example.shopapp", store.getDataString());

        // Returning to the app asks again, so leaving the app does not get rid of the prompt.
        run.leaveAndReturn().until("update asked again", () -> run.dialogTexts().contains("UPDATE AVAILABLE"));
        // Back while the dialog is open finishes the activity instead of closing only the dialog.
        run.backOnDialog();
        assertTrue(run.activity().isFinishing());
    }

    @Test
    public void sameVersionIsLetThrough() throws Exception {
        assertEquals("[]", home("1", "1.0").dialogTexts().toString());
    }

    @Test
    public void olderMajorVersionWithAHigherMinorIsLetThrough() throws Exception {
        // 0.5 is let through even though its second part, 5, is above the app's 0.
        assertEquals("[]", home("1", "0.5").dialogTexts().toString());
    }

    @Test
    public void storeThatTurnsTheCheckOffLetsAnOlderAppThrough() throws Exception {
        assertEquals("[]", home("0", "9.9").dialogTexts().toString());
    }

    private static AppRun home(String status, String version) throws Exception {
        ShopServer.start();
        // app_closing is kept false so that the maintenance screen does not end the launch first.
        ShopServer.store().set("store_config.extension_attributes.app_closing", false);
        ShopServer.store().setAppVersion(status, version);
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        return run.tap("btn_continue_as_guest").untilText("Featured Collection");
    }
}
