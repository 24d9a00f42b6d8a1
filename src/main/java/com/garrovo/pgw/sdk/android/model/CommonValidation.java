/*
 * Reads a card-number validation rule and a list of card-type validation rules from one JSON
 * object, and parcels them. parse sends the "cardNo" member to CardNoValidation.parse and the
 * "cardTypes" array to JsonListParser, then sorts that list. The Parcel constructor reads back in
 * the order writeToParcel writes: the card number first, then the typed list.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.parser.JsonListParser;
import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

public final class CommonValidation
implements Parcelable, JsonParser {

	private CardNoValidation cardNo;

	private ArrayList<CardTypeValidation> cardTypes;

	public static final Parcelable.Creator<CommonValidation> CREATOR =
			new Parcelable.Creator<CommonValidation>() {

				public CommonValidation createFromParcel(Parcel in) {
					return new CommonValidation(in);
				}

				public CommonValidation[] newArray(int size) {
					return new CommonValidation[size];
				}
			};


	/**
	 * Constructor
	 */
	public CommonValidation() {}

	/**
	 * The order must mirror writeToParcel, and createTypedArrayList rebuilds each entry through
	 * CardTypeValidation.CREATOR.
	 */
	protected CommonValidation(Parcel in) {
		cardNo = in.readParcelable(CardNoValidation.class.getClassLoader());
		cardTypes = in.createTypedArrayList(CardTypeValidation.CREATOR);
	}

	@Override
	public Object fromJson(String json) {
		return parse(json);
	}

	@Override
	public String getTag() {
		return null;
	}

	/**
	 * Parsing common validation json data to class object
	 *
	 * @param json json data
	 * @return CommonValidation class object
	 */
	public CommonValidation parse(String json) {

		JsonListParser<CardTypeValidation> listParser = new JsonListParser<>();

		// parse is an instance method but fills a new object instead of this one, so the instance
		// that fromJson is called on is left unchanged.
		CommonValidation CommonValidation = new CommonValidation();

		try {

			SafeJsonObject object = new SafeJsonObject(json);

			CardNoValidation tmpCardNo;

			CardNoValidation tmp_Card = new CardNoValidation();

			// When "cardNo" is absent, the empty-object text is passed in place of a missing
			// string, so the nested parse still runs.
			tmpCardNo = tmp_Card.parse(object.optString(Constants.JSON_NAME_CARD_NO, Constants.JSON_DEFAULT_EMPTY_OBJECT));

			CommonValidation.cardNo = tmpCardNo;
			CommonValidation.cardTypes = listParser.parseList(object.optJSONArray(Constants.JSON_NAME_CARD_TYPES), cardTypes, CardTypeValidation.class);

			// Sorts by CardTypeValidation's natural ordering, so getCardTypes returns the list in
			// that order. If this step or an earlier one throws, the catch returns the object with
			// only the fields that were set before the failure.
			Collections.sort(CommonValidation.cardTypes);

		} catch (Exception e) {}

		return CommonValidation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public CardNoValidation getCardNo() {
		return cardNo;
	}

	public ArrayList<CardTypeValidation> getCardTypes() {
		return cardTypes;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(cardNo, flags);
		dest.writeTypedList(cardTypes);
	}

}
