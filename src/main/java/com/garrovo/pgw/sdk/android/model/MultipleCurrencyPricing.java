/*
 * Builds a multiple-currency-pricing rate from JSON and parcels it, relying entirely on
 * BaseExchangeRate. parse passes the parsed object to the inherited fillFields, and both the
 * Parcel constructor and writeToParcel defer to the base class. ExchangeRate creates this object
 * from its "mcp" member.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

public final class MultipleCurrencyPricing
extends BaseExchangeRate implements JsonParser {

	public static final Parcelable.Creator<MultipleCurrencyPricing> CREATOR =
			new Parcelable.Creator<MultipleCurrencyPricing>() {

				public MultipleCurrencyPricing createFromParcel(Parcel in) {
					return new MultipleCurrencyPricing(in);
				}

				public MultipleCurrencyPricing[] newArray(int size) {
					return new MultipleCurrencyPricing[size];
				}
			};


	public MultipleCurrencyPricing() {}

	protected MultipleCurrencyPricing(Parcel in) {
		super(in);
	}

	/**
	 * Parsing multiple currency pricing json data to class object
	 *
	 * @param json json data
	 * @return MultipleCurrencyPricing class object
	 */
	public static MultipleCurrencyPricing parse(String json) {

		MultipleCurrencyPricing multipleCurrencyPricing = new MultipleCurrencyPricing();

		// If an exception is thrown, parse still returns the instance, with whatever fillFields
		// had filled before the failure.
		try {

			SafeJsonObject object = new SafeJsonObject(json);

			fillFields(object, multipleCurrencyPricing);

		} catch (Exception e) {}

		return multipleCurrencyPricing;
	}

	/**
	 * Forwards to the static parse, so JsonParser callers get a new object and this one stays
	 * unchanged.
	 */
	@Override
	public Object fromJson(String json) {
		return parse(json);
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adds no fields after the base ones, matching the Parcel constructor, which reads only
	 * through super(in).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

}
