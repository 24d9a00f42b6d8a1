/*
 * Holds the code, name, icon URL and sequence number shared by channel categories and groups.
 * Subclasses build themselves from JSON through fillFields, parcel through this class, and compare
 * on getSequenceNo.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;

/**
 * Fields shared by payment channel categories and groups. Both sort by sequence number.
 */
public abstract class BasePaymentChannel
implements Parcelable {

	private String code;

	private String name;

	private String iconUrl;

	private int sequenceNo;

	protected BasePaymentChannel() {}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	protected BasePaymentChannel(Parcel in) {
		// The string, string, string, int read order mirrors writeToParcel exactly. Adding a field
		// means adding it in both places at the same position.
		code = in.readString();
		name = in.readString();
		iconUrl = in.readString();
		sequenceNo = in.readInt();
	}

	/**
	 * Copies the shared fields from the JSON object. A missing key gives "" or 0.
	 */
	protected static void fillFields(SafeJsonObject object, BasePaymentChannel channel) {
		channel.code = object.optString(Constants.JSON_NAME_CODE, "");
		channel.name = object.optString(Constants.JSON_NAME_NAME, "");
		channel.iconUrl = object.optString(Constants.JSON_NAME_ICON_URL, "");
		// A missing or non-numeric sequence number becomes 0, which sorts ahead of every positive
		// one.
		channel.sequenceNo = object.optInt(Constants.JSON_NAME_SEQUENCE_NO, 0);
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeInt(sequenceNo);
	}

}
