package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A room from map_info.plist: the map it is on and its place there, as fractions of the map
 * image.
 */
public class MapRoomObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int mapId;
	private String name;
	private double x;
	private double y;

	public MapRoomObject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		mapId = getIntegerFromDic("map_id", dic);
		name = getStringFromDic("name", dic);
		x = getDoubleFromDic("x", dic);
		y = getDoubleFromDic("y", dic);
	}

	public int getId() {
		return id;
	}

	public int getMapId() {
		return mapId;
	}

	public String getName() {
		return name;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
