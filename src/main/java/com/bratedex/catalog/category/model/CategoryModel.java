/*
 * Requests V1/categories and wraps the whole JSON response as one Category entity, stored as the
 * only entity of the "category" collection.
 */
package com.bratedex.catalog.category.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Model;
import com.bratedex.catalog.category.entity.Category;

import org.json.JSONObject;

public class CategoryModel extends Model {

    @Override
    public void setEndPoint() {
        mEndPoint = "V1/categories";
    }

    @Override
    protected void parseData(String response) {
        // Any parsing failure is caught silently, so in that case no "category" collection is
        // added.
        try {
            JSONObject jsonObject = new JSONObject(response);
            Category category = new Category();
            category.setJSON(jsonObject);

            Collection collection = new Collection();
            collection.addEntity(category);
            addCollection("category", collection);
        } catch (Exception e) {}
    }
}
