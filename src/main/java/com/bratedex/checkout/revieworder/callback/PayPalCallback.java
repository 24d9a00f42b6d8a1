/*
 * Receives a JSON object each time the PayPal nonce changes.
 */
package com.bratedex.checkout.revieworder.callback;

import org.json.JSONObject;

public interface PayPalCallback {
    void nonceChanged(JSONObject json);
}
