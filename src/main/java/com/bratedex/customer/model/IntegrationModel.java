/*
 * Posts to the customer token endpoint and stores the returned token in shared state.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Model;
import com.bratedex.common.DataLocal;

public class IntegrationModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/integration/customer/token";
    }

    @Override
    public void setMethod() {
        mMethod = Method.POST;
    }

    @Override
    protected void parseData(String strData) {
        // Every double quote is removed, so a body of "abc" in quotes is stored as abc. The login
        // flag is set whatever the body holds.
        DataLocal.CUSTOMER_ACCESS_TOKEN = strData.replace("\"", "");
        DataLocal.IS_LOGGED_IN = true;
    }
}
