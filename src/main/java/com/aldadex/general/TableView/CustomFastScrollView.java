package com.aldadex.general.TableView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

/**
 * A frame around a list that draws a fast-scroll thumb on its right edge. Dragging along that edge
 * jumps through the list, section by section when the list's adapter is a SectionIndexer, and
 * shows the name of the section under the finger.
 */
public class CustomFastScrollView extends FrameLayout {

	private AbsListView list;
	private SectionIndexer indexer;
	private float thumbPos;
	private boolean thumbVisible;
	private String overlay;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** The list's data changed: its sections are read again. */
	public void listItemsChanged() {
		indexer = null;
		invalidate();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		list = view;
		thumbVisible = visibleItemCount > 0 && totalItemCount > visibleItemCount;
		if (thumbVisible && overlay == null) {
			thumbPos = (float) firstVisibleItem / (totalItemCount - visibleItemCount);
		}
		invalidate();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		list = view;
	}

	private int thumbWidth() {
		return (int) (24 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return thumbVisible && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > getWidth() - thumbWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !onInterceptTouchEvent(ev)) {
			return false;
		}
		if (list == null || ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			overlay = null;
			invalidate();
			return list != null;
		}
		thumbPos = Math.max(0, Math.min(1, ev.getY() / getHeight()));
		if (indexer == null && list.getAdapter() instanceof SectionIndexer) {
			indexer = (SectionIndexer) list.getAdapter();
		}
		Object[] sections = indexer != null ? indexer.getSections() : null;
		if (sections != null && sections.length > 0) {
			int section = Math.min(sections.length - 1, (int) (thumbPos * sections.length));
			overlay = sections[section].toString();
			list.setSelection(indexer.getPositionForSection(section));
		} else {
			overlay = "";
			list.setSelection((int) (thumbPos * (list.getCount() - 1)));
		}
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!thumbVisible) {
			return;
		}
		int w = thumbWidth();
		float top = thumbPos * (getHeight() - w * 2);
		paint.setColor(Color.GRAY);
		canvas.drawRect(getWidth() - w / 3, top, getWidth(), top + w * 2, paint);
		if (overlay != null && overlay.length() > 0) {
			paint.setColor(0xCC333333);
			canvas.drawRect(getWidth() / 2 - w * 2, getHeight() / 2 - w * 2, getWidth() / 2 + w * 2, getHeight() / 2 + w * 2, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(w * 1.5f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(overlay, getWidth() / 2, getHeight() / 2 + w / 2, paint);
		}
	}
}
