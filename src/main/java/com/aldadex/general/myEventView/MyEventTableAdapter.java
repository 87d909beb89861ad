package com.aldadex.general.myEventView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;

import java.util.ArrayList;

/**
 * Cells (my_event_cell) of a grid of entries, each showing its title: centred in a grid of several
 * columns, at the start in a single-column list. Each cell carries its position under the tag key
 * R.string.cancel. A tap goes to cellOnClick when one is given, else to the cell's
 * android:onClick, cellOnClick(View) of the activity showing the grid.
 */
public class MyEventTableAdapter extends ArrayAdapter<ExhibitorObject> {

	private View.OnClickListener cellOnClick;
	private int columns;

	public MyEventTableAdapter(Context context, int textViewResourceId, ListType listType, ArrayList<ExhibitorObject> list, View.OnClickListener cellOnClick, int columns) {
		super(context, textViewResourceId, list);
		this.cellOnClick = cellOnClick;
		this.columns = columns;
	}

	public void setColumnCount(int columns) {
		this.columns = columns;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated in the grid's own context, the activity, where android:onClick is looked up.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_event_cell, parent, false);
			convertView.findViewById(R.id.my_event_cell_picture).setVisibility(View.GONE);
			if (cellOnClick != null) {
				convertView.setOnClickListener(cellOnClick);
			}
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(getItem(position).getTitle());
		text.setGravity(columns > 1 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
		convertView.setTag(R.string.cancel, position);
		return convertView;
	}
}
