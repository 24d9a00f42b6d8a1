/*
 * Contract a guest checkout screen implements to receive navigation and step views.
 */
package com.bratedex.checkout.revieworder.delegate;

import android.view.View;

public interface GuestCheckoutDelegate {

    void addNavigationView(View view);

    void addStepComponentView(View view);
}
