/*
 * A presenter read from one plist dictionary: the constructor copies the id and both name parts
 * through PlistObject's key lookups, and the getters return them unchanged. Being Serializable, it
 * can be put into a Bundle.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A presenter of CME self tests (cme_presenters.plist).
 */
public class CMEPresenter extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String firstName;
	private String lastName;

	public CMEPresenter(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		firstName = getStringFromDic("first_name", dic);
		lastName = getStringFromDic("last_name", dic);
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
}
