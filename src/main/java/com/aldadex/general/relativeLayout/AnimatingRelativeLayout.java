package com.aldadex.general.relativeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that fades in when shown and is taken out of the layout when hidden.
 */
public class AnimatingRelativeLayout extends RelativeLayout {

	public AnimatingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(300);
		startAnimation(fadeIn);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
