/*
 * Address entity that is read from a JSON address record and written back out as a request
 * payload. setJSON first stores the JSON through the base Entity. parse then copies values into
 * fields: it joins the street lines, unpacks a region that may be a JSON string, and reads the
 * reference title and the extension attributes. toData rebuilds a payload from the fields and adds
 * the current Customer singleton's ID and email. isTheSame, getTelephone and getTitle compute
 * comparisons and display values from the parsed fields.
 */
package com.bratedex.customer.entity;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address extends Entity {
	protected String mID;
	protected String mCustomerId;
	protected String mRegion;
	protected String mRegionId;
	protected String mRegionCode;
	protected String mCountryId;
	protected String mStreet;
	/**
	 * Raw street lines, kept for toData; mStreet holds the same lines joined for display and
	 * comparison.
	 */
	protected JSONArray mStreetArray;
	protected String mTelephone;
	protected String mPostcode;
	protected String mCity;
	protected String mFirstname;
	protected String mLastname;
	protected String mTitle;
	protected boolean isDefaultShippingAddress = false;
	protected boolean isDefaultBillingAddress = false;

	protected String mCityId;
	protected String mSubDistrict;
	protected String mSubDistrictId;
	/**
	 * Stays true unless extension_attributes.is_valid_address says otherwise; Customer uses it to
	 * pick usable addresses.
	 */
	protected boolean isValidateAddress = true;

	@Override
	public void setJSON(JSONObject json) {
		// The base class must hold the JSON before parse runs, since getString, hasKey and
		// getJSONArray read from it.
		super.setJSON(json);

		parse();
	}

	protected void parse() {
		mID = getString("id");
		// Read first as a fallback; a region value that parses as a JSON object replaces it below.
		mRegionId = getString("region_id");
		try {
			if (hasKey("region")) {
				String tmpRegion = getString("region");
				// The region may arrive as a JSON object encoded in a string. When it converts,
				// its region, region_code and region_id are used; otherwise the raw string is the
				// region name. Any exception here is ignored and leaves whatever fields were
				// already set.
				JSONObject ob = Utils.convertToJSON(tmpRegion);
				if (ob != null) {
					mRegion = ob.getString("region");
					mRegionCode = ob.getString("region_code");
					mRegionId = ob.getString("region_id");
				} else {
					mRegion = tmpRegion;
				}
			}
		} catch (Exception ex) {
		}
		mCountryId = getString("country_id");
		mStreetArray = getJSONArray("street");
		// Joins street lines with ", ", so ["12 Main St", "Unit 4"] becomes "12 Main St, Unit 4".
		if (mStreetArray != null && mStreetArray.length() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mStreetArray.length(); i++) {
				try {
					if (i != 0) {
						sb.append(", ");
					}
					sb.append(mStreetArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			mStreet = sb.toString();
		}
		mTelephone = getString("telephone");
		mPostcode = getString("postcode");
		mCity = getString("city");
		mFirstname = getString("firstname");
		mLastname = getString("lastname");
		// Only the exact string "true" sets a default flag; parse never sets either flag back to
		// false.
		String tmp = getString("default_shipping");
		if (Utils.validateString(tmp) && tmp.equals("true")) {
			isDefaultShippingAddress = true;
		}
		tmp = getString("default_billing");
		if (Utils.validateString(tmp) && tmp.equals("true")) {
			isDefaultBillingAddress = true;
		}

		// A top-level future_reference is read first. A matching entry in custom_attributes
		// overrides it and is also stored back through addData under the same key.
		if (hasKey("future_reference")) {
			mTitle = getString("future_reference");
		}

		if (hasKey("custom_attributes")) {
			try {
				JSONArray customAttributes = mJSON
						.getJSONArray("custom_attributes");
				if (customAttributes != null && customAttributes.length() > 0) {
					for (int i = 0; i < customAttributes.length(); i++) {
						JSONObject customAttribute = customAttributes
								.getJSONObject(i);
						String code = customAttribute
								.getString("attribute_code");
						String value = customAttribute.getString("value");
						if (Utils.validateString(code)
								&& code.equals("future_reference")) {
							mTitle = value;
							addData("future_reference", mTitle);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Each extension field is read in its own try, so a missing key leaves only that field
		// unset; without is_valid_address the address stays valid.
		if (hasKey("extension_attributes")) {
			JSONObject extensionAttribute = getJSONWithKey("extension_attributes");
			if (extensionAttribute != null) {

				try {
					mCityId = extensionAttribute.getString("city_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					mSubDistrict = extensionAttribute.getString("sub_district");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					mSubDistrictId = extensionAttribute
							.getString("sub_district_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					isValidateAddress = extensionAttribute
							.getBoolean("is_valid_address");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
		}

	}

	/**
	 * Builds the save payload from the fields rather than from the stored JSON. customer_id and
	 * email come from the Customer singleton, so it should be filled before this runs.
	 * extension_attributes is always sent, and is empty when no city or sub-district value passes
	 * Utils.validateString.
	 */
	public JSONObject toData() {
		JSONObject json = new JSONObject();
		try {
			json.put("region", mRegion);
			json.put("region_id", mRegionId);
			json.put("region_code", mRegionCode);
			json.put("country_id", mCountryId);
			json.put("street", mStreetArray);
			json.put("telephone", mTelephone);
			json.put("postcode", mPostcode);
			json.put("city", mCity);
			json.put("firstname", mFirstname);
			json.put("lastname", mLastname);
			json.put("customer_id", Customer.getInstance().getID());
			json.put("email", Customer.getInstance().getEmail());
			JSONObject extenstionAttributes = new JSONObject();
			if (Utils.validateString(mCityId)) {
				extenstionAttributes.put("city_id", mCityId);
			}
			if (Utils.validateString(mSubDistrict)) {
				extenstionAttributes.put("sub_district", mSubDistrict);
			}
			if (Utils.validateString(mSubDistrictId)) {
				extenstionAttributes.put("sub_district_id", mSubDistrictId);
			}

			json.put("extension_attributes", extenstionAttributes);

			// save_in_address_book is copied from the original JSON only when that key is present.
			if (hasKey("save_in_address_book")) {
				json.put("save_in_address_book", getString("save_in_address_book"));
			}
			// The title travels as a single future_reference custom attribute, the same shape
			// parse reads back.
			if (Utils.validateString(mTitle)) {
				JSONObject attribute = new JSONObject();
				attribute.put("attribute_code", "future_reference");
				attribute.put("value", mTitle);

				JSONArray attributes = new JSONArray();
				attributes.put(attribute);
				json.put("custom_attributes", attributes);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Compares field by field: ID, region code, joined street, raw telephone, postcode, city and
	 * names. Country, region name, title and default flags are not compared.
	 */
	public boolean isTheSame(Address other) {
		if (other == null) {
			return false;
		}

		if (!compare(mID, other.getID())) {
			return false;
		}

		if (!compare(mRegionCode, other.getRegionCode())) {
			return false;
		}

		if (!compare(mStreet, other.getStreet())) {
			return false;
		}

		// Uses the raw number, so the country prefix added by getTelephone does not make equal
		// addresses differ.
		if (!compare(mTelephone, other.getOriginalTelephone())) {
			return false;
		}

		if (!compare(mPostcode, other.getPostcode())) {
			return false;
		}

		if (!compare(mCity, other.getCity())) {
			return false;
		}

		if (!compare(mLastname, other.getLastname())) {
			return false;
		}

		if (!compare(mFirstname, other.getFirstname())) {
			return false;
		}

		return true;
	}

	/**
	 * String equality that allows nulls: two nulls match, and null against a value fails in either
	 * order, because equals returns false for a null argument.
	 */
	protected boolean compare(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}

		if (str1 == null && str2 != null) {
			return false;
		}

		return str1.equals(str2);
	}

	public String getID() {
		return mID;
	}

	public void setID(String mID) {
		this.mID = mID;
	}

	public String getCustomerId() {
		return mCustomerId;
	}

	public void setCustomerId(String mCustomerId) {
		this.mCustomerId = mCustomerId;
	}

	public String getRegion() {
		return mRegion;
	}

	public void setRegion(String mRegion) {
		this.mRegion = mRegion;
	}

	public String getRegionId() {
		return mRegionId;
	}

	public void setRegionId(String mRegionId) {
		this.mRegionId = mRegionId;
	}

	public String getRegionCode() {
		return mRegionCode;
	}

	public void setRegionCode(String mRegionCode) {
		this.mRegionCode = mRegionCode;
	}

	public String getCountryId() {
		return mCountryId;
	}

	public void setCountryId(String mCountryId) {
		this.mCountryId = mCountryId;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String mStreet) {
		this.mStreet = mStreet;
	}

	/**
	 * Prefixes the country's phone code unless the number already starts with it, dropping one
	 * leading zero. With code "44", both "0123" and "123" become "44123", and "44123" is returned
	 * unchanged. Without a code or a number, the stored value is returned.
	 */
	public String getTelephone() {
		if (Utils.validateString(mTelephone)) {
			String phoneCode = Utils.getPhoneCodeByCountryId(mCountryId);
			if (Utils.validateString(phoneCode)
					&& !mTelephone.startsWith(phoneCode)) {
				if (mTelephone.startsWith("0")) {
					return phoneCode + mTelephone.substring(1);
				}
				return phoneCode + mTelephone;
			}

		}
		return mTelephone;
	}

	public String getOriginalTelephone() {
		return mTelephone;
	}

	public void setTelephone(String mTelephone) {
		this.mTelephone = mTelephone;
	}

	public String getPostcode() {
		return mPostcode;
	}

	public void setPostcode(String mPostcode) {
		this.mPostcode = mPostcode;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public String getLastname() {
		return mLastname;
	}

	public void setLastname(String mLastname) {
		this.mLastname = mLastname;
	}

	public String getFirstname() {
		return mFirstname;
	}

	public void setFirstname(String mFirstname) {
		this.mFirstname = mFirstname;
	}

	public boolean isDefaultShippingAddress() {
		return isDefaultShippingAddress;
	}

	public void setDefaultShippingAddress(boolean isDefaultShippingAddress) {
		this.isDefaultShippingAddress = isDefaultShippingAddress;
	}

	public boolean isDefaultBillingAddress() {
		return isDefaultBillingAddress;
	}

	public void setDefaultBillingAddress(boolean isDefaultBillingAddress) {
		this.isDefaultBillingAddress = isDefaultBillingAddress;
	}

	public JSONArray getStreetArray() {
		return mStreetArray;
	}

	public void setStreetArray(JSONArray mStreetArray) {
		this.mStreetArray = mStreetArray;
	}

	/**
	 * Falls back to the joined street when no reference title is set.
	 */
	public String getTitle() {
		if (Utils.validateString(mTitle)) {
			return mTitle;
		}
		return getStreet();
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * Looks only at this address's own flags and ignores the argument: returns 1 for a default
	 * shipping or billing address, otherwise 0.
	 */
	@Override
	public int compareTo(Entity entity) {
		if (isDefaultShippingAddress) {
			return 1;
		}

		if (isDefaultBillingAddress) {
			return 1;
		}
		return 0;
	}

	/**
	 * @return the mCityId
	 */
	public String getCityId() {
		return mCityId;
	}

	/**
	 * @return the mSubDistrict
	 */
	public String getSubDistrict() {
		return mSubDistrict;
	}

	/**
	 * @return the mSubDistrictId
	 */
	public String getSubDistrictId() {
		return mSubDistrictId;
	}

	/**
	 * @param mCityId
	 *            the mCityId to set
	 */
	public void setCityId(String mCityId) {
		this.mCityId = mCityId;
	}

	/**
	 * @param mSubDistrict
	 *            the mSubDistrict to set
	 */
	public void setSubDistrict(String mSubDistrict) {
		this.mSubDistrict = mSubDistrict;
	}

	/**
	 * @param mSubDistrictId
	 *            the mSubDistrictId to set
	 */
	public void setSubDistrictId(String mSubDistrictId) {
		this.mSubDistrictId = mSubDistrictId;
	}

	/**
	 * @return the isValidateAddress
	 */
	public boolean isValidateAddress() {
		return isValidateAddress;
	}

}
