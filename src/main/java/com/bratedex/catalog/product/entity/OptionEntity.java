/*
 * Holds one configurable option of a product (attribute, label, position and its selectable
 * values) parsed from a JSON object. setJSON stores the JSON and parses it at once, so setLinkIDs
 * must be called first: parse hands the link ID at each index to the value at the same index.
 * Later, updateOptionEntity finds a value by its value_index and overwrites that value's label and
 * stock flag in place.
 */
package com.bratedex.catalog.product.entity;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionEntity extends Entity {
    protected String mID;
    protected String mAttributeID;
    protected String mLabel;
    protected int mPosition;
    protected ArrayList<ValueOptionEntity> mValues;

    /**
     * Link IDs paired by position with the parsed values; the list is kept by reference, so one
     * list can back several options.
     */
    protected ArrayList<String> mLinkIDs;
    @Override
    public void setJSON(JSONObject json) {
        super.setJSON(json);
        parse();
    }

    /**
     * Rebuilds mValues only when "values" is a non-empty array; otherwise the list is left as it
     * was (null on a fresh entity), and hasValues then reports false.
     */
    protected void parse(){
        mID = getString("id");
        mAttributeID = getString("attribute_id");
        mLabel = getString("label");
        mPosition = getInt("position");
        JSONArray arrValues = getJSONArray("values");
        if(arrValues!=null && arrValues.length()>0) {
            mValues = new ArrayList<>();
            for (int i = 0; i < arrValues.length(); i++) {
                try {
                    JSONObject jsonObject = arrValues.getJSONObject(i);
                    ValueOptionEntity valueOptionEntity = new ValueOptionEntity();
                    valueOptionEntity.setJSON(jsonObject);
                    // Value i gets link ID i; with links ["201","202"] and three values, the third
                    // value gets a null link_id.
                    valueOptionEntity.addData("link_id", getLinkID(i));
                    mValues.add(valueOptionEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Overwrites the label and stock flag of the value whose value_index equals valueIndex; an
     * unmatched or rejected index changes nothing. Example: with values 52 and 53,
     * updateOptionEntity("53", "120.00", true) edits the second value.
     */
    public void updateOptionEntity(String valueIndex, String totalPrice, boolean isOutStockItem){
        int index = getIndexOptionEntityByValue(valueIndex);
        if(index > -1){
            mValues.get(index).setLabel(totalPrice);
            mValues.get(index).setOutStock(isOutStockItem);
        }
    }

    /**
     * Returns the position of the first value whose value_index equals the argument, or -1 when
     * the argument fails Utils.validateString, there are no values, or none matches.
     */
    protected int getIndexOptionEntityByValue(String value){
        if(Utils.validateString(value)){
            if(hasValues()) {
                for (int i = 0; i < mValues.size(); i++) {
                    if (mValues.get(i).getValue().equals(value))
                        return i;
                }
            }
        }
        return -1;
    }

    public boolean hasValues(){
        return mValues!=null && mValues.size()>0;
    }

    /**
     * Returns null when no links were set or the index is past the end of the list.
     */
    protected String getLinkID(int index){
        if(mLinkIDs!=null && mLinkIDs.size()>index) {
            return mLinkIDs.get(index);
        }
        return null;
    }
    public void setLinkIDs(ArrayList<String> linkIDs) {
        this.mLinkIDs = linkIDs;
    }

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        this.mID = id;
    }

    public String getAttributeID() {
        return mAttributeID;
    }

    public void setAttributeID(String attributeID) {
        this.mAttributeID = attributeID;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public ArrayList<ValueOptionEntity> getValues() {
        return mValues;
    }

    public void setValues(ArrayList<ValueOptionEntity> mValues) {
        this.mValues = mValues;
    }
}
