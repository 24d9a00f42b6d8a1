/*
 * Carries one flag read from card number validation JSON and parcels it as a single byte.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;

/**
 * Says whether a card number must pass the Luhn check. False when the key is missing or the
 * JSON cannot be parsed.
 */
public final class CardNoValidation
implements Parcelable {

	private boolean luhn;

	public static final Parcelable.Creator<CardNoValidation> CREATOR =
			new Parcelable.Creator<CardNoValidation>() {

				public CardNoValidation createFromParcel(Parcel in) {
					return new CardNoValidation(in);
				}

				public CardNoValidation[] newArray(int size) {
					return new CardNoValidation[size];
				}
			};


	public CardNoValidation() {}

	/**
	 * Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
	 */
	protected CardNoValidation(Parcel in) {
		luhn = in.readByte() != 0;
	}

	/**
	 * Parsing card no validation json data to class object. Never returns null.
	 */
	public CardNoValidation parse(String json) {

		// parse builds and returns a new object; the instance it is called on is not changed.
		CardNoValidation cardNoValidation = new CardNoValidation();

		try {

			// A luhn value given as the string "true" also counts, because optBoolean accepts it.
			// Any other non-boolean value gives false.
			cardNoValidation.luhn = new SafeJsonObject(json).optBoolean(Constants.JSON_NAME_LUHN, false);

		} catch (Exception e) {}

		return cardNoValidation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (luhn ? 1 : 0));
	}

}
