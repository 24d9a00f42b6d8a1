/*
 * Pairs a multiple-currency-pricing rate with a dynamic-currency-conversion rate, both read from
 * one JSON object. parse takes the "mcp" and "dcc" members as text and hands each to the matching
 * class's parse. The parcel form writes mcp first, then dcc, and the Parcel constructor reads them
 * in that same order.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

public final class ExchangeRate
implements Parcelable, JsonParser {

	private MultipleCurrencyPricing multipleCurrencyPricing;

	private DynamicCurrencyConversion dynamicCurrencyConversion;

	public static final Parcelable.Creator<ExchangeRate> CREATOR =
			new Parcelable.Creator<ExchangeRate>() {

				public ExchangeRate createFromParcel(Parcel in) {
					return new ExchangeRate(in);
				}

				public ExchangeRate[] newArray(int size) {
					return new ExchangeRate[size];
				}
			};


	public ExchangeRate() {}

	/**
	 * Each nested object is read with its own class's loader so that readParcelable can resolve
	 * that class. The mcp-then-dcc order must match writeToParcel.
	 */
	protected ExchangeRate(Parcel in) {

		multipleCurrencyPricing = in.readParcelable(MultipleCurrencyPricing.class.getClassLoader());

		dynamicCurrencyConversion = in.readParcelable(DynamicCurrencyConversion.class.getClassLoader());
	}

	/**
	 * Parsing fx json data to class object
	 *
	 * @param json json data
	 * @return Exchange rate class object
	 */
	public static ExchangeRate parse(String json) {

		ExchangeRate exchangeRate = new ExchangeRate();

		try {

			SafeJsonObject object = new SafeJsonObject(json);

			// Both parse methods are static, so the instances created here only act as receivers
			// for the call; the stored values are the objects that parse returns.
			MultipleCurrencyPricing multipleCurrencyPricing = new MultipleCurrencyPricing();
			// A missing "mcp" key falls back to the empty-object text, so the nested parse works
			// on "{}" rather than on null. The same applies to "dcc" below.
			exchangeRate.multipleCurrencyPricing =
					multipleCurrencyPricing.parse(object.optString(Constants.JSON_NAME_MULTIPLE_CURRENCY_PRICING, Constants.JSON_DEFAULT_EMPTY_OBJECT));

			DynamicCurrencyConversion dynamicCurrencyConversion = new DynamicCurrencyConversion();
			exchangeRate.dynamicCurrencyConversion =
					dynamicCurrencyConversion.parse(object.optString(Constants.JSON_NAME_DYNAMIC_CURRENCY_CONVERSION, Constants.JSON_DEFAULT_EMPTY_OBJECT));

		} catch (Exception e) {}

		// If an exception reaches the catch, a field assigned before it keeps its value, and any
		// field after it stays null.
		return exchangeRate;
	}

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

	public DynamicCurrencyConversion getDynamicCurrencyConversion() {
		return dynamicCurrencyConversion;
	}

	public MultipleCurrencyPricing getMultipleCurrencyPricing() {
		return multipleCurrencyPricing;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(multipleCurrencyPricing, flags);
		dest.writeParcelable(dynamicCurrencyConversion, flags);
	}

}
