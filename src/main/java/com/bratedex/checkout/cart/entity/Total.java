/*
 * Splits a totals response into up to five named amounts. parse walks the total_segments array and
 * looks at each segment's code. For subtotal, shipping, discount, grand_total or fee_amount, it
 * wraps that segment's JSON in a plain Entity and stores it in the matching field. Segments with
 * any other code are ignored, and an amount with no segment stays null, so callers must check each
 * getter's result.
 */
package com.bratedex.checkout.cart.entity;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Total extends Entity {
    protected Entity mDiscount;
    protected Entity mShipping;
    protected Entity mSubTotal;
    protected Entity mGrandTotal;
    protected Entity mFeeAmount;

    @Override
    public void setJSON(JSONObject json) {
        super.setJSON(json);
        // parse must run after super.setJSON, because hasKey and getJSONArray read the stored
        // JSON.
        parse();
    }

    protected void parse() {
        // When the key is absent or the array is empty, nothing is set and all five getters return
        // null.
        if (hasKey("total_segments")) {
            JSONArray data = getJSONArray("total_segments");

            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    // The try sits inside the loop, so one bad segment, such as one with no code,
                    // is skipped and the rest are still read.
                    try {
                        JSONObject json = data.getJSONObject(i);
                        String code = json.getString("code");
                        // A code equal to the text "null" is treated the same as a missing code.
                        if (Utils.validateString(code) && !code.equals("null")) {
                            // A later segment with the same code replaces an earlier one, because
                            // each match creates a fresh Entity.
                            if (code.equals("subtotal")) {
                                mSubTotal = new Entity();
                                mSubTotal.setJSON(json);
                            } else if (code.equals("shipping")) {
                                mShipping = new Entity();
                                mShipping.setJSON(json);
                            } else if (code.equals("discount")) {
                                mDiscount = new Entity();
                                mDiscount.setJSON(json);
                            } else if (code.equals("grand_total")) {
                                mGrandTotal = new Entity();
                                mGrandTotal.setJSON(json);
                            } else if (code.equals("fee_amount")) {
                                mFeeAmount = new Entity();
                                mFeeAmount.setJSON(json);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public Entity getSubTotal() {
        return mSubTotal;
    }

    public Entity getShipping() {
        return mShipping;
    }

    public Entity getDiscount() {
        return mDiscount;
    }

    public Entity getGrandTotal() {
        return mGrandTotal;
    }

    public Entity getFeeAmount() {
        return mFeeAmount;
    }
}
