package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A CME project (cme_projects.plist): a congress whose self tests give CME points. belongsTo is
 * the name of the congress project it belongs to.
 */
public class CMEProject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String belongsTo;
	private Date starts;
	private Date ends;

	public CMEProject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		title = getStringFromDic("title", dic);
		belongsTo = getStringFromDic("belongs_to", dic);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			starts = format.parse(getStringFromDic("date_starts", dic));
			ends = format.parse(getStringFromDic("date_ends", dic));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBelongsTo() {
		return belongsTo;
	}

	public Date getStarts() {
		return starts;
	}

	/** The dates as "yyyy-MM-dd - yyyy-MM-dd". */
	public String getDateSpan() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return (starts != null ? format.format(starts) : "") + " - " + (ends != null ? format.format(ends) : "");
	}
}
