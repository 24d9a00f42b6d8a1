/*
 * Collects card data for a PaymentRequest. The channel code and card number are fixed at
 * construction, the expiry and security code come through chained setters, and build copies the
 * current values into a new request.
 */
package com.garrovo.pgw.sdk.android.builder;

import com.garrovo.pgw.sdk.android.model.PaymentCode;
import com.garrovo.pgw.sdk.android.model.PaymentRequest;

/**
 * Builds the PaymentRequest of a card payment from the card data as entered.
 */
public class CardPaymentBuilder {

	private final PaymentCode paymentCode;

	private final String cardNo;

	/**
	 * Stays 0 when setExpiryMonth is never called, and build passes that 0 on.
	 */
	private int expiryMonth;

	private int expiryYear;

	private String securityCode;

	public CardPaymentBuilder(PaymentCode paymentCode, String cardNo) {
		this.paymentCode = paymentCode;
		this.cardNo = cardNo;
	}

	public CardPaymentBuilder setExpiryMonth(int expiryMonth) {
		this.expiryMonth = expiryMonth;
		return this;
	}

	public CardPaymentBuilder setExpiryYear(int expiryYear) {
		this.expiryYear = expiryYear;
		return this;
	}

	public CardPaymentBuilder setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
		return this;
	}

	public PaymentRequest build() {
		return new PaymentRequest(paymentCode, cardNo, expiryMonth, expiryYear, securityCode);
	}

}
