/*
 * Splits a wallet payment into two calls that share no fields: checkout saves the order id, total
 * and pre-order flag under the gcash_ keys of TmpData and starts the wallet, and
 * processPaymentStatus reads those keys back to pick the next page.
 */
package com.bratedex.checkout.revieworder.helper;

import android.app.Activity;
import android.content.Intent;

import com.bratedex.base.manager.Manager;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.common.TmpData;

import standin.gcash.GCashWalletActivity;

/**
 * Pays a placed order with the GCash wallet. checkout opens the wallet for the order's grand
 * total under REQUEST_CODE; the wallet's answer comes back through MainActivity.onActivityResult
 * to processPaymentStatus on a new helper, so checkout keeps the order in TmpData until then.
 * Paid: thank-you page, or pre-order confirmed page for a pre-order. Anything else: payment
 * failed page.
 */
public class GCashHelper {
    /**
     * Identifies the wallet's answer in onActivityResult, so it must not clash with another
     * request code used by the same activity.
     */
    public static final int REQUEST_CODE = 191;

    /**
     * Copied into TmpData by checkout, so only its value at checkout time counts; a helper made
     * just for processPaymentStatus need not set it.
     */
    protected boolean isPreOrder = false;

    public void checkout(String orderId, Total total) {
        TmpData.getInstance().set("gcash_order_id", orderId);
        TmpData.getInstance().set("gcash_total", total);
        TmpData.getInstance().set("gcash_pre_order", isPreOrder);

        // Stays null when there is no total or no grand total, and the wallet then gets a null
        // amount extra.
        String amount = null;
        if (total != null && total.getGrandTotal() != null) {
            amount = total.getGrandTotal().getString("value");
        }

        Activity activity = Manager.getInstance().getCurrentActivity();
        Intent intent = new Intent(activity, GCashWalletActivity.class);
        intent.putExtra(GCashWalletActivity.EXTRA_REFERENCE, orderId);
        intent.putExtra(GCashWalletActivity.EXTRA_AMOUNT, amount);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Paid only when the wallet answers RESULT_OK for the order checkout handed it.
     */
    public void processPaymentStatus(int resultCode, Intent data) {
        String orderId = (String) TmpData.getInstance().get("gcash_order_id");
        Total total = (Total) TmpData.getInstance().get("gcash_total");
        // Boolean.TRUE.equals turns a missing or non-Boolean entry into false instead of failing
        // on unboxing.
        boolean preOrder = Boolean.TRUE.equals(TmpData.getInstance().get("gcash_pre_order"));

        // The reference check ties the answer to this order: RESULT_OK carrying reference B while
        // TmpData holds A counts as a failure, as does a wallet answer with no data.
        boolean paid = resultCode == Activity.RESULT_OK && data != null && orderId != null
                && orderId.equals(data.getStringExtra(GCashWalletActivity.EXTRA_REFERENCE));
        if (!paid) {
            Manager.getInstance().openPaymentFailFragment();
        } else if (preOrder) {
            Manager.getInstance().openPreOrderConfirmed(orderId);
        } else {
            Manager.getInstance().openThankyouFragment(total, orderId);
        }
    }

    /**
     * Call before checkout. It chooses the pre-order confirmed page over the thank-you page.
     */
    public void setPreOrder(boolean preOrder) {
        isPreOrder = preOrder;
    }
}
