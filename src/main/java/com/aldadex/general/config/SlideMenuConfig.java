package com.aldadex.general.config;

/**
 * The sliding menu of a project, from sliding_menu.plist: its entries in order, held as the home
 * screen's buttons are.
 */
public class SlideMenuConfig extends HomeConfig {

	private static final long serialVersionUID = 1L;
}
