package com.aldadex.general.objects;

import java.io.Serializable;

/**
 * The user's note on an event or a person, kept in notes.txt. It belongs to the object of the
 * given type ("abstract", "exhibitor" or "author") with the given id.
 */
public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String id;
	private String text;

	public Note(String type, String id, String text) {
		this.type = type;
		this.id = id;
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	/** Notes on the same object are equal. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Note && type.equals(((Note) o).type) && id.equals(((Note) o).id);
	}

	@Override
	public int hashCode() {
		return (type + id).hashCode();
	}
}
