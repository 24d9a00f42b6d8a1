/*
 * Handles the first secure-pay request. On success the loader is destroyed, and the JSON's "raw"
 * string is handed to the fragment's requestPaymentXml to continue the payment. A missing "raw"
 * field ends the host activity with "Invalid securePay json". Other exceptions and connection
 * errors also end it with code "501".
 */
package com.garrovo.my2c2psdk.fragments;

import android.content.Context;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.cores.My3DSActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SecurePayResponseCallback extends PaymentLoader.PaymentLoaderCallbacks {
    final PaymentFragment fragment;

    SecurePayResponseCallback(PaymentFragment paymentFragment, Context context, Map map, String str, boolean z) {
        super(context, map, str, z);
        this.fragment = paymentFragment;
    }

    @Override
    public void onSuccess(PaymentLoader paymentLoader, JSONObject result) {
        String msg;
        // Unlike PaymentResponseCallback, the loader is destroyed here before the next step rather
        // than in onLoadFinished.
        LoaderManager.getInstance(this.fragment.getActivity()).destroyLoader(paymentLoader.getId());
        try {
            // JSONObject.getString throws JSONException when "raw" is absent, which leads to the
            // dedicated message below.
            this.fragment.requestPaymentXml(result.getString("raw"));
        } catch (JSONException e) {
            ((My3DSActivity) this.fragment.getActivity()).finishWithResponse("501", "Invalid securePay json", null);
            e.printStackTrace();
        } catch (Exception e2) {
            PaymentFragment paymentFragment = this.fragment;
            msg = e2.getMessage();
            ((My3DSActivity) paymentFragment.getActivity()).finishWithResponse("501", msg, null);
        }
    }

    @Override
    public void onError(PaymentLoader paymentLoader, JSONObject result) {
        PaymentFragment paymentFragment = this.fragment;
        String errorMessage = this.fragment.getResources().getString(R.string.my2c2pSDK_err_connection);
        ((My3DSActivity) paymentFragment.getActivity()).finishWithResponse("501", errorMessage, result);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject o) {
        // Only forwards the result; loader cleanup has already happened in onSuccess.
        super.dispatchResult(loader, (JSONObject) o);
    }
}
