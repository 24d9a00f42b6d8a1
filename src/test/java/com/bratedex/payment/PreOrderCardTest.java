/*
 * Pays for a pre-order by card through 3-D Secure. The reserved item is put on the seed customer's
 * cart in the store and the credentials are saved before launch, so checkout opens from the cart
 * with a billing address. The gateway result, the paid mark and the CAPTURE call follow the same
 * order as in the regular card test, and the end page must show the pre-order wording and the
 * item.
 */
package com.bratedex.payment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.bratedex.AppRun;
import com.garrovo.pgw.sdk.android.core.PGWSDK;
import com.garrovo.pgw.sdk.android.core.authenticate.PGWJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Card payment on the pre-order checkout: a card paid after 3-D Secure ends on pre-order confirmed. */
@RunWith(RobolectricTestRunner.class)
public class PreOrderCardTest {

    @Test
    public void reservedPairPaidByCardEndsOnPreOrderConfirmed() throws Exception {
        shop.ShopServer.start();
        // The cart is filled for the account rather than as a guest cart, so no quote id is
        // written to preferences.
        shop.ShopServer.store().fillCart("ana.reyes@example.com", "RSVP-APX-GLW-PLUS-3001-1001");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("user_email", "ana.reyes@example.com").putString("user_password", "Stride2024!").commit();
        // The waits for BILL TO and for the card option mean the method is tapped only after
        // checkout has loaded.
        AppRun run = AppRun.launch(null).untilText("Featured Collection").tap("navigation_cart").untilShown("btn_check_out")
                .settle().tap("btn_check_out").untilText("BILL TO").untilText("Credit / Debit Card").tapText("Credit / Debit Card");
        // This is set before Next, so the payment started by that tap takes the 3-D Secure path.
        PGWSDK.setNextResult("{\"respCode\":\"1001\",\"data\":\"https://sandbox.gateway.example/payment/3ds/step-up\"}");
        Checkout.card(run.settle(), "4111111111111111").tapText("Next").untilShown("webview");

        String invoiceNo = shop.ShopServer.store().lastInvoiceNo();
        // The order is marked paid in the store before the bridge reports success.
        shop.ShopServer.store().markPaid(invoiceNo);
        ((PGWJavaScriptInterface) shadowOf((WebView) run.view("webview")).getJavascriptInterface("CAPTURE"))
                .transactionResult("{\"respCode\":\"2000\",\"invoiceNo\":\"" + invoiceNo + "\"}");
        // The confirmed page differs from a regular order page by the release-date line and the
        // reserved item's name.
        run.untilText("Your order number is #" + invoiceNo).untilText("Reserved pairs are released in store on the release date.")
                .untilText("Apex Glide W Reserve+");
    }
}
