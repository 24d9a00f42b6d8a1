/*
 * Reports a saved address chosen by its id, or a request for another address.
 */
package com.bratedex.checkout.revieworder.callback;

public interface ChooseAddressCallback {
    void useAnotherAddress();
    void changeAddress(String id);
}
