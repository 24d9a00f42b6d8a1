/*
 * Fetches the country directory and wraps each element of the top-level JSON array as a plain
 * Entity in one Collection, which also keeps the raw response string.
 */
package com.bratedex.store.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/directory/countries";
    }

    @Override
    protected void parseData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            Collection collection = new Collection();
            collection.setOriginalData(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                collection.addEntity(new Entity(json));
            }
            // Added only after every element parsed; if the data is not an array or any element
            // fails, the exception is swallowed and no "countries" collection is added.
            addCollection("countries", collection);
        }catch (Exception e){

        }
    }
}
