/*
 * Parses the store configuration response, a JSON array, into the StoreConfig singleton. Element 0
 * becomes the singleton's JSON, and its extension_attributes object supplies typed settings;
 * element 1, if present, supplies force-update status and the Android version. Any exception is
 * recorded in mError with its message, but settings written before the exception stay in the
 * singleton.
 */
package com.bratedex.store.model;

import com.bratedex.base.network.Model;
import com.bratedex.store.entity.StoreConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreConfigModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/store/storeConfigs";
    }

    @Override
    protected void parseData(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                // Stored before the extension checks so the JSON-backed getters work even if a
                // later field throws.
                StoreConfig.getInstance().setJSON(jsonObject);

                if (jsonObject != null && jsonObject.has("extension_attributes")) {
                    Object extensionAttributes = jsonObject.get("extension_attributes");
                    // Only an object value is read; any other type, including JSON null, skips
                    // every extension setting.
                    if (extensionAttributes != null && extensionAttributes instanceof JSONObject) {
                        JSONObject extensionAttributesJSON = (JSONObject) extensionAttributes;

                        // Each key is optional: an absent key leaves the singleton's current value
                        // or default untouched, while a present key of the wrong type throws and
                        // ends parsing.
                        if (extensionAttributesJSON.has("gcash_enable")) {
                            boolean isEnableGCash = extensionAttributesJSON.getBoolean("gcash_enable");
                            StoreConfig.getInstance().setEnableGCash(isEnableGCash);
                        }

                        if (extensionAttributesJSON.has("secret_key2p2c")) {
                            String secretKey2C2P = extensionAttributesJSON.getString("secret_key2p2c");
                            StoreConfig.getInstance().setSecretKey2c2p(secretKey2C2P);
                        }

                        if (extensionAttributesJSON.has("allow_guest_checkout")) {
                            boolean allowGuestCheckout = extensionAttributesJSON.getBoolean("allow_guest_checkout");
                            StoreConfig.getInstance().setAllowGuestCheckout(allowGuestCheckout);
                        }

                        if (extensionAttributesJSON.has("rsvp_name")) {
                            String mRSVPName = extensionAttributesJSON.getString("rsvp_name");
                            StoreConfig.getInstance().setRSVPName(mRSVPName);
                        }

                        if (extensionAttributesJSON.has("pre_order_name")) {
                            String preOrderName = extensionAttributesJSON.getString("pre_order_name");
                            StoreConfig.getInstance().setPreOrderName(preOrderName);
                        }

                        if (extensionAttributesJSON.has("online_raffle_name")) {
                            String onlineRaffleName = extensionAttributesJSON.getString("online_raffle_name");
                            StoreConfig.getInstance().setOnlineRaffleName(onlineRaffleName);
                        }

                        if (extensionAttributesJSON.has("app_closing")) {
                            boolean isCloseApp = extensionAttributesJSON.getBoolean("app_closing");
                            StoreConfig.getInstance().setCloseApp(isCloseApp);
                        }
                    }
                }

            }
            // Both status and version_androi are required in the second element; a missing key
            // makes getString throw, and the catch sets mError.
            if (jsonArray.length() > 1) {
                JSONObject jsonObject = jsonArray.getJSONObject(1);
                // Only the exact string "1" enables force update; e.g. "0" or "true" disable it.
                if ("1".equals(jsonObject.getString("status"))) {
                    StoreConfig.getInstance().setEnableForceUpdate(true);
                } else {
                    StoreConfig.getInstance().setEnableForceUpdate(false);
                }
                String androiVersion = jsonObject.getString("version_androi");
                StoreConfig.getInstance().setAndroidVersion(androiVersion);
            }

        } catch (Exception e) {
            // A fresh Error replaces any earlier one; its message is the exception's message,
            // which may be null.
            mError = new com.bratedex.base.network.Error();
            mError.setMessage(e.getMessage());
        }
    }
}
