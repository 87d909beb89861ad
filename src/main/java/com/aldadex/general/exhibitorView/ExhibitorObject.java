/*
 * Builds an exhibitor or info entry from one plist dictionary: text fields by key, then contacts
 * and presentations from the "contacts" and "presentations" arrays, in plist order. Equality and
 * hash code depend only on the id, so two instances read separately with the same id are equal and
 * collapse into one entry of a hash set or map.
 */
package com.aldadex.general.exhibitorView;

import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.PlistObject;
import com.aldadex.general.objects.Presentation;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An exhibitor (exhibitors.plist) or an info entry (about.plist). The type of an info entry tells
 * what opens on a tap, e.g. "PDF", "WWW", "GM" or "REG".
 */
public class ExhibitorObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String type;
	private String extraInfo;
	private String homepage;
	private String email;
	private String html;
	/**
	 * Both lists start empty, so an entry without these arrays in its dictionary still returns
	 * lists.
	 */
	private ArrayList<LongShortCombo> contactArray = new ArrayList<LongShortCombo>();
	private ArrayList<Presentation> presentations = new ArrayList<Presentation>();

	public ExhibitorObject(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		title = getStringFromDic("title", dic);
		type = getStringFromDic("type", dic);
		extraInfo = getStringFromDic("extra_info", dic);
		homepage = getStringFromDic("homepage", dic);
		email = getStringFromDic("email", dic);
		html = getStringFromDic("html", dic);
		for (NSDictionary d : getDicsFromArray("contacts", dic)) {
			contactArray.add(new LongShortCombo(d));
		}
		for (NSDictionary d : getDicsFromArray("presentations", dic)) {
			presentations.add(new Presentation(d));
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getHomepage() {
		return homepage;
	}

	public String getEmail() {
		return email;
	}

	/** HTML shown in the exhibitor's own tab, "" when it has none. */
	public String getHtml() {
		return html;
	}

	public ArrayList<LongShortCombo> getContactArray() {
		return contactArray;
	}

	public ArrayList<Presentation> getPresentations() {
		return presentations;
	}

	@Override
	public boolean equals(Object o) {
		// Two exhibitors compare only by id, and id must not be null here. For any other argument
		// this falls back to identity, which is false.
		return o instanceof ExhibitorObject ? id.equals(((ExhibitorObject) o).id) : super.equals(o);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hash codes. A null id throws here as well.
		return id.hashCode();
	}
}
