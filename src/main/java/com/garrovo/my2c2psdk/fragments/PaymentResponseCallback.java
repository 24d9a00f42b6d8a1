/*
 * Handles the main payment request's result. The JSON result is parsed into My2c2pResponse with
 * Gson, and its raw field is Base64-decoded, decrypted with CmsCrypto and converted from a
 * "PaymentResponse" XML into JSON. The response code then picks the path: "1000" opens
 * OTPActivity, "1001" opens the returned URL in a browser, and any other code is checked against a
 * hash and returned to the caller or shown in a dialog. Failures end the host My3DSActivity
 * through finishWithResponse. onLoadFinished destroys the loader and signals the fragment's
 * handler after each result.
 */
package com.garrovo.my2c2psdk.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.CmsCrypto;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.cores.OTPActivity;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.MobilePaymentUtils;
import com.garrovo.my2c2psdk.utils.ValidationUtils;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

class PaymentResponseCallback extends PaymentLoader.PaymentLoaderCallbacks {
    /**
     * Supplies sdk, merchantInfo, inquiryResult, the handler and the activity. The activity is
     * cast to My3DSActivity on error paths.
     */
    final PaymentFragment fragment;

    PaymentResponseCallback(PaymentFragment paymentFragment, Context context, Map map, String str, boolean z) {
        super(context, map, str, z);
        this.fragment = paymentFragment;
    }

