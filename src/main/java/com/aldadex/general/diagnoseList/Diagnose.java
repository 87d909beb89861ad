/*
 * Holds a single title taken from a plist dictionary's "title" entry through PlistObject's string
 * lookup, in a Java-serializable object.
 */
package com.aldadex.general.diagnoseList;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * An entry of a diagnose list plist.
 */
public class Diagnose extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public Diagnose(NSDictionary dic) {
		title = getStringFromDic("title", dic);
	}

	public String getTitle() {
		return title;
	}
}
