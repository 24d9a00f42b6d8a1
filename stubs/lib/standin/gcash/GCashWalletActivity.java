// Stand-in for the GCash wallet app, which the shop app opens for a result to pay an order: the
// wallet is given the order reference and the amount, asks its user to pay, and answers
// RESULT_OK with the paid reference, or RESULT_CANCELED when nothing was paid. There is no wallet
// here: it answers at once, and it answers "not paid" unless a test has called setPays(true).
package standin.gcash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GCashWalletActivity extends Activity {
    public static final String EXTRA_REFERENCE = "reference";
    public static final String EXTRA_AMOUNT = "amount";

    private static boolean pays = false;

    /** For tests: whether the wallet's user pays what he is asked to. */
    public static void setPays(boolean willPay) {
        pays = willPay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String reference = getIntent().getStringExtra(EXTRA_REFERENCE);
        String amount = getIntent().getStringExtra(EXTRA_AMOUNT);
        Intent answer = new Intent();
        answer.putExtra(EXTRA_REFERENCE, reference);
        answer.putExtra(EXTRA_AMOUNT, amount);
        boolean paid = pays && reference != null && amount != null;
        setResult(paid ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
