/*
 * City read from JSON with its ID and name. parse does not fill its barangay list; addBarangay or
 * setListBarangay does, and hasBarangay reports whether the list holds any.
 */
package com.bratedex.customer.entity;

import com.bratedex.base.network.Entity;

import java.util.ArrayList;

import org.json.JSONObject;

public class City extends Entity {
	protected String mCityId;
	protected String mName;

	/**
	 * Starts empty, so hasBarangay and addBarangay work before any list is supplied.
	 */
	protected ArrayList<Entity> mListBarangay = new ArrayList<Entity>();

	public boolean hasBarangay() {
		return mListBarangay.size() > 0;
	}

	@Override
	public void setJSON(JSONObject json) {
		super.setJSON(json);

		parse();
	}

	protected void parse() {
		mCityId = getString("city_id");
		mName = getString("name");
	}

	public void addBarangay(Entity sub) {
		mListBarangay.add(sub);
	}

	/**
	 * Replaces the list instead of copying it, so later changes to the caller's list show here.
	 */
	public void setListBarangay(ArrayList<Entity> listBarangay) {
		mListBarangay = listBarangay;
	}

	public ArrayList<Entity> getListBarangay() {
		return mListBarangay;
	}

	/**
	 * @return the mCityId
	 */
	public String getCityId() {
		return mCityId;
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}
}
