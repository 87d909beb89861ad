/*
 * Binds PdfObjects to program cells that show title and time, a favorite star and an optional
 * category color strip, with the cell header always hidden. Every bind attaches the two click
 * listeners given at construction, one to the star and one to the whole row. It also tags both
 * views with the PdfObject under the R.id.program_cell_title key, so a listener can read the item
 * from the clicked view. The rows come from mList, which setData can replace.
 */
package com.aldadex.general.TableView;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableAdapterAuthorInner extends ArrayAdapter<PdfObject> {

	private LayoutInflater mInflater;
	private View.OnClickListener mStarOnClick;
	private View.OnClickListener mCellOnClick;
	private ArrayList<PdfObject> mList;
	private HashMap<String, Integer> attenders;
	private ListType listType;
	private Global appState;

	public TableAdapterAuthorInner(Context context, int resource, int textViewResourceId, List<PdfObject> objects, View.OnClickListener starOnClick,
			View.OnClickListener cellOnClick) {
		super(context, resource, textViewResourceId, objects);
		appState = (Global) context.getApplicationContext();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list must be an ArrayList or this cast throws ClassCastException; getCount and
		// getView read this reference rather than the superclass's list.
		mList = (ArrayList<PdfObject>) objects;
		mStarOnClick = starOnClick;
		mCellOnClick = cellOnClick;
		attenders = appState.getUnconferenceMap(appState.getProjectName());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PdfObject item;
		int color;
		// setAlpha exists only from Honeycomb, so older devices skip every alpha change below and
		// show the strip at full opacity.
		int sdk = Build.VERSION.SDK_INT;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.program_cell, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.program_cell_title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.program_cell_sub_title);
			holder.headerHolder = (RelativeLayout) convertView.findViewById(R.id.program_cell_header_holder);
			holder.star = (ImageView) convertView.findViewById(R.id.program_cell_star);
			holder.colorLayout = (RelativeLayout) convertView.findViewById(R.id.program_cell_category_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		item = mList.get(position);

		holder.title.setText(item.getTitle());
		holder.subTitle.setText(item.getTime());

		if (appState.pdfIsInFavorites(item)) {
			holder.star.setImageDrawable(appState.getStarSelected());
		} else {
			holder.star.setImageDrawable(appState.getStar());
		}

		if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
			holder.colorLayout.setVisibility(View.VISIBLE);
			if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
				// Selected categories get full color, others a faded one
				color = appState.getSL(appState.getProjectName()).getCategoryColor(
						item.getCategoryFirstLongTextWithSelected(appState.getSelectedCategoriesLong()));
				// A result of 0 falls back to the first category's own color at alpha 0.2. If that
				// is also 0, the strip's alpha drops to 0 and its old background stays, invisible.
				// Example: a selected color gives alpha 1, an unselected colored category gives
				// 0.2, and an uncolored one gives 0.
				if (color == 0) {
					color = appState.getSL(appState.getProjectName()).getCategoryColor(item.getCategoryFirstLongText());
					if (color != 0) {
						holder.colorLayout.setBackgroundColor(color);
						if (sdk >= Build.VERSION_CODES.HONEYCOMB)
							holder.colorLayout.setAlpha(0.2f);
					} else {
						if (sdk >= Build.VERSION_CODES.HONEYCOMB)
							holder.colorLayout.setAlpha(0.f);
					}
				} else {
					holder.colorLayout.setBackgroundColor(color);
					if (sdk >= Build.VERSION_CODES.HONEYCOMB)
						holder.colorLayout.setAlpha(1.f);
				}
			} else {
				// Without highlight mode, the selected-category color is applied at alpha 0.8 with
				// no check for 0.
				holder.colorLayout.setBackgroundColor(appState.getSL(appState.getProjectName()).getCategoryColor(
						item.getCategoryFirstLongTextWithSelected(appState.getSelectedCategoriesLong())));
				if (sdk >= Build.VERSION_CODES.HONEYCOMB)
					holder.colorLayout.setAlpha(0.8f);
			}
		} else {
			holder.colorLayout.setVisibility(View.GONE);
		}

		// Headers are hidden on every bind, so no cell in this list ever shows one.
		holder.headerHolder.setVisibility(View.GONE);

		// Listeners and item tags are reset on each bind because a recycled view would otherwise
		// still point at its previous item.
		holder.star.setOnClickListener(mStarOnClick);
		holder.star.setTag(R.id.program_cell_title, item);
		convertView.setOnClickListener(mCellOnClick);
		convertView.setTag(R.id.program_cell_title, item);
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Replaces the list read by getCount and getView; this method does not notify the list view of
	 * the change.
	 */
	public void setData(ArrayList<PdfObject> data) {
		this.mList = data;
	}

	public void authorViewOnClick(Object sender) {
	}

	class ViewHolder {
		TextView title;
		TextView subTitle;
		RelativeLayout headerHolder;
		ImageView star;
		RelativeLayout colorLayout;
	}

}
