/*
 * Holds one person read from a plist dictionary and builds display strings from the name, city and
 * institution. Missing keys leave the strings empty and the flags false, so the name helpers can
 * call length() without null checks. Equality and hashing go by id alone, so two objects with the
 * same id count as the same person in sets and maps.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A person (author, moderator, speaker or attender) from name_objects.plist or people.plist.
 */
public class NameObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String firstName;
	private String lastName;
	private String city;
	private String institution;
	private String subject;
	private String photo;
	private String eInfo;
	private boolean showInCell;
	private boolean guestSpeaker;
	private boolean favorited;

	public NameObject(NSDictionary dic) {
		// Each key is read through PlistObject, so a missing or non-numeric id gives 0.
		id = getIntegerFromDic("id", dic);
		firstName = getStringFromDic("first_name", dic);
		lastName = getStringFromDic("last_name", dic);
		city = getStringFromDic("city", dic);
		institution = getStringFromDic("institution", dic);
		subject = getStringFromDic("subject", dic);
		photo = getStringFromDic("photo", dic);
		eInfo = getStringFromDic("e_info", dic);
		showInCell = getBooleanFromDic("show_in_cell", dic);
		guestSpeaker = getBooleanFromDic("guest_speaker", dic);
		favorited = getBooleanFromDic("favorited", dic);
	}

	public int getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCity() {
		return city;
	}

	public String getInstitution() {
		return institution;
	}

	public String getSubject() {
		return subject;
	}

	public String getPhoto() {
		return photo;
	}

	public String geteInfo() {
		return eInfo;
	}

	public boolean getShowInCell() {
		return showInCell;
	}

	public boolean isGuestSpeaker() {
		return guestSpeaker;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public String getFirstLastName() {
		// trim drops the joining space when one part is empty: first "" and last "B" give "B".
		return (firstName + " " + lastName).trim();
	}

	public String getLastFirstName() {
		// With both parts present, last "B" and first "A" give "B, A"; when one is empty the other
		// stands alone with no comma.
		return lastName.length() > 0 && firstName.length() > 0 ? lastName + ", " + firstName : (lastName + firstName);
	}

	public String getFirstLastCity() {
		// Adds ", city" only when the city is non-empty.
		return city.length() > 0 ? getFirstLastName() + ", " + city : getFirstLastName();
	}

	public String getFirstLastCityInstitution() {
		// Builds on getFirstLastCity and adds ", institution" only when the institution is
		// non-empty.
		return institution.length() > 0 ? getFirstLastCity() + ", " + institution : getFirstLastCity();
	}

	@Override
	public boolean equals(Object o) {
		// Anything that is not a NameObject falls back to identity equality.
		return o instanceof NameObject ? id == ((NameObject) o).id : super.equals(o);
	}

	@Override
	public int hashCode() {
		return id;
	}
}
