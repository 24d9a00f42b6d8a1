/*
 * Immutable pair built by the builder. Either part may be null, since nothing is checked, and the
 * getters return the stored references.
 */
package com.garrovo.pgw.sdk.android.model.api;

import com.garrovo.pgw.sdk.android.model.PaymentRequest;

/**
 * A transaction to run: the payment token the shop got for the order, and how the payer pays.
 * Made by TransactionResultRequestBuilder.
 */
public final class TransactionResultRequest {

	private final String paymentToken;

	private final PaymentRequest paymentRequest;

	public TransactionResultRequest(String paymentToken, PaymentRequest paymentRequest) {
		this.paymentToken = paymentToken;
		this.paymentRequest = paymentRequest;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public PaymentRequest getPaymentRequest() {
		return paymentRequest;
	}

}
