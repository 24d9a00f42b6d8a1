/*
 * Requests store locator data from the V1/storeLocator endpoint in the default scope and turns
 * each element of the response's items array into an Entity inside an items collection.
 */
package com.bratedex.more.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocatorModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/storeLocator";
    }

    @Override
    public void setScope() {
        mScope = "default";
    }

    @Override
    protected void parseData(String responseString) {
        JSONObject rootJSON = Utils.convertToJSON(responseString);
        if (rootJSON != null) {
            try {
                JSONArray arrItems = rootJSON.getJSONArray("items");
                // An existing items collection is extended rather than replaced, so a later
                // response appends its entities to those already held.
                Collection items = this.getCollection("items");
                if (items == null) {
                    items = new Collection();
                }
                for (int i = 0; i < arrItems.length(); i++) {
                    JSONObject jsonObject = arrItems.getJSONObject(i);
                    Entity entity = new Entity();
                    entity.setJSON(jsonObject);
                    items.addEntity(entity);
                }

                this.addCollection("items", items);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
