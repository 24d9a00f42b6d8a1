/*
 * Enters an online raffle from a home banner with the device near the store, and checks both the
 * screen and the store's voucher list.
 */
package com.bratedex.rsvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratedex.AppRun;

import java.util.List;

/** Online raffle from a home banner, location granted, 200 m from the store (range 500 m): the raffle entry. */
@RunWith(RobolectricTestRunner.class)
public class RaffleTest {

    @Test
    public void entersDrawNearTheStore() throws Exception {
        // The position is set before launch, so the first location read already puts the device
        // near the store.
        Reserve.deviceAt(14.5565, 121.0246);
        AppRun run = Reserve.home(Reserve.ANA, "Stride2024!");
        run.swipeUntilText("Trail Pro Limited").tapText("Trail Pro Limited").answerPermission(true).untilText("Join the draw");
        assertTrue(run.texts().containsAll(List.of("NOVA DRAW", "Apex Trail Pro Limited")));

        // The voucher code for the entry shows once the draw is joined.
        Reserve.fill(run, "Stride Makati", "M 9 / W 10.5", Reserve.RAFFLE_FORM).tapText("Join the draw").untilText("OLRF-000001");
        assertTrue(run.texts().toString(), run.texts().stream().anyMatch(t -> t.contains("Jun 20, 2030")));
        // Exactly one voucher is stored for the customer, so the entry was recorded only once.
        assertEquals(List.of("OLRF-000001"), shop.ShopServer.store().vouchers(Reserve.ANA));
    }
}
