/*
 * Reports the payment method the user picked, as a string.
 */
package com.bratedex.checkout.revieworder.callback;

public interface PaymentMethodCallback {
    void selectPayment(String method);
}
