/*
 * Fetches the custom payment methods and stores them as CustomPayment entities in the shared
 * DataLocal.LIST_CUSTOM_PAYMENTS list, which other code reads later.
 */
package com.bratedex.checkout.revieworder.model;

import com.bratedex.base.network.Model;
import com.bratedex.checkout.revieworder.entity.CustomPayment;
import com.bratedex.common.DataLocal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPaymentModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/custom-payment";
    }

    @Override
    protected void parseData(String result) {
        try {
            JSONArray responseArr = new JSONArray(result);
            // An empty array leaves the previous list untouched; only a non-empty reply replaces
            // it.
            if (responseArr.length() > 0) {
                // Cleared first so that repeating the request does not duplicate entries.
                DataLocal.LIST_CUSTOM_PAYMENTS.clear();
                for (int i = 0 ; i < responseArr.length() ; i ++) {
                    JSONObject obj = responseArr.getJSONObject(i);
                    CustomPayment item = new CustomPayment();
                    item.setJSON(obj);
                    DataLocal.LIST_CUSTOM_PAYMENTS.add(item);
                }
            }
        } catch (JSONException ex) {
            // A malformed reply is only logged; the list has already been cleared, so any items
            // added before the failing element stay in it.
            ex.printStackTrace();
        }
    }
}
