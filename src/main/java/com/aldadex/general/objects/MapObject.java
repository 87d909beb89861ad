package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A map (floor plan) from map_config.plist: its id, title and image file name.
 */
public class MapObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String image;

	public MapObject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		title = getStringFromDic("title", dic);
		image = getStringFromDic("image", dic);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}
}
