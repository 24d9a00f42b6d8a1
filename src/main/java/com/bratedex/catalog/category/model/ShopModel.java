/*
 * Requests V1/shopPageData and turns its "brands" and "categories" arrays into two collections of
 * generic entities, one entity per array element, stored under those same keys. An empty array
 * adds no collection.
 */
package com.bratedex.catalog.category.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/shopPageData";
    }

    @Override
    protected void parseData(String response) {
        JSONObject jsonObject = Utils.convertToJSON(response);
        if (jsonObject == null) return;

        // Brands and categories are parsed in separate try blocks, so a missing or malformed
        // "brands" array does not stop "categories" from loading.
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("brands");
            if (jsonArray != null && jsonArray.length() > 0) {
                parseArrayToCollection("brands", jsonArray);
            }
        } catch (Exception e) {}

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("categories");
            if (jsonArray != null && jsonArray.length() > 0) {
                parseArrayToCollection("categories", jsonArray);
            }
        } catch (Exception e) {}
    }

    /**
     * The collection is stored only after every element parses; a non-object element throws, and
     * the caller's catch drops the whole collection.
     */
    protected void parseArrayToCollection(String object, JSONArray jsonArray) throws JSONException {
        Collection collection = new Collection();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            Entity entity = new Entity();
            entity.setJSON(json);
            collection.addEntity(entity);
        }

        addCollection(object, collection);
    }
}
