/*
 * Rows reuse filter_cell views, and each bind sets the checkmark from the selected set and
 * installs a click listener that toggles that row's name and redraws. The adapter keeps its own
 * copy of the initial selection, and getSelectedValues hands out another copy, so callers must
 * read the result rather than share the set.
 */
package com.aldadex.general.scheduleView.filterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.aldadex.general.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The category names of FilterListView, each row checked when selected; a tap on a row toggles it.
 */
public class FilterTableAdapter extends ArrayAdapter<String> {

	private int textViewId;
	private HashSet<String> selected;

	public FilterTableAdapter(Context context, int resource, int textViewId, ArrayList<String> list, HashSet<String> selected) {
		super(context, resource, textViewId, list);
		this.textViewId = textViewId;
		// Copied, so toggles do not reach the caller's set until it reads getSelectedValues.
		this.selected = new HashSet<String>(selected);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_cell, parent, false);
		}
		final String name = getItem(position);
		CheckedTextView text = (CheckedTextView) convertView.findViewById(textViewId);
		text.setText(name);
		text.setChecked(selected.contains(name));
		// A new listener is installed on each bind and captures this position's name, so a
		// recycled view toggles the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the name was absent, so this one test both unchecks
				// and checks.
				if (!selected.remove(name)) {
					selected.add(name);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public void selectAll() {
		for (int i = 0; i < getCount(); i++) {
			selected.add(getItem(i));
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		selected.clear();
		notifyDataSetChanged();
	}

	public HashSet<String> getSelectedValues() {
		return new HashSet<String>(selected);
	}
}
