/*
 * Disables the fragment's bankInput when onComplete is called, reaching into BankPaymentFragment
 * through the reference given at construction.
 */
package com.garrovo.my2c2psdk.fragments;

import com.garrovo.my2c2psdk.callbacks.ActionCallback;

/**
 * The only bank was selected by itself, so the bank field takes no input.
 */
class BankListLoadListener implements ActionCallback {
    final BankPaymentFragment bank;

    BankListLoadListener(BankPaymentFragment bankPaymentFragment) {
        bank = bankPaymentFragment;
    }

    @Override
    public void onComplete() {
        bank.bankInput.setEnabled(false);
    }
}
