/*
 * Requests orders from V1/rpro/order and turns each entry of the response's items array into a
 * generic Entity in the model's items collection. It also records total_count for paging.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RPROModel extends Model {

    /**
     * Stays 0 until a parsed response carries total_count.
     */
    protected int mTotalCount;

    @Override
    public void setEndPoint() {
        mEndPoint = "V1/rpro/order";
    }

    @Override
    public void setScope() {
        mScope = "default";
    }

    @Override
    protected void parseData(String strData) {
        JSONObject jObj = Utils.convertToJSON(strData);
        if (jObj != null) {
            try {
                // A missing items key throws here, so total_count is also skipped and the error is
                // only logged.
                JSONArray jArr = jObj.getJSONArray("items");
                // New entities are appended to any items collection the model already holds; e.g.
                // parsing 10 items and then 5 into the same model leaves 15.
                Collection listItems = getCollection("items");

                if (listItems == null) {
                    listItems = new Collection();
                }

                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject e = jArr.getJSONObject(i);
                    Entity proObj = new Entity();
                    proObj.setJSON(e);
                    listItems.addEntity(proObj);
                }
                addCollection("items", listItems);

                if (jObj != null && jObj.has("total_count")) {
                    mTotalCount = jObj.getInt("total_count");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getTotalCount() {
        return mTotalCount;
    }
}
