/*
 * launch starts the server, sets whether the store config closes the app and which version it
 * reports, and starts the app. Each test checks which screen the launch ends on. It ends on
 * MaintainActivity when the store is closed or the version key is missing, and on SplashActivity's
 * visitor choice otherwise.
 */
package com.bratedex.shell;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/** Maintenance: the store config closes the app, or its answer is broken; an open store goes on. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    @Test
    public void closedStoreEndsOnMaintenanceWhoseButtonOpensTheFaq() throws Exception {
        AppRun run = launch(true, "1.0").untilShown("btnContinueToSite");
        assertEquals("MaintainActivity", run.activity().getClass().getSimpleName());

        // The maintenance button leaves the app, opening the FAQ in a browser with a view intent.
        Intent browser = run.tap("btnContinueToSite").untilOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.shop.example/app-faq", browser.getDataString());
    }

    @Test
    public void unreadableStoreConfigEndsOnMaintenance() throws Exception {
        AppRun run = launch(false, null).untilShown("btnContinueToSite");
        assertEquals("MaintainActivity", run.activity().getClass().getSimpleName());
    }

    @Test
    public void openStoreGoesOnToTheVisitorChoice() throws Exception {
        AppRun run = launch(false, "1.0").untilShown("btn_continue_as_guest");
        assertEquals("SplashActivity", run.activity().getClass().getSimpleName());
    }

    /** The store config says whether the app is closing; a null version leaves out a key the app needs. */
    private static AppRun launch(boolean closing, String version) throws Exception {
        ShopServer.start();
        ShopServer.store().set("store_config.extension_attributes.app_closing", closing);
        // Status 1 with version 1.0 matches the app's own version, so no update prompt gets in the
        // way of an open store.
        ShopServer.store().setAppVersion("1", version);
        return AppRun.launch(null);
    }
}
