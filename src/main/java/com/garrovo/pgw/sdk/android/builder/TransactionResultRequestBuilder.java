/*
 * The token is fixed at construction and the payment request is set through the chainable with.
 * build pairs them into a TransactionResultRequest.
 */
package com.garrovo.pgw.sdk.android.builder;

import com.garrovo.pgw.sdk.android.model.PaymentRequest;
import com.garrovo.pgw.sdk.android.model.api.TransactionResultRequest;

/**
 * Builds a TransactionResultRequest from the shop's payment token and a PaymentRequest.
 */
public class TransactionResultRequestBuilder {

	private final String paymentToken;

	/**
	 * Null until with is called, and build passes that null on. A later with call replaces the
	 * earlier request.
	 */
	private PaymentRequest paymentRequest;

	public TransactionResultRequestBuilder(String paymentToken) {
		this.paymentToken = paymentToken;
	}

	public TransactionResultRequestBuilder with(PaymentRequest paymentRequest) {
		this.paymentRequest = paymentRequest;
		return this;
	}

	public TransactionResultRequest build() {
		return new TransactionResultRequest(paymentToken, paymentRequest);
	}

}
