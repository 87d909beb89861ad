/*
 * Stand-in for the SlidingMenu library's SlidingMenu (jfeinstein10, not served by any registry): a
 * FrameLayout that takes over an activity's content view, keeps a menu view behind it and slides
 * the content aside to show the menu. A tap on the part of the content still on screen closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** The activity's content below the action bar slides; the action bar stays. */
    public static final int SLIDING_CONTENT = 1;
    private static final long SLIDE_MILLIS = 250;

    private final FrameLayout content;
    private View menu;
    private int behindOffset;
    private boolean menuShowing;

    private final Runnable hideClosedMenu = new Runnable() {
        @Override
        public void run() {
            if (!menuShowing) {
                menu.setVisibility(INVISIBLE);
            }
        }
    };

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the menu behind the content; it shows only while the menu is open. */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = behindOffset;
        addView(view, 0, lp);
        view.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    /** The width in pixels of the content that stays on screen while the menu is open. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
            menu.requestLayout();
        }
    }

    /** Moves the activity's content views into this view and puts this view in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        // The content slides over the menu, so it gets the window's opaque background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        content.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            content.addView(child);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        menu.setVisibility(VISIBLE);
        slideTo(getWidth() - behindOffset, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        slideTo(0, animate);
    }

    private void slideTo(float x, boolean animate) {
        content.animate().cancel();
        if (animate) {
            content.animate().translationX(x).setDuration(SLIDE_MILLIS).withEndAction(hideClosedMenu);
        } else {
            content.setTranslationX(x);
            hideClosedMenu.run();
        }
    }

    private boolean onVisibleContent(MotionEvent ev) {
        return menuShowing && ev.getX() >= content.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onVisibleContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = onVisibleContent(ev);
        if (handled && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent(true);
        }
        return handled;
    }
}
