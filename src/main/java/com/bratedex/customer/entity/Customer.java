/*
 * Holds the signed-in customer's profile as one shared instance. getInstance creates it on first
 * use, and reset discards it, so the next access returns an empty customer. setJSON stores the
 * JSON through the base Entity, and parse fills the profile fields, an Address for each entry of
 * addresses, and the avatar, shoe size and subscription from custom_attributes. The lookup methods
 * pick addresses by validity, default flags or ID, and Address.toData reads this instance's ID and
 * email when it builds payloads.
 */
package com.bratedex.customer.entity;

import android.util.Log;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer extends Entity {
	private static Customer instance;
	protected String mID;
	protected String mDob;
	protected String mEmail;
	protected String mFirstname;
	protected String mLastname;
	protected String mGender;
	protected String mStoreId;
	protected String mWebsiteId;
	protected String mAvatar;
	protected String mTelephone;
	protected boolean isSubscribe;
	protected String mShoeSize;

	/**
	 * Null until a parse sees a non-empty addresses array, so callers go through hasAddress before
	 * using it.
	 */
	protected ArrayList<Address> mAddresses;

	public static Customer getInstance() {
		if (instance == null) {
			instance = new Customer();
		}
		return instance;
	}

	/**
	 * Drops the shared instance; objects that already hold the old reference keep it.
	 */
	public static void reset() {
		instance = null;
	}

	private Customer() {
	}

	@Override
	public void setJSON(JSONObject json) {
		super.setJSON(json);

		parse();
	}

	protected void parse() {
		mID = getString("id");
		mDob = getString("dob");
		mEmail = getString("email");
		mFirstname = getString("firstname");
		mLastname = getString("lastname");
		mGender = getString("gender");
		mStoreId = getString("store_id");
		mWebsiteId = getString("website_id");
		mTelephone = getString("telephone");
		JSONArray jsonAddresses = getJSONArray("addresses");
		if (jsonAddresses != null && jsonAddresses.length() > 0) {
			// A new list replaces any earlier one; when the array is absent or empty, the previous
			// list is kept.
			mAddresses = new ArrayList<Address>();
			for (int i = 0; i < jsonAddresses.length(); i++) {
				// A malformed address entry is skipped and the loop continues.
				try {
					JSONObject jsonAddress = jsonAddresses.getJSONObject(i);
					Address address = new Address();
					address.setJSON(jsonAddress);
					mAddresses.add(address);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		JSONArray customAttributes = getJSONArray("custom_attributes");
		if (customAttributes != null && customAttributes.length() > 0) {
			for (int i = 0; i < customAttributes.length(); i++) {
				try {
					JSONObject jsonCustomAtt = customAttributes
							.getJSONObject(i);
					String code = jsonCustomAtt.getString("attribute_code");
					// Known attribute codes are matched by exact string and any other code is
					// ignored; a failing entry is logged and skipped.
					if (Utils.validateString(code)) {
						if (code.equals("profile_picture")) {
							mAvatar = jsonCustomAtt.getString("value");
						} else if (code.equals("shoesize")) {
							mShoeSize = jsonCustomAtt.getString("value");
						} else if (code.equals("is_subscribed")){
							String subscribed = jsonCustomAtt.getString("value");
							// Only "1" marks the customer as subscribed; parse never clears the
							// flag.
							if (subscribed.equals("1")) {
								isSubscribe = true;
							}
						}
						
					}
				} catch (JSONException e) {
					Log.e("Customer", "Parse exception "
							+ e.getMessage());
				}
			}

		}

	}

	/**
	 * @return the mID
	 */
	public String getID() {
		return mID;
	}

	/**
	 * @param mID
	 *            the mID to set
	 */
	public void setID(String mID) {
		this.mID = mID;
	}

	/**
	 * @return the mDob
	 */
	public String getDob() {
		return mDob;
	}

	/**
	 * @param mDob
	 *            the mDob to set
	 */
	public void setDob(String mDob) {
		this.mDob = mDob;
	}

	/**
	 * @return the mEmail
	 */
	public String getEmail() {
		return mEmail;
	}

	/**
	 * @param mEmail
	 *            the mEmail to set
	 */
	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	/**
	 * @return the mFirstname
	 */
	public String getFirstname() {
		return mFirstname;
	}

	/**
	 * @param mFirstname
	 *            the mFirstname to set
	 */
	public void setFirstname(String mFirstname) {
		this.mFirstname = mFirstname;
	}

	/**
	 * @return the mLastname
	 */
	public String getLastname() {
		return mLastname;
	}

	/**
	 * @param mLastname
	 *            the mLastname to set
	 */
	public void setLastname(String mLastname) {
		this.mLastname = mLastname;
	}

	/**
	 * @return the mGender
	 */
	public String getGender() {
		return mGender;
	}

	/**
	 * @param mGender
	 *            the mGender to set
	 */
	public void setGender(String mGender) {
		this.mGender = mGender;
	}

	/**
	 * @return the mStoreId
	 */
	public String getStoreId() {
		return mStoreId;
	}

	/**
	 * @param mStoreId
	 *            the mStoreId to set
	 */
	public void setStoreId(String mStoreId) {
		this.mStoreId = mStoreId;
	}

	/**
	 * @return the mWebsiteId
	 */
	public String getWebsiteId() {
		return mWebsiteId;
	}

	/**
	 * @param mWebsiteId
	 *            the mWebsiteId to set
	 */
	public void setWebsiteId(String mWebsiteId) {
		this.mWebsiteId = mWebsiteId;
	}

	/**
	 * @return the mAddresses
	 */
	public ArrayList<Address> getAddresses() {
		return mAddresses;
	}

	/**
	 * @param mAddresses
	 *            the mAddresses to set
	 */
	public void setAddresses(ArrayList<Address> mAddresses) {
		this.mAddresses = mAddresses;
	}

	public boolean hasAddress() {
		return mAddresses != null && mAddresses.size() > 0;
	}

	/**
	 * True when at least one address has isValidateAddress set.
	 */
	public boolean hasValidAddress() {
		if (hasAddress()) {
			for (int i = 0; i < mAddresses.size(); i++) {
				if (mAddresses.get(i).isValidateAddress()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first address, in list order, whose isValidateAddress is true, or null if there
	 * is none.
	 */
	public Address getFirstValidAddress() {
		if (hasValidAddress()) {
			for (int i = 0; i < mAddresses.size(); i++) {
				Address address = mAddresses.get(i);
				if (address.isValidateAddress()) {
					return address;
				}
			}
		}
		return null;
	}

	/**
	 * No fallback here: returns null when no address is flagged as default billing.
	 */
	public Address getDefaultBillingAddress() {
		if (hasAddress()) {
			for (int i = 0; i < mAddresses.size(); i++) {
				Address address = mAddresses.get(i);
				if (address.isDefaultBillingAddress()) {
					return address;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike billing, falls back to the first address when none is flagged as default shipping;
	 * returns null only when there are no addresses.
	 */
	public Address getDefaultShippingAddress() {
		if (hasAddress()) {
			for (int i = 0; i < mAddresses.size(); i++) {
				if (mAddresses.get(i).isDefaultShippingAddress()) {
					return mAddresses.get(i);
				}
			}
			return mAddresses.get(0);
		}
		return null;
	}

	/**
	 * id must be non-null when addresses exist, since equals is called on it.
	 */
	public Address getAddressById(String id) {
		if (hasAddress()) {
			for (int i = 0; i < mAddresses.size(); i++) {
				Address address = mAddresses.get(i);
				if (id.equals(address.getID())) {
					return address;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null rather than an empty list when there are no addresses.
	 */
	public ArrayList<String> getListAddressID() {
		if (hasAddress()) {
			ArrayList<String> result = new ArrayList<String>();
			for (int i = 0; i < mAddresses.size(); i++) {
				result.add(mAddresses.get(i).getID());
			}
			return result;
		}
		return null;
	}

	/**
	 * Returns the first address whose ID is not in listID. For example, a list ["1", "2"] against
	 * addresses 1, 2 and 3 gives address 3. Returns null when every ID is listed, when there are
	 * no addresses, or when listID is null.
	 */
	public Address getNewAddressID(ArrayList<String> listID) {
		if (hasAddress() && listID != null) {
			for (int i = 0; i < mAddresses.size(); i++) {
				Address address = mAddresses.get(i);
				if (!listID.contains(address.getID())) {
					return address;
				}
			}
		}
		return null;
	}

	public String getAvatar() {
		return mAvatar;
	}

	/**
	 * @return the mTelephone
	 */
	public String getTelephone() {
		return mTelephone;
	}

	/**
	 * @return the isSubscribe
	 */
	public boolean isSubscribe() {
		return isSubscribe;
	}

	/**
	 * @return the mShoeSize
	 */
	public String getShoeSize() {
		return mShoeSize;
	}
}
