/*
 * Runs the wallet payment flow when the fragment is created. After PaymentFragment's setup, the
 * channel is read from the "PaymentChannel" argument and stored on the shared sdk. Three outcomes
 * are then checked in order: a failed validateRequest reports its own errorCode and errorMessage,
 * and a wallet that isSupported rejects for sdk.samsungPayServiceId reports "99". Otherwise
 * startPayment sends the request.
 */
package com.garrovo.my2c2psdk.fragments;

import android.os.Bundle;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.utils.MobilePaymentUtils;

/**
 * Payment through a mobile wallet (Samsung Pay) without the SDK's own screens. After the request
 * checks, the wallet must be ready on this device for the merchant's service ID; the request then
 * goes out with the wallet's payment data the caller passed in mobilePaymentData.
 */
public class MobilePaymentFragment extends PaymentFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sdk == null) {
            return; // the activity is already finishing with "201"
        }
        sdk.paymentChannel = (My2c2pSDK.PaymentChannel) getArguments().getSerializable("PaymentChannel");
        if (!validateRequest()) {
            notifyError(errorCode, errorMessage, null);
        } else if (!MobilePaymentUtils.SamsungPay.isSupported(getActivity(), sdk.samsungPayServiceId)) {
            notifyError("99", "Samsung Pay is not available on this device", null);
        } else {
            startPayment();
        }
    }
}
