/*
 * Runs one asynchronous chain per check: a config request, then a token request only when the
 * captcha is on. Every path ends in done, which hides the loading overlay shown at the start and
 * calls back. The token travels through the static DataLocal field, not through the callback.
 */
package com.bratedex.checkout.revieworder.helper;

import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.model.GoogleCaptchaModel;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import standin.recaptcha.RecaptchaClient;

/**
 * Google captcha step before an order is placed. checkCaptcha reads the shop's captcha config;
 * when the captcha is on, it asks Google's captcha service for a token for the shop's site key
 * and keeps it in DataLocal.GOOGLE_CAPTCHA_TOKEN, which the checkout controllers then send with
 * the order through getJSONForPlaceOrder. The callback runs once in every case, with or without
 * a token, because the checkout button stays disabled until the order call answers.
 */
public class GoogleCaptchaHelper {

    /**
     * Carries no result: the receiver reads the token, if any, through getJSONForPlaceOrder.
     */
    public interface GoogleCaptchaCallback {
        void requestCaptchaDone();
    }

    protected GoogleCaptchaCallback mCallback;

    public void checkCaptcha() {
        // A token serves one order only, so none is left over from an earlier check.
        DataLocal.GOOGLE_CAPTCHA_TOKEN = "";
        // Hidden again only in done, which each path (captcha off, config failure, token answer)
        // reaches once.
        GlobalLoading.getInstance().showLoading(true);

        final GoogleCaptchaModel model = new GoogleCaptchaModel();
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                if (model.isEnableGoogleCaptcha()) {
                    // getSiteKey may return null when the config is not JSON or lacks the key;
                    // that null is still passed to the captcha client.
                    requestToken(getSiteKey(model.getOriginalData()));
                } else {
                    done();
                }
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                done();
            }
        });
        model.request();
    }

    /**
     * The site key comes with grc_status in the same config answer, as "grc_site_key".
     */
    protected String getSiteKey(String config) {
        JSONObject json = Utils.convertToJSON(config);
        // optString with a null fallback gives null, not an empty string, for a missing key.
        return json == null ? null : json.optString("grc_site_key", null);
    }

    protected void requestToken(String siteKey) {
        RecaptchaClient.verify(siteKey, new RecaptchaClient.Listener() {
            @Override
            public void onResult(String token) {
                // A null or empty token leaves the field as checkCaptcha reset it, and the chain
                // still goes on to done.
                if (Utils.validateString(token)) {
                    DataLocal.GOOGLE_CAPTCHA_TOKEN = token;
                }
                done();
            }
        });
    }

    protected void done() {
        GlobalLoading.getInstance().showLoading(false);
        if (mCallback != null) {
            mCallback.requestCaptchaDone();
        }
    }

    /**
     * The paymentMethod.additional_data of the order: {"g-recaptcha-response": token}.
     */
    public JSONObject getJSONForPlaceOrder() {
        JSONObject json = new JSONObject();
        try {
            // The key is always present, even when no token was fetched, holding whatever value
            // the field has at this moment.
            json.put("g-recaptcha-response", DataLocal.GOOGLE_CAPTCHA_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setCallback(GoogleCaptchaCallback callback) {
        mCallback = callback;
    }
}
