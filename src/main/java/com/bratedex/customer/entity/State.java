/*
 * Region within a country, read from JSON. setJSON stores the record, then parse reads the ID,
 * code and name and builds a City for each entry of extension_attributes.available_cities.
 * hasCities reports whether any cities were parsed.
 */
package com.bratedex.customer.entity;

import com.bratedex.base.network.Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State extends Entity {
	private String mId;
	private String mCode;
	private String mName;

	/**
	 * Starts empty, so hasCities is false when no cities are supplied.
	 */
	private ArrayList<Entity> mListCity = new ArrayList<Entity>();

	@Override
	public void setJSON(JSONObject json) {
		super.setJSON(json);

		parse();
	}

	protected void parse() {
		mId = getString("id");
		mCode = getString("code");
		mName = getString("name");
		JSONObject extensionAttributes = getJSONWithKey("extension_attributes");
		if (extensionAttributes != null && extensionAttributes.has("available_cities")) {
			// One malformed city entry ends the loop; the cities added before it are kept.
			try {
				JSONArray listCity = extensionAttributes.getJSONArray("available_cities");
				for (int i = 0; i < listCity.length(); i++) {
					City city = new City();
					city.setJSON(listCity.getJSONObject(i));
					mListCity.add(city);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean hasCities() {
		return mListCity.size() > 0;
	}

	/**
	 * @return the mId
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @return the mCode
	 */
	public String getCode() {
		return mCode;
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return the mListCity
	 */
	public ArrayList<Entity> getListCity() {
		return mListCity;
	}
}
