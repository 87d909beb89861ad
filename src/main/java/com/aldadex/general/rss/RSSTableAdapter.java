package com.aldadex.general.rss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.mcsoxford.rss.RSSItem;

/**
 * The rows of the feed, each showing its item's title. A row's view id is its position, which
 * RSSListView.cellOnClick (the row's android:onClick) reads. The adapter keeps its own copy of the
 * items, so the list that RSSListView fills in the background shows only once setData passes it.
 */
public class RSSTableAdapter extends ArrayAdapter<RSSItem> {

	private int textViewId;

	public RSSTableAdapter(Context context, int layout, int textViewId, List<RSSItem> list) {
		super(context, layout, textViewId, new ArrayList<RSSItem>(list));
		this.textViewId = textViewId;
	}

	public void setData(List<RSSItem> list) {
		clear();
		addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(textViewId)).setText(getItem(position).getTitle());
		row.setId(position);
		return row;
	}
}
