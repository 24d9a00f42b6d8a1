/*
 * Opens products from the MEN listing as a guest. The first test checks the product details, a
 * struck-through size without stock, the size guide sheet, and the full-screen gallery opened by
 * double-tapping the image. The second checks that a special price strikes the regular one, and
 * that a sold-out product hides its price and add button while keeping its sizes struck through.
 */
package com.bratedex.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The product page, reached from the shop's MEN listing. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    /**
     * Tests the strike-through paint flag, which the tests use both for sizes without stock and
     * for a regular price replaced by a special price.
     */
    static boolean struck(TextView text) {
        return (text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void productShowsGalleryBrandPriceSizesGuideRelatedAndFullScreenImages() throws Exception {
        AppRun run = ShopListingTest.guestOnShopPage().tapText("MEN").tapText("Stride Runner 1").untilText("Related products");
        List<String> screen = run.texts();
        assertTrue(screen.toString(), screen.containsAll(List.of("STRIDE", "Stride Runner 1", "₱5,495.00", "STR-RUN1",
                "M 7 / W 8.5", "M 11 / W 12.5", "Stride Court Classic", "Apex Trail Pro")));
        assertTrue("size with no stock", struck(run.textView("M 9 / W 10.5")));
        assertFalse(struck(run.textView("M 10 / W 11.5")));

        run.tapText("Size guide").until("size guide", () -> run.topTexts().contains("Size guide"));
        // The chart header is expected directly after the first text of the sheet.
        assertTrue(run.topTexts().get(1).startsWith("US M / US W / CM"));
        run.tapTop("img_close");

        run.doubleTap("img_product").untilShown("vpg_images");
        // The adapter count, not the visible page, shows that both gallery images were loaded.
        assertEquals("both gallery images", 2, ((ViewPager) run.view("vpg_images")).getAdapter().getCount());
        assertTrue(run.texts().contains("Stride Runner 1"));
        // The left arrow shows only once the pager has moved past the first of its two images.
        run.tap("img_arrow_right").untilShown("img_arrow_left");
    }

    @Test
    public void specialPriceStrikesThePriceAndSoldOutHidesPriceAndButton() throws Exception {
        AppRun run = ShopListingTest.guestOnShopPage().tapText("MEN").tapText("Stride Court Classic").untilText("STR-CRT");
        assertTrue(struck(run.textView("₱4,995.00")));
        assertFalse(struck(run.textView("₱3,995.00")));
        assertTrue(run.view("btn_add_to_cart_bottom").isShown());

        // One back press returns to the MEN listing, which is where the next product is tapped.
        run.activity().onBackPressed();
        run.tapText("Apex Trail Pro").untilText("APX-TRL");
        assertTrue(run.texts().contains("Sold out"));
        assertFalse(run.view("tv_price").isShown());
        assertFalse(run.view("btn_add_to_cart_bottom").isShown());
        assertTrue("sizes stay listed, struck through", struck(run.textView("M 8 / W 9.5")));
    }
}
