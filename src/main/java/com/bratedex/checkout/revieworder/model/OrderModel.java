/*
 * Requests orders and parses them into Order entities held as model collections. In list mode
 * parseData appends each element of "items" to the "items" collection and records "total_count".
 * With setSingleOrder(true), the whole reply is treated as one order and placed in a new "order"
 * collection. The mode must be set before the reply is parsed.
 */
package com.bratedex.checkout.revieworder.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Model;
import com.bratedex.checkout.revieworder.entity.Order;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends Model {
    /**
     * Stays 0 until a reply with "total_count" is parsed, and keeps its previous value when a
     * later reply lacks that field.
     */
    protected int mTotalCount;
    /**
     * Selects the parsing mode; the default false expects a list reply.
     */
    protected boolean isSingleOrder = false;

    @Override
    public void setEndPoint() {
        mEndPoint = "default/V1/orders";
    }

    @Override
    protected void parseData(String result) {
        JSONObject responseObj = Utils.convertToJSON(result);
        if (responseObj != null) {
            if (!isSingleOrder) {
                JSONArray itemArr = null;
                try {
                    // A reply without an "items" array throws here and is only logged, leaving the
                    // collections and the count unchanged.
                    itemArr = responseObj.getJSONArray("items");

                    // Reusing the existing collection appends each new reply to earlier results;
                    // for example, two replies of 20 orders give 40 entities.
                    Collection collection = getCollection("items");
                    if (collection == null) {
                        collection = new Collection();
                    }

                    for (int i = 0; i < itemArr.length(); i++) {
                        JSONObject obj = itemArr.getJSONObject(i);
                        Order item = new Order();
                        item.setJSON(obj);
                        collection.addEntity(item);
                    }

                    // Stored again under the same key so that a newly created collection becomes
                    // visible.
                    addCollection("items", collection);


                    if (responseObj != null) {
                        if (responseObj.has("total_count")) {
                            mTotalCount = responseObj.getInt("total_count");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Replaces any earlier "order" collection instead of appending to it.
                Collection collection = new Collection();
                Order item = new Order();
                item.setJSON(responseObj);
                collection.addEntity(item);
                addCollection("order", collection);
            }

        }
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Call this before the reply arrives, because parseData reads the flag at that moment.
     */
    public void setSingleOrder(boolean singleOrder) {
        isSingleOrder = singleOrder;
    }
}
