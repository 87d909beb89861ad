package com.aldadex.general.login;

import java.io.Serializable;

/**
 * The user logged in to the app; settings kept per user (e.g. Movement credentials) are stored
 * under the user name.
 */
public class AppUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;

	public AppUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
