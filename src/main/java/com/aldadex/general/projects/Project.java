/*
 * Holds one project's name, title, location, logo, password, zip size and start and end dates,
 * filled either from a plist NSDictionary or from a JSONObject with the same keys. toJSON writes
 * those keys back out, with dates in yyyy-MM-dd form, so the JSON it produces uses the keys the
 * JSON constructor reads. Identity rests on the name alone: equals and hashCode both use it.
 */
package com.aldadex.general.projects;

import android.util.Log;

import com.aldadex.general.json.JSONHelper;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Project extends PlistObject implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by both constructors to parse the date_starts and date_ends strings as
	 * year-month-day.
	 */
	private static final SimpleDateFormat mFormat=new SimpleDateFormat("yyyy-MM-dd"); 
	private final String TAG = "Project";
	
	private String name = "";
	private String title = "";
	private String location = "";
	private String logo = "";
	private String password = "";
	private Date starts;
	private Date ends;
	private double zipFileSize;
	
	/**
	 * Leaves the strings empty, the zip size at 0.0 and both dates null.
	 */
	public Project(){
		
	}
	
	public Project(NSDictionary dic){	
		name = getStringFromDic("name", dic);
		title = getStringFromDic("title", dic);
		location = getStringFromDic("location", dic);
		logo = getStringFromDic("logo", dic);
		zipFileSize = getDoubleFromDic("zip_size", dic);
		password = getStringFromDic("password", dic);
		
		// Both dates share one try, so if date_starts fails to parse, date_ends is never read and
		// both stay null; a bad date_ends alone still leaves starts set.
		try {
			starts = mFormat.parse(getStringFromDic("date_starts", dic));
			ends = mFormat.parse(getStringFromDic("date_ends", dic));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public Project(JSONObject json){
		Log.d(TAG, "Project, json: " + json.toString());

		name = JSONHelper.getString("name", json);
		title = JSONHelper.getString("title", json);
		location = JSONHelper.getString("location", json);
		logo = JSONHelper.getString("logo", json);
		zipFileSize = JSONHelper.getDouble("zip_size", json);
		password = JSONHelper.getString("password", json);
		
		// Same single try as the plist constructor: a failed date_starts leaves ends unparsed.
		try {
			starts = mFormat.parse(JSONHelper.getString("date_starts", json));
			ends = mFormat.parse(JSONHelper.getString("date_ends", json));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}

	public String getLogo() {
		return logo;
	}
	
	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public Date getStarts() {
		return starts;
	}
	
	public void setStarts(Date starts) {
		this.starts = starts;
	}
	
	public Date getEnds() {
		return ends;
	}
	
	public void setEnds(Date ends) {
		this.ends = ends;
	}

	public double getZipFileSize() {
		return zipFileSize;
	}

	public void setZipFileSize(double zipFileSize) {
		this.zipFileSize = zipFileSize;
	}
	
	public JSONObject toJSON(){
		JSONObject json = new JSONObject();
		
		try { 
			// Each string key is written only when the inherited addToDictionary check passes for
			// its value.
			if(addToDictionary(name)){
				json.put("name", name);
			}
			if(addToDictionary(title)){
				json.put("title", title);
			}
			if(addToDictionary(location)){
				json.put("location", location);
			}
			if(addToDictionary(password)){
				json.put("password", password);
			}
			if(addToDictionary(logo)){
				json.put("logo", logo);
			}
			// zip_size is written unconditionally, so a Project built without one emits 0.0.
			json.put("zip_size", zipFileSize);
			DateFormat formatter;
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Null dates are left out instead of being written, matching the constructors, which
			// leave a date null when parsing fails.
			if(starts != null){				
				json.put("date_starts", formatter.format(starts));
			}
			if(ends != null){				
				json.put("date_ends", formatter.format(ends));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	@Override
	public int hashCode() {
		// Hashes the name so it agrees with equals, which compares names; only a null name falls
		// back to the superclass hash.
		return name != null?name.hashCode():super.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		// Two Projects are equal when their names match, and a Project also equals a String
		// holding its name; any other argument defers to the superclass equals.
		if(o instanceof Project){
			Project proj = (Project) o;
			equals = name.equals(proj.getName());	
		}else if(o instanceof String){
			String name = (String)o;
			equals = this.name.equals(name);
		}else{
			equals = super.equals(o);
		}
		
		return equals;
	}
}
