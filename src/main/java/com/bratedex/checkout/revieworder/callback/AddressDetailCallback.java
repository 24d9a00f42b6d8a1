/*
 * changeAddress receives an AddressDetailComponent.Type value, shipping or billing.
 */
package com.bratedex.checkout.revieworder.callback;

public interface AddressDetailCallback {
    void changeAddress(int type);
    void selectBillingAddress();
}
