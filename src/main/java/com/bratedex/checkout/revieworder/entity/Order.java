/*
 * Builds an order summary from a JSON response. setJSON stores the JSON through Entity and then
 * parse copies plain string fields, takes the payment method from the first entry of
 * payment.additional_information, and builds an Address from the first shipping assignment under
 * extension_attributes. Either nested part may be missing, in which case its field stays null.
 */
package com.bratedex.checkout.revieworder.entity;

import com.bratedex.base.network.Entity;
import com.bratedex.customer.entity.Address;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Entity {

    //grand_total
    protected String mGrandTotal;

    //subtotal
    protected String mSubTotal;

    protected String mIncrementId;

    protected String mShippingMethod;

    protected String mPaymentMethod;

    protected Address mShippingAddress;

    protected String mCreatedAt;

    protected String mTotalQtyOrdered;

    //status
    protected String mStatus;

    /**
     * Filled from "original_increment_id", not "order_id", so it can differ from mIncrementId.
     */
    protected String mOrderId;

    @Override
    public void setJSON(JSONObject json) {
        super.setJSON(json);
        parse();
    }

    private void parse() {
        mGrandTotal = getString("grand_total");
        mSubTotal = getString("subtotal");
        mIncrementId = getString("increment_id");
        mShippingMethod = getString("shipping_description");
        mCreatedAt = getString("created_at");
        mTotalQtyOrdered = getString("total_qty_ordered");
        mStatus = getString("status");
        // The payment and address blocks below each have their own try, so a malformed payment
        // section still lets the address be parsed.
        mOrderId = getString("original_increment_id");
        // payment
        JSONObject payment = getJSONWithKey("payment");
        if (payment != null) {
            // Only the first element counts: for ["checkmo","x"], mPaymentMethod becomes
            // "checkmo".
            if (payment.has("additional_information")) {
                try {
                    JSONArray additionInfo = payment.getJSONArray("additional_information");
                    if (additionInfo != null && additionInfo.length() > 0) {
                        mPaymentMethod = additionInfo.getString(0);
                    }
                } catch (JSONException e) {
                    // getJSONArray throws when the key holds a non-array value; the exception is
                    // printed and mPaymentMethod keeps its earlier value.
                    e.printStackTrace();
                }
            }
        }
        // extension attributes
        JSONObject extensionAttrs = getJSONWithKey("extension_attributes");
        if (extensionAttrs != null) {
            // The path walked is extension_attributes.shipping_assignments[0].shipping.address;
            // when any step is absent, mShippingAddress stays null.
            if (extensionAttrs.has("shipping_assignments")) {
                try {
                    JSONArray array = extensionAttrs.getJSONArray("shipping_assignments");
                    if (array != null && array.length() > 0) {
                        JSONObject shippingJSON = array.getJSONObject(0);
                        if (shippingJSON != null) {
                            if (shippingJSON.has("shipping")) {
                                JSONObject jsonAdress = shippingJSON.getJSONObject("shipping");
                                if (jsonAdress != null) {
                                    if (jsonAdress.has("address")) {
                                        JSONObject jsonAddressToParse = jsonAdress.getJSONObject("address");
                                        // The Address is created only after the address object has
                                        // been read, so a JSONException earlier in the chain never
                                        // leaves a half-built address.
                                        mShippingAddress = new Address();
                                        mShippingAddress.setJSON(jsonAddressToParse);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getGrandTotal() {
        return mGrandTotal;
    }

    public String getSubTotal() {
        return mSubTotal;
    }

    public String getShippingMethod() {
        return mShippingMethod;
    }

    public String getPaymentMethod() {
        return mPaymentMethod;
    }

    public String getIncrementId() {
        return mIncrementId;
    }

    public Address getShippingAddress() {
        return mShippingAddress;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getTotalQtyOrdered() {
        return mTotalQtyOrdered;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
