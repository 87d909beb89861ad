/*
 * Holds one entry's title, read from the plist dictionary's "title" key by the inherited
 * getStringFromDic.
 */
package com.aldadex.general.myEventView;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * An entry of my_event_config.plist.
 */
public class MyEventObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public MyEventObject(NSDictionary dic) {
		title = getStringFromDic("title", dic);
	}

	public String getTitle() {
		return title;
	}
}
