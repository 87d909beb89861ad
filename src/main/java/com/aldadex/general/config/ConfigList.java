/*
 * Keeps the config values as strings in a map; put replaces an earlier value under the same key.
 */
package com.aldadex.general.config;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The values of config.plist, by key.
 */
public class ConfigList implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}
}
