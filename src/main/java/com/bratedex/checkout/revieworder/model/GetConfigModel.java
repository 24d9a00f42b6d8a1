/*
 * Loads server configuration as key-value pairs and exposes them by key. parseData copies each
 * entry of the reply's "item" array into mDataItem, and getDataForKey looks values up once the
 * request has completed.
 */
package com.bratedex.checkout.revieworder.model;

import com.bratedex.base.network.Model;
import com.bratedex.common.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConfigModel extends Model {
    /**
     * Entries accumulate across parses: a repeated key overwrites the earlier value, and keys
     * missing from a later reply are kept.
     */
    protected HashMap<String, Object> mDataItem = new HashMap<>();

    @Override
    public void setEndPoint() {
        mEndPoint = "V1/getConfigs";
    }


    @Override
    protected void parseData(String result) {
        JSONObject responseObj = Utils.convertToJSON(result);
        if (responseObj != null && responseObj.has("item")) {
            try {
                JSONArray jsonArr = responseObj.getJSONArray("item");
                if (jsonArr.length() > 0) {
                    for (int i = 0; i < jsonArr.length(); i ++) {
                        JSONObject jsonItem = jsonArr.getJSONObject(i);
                        // Entries lacking either field are skipped without notice.
                        if (jsonItem.has("key") &&
                                jsonItem.has("value")) {
                            String key = jsonItem.getString("key");
                            // Kept as the raw JSON value, so callers must cast it to the type they
                            // expect, such as String, Boolean or JSONObject.
                            Object value = jsonItem.get("value");
                            mDataItem.put(key, value);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null both for an unknown key and before any reply has been parsed.
     */
    public Object getDataForKey(String key) {
        if (mDataItem.containsKey(key)) {
            return mDataItem.get(key);
        }
        return null;
    }
}
