/*
 * Starts the payment as soon as the fragment is created. It uses validateTokenizeRequest when
 * sdk.tokenizeWithoutAuthorization is set and validateRequest otherwise. A passing check calls
 * startPayment; a failing one reports the errorCode and errorMessage the check left on the
 * fragment, with no data.
 */
package com.garrovo.my2c2psdk.fragments;

import android.os.Bundle;

/**
 * The payment without the SDK's own screens: the card and order data all come in My2c2pSDK.
 * The request is checked (the tokenize rules when tokenizeWithoutAuthorization is set) and sent
 * at once; a failed check returns its code and message to the caller.
 */
public class PaymentFragment2 extends PaymentFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sdk == null) {
            return; // the activity is already finishing with "201"
        }
        boolean valid = sdk.tokenizeWithoutAuthorization ? validateTokenizeRequest() : validateRequest();
        if (valid) {
            startPayment();
        } else {
            notifyError(errorCode, errorMessage, null);
        }
    }
}
