/*
 * Wraps a category JSON object, reading each value from the underlying Entity by key on every
 * getter call. Children come from the "children_data" array, parsed on the first getChildren call
 * and then kept, with inactive categories and those without products dropped.
 */
package com.bratedex.catalog.category.entity;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category  extends Entity {

    protected String mId;

    protected String mParentId;

    protected String mName;

    protected int mPosition;

    protected boolean isActive;

    protected int mLevel;

    protected ArrayList<Category> mChildren;

    protected int mProductCount;

    public String getId() {
        return getString("id");
    }

    public String getParentId() {
        return getString("parent_id");
    }

    public String getName() {
        return getString("name");
    }

    public int getPosition() {
        return getInt("position");
    }

    public int getLevel() {
       return getInt("level");
    }

    public int getProductCount() {
        return getInt("product_count");
    }

    /**
     * Only the exact string "true" gives true; "TRUE" or "1" gives false.
     */
    public boolean isActive() {
        String isActiveString = getString("is_active");
        if(Utils.validateString(isActiveString) && isActiveString.equals("true")) {
            isActive = true;
        }
        return isActive;
    }

    public ArrayList<Category> getChildren() {
        // The parse result is kept; when the array is missing or empty nothing is stored, so null
        // is returned and the lookup is repeated on each call.
        if(mChildren == null) {
            JSONArray jsonArray = getJSONArray("children_data");
            if (jsonArray != null && jsonArray.length() > 0) {
                parseChildren(jsonArray);
            }
        }
        return mChildren;
    }

    protected void parseChildren(JSONArray jsonArray) {
        // Each element becomes a new Category, so its own children are also parsed only when asked
        // for.
        mChildren = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++){
            try{
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Category category = new Category();
                category.setJSON(jsonObject);
                // A child is kept only if is_active is "true" and product_count is above zero; an
                // active child with 0 products is dropped.
                if(category.isActive() && category.getProductCount() > 0) {
                    mChildren.add(category);
                }
            } catch (Exception e) {

            }
        }
    }
}
