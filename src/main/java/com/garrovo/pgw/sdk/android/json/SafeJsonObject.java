/*
 * Parses JSON text like JSONObject and changes only the two-argument optString. isNull is also
 * true for an absent key, so a missing name likewise yields the fallback.
 */
package com.garrovo.pgw.sdk.android.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose optString gives the fallback for a JSON null too, where JSONObject would
 * give the text "null".
 */
public class SafeJsonObject extends JSONObject {

	public SafeJsonObject(String json) throws JSONException {
		super(json);
	}

	@Override
	public String optString(String name, String fallback) {
		return isNull(name) ? fallback : super.optString(name, fallback);
	}
}
