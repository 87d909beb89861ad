package com.aldadex.general.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The home screen of a project, from home_config.plist: its buttons in order.
 */
public class HomeConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();

	public void addButton(HomeButton button) {
		buttons.add(button);
	}

	public ArrayList<HomeButton> getButtons() {
		return buttons;
	}
}
