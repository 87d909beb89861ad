package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One button of the home screen or entry of the sliding menu. The type names the screen it opens
 * (see Global.getIntentForType).
 */
public class HomeButton extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String title;

	public HomeButton(NSDictionary dic) {
		type = getStringFromDic("type", dic);
		title = getStringFromDic("title", dic);
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
