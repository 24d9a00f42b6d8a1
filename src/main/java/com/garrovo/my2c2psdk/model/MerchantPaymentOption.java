/*
 * Wraps the single paymentOptionList array of the reply; getPaymentOptionList returns the stored
 * list itself, which is null when the key is absent.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The payment options the merchant offers, in display order. Each entry is a code:
 * "BANK" or "COUNTER" for the two 123 flows, otherwise a My2c2pSDK.PaymentChannel channel name.
 */
public class MerchantPaymentOption {

    @SerializedName("paymentOptionList")
    private ArrayList<String> paymentOptionList;

    public ArrayList<String> getPaymentOptionList() {
        return paymentOptionList;
    }
}
