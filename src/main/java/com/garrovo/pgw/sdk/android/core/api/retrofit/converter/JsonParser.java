/*
 * JsonListParser creates implementers through a no-argument constructor and calls fromJson on each
 * array element's text.
 */
package com.garrovo.pgw.sdk.android.core.api.retrofit.converter;

/**
 * A model that can build itself from the JSON text of an API body.
 */
public interface JsonParser {

	/**
	 * Parses the JSON text into a model of the implementing type.
	 */
	Object fromJson(String json);

	String getTag();
}
