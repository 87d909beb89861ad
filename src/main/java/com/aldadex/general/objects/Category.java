package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A category of events. A negative id is the "not specified" category, which every filter shows.
 */
public class Category extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String shortName;
	private String color;

	public Category(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		name = getStringFromDic("name", dic);
		shortName = getStringFromDic("short_name", dic);
		color = getStringFromDic("color", dic);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public String getColor() {
		return color;
	}
}
