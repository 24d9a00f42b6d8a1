/*
 * Holds one selectable value of a product option. setJSON stores the JSON and parse reads only
 * value_index; the label, selection and out-of-stock state are not taken from the JSON.
 * OptionEntity.updateOptionEntity writes the label and stock flag later.
 */
package com.bratedex.catalog.product.entity;

import com.bratedex.base.network.Entity;

import org.json.JSONObject;

public class ValueOptionEntity extends Entity {
    protected String mValue;
    /**
     * Null until a caller sets it, since parse does not fill it.
     */
    protected String mLabel;
    protected boolean isSelected = false;
    protected boolean isOutStock = false;
    @Override
    public void setJSON(JSONObject json) {
        super.setJSON(json);
        parse();
    }

    protected void parse(){
        mValue = getString("value_index");
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isOutStock() {
        return isOutStock;
    }

    public void setOutStock(boolean outStock) {
        isOutStock = outStock;
    }
}
