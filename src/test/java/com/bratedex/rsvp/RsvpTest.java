/*
 * Signs Ana in and opens the RSVP page from the Runner 1 Gold home banner. It then books with a
 * store, a size and the captcha, and checks both the voucher page and the server's record.
 */
package com.bratedex.rsvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratedex.AppRun;

import java.util.List;

/** RSVP (button_status 1) from a home banner: options, captcha, reservation, voucher. */
@RunWith(RobolectricTestRunner.class)
public class RsvpTest {

    @Test
    public void reservesFromHomeBannerAndShowsVoucher() throws Exception {
        AppRun run = Reserve.home(Reserve.ANA, "Stride2024!");
        run.swipeUntilText("Runner 1 Gold").tapText("Runner 1 Gold").untilText("Reserve now");
        assertTrue(run.texts().toString(), run.texts().containsAll(List.of("NOVA RESERVE", "Stride Runner 1 Gold")));

        Reserve.fill(run, "Stride Makati", "M 9 / W 10.5", Reserve.RSVP_FORM).tapText("Reserve now").untilText("RSVP-000001");
        // The voucher page repeats the chosen store and size, and the server lists this voucher as
        // the customer's only one.
        assertTrue(run.texts().toString(), run.texts().containsAll(List.of("Stride Makati", "M 9 / W 10.5")));
        assertEquals(List.of("RSVP-000001"), shop.ShopServer.store().vouchers(Reserve.ANA));
    }
}
