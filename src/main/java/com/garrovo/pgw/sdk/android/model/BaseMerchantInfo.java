/*
 * Stores the id, name, email and logo URL common to the merchant info types. Subclasses fill these
 * from a SafeJsonObject with fillFields and reuse the parcel constructor and writeToParcel, which
 * must keep the same field order.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;

/**
 * Fields shared by MerchantInfo and MerchantAdditionalInfo.
 */
public abstract class BaseMerchantInfo
implements Parcelable {

	private String id;

	private String name;

	private String email;

	private String logoUrl;

	protected BaseMerchantInfo() {}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	protected BaseMerchantInfo(Parcel in) {
		id = in.readString();
		name = in.readString();
		email = in.readString();
		logoUrl = in.readString();
	}

	/**
	 * Copies the shared fields from the JSON object. A missing key gives "".
	 */
	protected static void fillFields(SafeJsonObject object, BaseMerchantInfo merchantInfo) {
		// SafeJsonObject makes a JSON null give "" as well, so none of these four fields ends up
		// null after fillFields.
		merchantInfo.id = object.optString(Constants.JSON_NAME_ID, "");
		merchantInfo.name = object.optString(Constants.JSON_NAME_NAME, "");
		merchantInfo.email = object.optString(Constants.JSON_NAME_EMAIL, "");
		merchantInfo.logoUrl = object.optString(Constants.JSON_NAME_LOGO_URL, "");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(email);
		dest.writeString(logoUrl);
	}

}
