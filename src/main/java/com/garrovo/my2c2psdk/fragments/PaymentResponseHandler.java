/*
 * Loader callbacks that turn the payment server's reply into a My2c2pResponse and end the payment
 * flow. onSuccess base64-decodes and decrypts the "raw" field, converts the XML to JSON, maps it
 * with Gson, checks its hash against the merchant secret and fills gaps from the shared sdk
 * request. It then either returns the response to the calling activity or shows the failure
 * reason. onError and any exception in onSuccess end the activity with code 501, and
 * onLoadFinished dispatches the result, destroys the loader and signals the fragment's handler.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.CmsCrypto;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.ValidationUtils;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

class PaymentResponseHandler extends PaymentLoader.PaymentLoaderCallbacks {
    final PaymentFragment fragment;

    PaymentResponseHandler(PaymentFragment paymentFragment, Context context, Map map, String str, boolean z) {
        super(context, map, str, z);
        fragment = paymentFragment;
    }

    @Override
    public void onSuccess(PaymentLoader paymentLoader, JSONObject jSONObject) {
        My2c2pResponse my2c2pResponse;
        try {
            String optString = jSONObject.optString("raw", "");
            String decrypt = CmsCrypto.decrypt(fragment.getActivity(), Base64.decode(optString));
            // The root tag comes from the decrypted text: PaymentInquiryRes when that name appears
            // in it, otherwise PaymentResponse.
            JSONObject responseJson = ValidationUtils.xmlToJson(decrypt, !decrypt.contains("PaymentInquiryRes") ? "PaymentResponse" : "PaymentInquiryRes");
            if (responseJson != null) {
                My2c2pResponse my2c2pResponse2 = (My2c2pResponse) new GsonBuilder().create().fromJson(responseJson.toString(), My2c2pResponse.class);
                my2c2pResponse2.setRawResponse(optString);
                // Verify the response hash only when a secret key is configured
                String hashResponse = ValidationUtils.isNotEmpty(fragment.sdk.secretKey) ? ValidationUtils.generateHash(my2c2pResponse2.getMerchantID() + my2c2pResponse2.getTranRef() + my2c2pResponse2.getAmount(), fragment.sdk.secretKey) : null;
                // The response is replaced only when a hash was computed, the code is 00, 32, 001
                // or 000, and the returned HashValue differs, ignoring case, from the hash over
                // merchantID + tranRef + amount; other codes pass through unchecked. The
                // replacement carries only status F, the reason and code 99, so the block below
                // fills its other fields on this channel.
                if (hashResponse != null &&
                        (my2c2pResponse2.getRespCode().equals("00") || my2c2pResponse2.getRespCode().equals("32") || my2c2pResponse2.getRespCode().equals("001") || my2c2pResponse2.getRespCode().equals("000")) &&
                        !my2c2pResponse2.getHashValue().equalsIgnoreCase(hashResponse)) {
                    My2c2pResponse my2c2pResponse3 = new My2c2pResponse();
                    my2c2pResponse3.setStatus("F");
                    my2c2pResponse3.setFailReason("HashValue does not match");
                    my2c2pResponse3.setRespCode("99");
                    my2c2pResponse = my2c2pResponse3;
                } else {
                    my2c2pResponse = my2c2pResponse2;
                }
                // On this channel, every response whose code isn't 000 gets its empty fields
                // filled from the request held in sdk; for example, a replaced response with code
                // 99 receives version, IDs, amount and transaction code here.
                if (fragment.sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE) && !my2c2pResponse.getRespCode().equals("000")) {
                    if (ValidationUtils.isEmpty(my2c2pResponse.getVersion())) {
                        my2c2pResponse.setVersion(fragment.sdk.version);
                    }
                    if (ValidationUtils.isEmpty(my2c2pResponse.getMerchantID())) {
                        my2c2pResponse.setMerchantID(fragment.sdk.merchantID);
                    }
                    if (ValidationUtils.isEmpty(my2c2pResponse.getSubMerchantID())) {
                        my2c2pResponse.setSubMerchantID(fragment.sdk.subMerchantID);
                    }
                    if (ValidationUtils.isEmpty(my2c2pResponse.getAmount())) {
                        // The amount is rebuilt from the request's currency code and amount
                        // through formatAmount.
                        my2c2pResponse.setAmount(ValidationUtils.formatAmount(fragment.sdk.currencyCode, fragment.sdk.amount));
                    }
                    if (ValidationUtils.isEmpty(my2c2pResponse.getUniqueTransactionCode())) {
                        my2c2pResponse.setUniqueTransactionCode(fragment.sdk.uniqueTransactionCode);
                    }
                    if (ValidationUtils.isEmpty(my2c2pResponse.getPaymentChannel())) {
                        // Falls back to 003 when channelCode equals WEBPAY in any case, and to 002
                        // otherwise.
                        my2c2pResponse.setPaymentChannel(fragment.sdk.channelCode.equalsIgnoreCase("WEBPAY") ? "003" : "002");
                    }
                }
                // Every branch but one hands the response back through setResult and finish:
                // paymentUI off, no merchantInfo, immediate redirect, code 00, 001 or 000, or
                // exactly one payment option. Only a failure with no option info or a number of
                // options other than one shows a dialog and keeps the user on screen.
                if (!fragment.sdk.paymentUI) {
                    Intent intent = new Intent();
                    intent.putExtra("Response", my2c2pResponse);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                } else if (fragment.merchantInfo == null) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("Response", my2c2pResponse);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent2);
                    fragment.getActivity().finish();
                } else if (fragment.merchantInfo.getMerchant().getAutoRedirectImmediate()) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("Response", my2c2pResponse);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent3);
                    fragment.getActivity().finish();
                } else if (my2c2pResponse.getRespCode().equals("00") || my2c2pResponse.getRespCode().equals("001") || my2c2pResponse.getRespCode().equals("000")) {
                    Intent intent4 = new Intent();
                    intent4.putExtra("Response", my2c2pResponse);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent4);
                    fragment.getActivity().finish();
                } else if (fragment.merchantInfo.getMerchantPaymentOption() == null || fragment.merchantInfo.getMerchantPaymentOption().getPaymentOptionList().size() != 1) {
                    DialogUtils.showDialog(fragment.getActivity(), my2c2pResponse.getFailReason());
                } else {
                    Intent intent5 = new Intent();
                    intent5.putExtra("Response", my2c2pResponse);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent5);
                    fragment.getActivity().finish();
                }
            } else {
                // A null conversion result ends the activity with code 501.
                My3DSActivity my3DSActivity = (My3DSActivity) fragment.getActivity();
                my3DSActivity.finishWithResponse("501", "Exception thrown while convert XML to JSON", null);
            }
        } catch (Exception e) {
            // Any failure in decoding, decryption, parsing or mapping ends the activity with 501
            // and the exception's message.
            PaymentFragment paymentFragment = fragment;
            String message = e.getMessage();
            My3DSActivity my3DSActivity2 = (My3DSActivity) paymentFragment.getActivity();
            my3DSActivity2.finishWithResponse("501", message, null);
        }
    }

    @Override
    public void onError(PaymentLoader paymentLoader, JSONObject jSONObject) {
        PaymentFragment paymentFragment = fragment;
        // The loader's error JSON is passed on with the connection-error text.
        String string = paymentFragment.getResources().getString(R.string.my2c2pSDK_err_connection);
        ((My3DSActivity) paymentFragment.getActivity()).finishWithResponse("501", string, jSONObject);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject obj) {
        // Destroying the loader after dispatch stops LoaderManager from redelivering the same
        // result later; the empty message 0 then notifies the fragment's handler.
        super.dispatchResult(loader, (JSONObject) obj);
        LoaderManager.getInstance(fragment.getActivity()).destroyLoader(loader.getId());
        fragment.handler.sendEmptyMessage(0);
    }
}
