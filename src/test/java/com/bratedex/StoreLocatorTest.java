/*
 * Places the device at a fixed network location, opens the store locator, grants location and
 * waits for three distance labels. It then checks the order of the open stores and the distance
 * under each name. It also checks that one store's details are shown and the closed one's are not,
 * and that confirming directions starts a view intent.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** Store locator: location permission granted, stores with their distance, directions in Waze. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

    @Test
    public void grantedLocationListsOpenStoresWithDistanceAndDirections() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(14.6516);
        here.setLongitude(121.0493);
        org.robolectric.shadows.ShadowLocationManager device = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // All three settings are made before launch, so any location lookup the app makes finds
        // this fix.
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        // The three distances are awaited in turn, so the screen read next has every store row in
        // place.
        run.tap("navigation_more").tapInDialog("ll_store_locator").answerPermission(true)
                .untilText("11.1 km away").untilText("3.6 km away").untilText("573 km away");
        List<String> screen = run.texts();
        // Filtering by the shared name prefix keeps the store titles in screen order and drops
        // every other text.
        assertEquals("open stores in order, closed one hidden", List.of("STRIDE MAKATI", "STRIDE CUBAO", "STRIDE CEBU"),
                screen.stream().filter(t -> t.startsWith("STRIDE")).collect(Collectors.toList()));
        // Each distance label is the screen text directly after its store's name.
        assertEquals("11.1 km away", screen.get(screen.indexOf("STRIDE MAKATI") + 1));
        assertEquals("3.6 km away", screen.get(screen.indexOf("STRIDE CUBAO") + 1));
        assertTrue("first store open", screen.contains("Level 2, Greenbelt 5, Legazpi Street, Makati, Metro Manila"));
        assertFalse("second store closed", screen.contains("cubao@shop.example"));

        // The directions button opens a confirmation dialog, and the intent starts only after its
        // positive button.
        run.tap("btn_get_directions").tapInDialog("btn_positive");
        Intent waze = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, waze.getAction());
        // The link carries coordinates other than the device position set above, so they come from
        // the store, not the device.
        assertEquals("https://waze.com/ul?ll=14.5547,121.0244&z=10", waze.getDataString());
    }
}
