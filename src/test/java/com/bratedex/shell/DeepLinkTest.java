/*
 * Each test launches with a data Uri whose query names a page, continues as a guest and checks
 * which page opens. follow builds that launch and makes the guest tap.
 */
package com.bratedex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep links: the launch intent's link opens a page on top of home once the start is done. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void productLinkOpensTheProductOnTopOfHome() throws Exception {
        AppRun run = follow("type=product&sku=STR-RUN1").untilText("A light daily trainer");
        // The product page opens inside MainActivity, with home's Home label still on screen
        // beneath it.
        assertEquals("MainActivity", run.activity().getClass().getSimpleName());
        assertTrue(run.texts().containsAll(java.util.List.of("Home", "Stride Runner 1", "STR-RUN1")));

        // Back leaves the product and shows the home page it was opened over.
        run.back().untilText("Featured Collection");
    }

    @Test
    public void productsLinkOpensTheCategoryListing() throws Exception {
        follow("type=products&id=4").untilText("MEN'S SHOES").untilText("Stride Court Classic");
    }

    @Test
    public void titanAccessLinkOpensTitanAccess() throws Exception {
        follow("type=titan_access").untilText("TITAN ACCESS");
    }

    @Test
    public void linkOfAnotherTypeStaysOnHome() throws Exception {
        // A type the app does not route, such as blog, leaves the home page in place.
        AppRun run = follow("type=blog").untilText("Featured Collection").settle();
        assertTrue(run.texts().toString(), run.texts().contains("TITAN"));
    }

    /** Launches with a link as Firebase Dynamic Links hands it over, then goes on as a guest. */
    private static AppRun follow(String query) throws Exception {
        // Only the data Uri is set, and FirebaseDynamicLinks returns that Uri as the link.
        AppRun run = AppRun.launch(new Intent().setData(Uri.parse("https://link.shop.example/?" + query)));
        return run.untilShown("btn_continue_as_guest").tap("btn_continue_as_guest");
    }
}
