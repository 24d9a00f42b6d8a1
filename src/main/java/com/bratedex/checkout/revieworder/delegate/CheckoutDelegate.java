/*
 * Contract a checkout screen implements so its controller can add component views.
 */
package com.bratedex.checkout.revieworder.delegate;

import android.view.View;

public interface CheckoutDelegate {

    void addComponentView(View view);
}
