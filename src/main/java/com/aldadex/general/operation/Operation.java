package com.aldadex.general.operation;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A follow-up activity after an operation (an entry of the operation config plist): its date is
 * the surgery date plus dayPlus, monthPlus and yearPlus; infoId names the info object it opens.
 */
public class Operation extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private int dayPlus;
	private int monthPlus;
	private int yearPlus;
	private int infoId;

	public Operation(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		title = getStringFromDic("title", dic);
		dayPlus = getIntegerFromDic("day_plus", dic);
		monthPlus = getIntegerFromDic("month_plus", dic);
		yearPlus = getIntegerFromDic("year_plus", dic);
		infoId = getIntegerFromDic("info_id", dic);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getDayPlus() {
		return dayPlus;
	}

	public int getMonthPlus() {
		return monthPlus;
	}

	public int getYearPlus() {
		return yearPlus;
	}

	public int getInfoId() {
		return infoId;
	}
}
