package com.aldadex.general.push;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A push message that was sent, from a push list plist.
 */
public class SentPush extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public SentPush(NSDictionary dic) {
		title = getStringFromDic("title", dic);
	}

	public String getTitle() {
		return title;
	}
}
