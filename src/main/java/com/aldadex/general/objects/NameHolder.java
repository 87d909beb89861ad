package com.aldadex.general.objects;

import java.io.Serializable;

/**
 * A reference from an event to a person in name_objects.plist, with how the person is shown.
 */
public class NameHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private boolean showInCell;
	private boolean guestSpeaker;
	private boolean favorited;

	public NameHolder(int id, boolean showInCell, boolean guestSpeaker, boolean favorited) {
		this.id = id;
		this.showInCell = showInCell;
		this.guestSpeaker = guestSpeaker;
		this.favorited = favorited;
	}

	public int getId() {
		return id;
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
}
