/*
 * Requests products from V1/products/titan-access with the customer token and parses each items
 * entry into a Product in the items collection, keeping total_count. Unlike RPROModel, a parse
 * failure is recorded as the model's error rather than only logged.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Model;
import com.bratedex.catalog.product.entity.Product;

import org.json.JSONArray;
import org.json.JSONObject;

public class TitanAccessModel extends Model {
    protected int mTotalCount;

    @Override
    public void setEndPoint() {
        mEndPoint = "V1/products/titan-access";
    }

    @Override
    public void setTypeToken() {
        // The customer token is used whether or not DataLocal marks the user as logged in.
        mTypeToken = TypeToken.CUSTOMER;
    }

    @Override
    protected void parseData(String strData) {
        try {
            // If the body is not a JSON object or any entry is bad, parsing stops and mError holds
            // the exception message.
            JSONObject jObj = new JSONObject(strData);
            if (jObj.has("items")) {
                JSONArray jArr = jObj.getJSONArray("items");
                // An absent or empty array leaves the items collection untouched.
                if (jArr != null && jArr.length() > 0) {
                    Collection listItems = getCollection("items");

                    if (listItems == null) {
                        listItems = new Collection();
                    }

                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject e = jArr.getJSONObject(i);
                        Product proObj = new Product();
                        proObj.setJSON(e);
                        listItems.addEntity(proObj);
                    }
                    addCollection("items", listItems);
                }
            }

            // Read even when items is missing or empty; e.g. a body of {"total_count":0} sets the
            // count to 0.
            if (jObj.has("total_count")) {
                mTotalCount = jObj.getInt("total_count");
            }

        } catch (Exception e) {
            mError = new com.bratedex.base.network.Error();
            mError.setMessage(e.getMessage());
        }
    }

    public int getTotalCount() {
        return mTotalCount;
    }
}
