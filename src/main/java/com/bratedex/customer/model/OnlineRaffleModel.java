/*
 * Network model for the online raffle order endpoint under the default scope.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Model;

public class OnlineRaffleModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/online-raffle/order";
    }

    @Override
    public void setScope() {
        mScope = "default";
    }
}
