/*
 * Starts as a logged-in customer by seeding saved credentials. It checks that adding a sized
 * product creates a customer cart whose id is all digits and whose server lines and badge match.
 * It also checks that a search lists products together with access releases.
 */
package com.bratedex.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratedex.AppRun;
import com.bratedex.common.DataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import shop.ShopServer;

/** Add to cart and search results for the logged-in customer (saved credentials log in at start). */
@RunWith(RobolectricTestRunner.class)
public class CustomerCatalogTest {

    /**
     * The credentials are committed before launch, so the start flow logs in and reaches home
     * without the guest screen.
     */
    static AppRun customerOnHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("user_email", "ana.reyes@example.com").putString("user_password", "Stride2024!").commit();
        return AppRun.launch(null).untilText("Featured Collection");
    }

    @Test
    public void addToCartCreatesTheCustomersCartWithThePickedSize() throws Exception {
        AppRun run = customerOnHome().tap("navigation_shop").tapText("MEN").tapText("Stride Court Classic").untilText("STR-CRT");
        run.tapText("M 8 / W 9.5").tap("btn_add_to_cart_bottom").until("added", () -> run.topTexts().contains("Go to cart"));
        // The added-item sheet shows the name, the picked size and the price that applies.
        assertTrue(run.topTexts().toString(), run.topTexts().containsAll(List.of("Stride Court Classic", "M 8 / W 9.5", "₱3,995.00")));
        String quoteId = DataLocal.getQuoteId();
        assertTrue("a customer cart id, not a guest mask: " + quoteId, quoteId.matches("\\d+"));
        assertEquals(List.of("STR-CRT-1002 x1"), ShopServer.store().cartLines(quoteId));
        assertEquals("1", GuestCartTest.badge(run));
    }

    @Test
    public void searchAlsoListsTitanAccessReleases() throws Exception {
        AppRun run = customerOnHome().tap("img_search_top").typeInto("edt_search_input", "Apex").tap("img_search_input");
        // Waiting on the access-release heading lets both result groups load before the screen is
        // read.
        run.untilText("Titan Access (2)");
        // Five results are the three products plus the two releases counted in the two headings.
        assertTrue(run.texts().toString(), run.texts().containsAll(List.of("Showing 5 results containing \"Apex\"", "Products (3)",
                "Apex Glide W Reserve+", "Apex Trail Pro Limited", "Apex Training Tee")));
    }
}
