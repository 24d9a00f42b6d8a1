/*
 * Holds the rate id, currency code, amount and fx value shared by the concrete exchange-rate
 * types. Those types fill the fields from JSON through fillFields and parcel them through this
 * class's constructor and writeToParcel.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;

/**
 * Fields shared by the multiple currency pricing and dynamic currency conversion results.
 */
public abstract class BaseExchangeRate
implements Parcelable {

	private String id;

	private String currencyCode;

	private double amount;

	private double fx;

	protected BaseExchangeRate() {}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	protected BaseExchangeRate(Parcel in) {
		// Parcel data carries no field names, so these four reads must keep the same order and
		// types as the writes in writeToParcel.
		id = in.readString();
		currencyCode = in.readString();
		amount = in.readDouble();
		fx = in.readDouble();
	}

	/**
	 * Copies the shared fields from the JSON object. A missing key gives "" or 0.
	 */
	protected static void fillFields(SafeJsonObject object, BaseExchangeRate exchangeRate) {
		exchangeRate.id = object.optString(Constants.JSON_NAME_FX_RATE_ID, "");
		exchangeRate.currencyCode = object.optString(Constants.JSON_NAME_CURRENCY_CODE, "");
		// A value that cannot be read as a number also gives 0, while a numeric string such as
		// "1.5" is converted.
		exchangeRate.amount = object.optDouble(Constants.JSON_NAME_AMOUNT, 0);
		exchangeRate.fx = object.optDouble(Constants.JSON_NAME_FX, 0);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(currencyCode);
		dest.writeDouble(amount);
		dest.writeDouble(fx);
	}

}
