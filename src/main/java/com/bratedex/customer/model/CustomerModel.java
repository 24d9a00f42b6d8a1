/*
 * Talks to V1/customers under the default scope. It writes any response that parses as a JSON
 * object straight into the Customer singleton, so each such response replaces the shared customer
 * state.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Model;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Customer;

import org.json.JSONObject;

public class CustomerModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/customers";
    }

    @Override
    public void setScope() {
        mScope = "default";
    }

    @Override
    protected void parseData(String strData) {
        JSONObject jObj = Utils.convertToJSON(strData);
        if (jObj != null) {
            Customer.getInstance().setJSON(jObj);
        }
    }

    @Override
    public void setTypeToken() {
        // The token type follows DataLocal.IS_LOGGED_IN at the moment this runs, and
        // IntegrationModel sets that flag when it parses a token.
        if(DataLocal.IS_LOGGED_IN){
            mTypeToken = TypeToken.CUSTOMER;
        }else{
            mTypeToken = TypeToken.EXTENSION;
        }
    }
}
