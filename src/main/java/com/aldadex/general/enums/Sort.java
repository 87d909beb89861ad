package com.aldadex.general.enums;

/** The order of a list and the key of its section headers. */
public enum Sort {
	TITLE, AUTHOR, AUTHOR_SCHEME, AUTHOR_TYPE, CATEGORY, INSTITUTION, TIME, ROOM, TYPE
}
