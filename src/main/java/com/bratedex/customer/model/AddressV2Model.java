/*
 * Network model for the V2 addresses endpoint.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Model;

public class AddressV2Model extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V2/addresses";
    }
}
