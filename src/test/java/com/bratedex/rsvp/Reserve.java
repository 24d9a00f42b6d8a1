/*
 * Helpers that the RSVP tests chain together. home writes a customer's sign-in into the app's
 * preferences and launches the app to the home page. deviceAt hands a location fix to
 * Robolectric's LocationManager shadow. fill completes the reservation form using the captcha that
 * shop.Store holds for a form key. The constants give the customer and the form keys that
 * captchaText is read with.
 */
package com.bratedex.rsvp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bratedex.AppRun;

import org.robolectric.RuntimeEnvironment;

/** What the RSVP tests share: a customer's saved sign-in, the device's position, the reservation form. */
final class Reserve {
    static final String ANA = "ana.reyes@example.com";
    static final String RSVP_FORM = "custom_form_api";
    static final String RAFFLE_FORM = "custom_form_api_online_raffle";

    private Reserve() {
    }

    /** Starts the app with this customer's saved credentials and waits for the home page. */
    static AppRun home(String email, String password) throws Exception {
        // commit writes at once rather than in the background, so the credentials are already
        // stored when the launch reads them at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("user_email", email).putString("user_password", password).commit();
        return AppRun.launch(null).untilText("Featured Collection");
    }

    /** The device's location services report this position. */
    static void deviceAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Gives the fix the current time rather than leaving its time at zero.
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);
    }

    /** Chooses the store and size and types the captcha the stand-in drew for the form. */
    static AppRun fill(AppRun run, String store, String size, String form) throws Exception {
        run.tapText("Select a location").tapText(store).tapText("Select a size").tapText(size).untilShown("edt_input");
        return run.type("Enter characters above", shop.Store.captchaText(form));
    }
}
