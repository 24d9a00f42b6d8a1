/*
 * Drives the app as a guest under Robolectric, tapping by visible text or view id and polling the
 * top screen's texts until each step shows. The first test ties each add to the locally stored
 * quote id, the server store's cart lines and the badge; the second switches dark mode while a
 * sheet is open and checks that the sheet keeps its item.
 */
package com.bratedex.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bratedex.AppRun;
import com.bratedex.common.DataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shop.ShopServer;

/** Add to cart for a guest: the first add creates a guest cart, each add puts an item in it and grows the badge. */
@RunWith(RobolectricTestRunner.class)
public class GuestCartTest {

    /**
     * Badge text is compared as a string such as "1".
     */
    static String badge(AppRun run) {
        return ((TextView) run.view("tv_cart_badge")).getText().toString();
    }

    @Test
    public void firstAddCreatesTheCartAndEachAddGrowsIt() throws Exception {
        AppRun run = ShopListingTest.guestOnShopPage().tapText("MEN").tapText("Apex Training Tee").untilText("APX-TEE");
        // No quote id before the first add shows that the add itself creates the guest cart.
        assertNull(DataLocal.getQuoteId());

        run.tap("btn_add_to_cart_bottom").until("size sheet", () -> run.topTexts().containsAll(List.of("Close", "Add to cart")));
        run.tapText("M").tapText("Add to cart").until("added", () -> run.topTexts().contains("Go to cart"));
        assertTrue(run.topTexts().toString(), run.topTexts().containsAll(List.of("Apex Training Tee", "M", "1", "₱1,295.00")));
        String quoteId = DataLocal.getQuoteId();
        // Reading the server store proves the item reached the server cart, not only the screen.
        assertEquals(List.of("APX-TEE-1102 x1"), ShopServer.store().cartLines(quoteId));
        assertEquals("1", badge(run));

        run.tapText("Close");
        // Two back presses leave the product page so the ACCESSORIES entry can be tapped.
        run.activity().onBackPressed();
        run.activity().onBackPressed();
        run.tapText("ACCESSORIES").tapText("Crew Socks 3-Pack").untilText("ACC-SOCK-CRW");
        // No size sheet is awaited here: the socks add goes straight to the added sheet.
        run.tap("btn_add_to_cart_bottom").until("added", () -> run.topTexts().contains("Go to cart"));
        assertTrue(run.topTexts().containsAll(List.of("Crew Socks 3-Pack", "₱395.00")));
        assertEquals("same cart", quoteId, DataLocal.getQuoteId());
        assertEquals(List.of("APX-TEE-1102 x1", "ACC-SOCK-CRW x1"), ShopServer.store().cartLines(quoteId));
        assertEquals("2", badge(run));
    }

    @Test
    public void sheetsKeepTheirItemWhenDarkModeRebuildsTheScreen() throws Exception {
        AppRun run = ShopListingTest.guestOnShopPage().tapText("MEN").tapText("Apex Training Tee").untilText("APX-TEE");
        run.tap("btn_add_to_cart_bottom").until("size sheet", () -> run.topTexts().containsAll(List.of("Close", "Add to cart")));
        // The rebuilt sheet must show the M option again before the next line taps it.
        run.switchDarkMode().until("size sheet rebuilt", () -> run.topTexts().containsAll(List.of("M", "Add to cart")));

        run.tapText("M").tapText("Add to cart").until("added", () -> run.topTexts().contains("Go to cart"));
        run.switchDarkMode().until("added sheet rebuilt", () -> run.topTexts().contains("Go to cart"));
        assertTrue(run.topTexts().toString(), run.topTexts().containsAll(List.of("Apex Training Tee", "M", "₱1,295.00")));
        run.tapText("Close").until("sheet closed", () -> !run.topTexts().contains("Go to cart"));
    }
}
