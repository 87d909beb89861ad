package com.aldadex.general.json;

import org.json.JSONObject;

/**
 * Reads values from a JSONObject, with "" or 0 for a missing key.
 */
public class JSONHelper {

	public static String getString(String key, JSONObject json) {
		return json.optString(key, "");
	}

	public static double getDouble(String key, JSONObject json) {
		return json.optDouble(key, 0);
	}
}
