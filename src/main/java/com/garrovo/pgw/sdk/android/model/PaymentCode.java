/*
 * Wraps one channel code string, set once at construction and never changed.
 */
package com.garrovo.pgw.sdk.android.model;

/**
 * The gateway's code of a payment channel, e.g. "CC" for a card payment.
 */
public final class PaymentCode {

	private final String channelCode;

	public PaymentCode(String channelCode) {
		this.channelCode = channelCode;
	}

}
