/*
 * Adds no fields to BasePaymentChannel: the parcel constructor, writeToParcel and fillFields all
 * come from the base. This class supplies the CREATOR, the JSON entry points and the ordering.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

/**
 * A group of payment channels inside a category. Groups sort by sequence number.
 */
public final class PaymentChannelGroup
extends BasePaymentChannel implements Parcelable, JsonParser, Comparable<PaymentChannelGroup> {

	public static final Parcelable.Creator<PaymentChannelGroup> CREATOR =
			new Parcelable.Creator<PaymentChannelGroup>() {

				public PaymentChannelGroup createFromParcel(Parcel in) {
					return new PaymentChannelGroup(in);
				}

				public PaymentChannelGroup[] newArray(int size) {
					return new PaymentChannelGroup[size];
				}
			};


	public PaymentChannelGroup() {}

	protected PaymentChannelGroup(Parcel in) {
		super(in);
	}

	/**
	 * Parsing payment channel group json data to class object. Never returns null.
	 */
	public static PaymentChannelGroup parse(String json) {

		PaymentChannelGroup paymentChannelGroup = new PaymentChannelGroup();

		try {

			// When the JSON text is invalid the constructor throws before fillFields runs, so
			// code, name and iconUrl stay null rather than "".
			fillFields(new SafeJsonObject(json), paymentChannelGroup);

		} catch (Exception e) {}

		return paymentChannelGroup;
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
	public int compareTo(PaymentChannelGroup another) {
		// Orders by the inherited sequence number, smallest first; e.g. groups 2 and 5 compare as
		// -3.
		return getSequenceNo() - another.getSequenceNo();
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
