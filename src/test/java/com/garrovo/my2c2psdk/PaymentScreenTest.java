/*
 * Runs the payment SDK's My3DSActivity the way a merchant app does. request builds an My2c2pSDK
 * holding the merchant key store, the order and the card. pay sets the gateway certificate, starts
 * the activity and returns the My2c2pResponse the activity finishes with. One test checks that
 * GatewayApi declines by default, approves once told to and records the card masked. The other
 * breaks one field at a time and expects code 99 before the gateway sees the invoice.
 */
package com.garrovo.my2c2psdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bratedex.AppRun;
import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import shop.GatewayApi;

/** The payment SDK as a merchant app calls it: My3DSActivity with a card, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest {
    /**
     * Read once, when the class loads; the expiry years are set relative to it.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    /** A merchant app's request: its key ("<Base64 BKS key store>:<key password>"), the order and the card. */
    private static My2c2pSDK request(String invoice) throws Exception {
        // The path is relative, so the tests must run from the directory that holds stubs.
        byte[] keyStore = Files.readAllBytes(Paths.get("stubs/shop/merchant.bks"));
        // The key store's bytes as Base64, then a colon and the key store's password.
        My2c2pSDK sdk = new My2c2pSDK(Base64.getEncoder().encodeToString(keyStore) + ":merchant");
        sdk.merchantID = "JT01";
        sdk.secretKey = "stand-in-merchant-secret";
        sdk.uniqueTransactionCode = invoice;
        sdk.desc = "Stride Runner 1";
        sdk.amount = 10.50;
        sdk.currencyCode = "608";
        sdk.pan = "4111111111111111";
        sdk.cardExpireMonth = "12";
        // Three years ahead keeps the card in date whenever the test runs.
        sdk.cardExpireYear = String.valueOf(Integer.parseInt(YEAR) + 3);
        sdk.securityCode = "123";
        sdk.cardHolderName = "Ana Reyes";
        sdk.cardHolderEmail = "ana.reyes@example.com";
        sdk.panCountry = "PH";
        return sdk;
    }

    /** Starts the payment screen, as a merchant app does, and returns the response it finishes with. */
    private static My2c2pResponse pay(My2c2pSDK sdk) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The host app sets the gateway's certificate (PEM) that requests are encrypted for.
        My2c2pConfig.getInstance(app).publicKey = new String(Files.readAllBytes(Paths.get("stubs/shop/gateway.crt")));
        AppRun run = AppRun.open(new Intent(app, My3DSActivity.class).putExtra("My2c2pSDK", sdk));
        // The activity finishes once it has an outcome, and its result Intent carries the response
        // under Response.
        run.until("the payment result", () -> run.activity().isFinishing());
        return run.result().getParcelableExtra("Response");
    }

    @Test
    public void cardIsDeclinedUnlessTheGatewayApproves() throws Exception {
        // Without approveNext, GatewayApi declines, with code 05 and reason Declined.
        My2c2pResponse declined = pay(request("INV1001"));
        assertEquals("05", declined.getRespCode());
        assertEquals("Declined", declined.getFailReason());

        GatewayApi.approveNext();
        My2c2pResponse paid = pay(request("INV1002"));
        assertEquals("00", paid.getRespCode());
        // 10.50 comes back as 000000001050: the amount in hundredths, zero-padded to twelve
        // digits.
        assertEquals("000000001050", paid.getAmount());

        List<Map<String, String>> seen = GatewayApi.payments();
        // payments keeps each request it has seen, so the last entry belongs to INV1002.
        Map<String, String> last = seen.get(seen.size() - 1);
        assertEquals("INV1002", last.get("uniqueTransactionCode"));
        // Only the first six and the last four digits of the card number are kept.
        assertEquals("411111XXXXXX1111", last.get("pan"));
        assertEquals("00", last.get("respCode"));
    }

    @Test
    public void cardAmountAndEmailRulesStopThePaymentBeforeTheGateway() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each call breaks one field. The cases are a wrong last digit, twelve digits, month 13,
        // last year, zero and negative amounts, and an email with no domain.
        assertEquals(app.getString(R.string.my2c2pSDK_invalid_pan), rejected(s -> s.pan = "4111111111111112"));
        assertEquals(app.getString(R.string.my2c2pSDK_invalid_length_pan), rejected(s -> s.pan = "411111111111"));
        assertEquals(app.getString(R.string.my2c2pSDK_invalid_expiryMonth), rejected(s -> s.cardExpireMonth = "13"));
        assertEquals(app.getString(R.string.my2c2pSDK_invalid_expiryYear),
                rejected(s -> s.cardExpireYear = String.valueOf(Integer.parseInt(YEAR) - 1)));
        assertEquals(app.getString(R.string.my2c2pSDK_empty_amount), rejected(s -> s.amount = 0));
        assertEquals(app.getString(R.string.my2c2pSDK_invalid_amount), rejected(s -> s.amount = -5));
        assertEquals(app.getString(R.string.my2c2pSDK_invalid_cardHolderEmail), rejected(s -> s.cardHolderEmail = "ana.reyes@"));
        // Every rejected request used INV2001, so the invoice's absence shows that none of them
        // reached the gateway.
        assertTrue(GatewayApi.payments().stream().noneMatch(p -> p.get("uniqueTransactionCode").equals("INV2001")));
    }

    /** The fail reason of a request changed by one rule's bad value; the code is "99". */
    private static String rejected(Consumer<My2c2pSDK> bad) throws Exception {
        My2c2pSDK sdk = request("INV2001");
        bad.accept(sdk);
        My2c2pResponse response = pay(sdk);
        // The fail reason is passed as the assertion's message, so it is shown if the code is not
        // 99.
        assertEquals(response.getFailReason(), "99", response.getRespCode());
        return response.getFailReason();
    }
}
