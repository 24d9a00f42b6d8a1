/*
 * Holds one RSVP attribute parsed from JSON: its code, id and label, plus a list of option
 * entities built from the "options" array, and lets callers look up an option by id. Parsing runs
 * inside setJSON, right after the base class stores the object, so every getter returns null until
 * setJSON has been called.
 */
package com.bratedex.catalog.rsvp.entity;

import android.util.Log;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSVPAttributeEntity extends Entity {
    protected String mCode;
    protected String mID;
    protected String mLabel;

    /**
     * Stays null when the JSON has no "options" array or the array is empty, so callers must check
     * for null rather than for an empty list.
     */
    protected ArrayList<RSVPAttributeOptionEntity> mOptions;

    @Override
    public void setJSON(JSONObject json) {
        // The base class must hold the JSON first, because parse reads every field through the
        // inherited getString and getJSONArray.
        super.setJSON(json);

        parse();
    }

    protected void parse() {
        mCode = getString("code");
        mID = getString("id");
        mLabel = getString("label");
        /* Parse options */
        JSONArray arrOptions = getJSONArray("options");
        if (arrOptions != null && arrOptions.length() > 0) {
            mOptions = new ArrayList<>();
            for (int i = 0; i < arrOptions.length(); i++) {
                try {
                    JSONObject jsonOption = arrOptions.getJSONObject(i);
                    RSVPAttributeOptionEntity option = new RSVPAttributeOptionEntity();
                    option.setJSON(jsonOption);
                    mOptions.add(option);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans the options in order, comparing ids with equals, and returns the first match; returns
     * null when there are no options, when the id fails Utils.validateString, or when nothing
     * matches.
     */
    public RSVPAttributeOptionEntity findOptionByID(String optionId) {
        if (mOptions != null && mOptions.size() > 0 && Utils.validateString(optionId)) {
            for (int i = 0; i < mOptions.size(); i++) {
                RSVPAttributeOptionEntity option = mOptions.get(i);
                Log.e("RSVPAttributeEntity", "findOptionByID id " + optionId + " option id " + option.getID());
                if (option != null && optionId.equals(option.getID())) {
                    return option;
                }
            }
        }

        return null;
    }

    public String getCode() {
        return mCode;
    }

    public String getID() {
        return mID;
    }

    public String getLabel() {
        return mLabel;
    }

    public ArrayList<RSVPAttributeOptionEntity> getOptions() {
        return mOptions;
    }
}
