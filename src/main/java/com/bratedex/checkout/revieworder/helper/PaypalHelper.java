/*
 * Runs the PayPal one-time payment flow for the order review step through the Braintree SDK.
 * getToken fetches a client token from the merchant server with BraintreeModel, strips its quote
 * characters and hands it to initBrainTree. initBrainTree builds a BraintreeFragment on the
 * current activity, registers nonce, error and cancel listeners, and starts the payment for the
 * amount stored in TmpData under "final_grand_total". Every exit path hides the global loading
 * indicator that getToken showed. The outcome reaches the caller only through the PayPalCallback
 * set with setCallback: a wrapped payment JSON on success, or null on error or cancellation.
 */
package com.bratedex.checkout.revieworder.helper;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.callback.PayPalCallback;
import com.bratedex.checkout.revieworder.model.BraintreeModel;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalHelper {
    /**
     * Created anew on every initBrainTree call, and its three listeners stay attached to it.
     */
    protected BraintreeFragment mBraintreeFragment;
    /**
     * Optional receiver of the result. Every listener checks it for null, so with no callback set
     * the flow still runs but the result is dropped.
     */
    protected PayPalCallback mCallback;

    /**
     * Starts the flow by showing the loading indicator here; each later branch, success or
     * failure, is responsible for hiding it again.
     */
    public void getToken() {
        GlobalLoading.getInstance().showLoading(true);
        final BraintreeModel model = new BraintreeModel();
        // The raw response body is wanted, so the model skips its own parsing and the token is
        // read from getOriginalData instead.
        model.setShouldParseData(false);
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                String token = model.getOriginalData();
                if (Utils.validateString(token)) {
                    // Removes every double quote, so a reply body of "abc" including its quotes
                    // becomes abc before it is passed to the SDK.
                    token = token.replace("\"", "");
                    initBrainTree(token);
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showToast("Something went wrong. Please refresh page.");
                }
            }
        });

        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                Utils.showError(error);
                GlobalLoading.getInstance().showLoading(false);
            }
        });

        // Sends the request; the result comes back asynchronously through one of the two callbacks
        // set above.
        model.request();
    }

    /**
     * Needs a non-empty token and a current activity that is an AppCompatActivity, since the cast
     * below throws ClassCastException for any other activity.
     */
    protected void initBrainTree(String token) {
        try {
            Log.e("PaypalComponent", "token received");
            if (Utils.validateString(token)) {
                // An InvalidArgumentException raised while creating the fragment skips everything
                // below and is handled by the catch at the end, which reports null.
                mBraintreeFragment = BraintreeFragment.newInstance((AppCompatActivity) Manager.getInstance().getCurrentActivity(), token);
                mBraintreeFragment.addListener(new PaymentMethodNonceCreatedListener() {
                    @Override
                    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                        // On success the loading indicator is hidden and the nonce is wrapped by
                        // getData before it reaches the callback.
                        String nonce = paymentMethodNonce.getNonce();
                        GlobalLoading.getInstance().showLoading(false);
                        Log.e("PaypalComponent", " braintree fragment " + "nonce created");
                        if (mCallback != null) {
                            mCallback.nonceChanged(getData(nonce));
                        }
                    }
                });

                mBraintreeFragment.addListener(new BraintreeErrorListener() {
                    @Override
                    public void onError(Exception error) {
                        GlobalLoading.getInstance().showLoading(false);
                        Log.e("PaypalComponent", " braintree fragment " + error.getMessage());
                        if (mCallback != null) {
                            // Errors reach the callback as null, the same signal that cancellation
                            // uses, so the callback cannot tell the two apart.
                            mCallback.nonceChanged(null);
                        }
                    }
                });

                mBraintreeFragment.addListener(new BraintreeCancelListener() {
                    @Override
                    public void onCancel(int requestCode) {
                        // Use this to handle a cancellation event
                        GlobalLoading.getInstance().showLoading(false);
                        Log.e("PaypalComponent", " braintree fragment " + "cancel");
                        if (mCallback != null) {
                            mCallback.nonceChanged(null);
                        }
                    }
                });

                // Reads without removing the entry, so the stored total survives and a second
                // attempt can reuse it.
                Object finalGrandTotal = TmpData.getInstance().get("final_grand_total", false);
                if (finalGrandTotal != null) {
                    // The stored value must be a String; any other type throws ClassCastException
                    // here.
                    String amount = (String) finalGrandTotal;
                    PayPalRequest paypalRequest = getPayPalRequest(amount);
                    // Launches the one-time payment; the result arrives later in one of the
                    // listeners registered above.
                    PayPal.requestOneTimePayment(mBraintreeFragment, paypalRequest);
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showToast("Something went wrong. Please refresh page.");
                }
            } else {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showToast("Something went wrong. Please refresh page.");
            }

        } catch (InvalidArgumentException mess) {
            // Covers SDK failures in the try block; the caller gets null here, as for any other
            // failure.
            Log.e("PaypalComponent", "initBrainTree exception " + mess.getMessage());
            GlobalLoading.getInstance().showLoading(false);
            if (mCallback != null) {
                mCallback.nonceChanged(null);
            }
        }


    }

    /**
     * Builds an authorize-intent request for the given amount string, in currency code PHP,
     * opening on the login landing page.
     */
    private PayPalRequest getPayPalRequest(String amount) {
        PayPalRequest request = new PayPalRequest(amount);
        request.currencyCode("PHP");
        request.displayName("Titan22 PayPal");
        request.landingPageType("login");
        request.intent("authorize");
        return request;
    }

    /**
     * For nonce n the result is
     * {"paymentMethod":{"method":"braintree_paypal","additional_data":{"payment_method_nonce":"n"}}};
     * it returns null if building the JSON fails.
     */
    protected JSONObject getData(String nonce) {
        JSONObject data = new JSONObject();
        try {
            data.put("method", "braintree_paypal");
            JSONObject additionalData = new JSONObject();
            additionalData.put("payment_method_nonce", nonce);
            data.put("additional_data", additionalData);
            JSONObject payment = new JSONObject();
            payment.put("paymentMethod", data);
            return payment;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Must be set before the SDK reports back, because each listener reads mCallback at the moment
     * it fires.
     */
    public void setCallback(PayPalCallback callback) {
        mCallback = callback;
    }
}
