/*
 * Receives ready-built cart item and totals views so a screen can place them.
 */
package com.bratedex.checkout.cart.delegate;

import android.view.View;

public interface CartDelegate {
    void showQuoteItemsView(View child);
    void showTotalView(View child);
}
