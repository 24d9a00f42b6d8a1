/*
 * Holds a minimum and a maximum amount read from a JSON object, and carries them between Android
 * components as a Parcelable. parse builds a new instance from JSON text, and fromJson returns
 * that result through the JsonParser interface. The Parcel constructor and writeToParcel move the
 * two doubles in one fixed order: min, then max.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

public final class AmountValidation
implements Parcelable, JsonParser {

	private double min;

	private double max;

	public static final Parcelable.Creator<AmountValidation> CREATOR =
			new Parcelable.Creator<AmountValidation>() {

				public AmountValidation createFromParcel(Parcel in) {
					return new AmountValidation(in);
				}

				public AmountValidation[] newArray(int size) {
					return new AmountValidation[size];
				}
			};


	public AmountValidation() {}

	/**
	 * min must be read before max because writeToParcel writes them in that order; swapping either
	 * side swaps the bounds.
	 */
	protected AmountValidation(Parcel in) {
		min = in.readDouble();
		max = in.readDouble();
	}

	/**
	 * Parsing AmountValidation json data to class object
	 *
	 * @param json json data
	 * @return AmountValidation class object
	 */
	public static AmountValidation parse(String json) {

		AmountValidation amountValidation = new AmountValidation();

		// Any exception caught here leaves both bounds at 0, and the instance is still returned,
		// so parse never hands back null.
		try {

			SafeJsonObject object = new SafeJsonObject(json);

			// 0 is passed as the fallback for a missing key, so {"min":10} gives min 10 and max 0.
			amountValidation.min = object.optDouble(Constants.JSON_NAME_MIN, 0);
			amountValidation.max = object.optDouble(Constants.JSON_NAME_MAX, 0);

		} catch (Exception e) {}

		return amountValidation;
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

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(min);
		dest.writeDouble(max);
	}

}
