/*
 * Builds a currency-conversion record from JSON and parcels it. All field handling is inherited
 * from BaseExchangeRate. parse passes the parsed object to the base class's fillFields, and both
 * the Parcel constructor and writeToParcel defer to the base class, so the parcel layout is
 * whatever the base class defines.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

public final class DynamicCurrencyConversion
extends BaseExchangeRate implements JsonParser {

	public static final Parcelable.Creator<DynamicCurrencyConversion> CREATOR =
			new Parcelable.Creator<DynamicCurrencyConversion>() {

				public DynamicCurrencyConversion createFromParcel(Parcel in) {
					return new DynamicCurrencyConversion(in);
				}

				public DynamicCurrencyConversion[] newArray(int size) {
					return new DynamicCurrencyConversion[size];
				}
			};


	public DynamicCurrencyConversion() {}

	protected DynamicCurrencyConversion(Parcel in) {
		super(in);
	}

	/**
	 * Parsing dynamic currency conversion json data to class object
	 *
	 * @param json json data
	 * @return DynamicCurrencyConversion class object
	 */
	public static DynamicCurrencyConversion parse(String json) {

		DynamicCurrencyConversion dynamicCurrencyConversion = new DynamicCurrencyConversion();

		// If parsing the text or fillFields throws, the instance is returned with whatever
		// fillFields had set, never null.
		try {

			SafeJsonObject object = new SafeJsonObject(json);

			fillFields(object, dynamicCurrencyConversion);

		} catch (Exception e) {}

		return dynamicCurrencyConversion;
	}

	/**
	 * Lets the JsonParser interface reach the static parse. The result is a new object, and this
	 * instance is left unchanged.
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
	 * Adds nothing after the base fields, so the Parcel constructor also has nothing to read
	 * beyond super(in).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

}
