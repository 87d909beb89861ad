/*
 * Holds the settings of one splash entry: a file name, a weight, an optional date period,
 * background and colour strings, click areas, sponsor text and four placement numbers. Most
 * members are plain accessors. getContainsTodaysDate compares the period with the current local
 * day, and SplashConfig uses that together with the weight to decide whether this entry can be
 * shown and how often.
 */
package com.aldadex.general.splashScreen;

import android.util.Log;

import com.aldadex.general.global.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SplashEntry {

	private Global appState;
	/**
	 * This is the relative weight in SplashConfig's draw. With entries of ratio 1 and 3 in one
	 * pool, this entry wins about one draw in four.
	 */
	private int ratio;
	private String filename;
	private Date datePeriodStart;
	private Date datePeriodEnd;
	private String backgroundStart;
	private String backgroundEnd;
    private String background;
    private String backgroundImage;
    private String colorContinue;
    private String colorSpinner;
	private int intervalStart;
	private int intervalEnd;
	private ArrayList<SplashClick> splashClicks;
	private String sponsor;
	private double left;
	private double top;
	private double width;
	private double height;
	
	private String TAG = "SplashEntry";
	
	public SplashEntry(Global appState) {
		this.appState = appState;
		splashClicks = new ArrayList<SplashClick>();
		
		// The strings start empty rather than null, so their getters return "" until a setter
		// stores another value.
		background = "";
		backgroundStart = "";
		backgroundEnd = "";
		backgroundImage = "";
		colorContinue = "";
		colorSpinner = "";
		sponsor = "";
		filename = "";
		left = 0.5;
		top = 0.4;
		width = 0.7;
		height = 0.3;
		
	}
	
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}
	
	public int getRatio() {
		return ratio;
	}
	
	public int getIntervalStart() {
		return intervalStart;
	}
	
	public void setIntervalStart(int intervalStart) {
		this.intervalStart = intervalStart;
	}
	
	public int getIntervalEnd() {
		return intervalEnd;
	}
	
	public void setIntervalEnd(int intervalEnd) {
		this.intervalEnd = intervalEnd;
	}
	
	public String getSponsor() {
		return sponsor;
	}
	
	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setDate(Date date) {
        // Only bounds that are still unset get filled, so a lone date makes a one-day period,
        // while a start or end set earlier is kept.
        if (this.datePeriodStart == null) {
        	this.datePeriodStart = date;
        }
        if (this.datePeriodEnd == null) {
        	this.datePeriodEnd = date;
        }
	}
	
	public void setDatePeriodStart(Date date) {
	        datePeriodStart = date;
	}
	
	public Date getDatePeriodStart() {
		return datePeriodStart;
	}
	
	public void setDatePeriodEnd(Date date) {
	        datePeriodEnd = date;
	}
	
	public Date getDatePeriodEnd() {
		return datePeriodEnd;
	}
	
	public void addClick(SplashClick sc) {
		splashClicks.add(sc);
	}
	
	public ArrayList<SplashClick> getSplashClicks() {
		// Returns the list itself, so callers that change it also change this entry's clicks.
		return splashClicks;
	}
	
	public Boolean getContainsTodaysDate() {
		Boolean res = false;  // Set to true if the period contains today's date
		
		// The clock is read on every call, so an entry can move in or out of the current day
		// between calls. SplashConfig calls this both when adding the entry and when drawing.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Today at local midnight must lie within the period, both days included. A missing start
		// or end gives false.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date now = cal.getTime();
		
        Log.d(TAG, "splash getContainsTodaysDate, now: " + now + ", start: " + datePeriodStart + ", end: " + datePeriodEnd);
		
        // Example: a single midnight date set through setDate contains today only on that day. A
        // start that carries a time later than midnight on today's date excludes today, because
        // midnight comes before it.
        if ((datePeriodStart != null && datePeriodEnd != null) &&
        	!now.before(datePeriodStart) && !now.after(datePeriodEnd)) {
			res = true;
			Log.d(TAG, "splash getContainsTodaysDate: true");
		}
		else {
			Log.d(TAG, "splash getContainsTodaysDate: false");
		}
		
		return res;
	}
	
	@Override
	public String toString() {
		// toString calls getContainsTodaysDate, so printing an entry also writes its date check to
		// the log.
		return sponsor + " " + datePeriodStart + " " + datePeriodEnd + "  " + ratio + " " + getContainsTodaysDate() + " " + filename;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBackgroundStart() {
		return backgroundStart;
	}

	public void setBackgroundStart(String background) {
		this.backgroundStart = background;
	}

	public String getBackgroundEnd() {
		return backgroundEnd;
	}

	public void setBackgroundEnd(String background) {
		this.backgroundEnd = background;
	}

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getColorContinue() {
        return colorContinue;
    }

    public void setColorContinue(String colorContinue) {
        this.colorContinue = colorContinue;
    }

    public String getColorSpinner() {
        return colorSpinner;
    }

    public void setColorSpinner(String colorSpinner) {
        this.colorSpinner = colorSpinner;
    }

	public double getTop() {
		return top;
	}
	
	public void setTop(double top) {
		this.top = top;
	}
	
	public double getLeft() {
		return left;
	}
	
	public void setLeft(double left) {
		this.left = left;
	}
	
	public double getWidth() {
		return width;
	}
	
	public void setWidth(double width) {
		this.width = width;
	}
	
	public double getHeight() {
		return height;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}
}
