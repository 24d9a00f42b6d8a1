/*
 * Holds one card type's name, number pattern and sequence number, built from JSON by the static
 * parse. fromJson forwards to parse, so JsonListParser can create items through the public
 * no-argument constructor. Instances parcel in name, regex, sequence order and sort ascending by
 * sequence number.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

/**
 * One card type (name and the pattern its numbers match). Card types sort by sequence number.
 */
public final class CardTypeValidation
implements Parcelable, JsonParser, Comparable<CardTypeValidation> {

	private String name;

	private String regex;

	private int sequenceNo;

	public static final Parcelable.Creator<CardTypeValidation> CREATOR =
			new Parcelable.Creator<CardTypeValidation>() {

				public CardTypeValidation createFromParcel(Parcel in) {
					return new CardTypeValidation(in);
				}

				public CardTypeValidation[] newArray(int size) {
					return new CardTypeValidation[size];
				}
			};


	public CardTypeValidation() {}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	protected CardTypeValidation(Parcel in) {
		name = in.readString();
		regex = in.readString();
		sequenceNo = in.readInt();
	}

	/**
	 * Parsing card type validation json data to class object. Never returns null; a missing key
	 * gives "" or 0.
	 */
	public static CardTypeValidation parse(String json) {

		CardTypeValidation cardTypeValidation = new CardTypeValidation();

		try {

			SafeJsonObject object = new SafeJsonObject(json);

			cardTypeValidation.name = object.optString(Constants.JSON_NAME_NAME, "");
			// The pattern is stored as text only; nothing here compiles or tests it.
			cardTypeValidation.regex = object.optString(Constants.JSON_NAME_REGEX, "");
			cardTypeValidation.sequenceNo = object.optInt(Constants.JSON_NAME_SEQUENCE_NO, 0);

		} catch (Exception e) {}

		// Invalid JSON text throws before any field is set, so name and regex stay null and
		// sequenceNo stays 0.
		return cardTypeValidation;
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
	public int compareTo(CardTypeValidation another) {
		// Ascending by sequenceNo: 1 against 3 gives -2, so sequence 1 sorts first. Equal numbers
		// compare as 0.
		return sequenceNo - another.sequenceNo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(regex);
		dest.writeInt(sequenceNo);
	}

}
