package com.aldadex.general.scheduleView;

/**
 * The schedule list. Only its preference key prefix is used: FIRST_START + the project name flags
 * the first-run info box of FilterListView.
 */
public class ScheduleListView {

	public static final String FIRST_START = "first_start";
}
