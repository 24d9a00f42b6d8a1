/*
 * Parses a response from the V2/products endpoint into Product entities under the "items"
 * collection plus total_count, in the same way as the V1 model. Products are appended to a
 * collection already stored under "items", so repeated parses on one model accumulate; two
 * responses of 10 items leave 10 + 10 = 20 entities.
 */
package com.bratedex.catalog.listingproduct.model;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Model;
import com.bratedex.catalog.product.entity.Product;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsV2Model extends Model {

    protected int mTotalCount;

    @Override
    public void setEndPoint() {
        mEndPoint = "V2/products";
    }

    @Override
    protected void parseData(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            if (jsonData.has("items")) {
                JSONArray listProduct = jsonData.getJSONArray("items");
                // A missing or empty items array leaves the stored collection as it was.
                if (listProduct != null && listProduct.length() > 0) {
                    Collection products = getCollection("items");
                    if (products == null) {
                        products = new Collection();
                    }
                    for (int i = 0; i < listProduct.length(); i++) {
                        JSONObject jsonItem = listProduct.getJSONObject(i);
                        Product product = new Product();
                        product.setJSON(jsonItem);
                        product.getVisibility();
                        products.addEntity(product);
                    }
                    this.addCollection("items", products);
                }
            }
            // total_count keeps its previous value, 0 on a new model, when the key is absent.
            if (jsonData.has("total_count")) {
                mTotalCount = jsonData.getInt("total_count");
            }
        } catch (Exception e) {
            mError = new com.bratedex.base.network.Error();
            mError.setMessage(e.getMessage());
        }

    }

    public int getTotalCount() {
        return mTotalCount;
    }
}
