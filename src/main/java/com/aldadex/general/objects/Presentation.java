package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A document attached to an event or exhibitor. The file name is relative to the project's folder
 * on the server; the local copy uses its last path segment.
 */
public class Presentation extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String filename;
	private boolean passwordProtected;
	private boolean printable;

	public Presentation(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		name = getStringFromDic("name", dic);
		filename = getStringFromDic("filename", dic);
		passwordProtected = getBooleanFromDic("password_protected", dic);
		printable = getBooleanFromDic("printable", dic);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFilename() {
		return filename;
	}

	public boolean isPasswordProtected() {
		return passwordProtected;
	}

	public boolean isPrintable() {
		return printable;
	}

}
