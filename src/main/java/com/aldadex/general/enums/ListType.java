package com.aldadex.general.enums;

/** Which content a list screen shows. */
public enum ListType {
	SCHEDULE, SCHEDULE_FAVORITES, ABSTRACTS, ABSTRACTS_FAVORITES, AUTHORS, AUTHORS_FAVORITES, EXHIBITORS, EXHIBITORS_FAVORITES, INFO
}
