/*
 * Every test starts on the shop page as a guest through guestOnShopPage, which the other catalog
 * tests also use. The tests cover loading more products at the end of a listing, opening sibling
 * categories from the title, sorting and filters that narrow the grid until Clear All, and a brand
 * tile's listing. names reads the grid's laid-out rows for order checks.
 */
package com.bratedex.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.AppRun;
import com.bratedex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The shop page and a category's listing (paging, siblings, sort, filters), from SplashActivity against stubs/shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopListingTest {

    /**
     * Ends with the guest on the shop tab once its category list shows.
     */
    static AppRun guestOnShopPage() throws Exception {
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        return run.tap("navigation_shop").untilText("ACCESSORIES");
    }

    /** Product names of the listing grid, in the order shown. */
    static List<String> names(AppRun run) {
        List<String> names = new ArrayList<>();
        ViewGroup grid = (ViewGroup) run.view("rcv_products");
        // Only the children the grid has laid out are read, so rows scrolled off screen are not
        // included.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_product_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void categoryLoadsTheNextPageAtTheEndAndOpensASibling() throws Exception {
        AppRun run = guestOnShopPage();
        assertTrue(run.texts().containsAll(List.of("MEN", "WOMEN", "ACCESSORIES", "NEW ARRIVALS")));

        run.tapText("ACCESSORIES").untilText("Crew Socks 3-Pack");
        RecyclerView grid = (RecyclerView) run.view("rcv_products");
        // Worked count: a first page of 20 out of 22 products means scrolling to the end should
        // load the remaining 2.
        assertEquals("first page of 22, newest first", 20, grid.getAdapter().getItemCount());
        run.scrollToEnd("rcv_products").untilText("Sneaker Cleaning Kit");
        assertEquals(22, grid.getAdapter().getItemCount());

        // Tapping the title opens the sibling category list, but only after the action icon has
        // shown.
        run.untilShown("img_action").tap("tv_title_page").untilText("WOMEN");
        assertEquals("the current category is the title, not a row", 1, Collections.frequency(run.texts(), "ACCESSORIES"));
        run.tapText("MEN").untilText("Apex Training Tee");
        assertEquals(List.of("Stride Runner 1", "Apex Trail Pro", "Apex Training Tee", "Stride Court Classic"), names(run));
    }

    @Test
    public void sortAndLayeredFiltersNarrowTheListingUntilClearedAll() throws Exception {
        AppRun run = guestOnShopPage();
        run.tapText("MEN").untilText("Stride Court Classic");

        run.tapText("Newest").tapText("Price: low to high").untilText("Price: low to high");
        // The expected order is by final price, so a special price counts instead of the regular
        // one.
        run.until("sorted by final price", () -> names(run).equals(
                List.of("Apex Training Tee", "Stride Court Classic", "Stride Runner 1", "Apex Trail Pro")));

        run.tapText("ALL");
        assertEquals("brands found among the products", List.of("Stride", "Apex"), run.topTexts());
        run.tapText("Stride").until("Stride only", () -> names(run).equals(List.of("Stride Court Classic", "Stride Runner 1")));
        run.tapText("ALL");
        // After the brand filter, the size filter offers only sizes of that brand's products.
        assertEquals("sizes in stock of Stride's products only",
                List.of("M 7 / W 8.5", "M 8 / W 9.5", "M 9 / W 10.5", "M 10 / W 11.5", "M 11 / W 12.5"), run.topTexts());
        // Picking the largest size leaves the one product that has it.
        run.tapText("M 11 / W 12.5").until("Runner 1 has size 11", () -> names(run).equals(List.of("Stride Runner 1")));

        // Clear All drops both filters and the sort, which brings back the newest-first order seen
        // in the first test.
        run.tapText("Clear All").until("newest first, unfiltered", () -> names(run).equals(
                List.of("Stride Runner 1", "Apex Trail Pro", "Apex Training Tee", "Stride Court Classic")));
    }

    @Test
    public void brandTileListsThatBrandWithTheOtherBrandAsSibling() throws Exception {
        AppRun run = guestOnShopPage();
        RecyclerView brands = (RecyclerView) run.view("rcv_brand_items");
        // Clicks the second laid-out brand tile, whose listing and title then name that brand.
        brands.getChildAt(1).performClick();
        run.untilText("Apex Glide W");
        assertEquals(List.of("Apex Trail Pro", "Apex Glide W", "Apex Training Tee"), names(run));
        assertEquals("APEX", ((TextView) run.view("tv_title_page")).getText().toString());
        // The other brand shows as the sibling when the title is tapped.
        run.untilShown("img_action").tap("tv_title_page").untilText("STRIDE");
    }
}
