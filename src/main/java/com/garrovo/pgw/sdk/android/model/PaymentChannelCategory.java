/*
 * Models a payment channel category that owns a sorted list of channel groups, on top of the
 * shared fields of BasePaymentChannel. fromJson calls the private parse, which fills the base
 * fields through fillFields, parses the "groups" array into PaymentChannelGroup objects and sorts
 * it. compareTo orders categories by sequence number. Parcelling writes the base fields and then
 * the groups, and the Parcel constructor reads them back in that order.
 */
package com.garrovo.pgw.sdk.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.pgw.sdk.android.parser.JsonListParser;
import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

public final class PaymentChannelCategory
extends BasePaymentChannel implements Parcelable, JsonParser, Comparable {

	private ArrayList<PaymentChannelGroup> groups;

	public static final Parcelable.Creator<PaymentChannelCategory> CREATOR =
			new Parcelable.Creator<PaymentChannelCategory>() {

				public PaymentChannelCategory createFromParcel(Parcel in) {
					return new PaymentChannelCategory(in);
				}

				public PaymentChannelCategory[] newArray(int size) {
					return new PaymentChannelCategory[size];
				}
			};


	public PaymentChannelCategory() {}

	protected PaymentChannelCategory(Parcel in) {

		super(in);

		// The list is read after super(in) because writeToParcel writes the base fields first.
		groups = in.createTypedArrayList(PaymentChannelGroup.CREATOR);
	}

	/**
	 * Parsing payment channel category json data to class object
	 *
	 * @param json json data
	 * @return PaymentChannelCategory class object
	 */
	private PaymentChannelCategory parse(String json) {

		JsonListParser<PaymentChannelGroup> listParser = new JsonListParser<>();

		// The result is a new object; the instance that fromJson is called on is not filled.
		PaymentChannelCategory paymentChannelCategory = new PaymentChannelCategory();

		try {

			SafeJsonObject object = new SafeJsonObject(json);

			// The base fields are filled before the group list, so if the list step throws, they
			// are kept in the returned object.
			fillFields(object, paymentChannelCategory);

			paymentChannelCategory.groups = listParser.parseList(object.optJSONArray(Constants.JSON_NAME_GROUPS), groups, PaymentChannelGroup.class);

			// Groups are put in PaymentChannelGroup's natural ordering, and getGroups returns them
			// in that order.
			Collections.sort(paymentChannelCategory.groups);

		} catch (Exception e) {}

		return paymentChannelCategory;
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
	public int compareTo(Object another) {
		PaymentChannelCategory paymentChannelCategory = (PaymentChannelCategory) another;
		return getSequenceNo() - paymentChannelCategory.getSequenceNo();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ArrayList<PaymentChannelGroup> getGroups() {
		return groups;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields must come before the list to match the read order in the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeTypedList(groups);
	}

}
