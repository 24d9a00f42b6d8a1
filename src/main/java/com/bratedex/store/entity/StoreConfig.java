/*
 * Lazily created singleton for store settings, filled by StoreConfigModel: the first config object
 * becomes its JSON, read by the string getters. Flags and names from extension_attributes and the
 * version data are copied into fields through setters. Fields keep their defaults until a response
 * supplies the matching key, so reads made before the config request finishes see those defaults.
 */
package com.bratedex.store.entity;

import com.bratedex.base.network.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreConfig extends Entity {
    private static StoreConfig instance;

    public static StoreConfig getInstance() {
        if (instance == null) {
            instance = new StoreConfig();
        }
        return instance;
    }

    /**
     * Defaults to true, so guest checkout stays allowed unless the response sends
     * allow_guest_checkout.
     */
    protected boolean isAllowGuestCheckout = true;

    public boolean isAllowGuestCheckout() {
        return isAllowGuestCheckout;
    }

    public void setAllowGuestCheckout(boolean allowGuestCheckout) {
        isAllowGuestCheckout = allowGuestCheckout;
    }

    protected boolean isEnableGCash = false;

    public boolean isEnableGCash() {
        return isEnableGCash;
    }

    public void setEnableGCash(boolean enableGCash) {
        isEnableGCash = enableGCash;
    }

    protected String mSecretKey2c2p;

    public String getSecretKey2c2p() {
        return mSecretKey2c2p;
    }

    public void setSecretKey2c2p(String secretKey2c2p) {
        mSecretKey2c2p = secretKey2c2p;
    }

    public String getCode() {
        return getString("code");
    }

    public String getWebsiteId() {
        return getString("website_id");
    }

    public String getLocale() {
        return getString("locale");
    }

    public String getBaseCurrencyCode() {
        return getString("base_currency_code");
    }

    public String getDefaultDisplayCurrencyCode() {
        return getString("default_display_currency_code");
    }

    public String getMediaUrl() {
        String mediaUrl = getString("secure_base_media_url");
        // Drops at most one trailing slash; e.g. "media/" becomes "media", while "media//" becomes
        // "media/".
        if (mediaUrl.endsWith("/")) {
            mediaUrl = mediaUrl.substring(0, mediaUrl.length() - 1);
        }
        return mediaUrl;
    }

    /**
     * Defaults to true; StoreConfigModel overwrites it only when the response has a second
     * element.
     */
    protected boolean isEnableForceUpdate = true;

    public boolean isEnableForceUpdate() {
        return isEnableForceUpdate;
    }

    public void setEnableForceUpdate(boolean enableForceUpdate) {
        isEnableForceUpdate = enableForceUpdate;
    }

    protected String mAndroidVersion;

    public String getAndroidVersion() {
        return mAndroidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        mAndroidVersion = androidVersion;
    }

    protected String mTitleHandlingCOD;

    public String getTitleHandlingCOD() {
        // Caches the first description found; a null result is not cached, so each call re-reads
        // the JSON until a description appears.
        if (mTitleHandlingCOD == null) {
            if (mJSON == null) { return null; };

            try {
                if (mJSON.has("extension_attributes")) {
                    JSONObject extensionAttributes = mJSON.getJSONObject("extension_attributes");
                    if (extensionAttributes != null &&
                            extensionAttributes.has("payment_additional_fee_config")) {
                        JSONArray listConfig = extensionAttributes.getJSONArray("payment_additional_fee_config");

                        if (listConfig != null && listConfig.length() > 0) {
                            // Only the first entry of payment_additional_fee_config is read; later
                            // fee entries are ignored here.
                            JSONObject configCOD = listConfig.getJSONObject(0);
                            if (configCOD != null && configCOD.has("description")) {
                                mTitleHandlingCOD = configCOD.getString("description");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // On a JSON type mismatch the stack trace is printed and the method returns the
                // still-empty cache, null.
                e.printStackTrace();
            }
        }
        return mTitleHandlingCOD;
    }

    public String getRSVPName() {
        return mRSVPName;
    }

    public void setRSVPName(String RSVPName) {
        mRSVPName = RSVPName;
    }

    public String getPreOrderName() {
        return mPreOrderName;
    }

    public void setPreOrderName(String preOrderName) {
        mPreOrderName = preOrderName;
    }

    public String getOnlineRaffleName() {
        return mOnlineRaffleName;
    }

    public void setOnlineRaffleName(String onlineRaffleName) {
        mOnlineRaffleName = onlineRaffleName;
    }

    /**
     * Fallback display names used until the response provides rsvp_name, pre_order_name or
     * online_raffle_name.
     */
    protected String mRSVPName = "NOVA RESERVE";
    protected String mPreOrderName = "NOVA RESERVE+";
    protected String mOnlineRaffleName = "NOVA DRAW";

    /**
     * Read by WelcomeController once all startup requests finish; true sends the user to the
     * maintenance page instead of auto-login or the visitor screen.
     */
    protected boolean isCloseApp = false;

    public boolean isCloseApp() {
        return isCloseApp;
    }

    public void setCloseApp(boolean closeApp) {
        isCloseApp = closeApp;
    }
}
