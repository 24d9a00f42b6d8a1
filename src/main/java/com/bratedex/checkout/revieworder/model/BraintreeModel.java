/*
 * Points the request at the merchant server endpoint that returns the Braintree client token,
 * which PaypalHelper reads raw.
 */
package com.bratedex.checkout.revieworder.model;

import com.bratedex.base.network.Model;

public class BraintreeModel extends Model {

    @Override
    public void setEndPoint() {
        mEndPoint = "V1/braintree/merchant_server";
    }
}
