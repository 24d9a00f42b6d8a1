/*
 * Country read from JSON. After setJSON stores the record, parse reads the codes and names, builds
 * a State for each entry of available_regions, and takes the phone code and flag from
 * extension_attributes.flag_info. hasState reports whether any regions were parsed, and the
 * getters return the results.
 */
package com.bratedex.customer.entity;

import com.bratedex.base.network.Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country extends Entity {
	private String mId;
	private String mTwoLetterCode;
	private String mThreeLetterCode;
	private String mFullNameLocale;
	private String mFullNameEnglish;
	private String mPhoneCode;
	private String mFlag;

	/**
	 * Holds State objects, and each State parses its own cities, so a country carries the full
	 * region and city tree.
	 */
	private ArrayList<Entity> mListState = new ArrayList<Entity>();

	@Override
	public void setJSON(JSONObject json) {
		super.setJSON(json);

		parse();
	}

	protected void parse() {
		mId = getString("id");
		mTwoLetterCode = getString("two_letter_abbreviation");
		mThreeLetterCode = getString("three_letter_abbreviation");
		mFullNameLocale = getString("full_name_locale");
		mFullNameEnglish = getString("full_name_english");
		JSONArray states = getJSONArray("available_regions");
		if (states != null && states.length() > 0) {
			for (int i = 0; i < states.length(); i++) {
				State state = new State();
				// A region entry that is not a JSON object is skipped, and the remaining entries
				// are still read.
				try {
					state.setJSON(states.getJSONObject(i));
					mListState.add(state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		JSONObject extensionAttributes = getJSONWithKey("extension_attributes");
		if (extensionAttributes != null && extensionAttributes.has("flag_info")) {
			try {
				JSONObject flagInfo = extensionAttributes
						.getJSONObject("flag_info");
				// The phone code is read before the flag, so a missing phone_code also leaves the
				// flag unset.
				mPhoneCode = flagInfo.getString("phone_code");
				mFlag = flagInfo.getString("flag");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public boolean hasState() {
		return mListState.size() > 0;
	}

	/**
	 * @return the mId
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @return the mTwoLetterCode
	 */
	public String getTwoLetterCode() {
		return mTwoLetterCode;
	}

	/**
	 * @return the mThreeLetterCode
	 */
	public String getThreeLetterCode() {
		return mThreeLetterCode;
	}

	/**
	 * @return the mFullNameLocale
	 */
	public String getFullNameLocale() {
		return mFullNameLocale;
	}

	/**
	 * @return the mFullNameEnglish
	 */
	public String getFullNameEnglish() {
		return mFullNameEnglish;
	}

	/**
	 * @return the mListState
	 */
	public ArrayList<Entity> getListState() {
		return mListState;
	}

	/**
	 * @return the mPhoneCode
	 */
	public String getPhoneCode() {
		return mPhoneCode;
	}

	/**
	 * @return the mFlag
	 */
	public String getFlag() {
		return mFlag;
	}
}
