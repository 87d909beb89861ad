package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A file listed in downloadable_files.plist: a name in the project's folder on the server, or a
 * full URL.
 */
public class DownloadableFile extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public DownloadableFile(NSDictionary dic) {
		url = getStringFromDic("url", dic);
	}

	public String getUrl() {
		return url;
	}
}
