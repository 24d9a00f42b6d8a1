/*
 * Acts as the loader callback for the merchant-detail request and writes its outcome straight into
 * the hosting My3DSActivity: fields and a handler message on success, finishWithResponse on any
 * failure.
 */
package com.garrovo.my2c2psdk.cores;

import android.content.Context;

import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the merchant details and payment options for the payment UI. The reply (JSON under
 * "merchantDetailRes") becomes the activity's merchantInfo and paymentOption; message 0 then shows
 * them. Message 1 hides the progress dialog whatever the outcome.
 */
public class MerchantPaymentOptionLoader extends PaymentLoader.PaymentLoaderCallbacks {

    private final My3DSActivity activity;

    public MerchantPaymentOptionLoader(Context context, My3DSActivity activity,
                                       Map<String, Object> params, String url, boolean returnRaw) {
        super(context, params, url, returnRaw);
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
        dispatchResult(loader, result);
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onSuccess(PaymentLoader loader, JSONObject result) {
        // Declared outside the try so the catch can pass on whatever reply was parsed; it is still
        // null when merchantDetailRes is missing or not JSON.
        JSONObject reply = null;
        try {
            reply = new JSONObject(result.getString("merchantDetailRes"));
            // Gson maps the reply's fields onto MerchantInfo; both merchant and payment option
            // must be present before the payment UI is shown.
            MerchantInfo info = new Gson().fromJson(reply.toString(), MerchantInfo.class);
            if (info.getMerchant() == null || info.getMerchantPaymentOption() == null) {
                // A reply without merchant details carries the gateway's resCode / resDesc.
                activity.finishWithResponse("501", "Merchant details not found", reply);
                return;
            }
            // The fields are set before message 0 is sent, so the handler finds them filled when
            // it runs.
            activity.merchantInfo = info;
            activity.paymentOption = info.getMerchantPaymentOption();
            activity.handler.sendEmptyMessage(0);
        } catch (Exception e) {
            // Parse and Gson errors end here, with the exception text as the reason.
            activity.finishWithResponse("501", e.getMessage(), reply);
        }
    }

    @Override
    public void onError(PaymentLoader loader, JSONObject result) {
        // A failed request ends with the SDK's connection-error text and the raw result.
        activity.finishWithResponse("501", activity.getString(R.string.my2c2pSDK_err_connection), result);
    }
}
