/*
 * Uses the V2 orders endpoint and picks the token type from login state: the customer token when
 * DataLocal.IS_LOGGED_IN is set, and the extension token otherwise. Parsing is inherited from
 * OrderModel.
 */
package com.bratedex.checkout.revieworder.model;

import com.bratedex.common.DataLocal;

public class OrderV2Model extends OrderModel {

    @Override
    public void setEndPoint() {
        mEndPoint = "default/V2/orders";
    }

    @Override
    public void setTypeToken() {
        if (DataLocal.IS_LOGGED_IN) {
            mTypeToken = TypeToken.CUSTOMER;
        } else {
            mTypeToken = TypeToken.EXTENSION;
        }
    }
}
