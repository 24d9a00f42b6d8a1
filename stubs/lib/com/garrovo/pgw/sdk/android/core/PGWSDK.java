/*
 * Stand-in for the payment gateway SDK's entry point, which sends a card transaction to the
 * gateway. The gateway cannot be reached here: this stand-in does the SDK's local step (the card
 * data is encrypted into a SecurePay token for the environment chosen at initialize) and then
 * answers "not paid", unless a test has set the next answer with setNextResult.
 */
package com.garrovo.pgw.sdk.android.core;

import android.os.Handler;

import com.garrovo.pgw.sdk.android.callback.APIResponseCallback;
import com.garrovo.pgw.sdk.android.model.PGWSDKParams;
import com.garrovo.pgw.sdk.android.model.PaymentRequest;
import com.garrovo.pgw.sdk.android.model.api.TransactionResultRequest;
import com.garrovo.pgw.sdk.android.model.api.TransactionResultResponse;
import com.garrovo.pgw.sdk.android.securepay.SecurePaySDK;

public final class PGWSDK {

	/** A response code the app treats as a failed transaction (not 1000, 1001 or 2000). */
	public static final String NOT_PAID = "{\"respCode\":\"4000\",\"respDesc\":\"Not paid\"}";

	private static PGWSDK instance;

	private static String nextResult;

	private final PGWSDKParams params;

	private PGWSDK(PGWSDKParams params) {
		this.params = params;
	}

	public static void initialize(PGWSDKParams params) {
		instance = new PGWSDK(params);
	}

	/** Null until initialize has run. */
	public static PGWSDK getInstance() {
		return instance;
	}

	/**
	 * For tests: the gateway's answer to the next transaction only, as JSON with respCode,
	 * invoiceNo and data (e.g. {"respCode":"2000","invoiceNo":"100000001"}).
	 */
	public static void setNextResult(String json) {
		nextResult = json;
	}

	/**
	 * Answers on the main thread, as the SDK does once the gateway replies. A request without a
	 * payment token, or card data that cannot be encrypted, fails before anything is sent.
	 */
	public void proceedTransaction(TransactionResultRequest request, final APIResponseCallback<TransactionResultResponse> callback) {
		PaymentRequest card = request.getPaymentRequest();
		String secureToken = new SecurePaySDK(params.getEnvironment()).getSecurePayToken(card.getCardNo(),
				card.getExpiryMonth(), card.getExpiryYear(), card.getSecurityCode(), null);
		final String answer = nextResult != null ? nextResult : NOT_PAID;
		nextResult = null;
		Handler main = new Handler(params.getContext().getMainLooper());
		if (request.getPaymentToken() == null || request.getPaymentToken().isEmpty() || secureToken.isEmpty()) {
			main.post(() -> callback.onFailure(new IllegalArgumentException("No payment token or card data")));
		} else {
			main.post(() -> callback.onResponse(TransactionResultResponse.parse(answer)));
		}
	}
}
