package com.aldadex.general.splashScreen;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * A click area on a splash: its type ("continue", "sponsor", "spinner" or a plain link), the link
 * it opens and its position as fractions of the screen.
 */
public class SplashClick extends PlistObject {

	private static final long serialVersionUID = 1L;

	private String type;
	private String link;
	private double x;
	private double y;

	public SplashClick(NSDictionary dic) {
		type = getStringFromDic("type", dic);
		link = getStringFromDic("link", dic);
		x = getDoubleFromDic("x", dic);
		y = getDoubleFromDic("y", dic);
	}

	public String getType() {
		return type;
	}

	public String getLink() {
		return link;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
