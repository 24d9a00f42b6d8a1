/*
 * Loads cart items. parseData converts the response text to a JSON array, wraps each element in a
 * QuoteItem and stores them all as the "items" collection. The subclasses change only the
 * endpoint. The token type depends on whether a customer is logged in.
 */
package com.bratedex.checkout.cart.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Model;
import com.bratedex.checkout.cart.entity.QuoteItem;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "default/V1/carts";
    }

    @Override
    protected void parseData(String data) {
        JSONArray jsonArray = Utils.convertToJSONArray(data);
        // When the array is null or empty, no "items" collection is added, so readers must handle
        // its absence.
        if (jsonArray != null && jsonArray.length() > 0) {
            Collection collection = new Collection();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A bad element is printed and skipped, and the remaining items still go into the
                // collection.
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    QuoteItem quoteItem = new QuoteItem();
                    quoteItem.setJSON(json);
                    collection.addEntity(quoteItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            addCollection("items", collection);
        }
    }

    @Override
    public void setTypeToken() {
        // Logged-in customers use the customer token, and everyone else uses the extension token.
        if (DataLocal.IS_LOGGED_IN) {
            mTypeToken = TypeToken.CUSTOMER;
        } else {
            mTypeToken = TypeToken.EXTENSION;
        }
    }
}
