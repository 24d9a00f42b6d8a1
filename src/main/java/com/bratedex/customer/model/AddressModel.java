/*
 * Network model for the V1 addresses endpoint under the default scope.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Model;

public class AddressModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/addresses";
    }

    @Override
    public void setScope() {
        mScope = "default";
    }
}
