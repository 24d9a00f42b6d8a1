/*
 * Opens the store locator without location granted and checks that location is the permission
 * requested. It then denies the permission and asserts that the settled screen lists no store.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** With the location permission denied the store locator opens but lists no store. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorDeniedTest {

    @Test
    public void deniedLocationListsNoStore() throws Exception {
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        run.tap("navigation_more").tapInDialog("ll_store_locator");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(run.activity()).getLastRequestedPermission().requestedPermissions[0]);

        List<String> screen = run.answerPermission(false).untilText("STORE LOCATOR").settle().texts();
        // Store names share one upper-case prefix, so any listed store would fail this check,
        // whatever its name.
        assertFalse(screen.toString(), screen.stream().anyMatch(t -> t.startsWith("STRIDE")));
    }
}
