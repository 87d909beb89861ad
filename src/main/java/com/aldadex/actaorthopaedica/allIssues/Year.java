package com.aldadex.actaorthopaedica.allIssues;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * One year of the journal in all_issues.plist: its title (the year), cover image and the plist
 * that lists its issues.
 */
public class Year extends PlistObject {

	private static final long serialVersionUID = 1L;

	private String title;
	private String cover;
	private String filepath;

	public Year(NSDictionary dic) {
		title = getStringFromDic("title", dic);
		cover = getStringFromDic("cover", dic);
		filepath = getStringFromDic("filepath", dic);
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getFilepath() {
		return filepath;
	}
}
