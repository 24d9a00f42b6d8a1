/*
 * Reserves from Titan Access with a wrong captcha and checks the refusal dialog and that no
 * voucher was issued. After Done, it checks that the captcha was redrawn and that the new one
 * books the first voucher.
 */
package com.bratedex.rsvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratedex.AppRun;

import java.util.List;

/** RSVP from the Titan Access list: a wrong captcha is refused by the reservation call and the app draws a new one. */
@RunWith(RobolectricTestRunner.class)
public class RsvpCaptchaTest {

    @Test
    public void wrongCaptchaIsRefusedAndRedrawn() throws Exception {
        AppRun run = Reserve.home(Reserve.ANA, "Stride2024!");
        run.tap("navigation_more").tapText("Titan Access").tapInRow("Stride Runner 1 Gold", "img_product");
        Reserve.fill(run, "Stride Makati", "M 9 / W 10.5", Reserve.RSVP_FORM);
        String drawn = shop.Store.captchaText(Reserve.RSVP_FORM);
        // fill already typed the right captcha, so the field is found by that text, and appending
        // x makes the answer wrong.
        run.type(drawn, drawn + "x").tapText("Reserve now");

        run.until("the refusal", () -> run.dialogTexts().contains("Incorrect CAPTCHA."));
        assertTrue(shop.ShopServer.store().vouchers(Reserve.ANA).isEmpty());
        run.tapText("Done").untilShown("edt_input");
        assertNotEquals(drawn, shop.Store.captchaText(Reserve.RSVP_FORM));

        run.type("Enter characters above", shop.Store.captchaText(Reserve.RSVP_FORM)).tapText("Reserve now").untilText("RSVP-000001");
        // The refused try used up no number, so the successful booking still gets RSVP-000001.
        assertEquals(List.of("RSVP-000001"), shop.ShopServer.store().vouchers(Reserve.ANA));
    }
}
