/*
 * Turns one attribute's JSON into a code, a display label, an input type, a multi-select flag and
 * a list of options. setJSON stores the JSON through the parent and then runs parse, so the fields
 * are refilled from the most recently set JSON. The setters override parsed values until the next
 * setJSON. Options are kept twice: as Entity objects for list display, and in a value-to-label map
 * that backs getOptionLabelByValue.
 */
package com.bratedex.catalog.listingproduct.entity;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attribute extends Entity {

    protected String mCode;
    protected String mLabel;
    protected String mFrontendInput;
    protected ArrayList<Entity> mListAttributeOptions;
    // key = option value, value = option label
    protected HashMap<String, String> mValueLabelOptions = new HashMap<>();
    protected boolean isMultiSelect = false;

    @Override
    public void setJSON(JSONObject json) {
        super.setJSON(json);
        parse();
    }

    /**
     * Reads mJSON, so it must run after super.setJSON has stored the object. Neither isMultiSelect
     * nor the map is reset here, so a second setJSON without filter_setting keeps the earlier
     * flag, and earlier map entries stay.
     */
    protected void parse() {
        mCode = getString("attribute_code");
        // attribute_label wins whenever the key exists; default_frontend_label is read only when
        // it is absent.
        if(hasKey("attribute_label"))
            mLabel = getString("attribute_label");
        else
            mLabel = getString("default_frontend_label");
        mFrontendInput = getString("frontend_input");

        if(mJSON != null && mJSON.has("filter_setting")) {
            try {
                JSONObject jsonObject = mJSON.getJSONObject("filter_setting");
                // A JSONException here, for example when filter_setting is not an object or
                // multiselect is not a boolean, is swallowed and leaves isMultiSelect unchanged.
                if(jsonObject != null && jsonObject.has("multiselect")) {
                    isMultiSelect = jsonObject.getBoolean("multiselect");
                }
            } catch (JSONException e) {

            }
        }

        if(mJSON != null && mJSON.has("options")){
            try {
                JSONArray itemArray = mJSON.getJSONArray("options");
                // An empty options array leaves mListAttributeOptions as it was, which is null on
                // a first parse. An item without label or value makes getString throw and ends the
                // loop: earlier options stay and later ones are dropped.
                if(itemArray != null && itemArray.length() > 0) {
                    mListAttributeOptions = new ArrayList<>();
                    for(int i = 0; i < itemArray.length(); i++) {
                        JSONObject item = itemArray.getJSONObject(i);
                        String optionLabel = item.getString("label");
                        String optionValue = item.getString("value");
                        // Both strings must pass validateString; for example
                        // {"label":"Red","value":"12"} stores "12" -> "Red" and adds one option
                        // entity.
                        if(Utils.validateString(optionLabel) && Utils.validateString(optionValue)) {
                            mValueLabelOptions.put(optionValue, optionLabel);
                            Entity entity = new Entity();
                            entity.setJSON(item);
                            mListAttributeOptions.add(entity);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a value not among the parsed options, e.g. "99" when only "12" was stored.
     */
    public String getOptionLabelByValue(String optionValue) {
        if(mValueLabelOptions.containsKey(optionValue)) {
            return mValueLabelOptions.get(optionValue);
        }
        return null;
    }

    public String getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getFrontendInput() {
        return mFrontendInput;
    }

    public ArrayList<Entity> getListAttributeOptions() {
        return mListAttributeOptions;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setFrontendInput(String frontendInput) {
        this.mFrontendInput = frontendInput;
    }

    public void setListAttributeOptions(ArrayList<Entity> listAttributeOptions) {
        this.mListAttributeOptions = listAttributeOptions;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }
}