    @Override
    public void onSuccess(PaymentLoader paymentLoader, JSONObject result) {
        String msg;
        try {
            My2c2pResponse response = new GsonBuilder().create().fromJson(result.toString(), My2c2pResponse.class);
            // The TLS check gates only codes "1000" and "1001". When it fails, UI mode shows a
            // dialog and stays on screen, and non-UI mode finishes with code "58".
            if ((response.getRespCode().equals("1000") || response.getRespCode().equals("1001")) && !ValidationUtils.isTlsSupported(true)) {
                if (this.fragment.sdk.paymentUI) {
                    DialogUtils.showDialog(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.my2c2pSDK_err_sdk_tls_not_supported_ui));
                } else {
                    PaymentFragment paymentFragment = this.fragment;
                    msg = this.fragment.getResources().getString(R.string.my2c2pSDK_err_sdk_tls_not_supported);
                    ((My3DSActivity) paymentFragment.getActivity()).finishWithResponse("58", msg, null);
                }
                return;
            }
            JSONObject valResult = ValidationUtils.xmlToJson(CmsCrypto.decrypt(this.fragment.getActivity(), Base64.decode(response.getRaw())), "PaymentResponse");
            if (valResult != null) {
                // A missing openURL becomes "", so an absent URL and an empty URL take the same
                // branch.
                String openUrl = valResult.optString("openURL", "");
                Intent intent;
                if (response.getRespCode().equals("1000")) {
                    if (ValidationUtils.isNotEmpty((Object) openUrl)) {
                        intent = new Intent(this.fragment.getActivity(), OTPActivity.class);
                        intent.putExtra("My2c2pSDK", this.fragment.sdk);
                        intent.putExtra("MY2C2P_OPEN_URL", openUrl);
                        // Started with request code 2. The sdk object and the URL travel as
                        // extras.
                        this.fragment.startActivityForResult(intent, 2);
                    } else if (this.fragment.sdk.paymentUI) {
                        DialogUtils.showDialog(this.fragment.getActivity(), "Open Url not found");
                    } else {
                        ((My3DSActivity) this.fragment.getActivity()).finishWithResponse("501", "Open Url not found", null);
                    }
                } else if (response.getRespCode().equals("1001")) {
                    // Stored before the browser is launched and cleared on every failure path, so
                    // it stays set only when a browser actually started.
                    this.fragment.inquiryResult = valResult;
                    if (ValidationUtils.isNotEmpty((Object) openUrl)) {
                        intent = new Intent("android.intent.action.VIEW", Uri.parse(openUrl));
                        try {
                            this.fragment.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            this.fragment.inquiryResult = null;
                            if (this.fragment.sdk.paymentUI) {
                                DialogUtils.showDialog(this.fragment.getActivity(), "Web browser app not found");
                            } else {
                                ((My3DSActivity) this.fragment.getActivity()).finishWithResponse("501", "Web browser app not found", null);
                            }
                        }
                    } else {
                        this.fragment.inquiryResult = null;
                        if (this.fragment.sdk.paymentUI) {
                            DialogUtils.showDialog(this.fragment.getActivity(), "Open Url not found");
                        } else {
                            ((My3DSActivity) this.fragment.getActivity()).finishWithResponse("501", "Open Url not found", null);
                        }
                    }
                } else {
                    // Verify the response hash with the merchant's secret key when one is set.
                    String hashData = null;
                    if (ValidationUtils.isNotEmpty((Object) this.fragment.sdk.secretKey)) {
                        // Hashes the plain concatenation of merchant ID, transaction reference and
                        // amount. For example, "M1", "T9" and "100" give "M1T9100". Without a
                        // secret key no check is made.
                        hashData = ValidationUtils.computeHash((response.getMerchantID() + response.getTranRef()) + response.getAmount(), this.fragment.sdk.secretKey);
                    }
                    // The response is replaced with a failed "99" only when a hash was computed,
                    // the code is "00" or "32", and the received hash differs, ignoring case. In
                    // every other case the original response is kept.
                    if (!(hashData == null || !(response.getRespCode().equals("00") || response.getRespCode().equals("32")) || response.getHashValue().equalsIgnoreCase(hashData))) {
                        response = new My2c2pResponse();
                        response.setStatus("F");
                        response.setFailReason("HashValue does not match");
                        response.setRespCode("99");
                    }
                    // Four cases return the response in the "Response" extra with result -1
                    // (RESULT_OK) and finish: non-UI mode, no merchantInfo, immediate auto
                    // redirect, or code "00". Everything else shows the fail reason.
                    if (!this.fragment.sdk.paymentUI) {
                        intent = new Intent();
                        intent.putExtra("Response", response);
                        FragmentActivity activity = this.fragment.getActivity();
                        activity.setResult(-1, intent);
                        this.fragment.getActivity().finish();
                    } else if (this.fragment.merchantInfo == null) {
                        intent = new Intent();
                        intent.putExtra("Response", response);
                        FragmentActivity activity = this.fragment.getActivity();
                        activity.setResult(-1, intent);
                        this.fragment.getActivity().finish();
                    } else if (this.fragment.merchantInfo.getMerchant().getAutoRedirectImmediate()) {
                        intent = new Intent();
                        intent.putExtra("Response", response);
                        FragmentActivity activity = this.fragment.getActivity();
                        activity.setResult(-1, intent);
                        this.fragment.getActivity().finish();
                    } else if (response.getRespCode().equals("00")) {
                        intent = new Intent();
                        intent.putExtra("Response", response);
                        FragmentActivity activity = this.fragment.getActivity();
                        activity.setResult(-1, intent);
                        this.fragment.getActivity().finish();
                    } else {
                        DialogUtils.showDialog(this.fragment.getActivity(), response.getFailReason());
                        if (this.fragment.sdk.paymentUI && MobilePaymentUtils.isMobilePayment(this.fragment.sdk)) {
                            // Posted to the current thread's message loop, so the step change runs
                            // after the dialog call has returned.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ((My3DSActivity) PaymentResponseCallback.this.fragment.getActivity()).resolvePaymentOptionStep();
                                }
                            });
                        }
                    }
                }
            } else {
                ((My3DSActivity) this.fragment.getActivity()).finishWithResponse("501", "Exception thrown while convert XML to JSON", null);
            }
        } catch (Exception e2) {
            // Any exception, whether from parsing, decryption or a missing field, ends the
            // activity with "501" and the exception message.
            PaymentFragment paymentFragment2 = this.fragment;
            msg = e2.getMessage();
            ((My3DSActivity) paymentFragment2.getActivity()).finishWithResponse("501", msg, null);
        }
    }

    @Override
    public void onError(PaymentLoader paymentLoader, JSONObject result) {
        PaymentFragment paymentFragment = this.fragment;
        // Connection failures always end with "501" and the localized connection error, and the
        // raw result is passed along.
        String errorMessage = this.fragment.getResources().getString(R.string.my2c2pSDK_err_connection);
        ((My3DSActivity) paymentFragment.getActivity()).finishWithResponse("501", errorMessage, result);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject o) {
        super.dispatchResult(loader, (JSONObject) o);
        // Destroying the loader means a later request under the same id builds a new loader rather
        // than reusing this finished one.
        LoaderManager.getInstance(this.fragment.getActivity()).destroyLoader(loader.getId());
        // Empty message 0 goes to the fragment's handler after every result, whether success or
        // error.
        this.fragment.handler.sendEmptyMessage(0);
    }
}
