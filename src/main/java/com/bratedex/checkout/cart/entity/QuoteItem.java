/*
 * Turns one cart line's JSON into typed fields. setJSON stores the object through the base entity
 * and then runs parse, which reads the flat fields and then digs into two nested objects for the
 * option and the image. The getters only return what parse stored, so they are null or zero until
 * setJSON has been called. A missing nested key leaves its field null, and only the first
 * configurable option is kept.
 */
package com.bratedex.checkout.cart.entity;

import com.bratedex.base.network.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteItem extends Entity {
    /**
     * Price is kept as the string from the response, with no number conversion.
     */
    protected String mItemId, mProductSku, mName, mImage, mPrice, mProductType;
    protected int mQty;

    /**
     * Both come from the first entry of
     * product_option.extension_attributes.configurable_item_options and stay null when the item
     * has no such options.
     */
    protected String mAttributeId, mOptionValue;

    @Override
    public void setJSON(JSONObject json) {
        super.setJSON(json);
        // parse must follow super.setJSON, because getString and getInt read the JSON that the
        // base call stores.
        parse();
    }

    protected void parse() {
        mItemId = getString("item_id");
        mProductSku = getString("sku");
        mQty = getInt("qty");
        mName = getString("name");
        mPrice = getString("price");
        mProductType = getString("product_type");

        // Each level is checked with has before it is read, so an item without options skips the
        // block. A JSONException, for example from a level that is not an object, is printed and
        // leaves the option fields unset.
        if (mJSON != null && mJSON.has("product_option")) {
            try {
                JSONObject productOption = mJSON.getJSONObject("product_option");
                if (productOption != null && productOption.has("extension_attributes")) {
                    JSONObject extensionAttributes = productOption.getJSONObject("extension_attributes");
                    if (extensionAttributes != null && extensionAttributes.has("configurable_item_options")) {
                        JSONArray configurableItemOptions = extensionAttributes.getJSONArray("configurable_item_options");
                        if (configurableItemOptions != null && configurableItemOptions.length() > 0) {
                            // Only index 0 is read, so an item with two configurable options, say
                            // colour and size, keeps just the first pair.
                            JSONObject option = configurableItemOptions.getJSONObject(0);
                            mAttributeId = option.getString("option_id");
                            mOptionValue = option.getString("option_value");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This try block is separate from the one above, so a failure while reading the option
        // does not stop the image from being read.
        if (mJSON != null && mJSON.has("extension_attributes")) {
            try {
                JSONObject productOption = mJSON.getJSONObject("extension_attributes");
                if (productOption != null && productOption.has("image_product")) {
                    // The image comes from extension_attributes.image_product rather than from a
                    // top-level field.
                    mImage = productOption.getString("image_product");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getImage() {
        return mImage;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getProductSku() {
        return mProductSku;
    }

    public int getQty() {
        return mQty;
    }

    public String getName() {
        return mName;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getAttributeId() {
        return mAttributeId;
    }

    public String getOptionValue() {
        return mOptionValue;
    }

    public String getProductType() {
        return mProductType;
    }
}
