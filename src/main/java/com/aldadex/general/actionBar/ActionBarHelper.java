package com.aldadex.general.actionBar;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.aldadex.general.R;

/**
 * Gives the action bar's buttons the colour navigationButtonFront, as SlidingMenuActivity does
 * for the up arrow.
 */
public class ActionBarHelper {

	/** Colours the drop (overflow) menu button of the activity's action bar. */
	public static void setDropMenu(Activity activity) {
		View bar = activity.findViewById(R.id.action_bar);
		if (bar instanceof Toolbar) {
			Drawable d = ((Toolbar) bar).getOverflowIcon();
			if (d != null) {
				((Toolbar) bar).setOverflowIcon(filtered(d, activity));
			}
		}
	}

	/** Colours the icons of the menu's items. */
	public static void setImageFilter(Menu menu, Activity activity) {
		for (int i = 0; i < menu.size(); i++) {
			Drawable d = menu.getItem(i).getIcon();
			if (d != null) {
				menu.getItem(i).setIcon(filtered(d, activity));
			}
		}
	}

	private static Drawable filtered(Drawable d, Activity activity) {
		d = d.mutate();
		d.setColorFilter(new LightingColorFilter(0, activity.getResources().getColor(R.color.navigationButtonFront)));
		return d;
	}
}
