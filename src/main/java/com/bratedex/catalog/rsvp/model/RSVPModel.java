/*
 * Calls the "V1/rsvp/order" endpoint in the "default" scope and turns each element of the
 * response's "items" array into a plain Entity stored in the "items" collection.
 */
package com.bratedex.catalog.rsvp.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSVPModel extends Model {

    @Override
    public void setEndPoint() {
        mEndPoint = "V1/rsvp/order";
    }

    @Override
    public void setScope() {
        mScope = "default";
    }

    /**
     * Appends to an existing "items" collection rather than replacing it. If "items" is missing or
     * an element is not an object, the exception is logged and parsing stops, and a newly created
     * collection is then never registered.
     */
    @Override
    protected void parseData(String jsonString) {
        JSONArray items;
        JSONObject jResult = Utils.convertToJSON(jsonString);
        if (jResult != null){
            try {
                items = jResult.getJSONArray("items");

                Collection collection = getCollection("items");
                if (collection == null) collection = new Collection();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject jOrder = items.getJSONObject(i);
                    Entity order = new Entity();
                    order.setJSON(jOrder);
                    collection.addEntity(order);
                }
                addCollection("items", collection);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
