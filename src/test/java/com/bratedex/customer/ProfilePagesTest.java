/*
 * Opens each read-only page of the signed-in profile through SignedIn.profile, which saves
 * credentials first so every test starts logged in. Native graphics mode is on so the Titan ID
 * page's QR bitmap has real pixels to read. Order on screen is checked with the two helpers at the
 * end: assertBefore for a list already shown, and untilBefore when a resort has to finish first.
 */
package com.bratedex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bratedex.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The customer's read-only pages: Titan ID, online orders and detail, in-store purchases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePagesTest {

    @Test
    public void titanIdShowsTheMemberQrCode() throws Exception {
        AppRun run = SignedIn.profile().tapText("Titan ID").untilText("ANA REYES");
        ImageView qr = (ImageView) run.view("img_qr_code");
        // The QR image is set some time after the page shows, so the test polls until the drawable
        // is a bitmap before casting it.
        run.until("QR code image", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The size and two sample pixels, one white and one black, tell a drawn code from a blank
        // image.
        assertEquals(290, bitmap.getWidth());
        assertEquals(Color.WHITE, bitmap.getPixel(5, 5));
        assertEquals("corner square", Color.BLACK, bitmap.getPixel(45, 45));
    }

    @Test
    public void onlineOrdersSortFilterByStatusAndOpenDetail() throws Exception {
        AppRun run = SignedIn.profile().tapText("Online orders").untilText("#000000003");
        // The default sort is Latest, so the May order is listed above the March one.
        assertBefore(run.texts(), "05/11/2024 - #000000003", "03/15/2024 - #000000001");

        run.tapText("Latest").tapText("Oldest");
        // The resort is not immediate, so untilBefore polls until the two orders swap places.
        untilBefore(run, "03/15/2024 - #000000001", "05/11/2024 - #000000003");

        // Tapping the current filter label, ALL, opens its choices; picking Processing should
        // leave only the April order.
        run.tapText("ALL").tapText("Processing").settle();
        List<String> screen = run.texts();
        assertTrue(screen.toString(), screen.contains("04/20/2024 - #000000002") && screen.contains("Processing"));
        assertFalse(screen.contains("03/15/2024 - #000000001") || screen.contains("05/11/2024 - #000000003"));

        // The filter label now reads Processing, so that label is tapped to switch to Complete
        // before the March order's detail is opened.
        run.tapText("Processing").tapText("Complete").settle().tapText("03/15/2024 - #000000001").untilText("ORDER #000000001");
        screen = run.texts();
        assertTrue(screen.toString(), screen.contains("Stride Court Classic") && screen.contains("M 9 / W 10.5"));
        // The detail must carry the COD fee line and the order total.
        assertTrue(screen.contains("COD handling fee") && screen.contains("₱4,690.00"));
    }

    @Test
    public void inStorePurchasesLatestFirstThenOldest() throws Exception {
        AppRun run = SignedIn.profile().tapText("In-store purchases").untilText("#11308");
        assertTrue(run.texts().containsAll(List.of("Stride Makati", "ACC-CLEAN", "₱1,485.00")));
        run.tapText("Latest").tapText("Oldest");
        untilBefore(run, "10/07/2023 - #10452", "12/16/2023 - #10988");
    }

    /**
     * indexOf gives -1 for a missing entry, so both texts must be present. For example, first at 2
     * and second at 5 passes; a missing second gives 2 < -1 and fails.
     */
    private static void assertBefore(List<String> screen, String first, String second) {
        assertTrue(screen.toString(), screen.indexOf(first) >= 0 && screen.indexOf(first) < screen.indexOf(second));
    }

    /**
     * This applies the same rule as assertBefore but re-reads the screen on each poll, giving a
     * list that is still resorting time to settle. The label names the wait if it times out.
     */
    private static void untilBefore(AppRun run, String first, String second) throws Exception {
        run.until(first + " above " + second, () -> {
            List<String> screen = run.texts();
            return screen.indexOf(first) >= 0 && screen.indexOf(first) < screen.indexOf(second);
        });
    }
}
