/*
 * Stand-in for the payment gateway SDK's JavaScript bridge: the gateway's 3-D Secure page calls
 * transactionResult with the transaction result as JSON (respCode, invoiceNo, data). No page can
 * be had here, so only a test's own call delivers a result.
 */
package com.garrovo.pgw.sdk.android.core.authenticate;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.garrovo.pgw.sdk.android.callback.APIResponseCallback;
import com.garrovo.pgw.sdk.android.model.api.TransactionResultResponse;

public class PGWJavaScriptInterface {

	private final APIResponseCallback<TransactionResultResponse> callback;

	public PGWJavaScriptInterface(APIResponseCallback<TransactionResultResponse> callback) {
		this.callback = callback;
	}

	/** Called on a WebView thread; the callback runs on the main thread. */
	@JavascriptInterface
	public void transactionResult(String json) {
		final TransactionResultResponse response = TransactionResultResponse.parse(json);
		new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(response));
	}
}
