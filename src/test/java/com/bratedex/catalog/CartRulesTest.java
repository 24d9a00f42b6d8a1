/*
 * As a guest, checks that tapping an out-of-stock size leaves the size sheet open instead of
 * adding. It then checks that a second add of the socks is refused, leaving the server cart and
 * the badge unchanged.
 */
package com.bratedex.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratedex.AppRun;
import com.bratedex.common.DataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shop.ShopServer;

/** Add-to-cart rules for a guest: a size out of stock is not picked, and a qty beyond stock is refused. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    @Test
    public void soldOutSizeCannotBePickedAndStockBeyondQtyIsRefused() throws Exception {
        AppRun run = ShopListingTest.guestOnShopPage().tapText("MEN").tapText("Stride Runner 1").untilText("STR-RUN1");
        // Picking the out-of-stock size first means the add opens the size sheet instead of
        // adding.
        run.tapText("M 9 / W 10.5").tap("btn_add_to_cart_bottom");
        run.until("size sheet instead of an add", () -> run.topTexts().containsAll(List.of("Close", "Add to cart")));
        run.tapText("M 9 / W 10.5").tapText("Add to cart");
        assertTrue("the sheet stays until a size in stock is picked", run.topTexts().containsAll(List.of("Close", "Add to cart")));
        run.tapTop("tv_close");

        // Two back presses leave the product page and the category listing and return to the shop
        // page's category tabs.
        run.activity().onBackPressed();
        run.activity().onBackPressed();
        run.tapText("ACCESSORIES").tapText("Crew Socks 3-Pack").untilText("ACC-SOCK-CRW");
        run.tap("btn_add_to_cart_bottom").until("added", () -> run.topTexts().contains("Go to cart"));
        // The badge after the first add is kept to compare with once the second add is refused.
        String badge = GuestCartTest.badge(run);
        run.tapText("Close").tap("btn_add_to_cart_bottom");
        run.until("refused", () -> run.topTexts().contains("The requested qty is not available"));
        // The server cart still holds one line of quantity one, so the refused add never reached
        // it.
        assertEquals(List.of("ACC-SOCK-CRW x1"), ShopServer.store().cartLines(DataLocal.getQuoteId()));
        assertEquals(badge, GuestCartTest.badge(run));
    }
}
