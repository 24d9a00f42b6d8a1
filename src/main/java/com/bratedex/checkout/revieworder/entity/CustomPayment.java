/*
 * Wraps a custom payment response: setJSON stores the JSON through Entity and then parses the
 * redirect, success, cancel and failure URLs and the method code into fields. A page that shows
 * the payment reads these URLs to decide where the web flow ends. The pre-order flag is not read
 * from JSON and is only changed through its setter.
 */
package com.bratedex.checkout.revieworder.entity;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomPayment extends Entity {

    protected String mUrlSuccess;

    protected String mUrlCancel;

    protected String mUrlRedirect;

    /**
     * Starts empty and is only appended to by parse, so calling setJSON twice adds the failure
     * URLs twice.
     */
    protected ArrayList<String> mUrlFails = new ArrayList<>();

    protected String mMethodCode;

    /**
     * parse never touches this flag, so it stays false unless setPreOrder is called.
     */
    protected boolean isPreOrder = false;

    @Override
    public void setJSON(JSONObject json) {
        super.setJSON(json);
        parse();
    }

    private void parse() {
        mUrlSuccess = getString("url_success");
        mUrlCancel = getString("url_cancel");
        // url_failure holds several URLs joined by commas: "a,b" gives two entries, "a, b" gives
        // "a" and " b" with the space kept.
        String failures = getString("url_failure");
        // Nothing is added to mUrlFails when the value fails Utils.validateString.
        if (Utils.validateString(failures)) {
            String[] arr = failures.split(",");
            for (int index = 0; index < arr.length; index++) {
                mUrlFails.add(arr[index]);
            }
        }
        mUrlRedirect = getString("url_redirect");
        mMethodCode = getString("method_code");
    }


    public String getUrlSuccess() {
        return mUrlSuccess;
    }

    public void setUrlSuccess(String mUrlSuccess) {
        this.mUrlSuccess = mUrlSuccess;
    }

    public String getUrlCancel() {
        return mUrlCancel;
    }

    public void setUrlCancel(String mUrlCancel) {
        this.mUrlCancel = mUrlCancel;
    }

    public String getUrlRedirect() {
        return mUrlRedirect;
    }

    public void setUrlRedirect(String mUrlRedirect) {
        this.mUrlRedirect = mUrlRedirect;
    }

    public ArrayList<String> getUrlFails() {
        return mUrlFails;
    }

    public void setUrlFails(ArrayList<String> mUrlFails) {
        this.mUrlFails = mUrlFails;
    }

    public String getMethodCode() {
        return mMethodCode;
    }

    public void setMethodCode(String mMethodCode) {
        this.mMethodCode = mMethodCode;
    }

    public boolean isPreOrder() {
        return isPreOrder;
    }

    public void setPreOrder(boolean preOrder) {
        isPreOrder = preOrder;
    }
}
