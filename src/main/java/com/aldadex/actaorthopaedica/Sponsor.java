/*
 * Builds a sponsor record from a property-list dictionary. It reads display settings (title,
 * ratio, image names, background colours), an active date range, an optional info object, and the
 * lists of issue and category ids the sponsor applies to. All parsing happens in the constructor
 * through the PlistObject helpers. The remaining methods are plain accessors that can overwrite
 * any parsed value.
 */
package com.aldadex.actaorthopaedica;

import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Sponsor  extends PlistObject {
	private int id;
	private String title;
	private int ratio;
	private String foregroundImageName;
	private String backgroundImageName;
	private String colorBackground;
	private String colorBackgroundTop;
	private String colorBackgroundBottom;
	/**
	 * Start of the active period; null unless a valid "date" or "datePeriodStart" value was
	 * parsed.
	 */
	private Date datePeriodStart;
	/**
	 * End of the active period; null unless a valid "date" or "datePeriodEnd" value was parsed.
	 */
	private Date datePeriodEnd;
	
	private ArrayList<String> issueIds;
	private ArrayList<String> categoryIds;
	
	/**
	 * Optional record parsed from the nested info dictionary; null when neither key spelling is
	 * present.
	 */
	private ExhibitorObject infoObject;
	
	
	public Sponsor(NSDictionary dic) {
		// The title is read from the "sponsor" key, not from a "title" key.
		title = getStringFromDic("sponsor", dic);
		id = getIntegerFromDic("id", dic);
		ratio = getIntegerFromDic("ratio", dic);
		foregroundImageName = getStringFromDic("foregroundImageName", dic);
		backgroundImageName = getStringFromDic("backgroundImageName", dic);
		colorBackground = getStringFromDic("colorBackground", dic);
		colorBackgroundTop = getStringFromDic("colorBackgroundTop", dic);
		colorBackgroundBottom = getStringFromDic("colorBackgroundBottom", dic);
		
		// One formatter serves all three date keys. "date" is read first, so the more specific
		// "datePeriodStart" and "datePeriodEnd" keys override it when they hold valid values.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String date = getStringFromDic("date", dic);
		// Only values exactly 10 characters long ("yyyy-MM-dd") are parsed. Any other length, or a
		// ParseException, leaves the date unchanged, which is null if it was never set.
		if (date.length() == 10) {
			try {
				// A single "date" value makes the period one day long, because start and end are
				// both set to that day.
				datePeriodStart = formatter.parse(date);
				datePeriodEnd = formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		date = getStringFromDic("datePeriodStart", dic);
		if (date.length() == 10) {
			try {
				datePeriodStart = formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		date = getStringFromDic("datePeriodEnd", dic);
		if (date.length() == 10) {
			try {
				datePeriodEnd = formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// The capitalised "InfoObject" key wins when both spellings are present.
		ExhibitorObject eo = null;
		if (dic.containsKey("InfoObject"))
			eo = new ExhibitorObject((NSDictionary)dic.objectForKey("InfoObject"));
		else if (dic.containsKey("infoObject"))
			eo = new ExhibitorObject((NSDictionary)dic.objectForKey("infoObject"));
		setInfoObject(eo);
		
		// Issue and category ids are kept as strings, read from the "issueIDs" and "categoryIDs"
		// arrays.
		issueIds = getStringsFromArray("issueIDs", dic);
		categoryIds = getStringsFromArray("categoryIDs", dic);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public String getForegroundImageName() {
		return foregroundImageName;
	}

	public void setForegroundImageName(String foregroundImageName) {
		this.foregroundImageName = foregroundImageName;
	}

	public String getBackgroundImageName() {
		return backgroundImageName;
	}

	public void setBackgroundImageName(String backgroundImageName) {
		this.backgroundImageName = backgroundImageName;
	}

	public String getColorBackground() {
		return colorBackground;
	}

	public void setColorBackground(String colorBackground) {
		this.colorBackground = colorBackground;
	}

	public String getColorBackgroundTop() {
		return colorBackgroundTop;
	}

	public void setColorBackgroundTop(String colorBackgroundTop) {
		this.colorBackgroundTop = colorBackgroundTop;
	}

	public String getColorBackgroundBottom() {
		return colorBackgroundBottom;
	}

	public void setColorBackgroundBottom(String colorBackgroundBottom) {
		this.colorBackgroundBottom = colorBackgroundBottom;
	}

	public Date getDatePeriodStart() {
		return datePeriodStart;
	}

	public void setDatePeriodStart(Date datePeriodStart) {
		this.datePeriodStart = datePeriodStart;
	}

	public Date getDatePeriodEnd() {
		return datePeriodEnd;
	}

	public void setDatePeriodEnd(Date datePeriodEnd) {
		this.datePeriodEnd = datePeriodEnd;
	}

	public ArrayList<String> getIssueIds() {
		return issueIds;
	}

	public void setIssueIds(ArrayList<String> issueIds) {
		this.issueIds = issueIds;
	}

	public ArrayList<String> getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(ArrayList<String> categoryIds) {
		this.categoryIds = categoryIds;
	}

	public ExhibitorObject getInfoObject() {
		return infoObject;
	}

	public void setInfoObject(ExhibitorObject infoObject) {
		this.infoObject = infoObject;
	}
	
	
}
