package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A link: the address (URL, e-mail address or "tel:" number) and the text shown for it.
 */
public class LongShortCombo extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String longStr;
	private String shortStr;

	public LongShortCombo(NSDictionary dic) {
		longStr = getStringFromDic("long", dic);
		shortStr = getStringFromDic("short", dic);
	}

	public String getLongStr() {
		return longStr;
	}

	public String getShortStr() {
		return shortStr;
	}
}
