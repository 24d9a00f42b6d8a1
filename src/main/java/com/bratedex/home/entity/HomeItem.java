/*
 * Wraps one home section read from JSON: a category id, a name and the product entities built from
 * its products array. parseListProducts must run before getListProducts, which otherwise returns
 * null.
 */
package com.bratedex.home.entity;

import com.bratedex.base.network.Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeItem extends Entity {

    protected ArrayList<Entity> mListProducts;

    public String getCategoryId() {

        return getString("category_id");

    }

    public String getName() {

        return getString("category_name");

    }

    /**
     * With no products key, the list is left as it was. An empty array gives an empty list. A JSON
     * error part-way keeps the entities added before it.
     */
    public void parseListProducts() {

        if (hasJSONData()) {

            if (mJSON.has("products")) {

                try {

                    mListProducts = new ArrayList<>();

                    JSONArray array = mJSON.getJSONArray("products");

                    if (array != null && array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject obj = array.getJSONObject(i);

                            Entity entity = new Entity();
                            entity.setJSON(obj);
                            mListProducts.add(entity);

                        }
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    public ArrayList<Entity> getListProducts() {
        return mListProducts;
    }

}
