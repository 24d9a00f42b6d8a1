/*
 * Sends the V2 order request to the guest orders endpoint and always uses the extension token,
 * instead of choosing by login state as OrderV2Model does.
 */
package com.bratedex.checkout.revieworder.model;

public class GuestOrderV2Model extends OrderV2Model {

    @Override
    public void setEndPoint() {
        mEndPoint = "default/V2/guest-orders";
    }

    @Override
    public void setTypeToken() {
        mTypeToken = TypeToken.EXTENSION;
    }
}
