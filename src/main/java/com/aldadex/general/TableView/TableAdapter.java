/*
 * Binds a list of PdfObjects to list rows and supplies the section index used for fast scrolling.
 * updateSectionList walks the list once, computes a key per item for the active Sort and records
 * each point where the key changes. Those keys and start positions fill sections, sectionPos and
 * azIndexer, which getView and the SectionIndexer methods then read. getView picks one of two row
 * bindings from listType: abstract and schedule rows with full details, or single-name rows.
 * Sections only group adjacent equal keys, so they fit the list only when it is sorted by the same
 * key, and updateSectionList must run again after setData or a re-sort.
 */
package com.aldadex.general.TableView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TableAdapter extends ArrayAdapter<PdfObject> implements SectionIndexer {

	private LayoutInflater mInflater;
	private ArrayList<PdfObject> pdfList;
	/**
	 * Maps each section key to the position where it starts; if one key starts two separate runs,
	 * the later position overwrites the earlier one.
	 */
	private HashMap<String, Integer> azIndexer;
	/**
	 * Counts shown beside the star, keyed by item id as a string, fetched once for the current
	 * project at construction.
	 */
	private HashMap<String, Integer> attenders;
	private String[] sections;
	/**
	 * Start position of each section, parallel to sections and ascending because positions are
	 * added in order, which the binary searches in getView rely on.
	 */
	private int[] sectionPos;
	private HashMap<String, Integer> sectionIndexer;
	private Sort currentSort;
	protected HashSet<Integer> filtersSelected;
	/**
	 * When null, the first getView call fills it from the global search type and keeps that value
	 * for later rows.
	 */
	private ListType listType;

	private Global appState;

	public TableAdapter(Context context, int resource, int textViewResourceId, List<PdfObject> objects, Sort sort, ListType listType) {
		super(context, resource, textViewResourceId, objects);
		this.listType = listType;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list must be an ArrayList or this cast throws ClassCastException; the adapter keeps
		// this same reference.
		pdfList = (ArrayList<PdfObject>) objects;
		currentSort = sort;
		appState = (Global) context.getApplicationContext();
		attenders = appState.getUnconferenceMap(appState.getProjectName());
		// Builds the sections at once so the index is ready before the first row is drawn.
		updateSectionList(sort);
	}

	/**
	 * Returns "" when the relevant field is empty or the sort has no case. AUTHOR upper-cases its
	 * initial, while AUTHOR_SCHEME, INSTITUTION and TITLE keep the case they find, so "a" and "A"
	 * become different keys there.
	 */
	private String getKeyBySort(Sort sort, PdfObject pdf) {
		String ret = "";
		switch (sort) {
		case AUTHOR_SCHEME:
			if (pdf.getPeopleToShowInCellLastFirst().length() > 0)
				ret = pdf.getPeopleToShowInCellLastFirst().substring(0, 1);
			break;
		case AUTHOR:
			if (pdf.getAuthorLastFirst().length() > 0)
				ret = pdf.getAuthorLastFirst().substring(0, 1).toUpperCase();
			break;
		case CATEGORY:
			ret = pdf.getCategoriesShortText();
			break;
		case INSTITUTION:
			if (pdf.getInstitution().length() > 0)
				ret = pdf.getInstitution().substring(0, 1);
			break;
		case TIME:
			// The key is the text before the first "-", e.g. "09:00-10:30" gives "09:00"; a time
			// without "-" is its own key.
			ret = pdf.getTime().contains("-") ? pdf.getTime().substring(0, pdf.getTime().indexOf("-")) : pdf.getTime();
			break;
		case ROOM:
			ret = pdf.getRoomShort();
			break;
		case TITLE:
			if (pdf.getTitle().length() > 0)
				ret = pdf.getTitle().substring(0, 1);

			// Titles starting with a digit share the "#" section
			try {
				@SuppressWarnings("unused")
				int ignored = Integer.parseInt(ret);
				ret = "#";
			} catch (NumberFormatException nfe) {
				// Not an integer, ignore
			}
			break;
		case AUTHOR_TYPE:
			ret = pdf.getTypeShort();
			break;
		case TYPE:
			ret = pdf.getTypeShort();
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Example: keys A, A, B, B, B, C give sections [A, B, C] and sectionPos [0, 2, 5]. Because
	 * last starts as "", leading items whose key is "" open no section, so sectionPos[0] can be
	 * above 0. Keys such as A, B, A give three sections.
	 */
	public void updateSectionList(Sort sort) {
		azIndexer = new HashMap<String, Integer>();
		currentSort = sort;
		final int size = pdfList.size();
		String last = "";
		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> posList = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			PdfObject pdf = pdfList.get(i);
			String comp = getKeyBySort(sort, pdf);
			if (!comp.equals(last)) {
				last = comp;
				azIndexer.put(last, i);
				sectionList.add(last);
				posList.add(i);
			}
		}
		sections = new String[sectionList.size()];
		for (int i = 0; i < sectionList.size(); i++) {
			sections[i] = sectionList.get(i);
		}
		sectionPos = new int[posList.size()];
		for (int i = 0; i < posList.size(); i++) {
			sectionPos[i] = posList.get(i);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Global appState = (Global) getContext().getApplicationContext();
		PdfObject pdf;
		if (listType == null) {
			listType = appState.getSearchType();
		}
		// Abstracts and schedule rows are bound here; authors and exhibitors below.
		if (listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES || listType == ListType.SCHEDULE || listType == ListType.SCHEDULE_FAVORITES) {
			AbstractsViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.custom_row_view, parent, false);
				holder = new TableAdapter.AbstractsViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.author = (TextView) convertView.findViewById(R.id.author_old);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.category = (TextView) convertView.findViewById(R.id.category);
				holder.room = (TextView) convertView.findViewById(R.id.room);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
				holder.seeMapButton = (Button) convertView.findViewById(R.id.cell_see_map_button);
				holder.badge = (Button) convertView.findViewById(R.id.cell_badge);
				holder.starButton = (Button) convertView.findViewById(R.id.abstract_cell_star_button);
				holder.starText = (TextView) convertView.findViewById(R.id.abstract_cell_star_text);
				holder.starLayout = (RelativeLayout) convertView.findViewById(R.id.abstract_cell_star_layout);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.moderator_layout);
				holder.colorBar = (LinearLayout) convertView.findViewById(R.id.cell_left_bar_layout);
				holder.categoryAndRoom = (LinearLayout) convertView.findViewById(R.id.categoryAndRoomLinearLayout);
				holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);

				// LightingColorFilter multiplies every channel by 0 and adds the disclosure color,
				// so each pixel of the arrow takes that color while keeping its alpha. This is
				// done only at inflation because the tint stays with the recycled view.
				int disclosureColor = convertView.getResources().getColor(R.color.disclosure);
				LightingColorFilter lc = new LightingColorFilter(0x000000, disclosureColor);

				holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				holder.disclosure.getDrawable().setColorFilter(lc);

				holder.starButton.setPadding(2, 10, 2, 2);
				holder.starText.setPadding(2, 10, 2, 2);

				convertView.setTag(holder);
			} else {
				holder = (TableAdapter.AbstractsViewHolder) convertView.getTag();
			}

			// reuse holder
			pdf = pdfList.get(position);
			// Each value below is set on both branches of its condition, because a recycled row
			// keeps whatever the previous item left there.
			holder.title.setText(pdf.getTitle());

			holder.author.setText(pdf.getPeopleToShowInCell());
			holder.colorBar.setVisibility(View.GONE);
			// With no people text, the text and its moderator layout both collapse.
			if (holder.author.getText().length() == 0) {
				holder.author.setVisibility(View.GONE);
				holder.ll.setVisibility(View.GONE);
			} else {
				holder.author.setVisibility(View.VISIBLE);
				holder.ll.setVisibility(View.VISIBLE);
			}

			// Items of type "BLOCK" show no star, counter or star layout.
			if (pdf.getType().equals("BLOCK")) {
				holder.starButton.setVisibility(View.GONE);
				holder.starText.setVisibility(View.GONE);
				holder.starLayout.setVisibility(View.GONE);
			} else {
				holder.starButton.setVisibility(View.VISIBLE);
				holder.starText.setVisibility(View.VISIBLE);
				holder.starLayout.setVisibility(View.VISIBLE);
			}

			// Items of type "Annat" hide the disclosure arrow.
			if (pdf.getType().equals("Annat")) {
				holder.disclosure.setVisibility(View.GONE);
			} else {
				holder.disclosure.setVisibility(View.VISIBLE);
			}

			holder.time.setText(pdf.getDayAndTime(getContext()));
			holder.room.setText(pdf.getRoomName() + " ");
			// Each button carries its row position as a tag, so a click can be traced back to the
			// item.
			holder.seeMapButton.setTag(position);
			holder.starButton.setTag(position);
			holder.starText.setTag(position);
			holder.starLayout.setTag(position);

			// The selected categories are marked in the text only when category colors are on and
			// highlight mode is off; every other case shows the plain long text.
			if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
				if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
					holder.category.setText(pdf.getCategoriesLongText());
				} else {
					holder.category.setText(pdf.getCategoriesLongTextWithSelected(appState.getSelectedCategoriesLong()));
				}
			} else {
				holder.category.setText(pdf.getCategoriesLongText());
			}

			if (holder.category.getText().length() == 0) {
				holder.category.setVisibility(View.GONE);
			} else {
				holder.category.setVisibility(View.VISIBLE);
			}

			// A room name of exactly "#" hides the room text.
			if (pdf.getRoomName().equals("#")) {
				holder.room.setVisibility(View.GONE);
			} else {
				holder.room.setVisibility(View.VISIBLE);
			}

			// The combined category-and-room row collapses only when the item has no categories
			// and its room is "#".
			if ((pdf.getCategories().size() == 0) && pdf.getRoomName().equals("#")) {
				holder.categoryAndRoom.setVisibility(View.GONE);
			} else {
				holder.categoryAndRoom.setVisibility(View.VISIBLE);
			}

			if (appState.pdfIsInFavorites(pdf)) {
				holder.starButton.setBackgroundDrawable(appState.getStarSelected());
				// The favorite state is also stored on the star button under the R.string.selected
				// key, 1 for a favorite and 0 otherwise.
				holder.starButton.setTag(R.string.selected, 1);
				holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterSelected));
			} else {
				holder.starButton.setBackgroundDrawable(appState.getStar());
				holder.starButton.setTag(R.string.selected, 0);
				holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterNormal));
			}

			if (appState.getMapRoomIds().contains(pdf.getRoomId())) {
				holder.seeMapButton.setVisibility(View.VISIBLE);
			} else {
				holder.seeMapButton.setVisibility(View.GONE);
			}

			// The updated badge shows only when the project enables update notices and the item id
			// is in the updated set.
			if (appState.getSL(appState.getProjectName()).isUseUpdatedNotification()) {
				if (appState.getUpdatedSchemeIDs().contains(pdf.getId())) {
					holder.badge.setVisibility(View.VISIBLE);
				} else {
					holder.badge.setVisibility(View.GONE);
				}
			} else {
				holder.badge.setVisibility(View.GONE);
			}
			convertView.setId(position);

			// Show a section header on the first row of each section (except the very first row)
			int place = Arrays.binarySearch(sectionPos, position);
			// binarySearch gives an index of 0 or more only when position is a section start; for
			// example, sectionPos [0,3,7] and position 3 give 1.
			if (position > 0 && place >= 0) {
				holder.cellHeader.setVisibility(View.VISIBLE);
				// The header can differ from the key: CATEGORY shows the long category text, TYPE
				// the abstract type and ROOM the room name without colons. With TIME,
				// "09:00-10:30" shows " 09:00", while a time without "-" falls through to the key
				// itself.
				if (currentSort == Sort.TIME && pdf.getTime().contains("-")) {
					holder.cellHeader.setText(" " + pdf.getTime().substring(0, pdf.getTime().indexOf("-")));
				} else if (currentSort == Sort.CATEGORY) {
					holder.cellHeader.setText(" " + pdf.getCategoriesLongText());
				} else if (currentSort == Sort.TYPE) {
					holder.cellHeader.setText(" " + pdf.getAbstractType());
				} else if (currentSort == Sort.ROOM) {
					holder.cellHeader.setText(" " + pdf.getRoomName().replace(":", ""));
				} else {
					holder.cellHeader.setText(" " + sections[place]);
				}
			} else {
				holder.cellHeader.setVisibility(View.GONE);
			}

			if (pdf.getUseCount()) {
				// When the id has no entry, the star text is cleared.
				if (attenders.get(pdf.getId() + "") != null) {
					holder.starText.setText(String.valueOf(attenders.get(pdf.getId() + "")));
				} else {
					holder.starText.setText("");
				}

			} else {
				holder.starText.setText("");
			}
		} else {
			// One name per row under its section header; exhibitors have a star
			ExhibitorsViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_row_view, parent, false);
				holder = new ExhibitorsViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
				holder.starButton = (Button) convertView.findViewById(R.id.abstract_cell_star_button);
				// These parts are hidden once at inflation, and this branch never shows them
				// again, so recycled rows stay hidden.
				convertView.findViewById(R.id.moderator_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.time).setVisibility(View.GONE);
				convertView.findViewById(R.id.categoryAndRoomLinearLayout).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ExhibitorsViewHolder) convertView.getTag();
			}
			pdf = pdfList.get(position);
			// Exhibitor lists show the title and a star; other lists in this branch show the
			// author's name last-first and no star.
			boolean exhibitors = listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES;
			holder.title.setText(exhibitors ? pdf.getTitle() : pdf.getAuthorLastFirst());
			holder.starButton.setVisibility(exhibitors ? View.VISIBLE : View.GONE);
			// The star looks selected when the exhibitor favorites list contains the item.
			holder.starButton.setBackgroundDrawable(appState.getExhibitorFavoritesList().contains(pdf) ? appState.getStarSelected() : appState.getStar());
			holder.starButton.setTag(position);
			convertView.setId(position);
			int place = Arrays.binarySearch(sectionPos, position);
			holder.cellHeader.setVisibility(position > 0 && place >= 0 ? View.VISIBLE : View.GONE);
			// The header text is filled even on row 0, where the header stays hidden.
			holder.cellHeader.setText(place >= 0 ? " " + sections[place] : "");
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Counts pdfList, the list setData replaces, rather than the list held by the superclass.
		return pdfList.size();
	}

	@Override
	public int getPositionForSection(int section) {
		// For an index within range, the section key's start position is looked up in azIndexer,
		// so a key that started two runs yields the later one.
		if (section >= sections.length) {
			return 1;
		}

		String letter = sections[section];
		return (azIndexer.get(letter));
	}

	/**
	 * With sectionPos [0,3,7], position 5 gives 1, position 3 gives 1 and position 8 gives 2. An
	 * empty sectionPos gives 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int i = 0;
		while (i < sectionPos.length - 1) {
			if (position >= sectionPos[i] && position < sectionPos[i + 1])
				return i;
			i++;
		}
		return i;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public int[] getSectionPos() {
		return sectionPos;
	}

	public void setSelectedCategories(HashSet<Integer> filterSelected) {
		filtersSelected = filterSelected;
	}

	/**
	 * Only the rows are replaced; call updateSectionList afterwards so that headers and fast
	 * scrolling match the new list.
	 */
	public void setData(ArrayList<PdfObject> data) {
		pdfList = data;
	}

	static class AuthorsViewHolder {
		TextView cellHeader;
		TextView institution;
		TextView author;
		TextView category;
		ImageView disclosure;
		Button starButton;
	}

	static class AbstractsViewHolder {
		TextView cellHeader;
		TextView title;
		TextView author;
		TextView time;
		TextView category;
		TextView room;
		TextView type;
		Button seeMapButton;
		Button badge;
		Button starButton;
		TextView starText;
		RelativeLayout starLayout;
		Button authorViewButton;
		LinearLayout colorBar;
		LinearLayout ll;
		ImageView disclosure;
		LinearLayout categoryAndRoom;
	}

	static class ExhibitorsViewHolder {
		TextView cellHeader;
		TextView title;
		TextView category;
		TextView room;
		ImageView exhibitorLogo;
		ImageView disclosure;
		Button starButton;
		Button badge;
		Button seeMapButton;
	}

	public void authorViewOnClick(Object sender) {

	}

}
