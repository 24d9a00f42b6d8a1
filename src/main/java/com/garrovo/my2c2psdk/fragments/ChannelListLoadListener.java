/*
 * Disables the fragment's paymentMethodInput when onComplete is called, reaching into
 * BankPaymentFragment through the reference given at construction.
 */
package com.garrovo.my2c2psdk.fragments;

import com.garrovo.my2c2psdk.callbacks.ActionCallback;

/**
 * The bank's only channel was selected by itself, so the payment-method field takes no input.
 */
class ChannelListLoadListener implements ActionCallback {
    final BankPaymentFragment bank;

    ChannelListLoadListener(BankPaymentFragment bankPaymentFragment) {
        bank = bankPaymentFragment;
    }

    @Override
    public void onComplete() {
        bank.paymentMethodInput.setEnabled(false);
    }
}
