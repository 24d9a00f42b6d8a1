/*
 * Turns merchant additional-info JSON into an object that can be parcelled, using only the fields
 * and parcel layout of BaseMerchantInfo. parse fills a new instance through the base class's
 * fillFields. The Parcel constructor and writeToParcel both defer to the base class, which keeps
 * the two sides in step.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

public final class MerchantAdditionalInfo
extends BaseMerchantInfo implements Parcelable, JsonParser {

	public static final Parcelable.Creator<MerchantAdditionalInfo> CREATOR =
			new Parcelable.Creator<MerchantAdditionalInfo>() {

				public MerchantAdditionalInfo createFromParcel(Parcel in) {
					return new MerchantAdditionalInfo(in);
				}

				public MerchantAdditionalInfo[] newArray(int size) {
					return new MerchantAdditionalInfo[size];
				}
			};


	public MerchantAdditionalInfo() {
	}

	protected MerchantAdditionalInfo(Parcel in) {
		super(in);
	}

	/**
	 * Parsing merchant additional info json data to class object
	 *
	 * @param json json data
	 * @return MerchantAdditionalInfo class object
	 */
	public static MerchantAdditionalInfo parse(String json) {

		MerchantAdditionalInfo merchantInfo = new MerchantAdditionalInfo();

		try {

			// If an exception is thrown here or in fillFields, the catch still lets the method
			// return the instance, with any fields that were set before the failure.
			SafeJsonObject object = new SafeJsonObject(json);

			fillFields(object, merchantInfo);

		} catch (Exception e) {}


		return merchantInfo;
	}

	/**
	 * Gives JsonParser callers the result of the static parse; the receiver itself is not filled.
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
	 * Writes only what the base class writes, matching the Parcel constructor, which only calls
	 * super(in).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

}
