/*
 * Asks the server whether the captcha is enabled and records the reply's "grc_status" flag for
 * isEnableGoogleCaptcha to report.
 */
package com.bratedex.checkout.revieworder.model;

import com.bratedex.base.network.Model;
import com.bratedex.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCaptchaModel extends Model {
    /**
     * Defaults to false, so an unparseable reply, a missing field or a value that is not a boolean
     * leaves the captcha off.
     */
    protected boolean isEnableGoogleCaptcha = false;

    @Override
    public void setEndPoint() {
        mEndPoint = "/V1/grcConfig";
    }

    @Override
    protected void parseData(String result) {
        JSONObject responseObj = Utils.convertToJSON(result);
        if (responseObj != null) {
            if (responseObj.has("grc_status")) {
                try {
                    isEnableGoogleCaptcha = responseObj.getBoolean("grc_status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false until a reply has been parsed.
     */
    public boolean isEnableGoogleCaptcha() {
        return isEnableGoogleCaptcha;
    }
}
