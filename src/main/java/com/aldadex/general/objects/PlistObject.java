/*
 * Base for plist-backed objects: protected readers pull a value by key from an NSDictionary and
 * map missing or ill-typed values to "", 0, false or an empty list instead of throwing. Subclasses
 * call them from their dictionary constructors, so their fields are never null after parsing.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of the objects read from plist dictionaries. Missing keys give "", 0 or an empty list.
 */
public class PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PlistObject() {

	}

	protected String getStringFromDic(String key, NSDictionary dic) {
		NSObject o = dic.objectForKey(key);
		// Any present value is turned to text with toString, so a number also yields a string.
		return o != null ? o.toString() : "";
	}

	protected int getIntegerFromDic(String key, NSDictionary dic) {
		NSObject o = dic.objectForKey(key);
		// An NSNumber uses its own conversion; other values are trimmed and parsed, so " 12 "
		// gives 12 and "abc" gives 0.
		if (o instanceof NSNumber) {
			return ((NSNumber) o).intValue();
		}
		try {
			return o != null ? Integer.parseInt(o.toString().trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected double getDoubleFromDic(String key, NSDictionary dic) {
		NSObject o = dic.objectForKey(key);
		if (o instanceof NSNumber) {
			return ((NSNumber) o).doubleValue();
		}
		try {
			return o != null ? Double.parseDouble(o.toString().trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected boolean getBooleanFromDic(String key, NSDictionary dic) {
		NSObject o = dic.objectForKey(key);
		if (o instanceof NSNumber) {
			// A string value is true only when it equals "true" ignoring case; "yes" or "1" as
			// text give false.
			return ((NSNumber) o).boolValue();
		}
		return o != null && o.toString().equalsIgnoreCase("true");
	}

	protected ArrayList<String> getStringsFromArray(String key, NSDictionary dic) {
		ArrayList<String> res = new ArrayList<String>();
		NSObject o = dic.objectForKey(key);
		if (o instanceof NSArray) {
			NSArray array = (NSArray) o;
			for (int i = 0; i < array.count(); i++) {
				res.add(array.objectAtIndex(i).toString());
			}
		}
		return res;
	}

	/** The dictionaries in the array under key, empty when there is none. */
	protected ArrayList<NSDictionary> getDicsFromArray(String key, NSDictionary dic) {
		ArrayList<NSDictionary> res = new ArrayList<NSDictionary>();
		NSObject o = dic.objectForKey(key);
		if (o instanceof NSArray) {
			// Items that are not dictionaries are skipped, so the result can be shorter than the
			// array.
			for (NSObject item : ((NSArray) o).getArray()) {
				if (item instanceof NSDictionary) {
					res.add((NSDictionary) item);
				}
			}
		}
		return res;
	}

	protected boolean addToDictionary(String value) {
		// True only for a non-null, non-empty string.
		return value != null && value.length() > 0;
	}
}
