package com.aldadex.general.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The sliding menu of a project, from sliding_menu.plist: its entries in order.
 */
public class SlideMenuConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();

	public void addButton(HomeButton button) {
		buttons.add(button);
	}

	public ArrayList<HomeButton> getButtons() {
		return buttons;
	}
}
