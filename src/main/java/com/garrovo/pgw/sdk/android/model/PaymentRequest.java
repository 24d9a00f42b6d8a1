/*
 * Immutable value passed from CardPaymentBuilder into a TransactionResultRequest. Fields are
 * stored exactly as given, so an expiry not set on the builder reads 0 and a missing security code
 * reads null.
 */
package com.garrovo.pgw.sdk.android.model;

/**
 * What the payer pays with: the channel and, for a card, the card data as entered. Made by
 * CardPaymentBuilder.
 */
public final class PaymentRequest {

	private final PaymentCode paymentCode;

	private final String cardNo;

	private final int expiryMonth;

	private final int expiryYear;

	private final String securityCode;

	/**
	 * No format checks happen here; card data reaches the request exactly as typed.
	 */
	public PaymentRequest(PaymentCode paymentCode, String cardNo, int expiryMonth, int expiryYear, String securityCode) {
		this.paymentCode = paymentCode;
		this.cardNo = cardNo;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.securityCode = securityCode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public int getExpiryMonth() {
		return expiryMonth;
	}

	public int getExpiryYear() {
		return expiryYear;
	}

	public String getSecurityCode() {
		return securityCode;
	}

}
