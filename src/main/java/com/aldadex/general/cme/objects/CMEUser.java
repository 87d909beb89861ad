package com.aldadex.general.cme.objects;

import java.io.Serializable;

/**
 * The person collecting CME points for answered self tests. The client is the CME organiser
 * whose projects and self tests are used (the storage folder of its files).
 */
public class CMEUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String client;

	public CMEUser(String firstName, String lastName, String client) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.client = client;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getClient() {
		return client;
	}
}
