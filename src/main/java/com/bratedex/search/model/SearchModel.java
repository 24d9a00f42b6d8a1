/*
 * Network model for the search suggestion endpoint. parseData reads the response as a JSON array,
 * wraps each object in an Entity and stores them under the "result" collection.
 */
package com.bratedex.search.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/search/suggestion";
    }

    @Override
    protected void parseData(String data) {
        JSONArray resultArray = Utils.convertToJSONArray(data);
        Collection collData = new Collection();
        // A null or empty array still registers an empty "result" collection.
        if(resultArray!=null && resultArray.length()>0) {

            for (int i = 0; i < resultArray.length(); i++) {
                // An element that is not a JSON object is logged and skipped, and the remaining
                // elements are still added.
                try {
                    JSONObject item = resultArray.getJSONObject(i);
                    Entity searchText = new Entity();
                    searchText.setJSON(item);
                    collData.addEntity(searchText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        addCollection("result", collData);
    }
}
