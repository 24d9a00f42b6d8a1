/*
 * Turns merchant JSON into a Parcelable object whose fields, parsing and parcel layout all live in
 * BaseMerchantInfo. parse creates a new instance and fills it through fillFields. Both parcel
 * directions defer to the base class.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

public final class MerchantInfo
extends BaseMerchantInfo implements Parcelable, JsonParser {

	public static final Parcelable.Creator<MerchantInfo> CREATOR =
			new Parcelable.Creator<MerchantInfo>() {

				public MerchantInfo createFromParcel(Parcel in) {
					return new MerchantInfo(in);
				}

				public MerchantInfo[] newArray(int size) {
					return new MerchantInfo[size];
				}
			};


	public MerchantInfo() {
	}

	protected MerchantInfo(Parcel in) {
		super(in);
	}

	/**
	 * Parsing merchant json data to class object
	 *
	 * @param json json data
	 * @return MerchantInfo class object
	 */
	public static MerchantInfo parse(String json) {

		MerchantInfo merchantInfo = new MerchantInfo();

		try {

			// A failure here or inside fillFields is swallowed, and the new instance is still
			// returned instead of null.
			SafeJsonObject object = new SafeJsonObject(json);

			fillFields(object, merchantInfo);

		} catch (Exception e) {}


		return merchantInfo;
	}

	/**
	 * Returns a new object from the static parse and leaves this instance untouched.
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
	 * Nothing is added after the base fields, matching a Parcel constructor that only calls
	 * super(in).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

}
