/*
 * Turns a JSON array into a typed list by creating one parser instance of the item type per
 * element.
 */
package com.garrovo.pgw.sdk.android.parser;

import com.garrovo.pgw.sdk.android.core.api.retrofit.converter.JsonParser;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Parses each element of a JSON array with a fresh instance of the item type's JsonParser.
 */
public class JsonListParser<T extends JsonParser> {

	/**
	 * Adds the parsed items to list (a new list when it is null) and returns it. A null array
	 * adds nothing.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<T> parseList(JSONArray array, ArrayList<T> list, Class<T> type) throws ReflectiveOperationException {
		ArrayList<T> result = list != null ? list : new ArrayList<T>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Each element needs a fresh parser found through the type's no-argument
				// constructor. A type without an accessible one throws
				// ReflectiveOperationException out of parseList, and items added before that
				// failure stay in list.
				T parser = type.getDeclaredConstructor().newInstance();
				// optString gives each element's JSON text, e.g. an object element becomes its
				// serialized text for fromJson to parse.
				result.add((T) parser.fromJson(array.optString(i)));
			}
		}
		return result;
	}
}
