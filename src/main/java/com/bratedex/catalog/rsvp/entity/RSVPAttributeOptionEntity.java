/*
 * Holds one choice of an RSVP attribute, parsed from JSON on setJSON: an id, a label, and the
 * product ids listed under "products".
 */
package com.bratedex.catalog.rsvp.entity;

import com.bratedex.base.network.Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RSVPAttributeOptionEntity extends Entity {
    protected String mID;
    protected String mLabel;
    /**
     * Null when "products" is missing or empty; elements that cannot be read as strings are
     * dropped without notice.
     */
    protected ArrayList<String> mListProductId;

    @Override
    public void setJSON(JSONObject json) {
        // Stores the JSON in the base class before parse reads from it.
        super.setJSON(json);

        parse();
    }

    protected void parse() {
        mID = getString("id");
        mLabel = getString("label");

        /* Parse products */
        JSONArray arrProducts = getJSONArray("products");
        if (arrProducts != null && arrProducts.length() > 0) {
            mListProductId = new ArrayList<>();
            for (int i = 0; i < arrProducts.length(); i++) {
                try {
                    String product = arrProducts.getString(i);
                    mListProductId.add(product);
                } catch (Exception e) {
                }
            }
        }
    }

    public String getID() {
        return mID;
    }

    public String getLabel() {
        return mLabel;
    }

    public ArrayList<String> getListProductId() {
        return mListProductId;
    }
}
