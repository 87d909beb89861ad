/*
 * Builds one list of sessions (PdfObject) for a given day, for the favorites, or for a search,
 * then narrows it by selected categories. It sorts the list by time or room and renders it through
 * an inner adapter with section headers, favorite stars and category color bars. onCreateView
 * reads day, search text, list type, sort and scroll target from the arguments. It then picks the
 * source list, optionally filters it, and sorts it, which also rebuilds sectionsPos. Finally it
 * attaches the adapter and registers a one-shot layout listener for scrolling. The fragment and
 * adapter share appState, sectionsPos and mFiltersSelected, and getView reads sectionsPos, so
 * sortProgram must have run before rows are drawn.
 */
package com.aldadex.general.scheduleView.program;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.joda.time.DateTime;

public class ProgramListFragment extends Fragment {

	final private String TAG = "ProgramListFragment";
	
	/**
	 * Argument keys read from the bundle in onCreateView.
	 */
	public static final String DAY = "DAY";
	public static final String SORT = "CURRENT_SORT";
	public static final String SEARCH_STRING = "SEARCH_STRING";
	public static final String SCROLL_TO = "SCROLL_TO";
	private View mView;

	private ListView mListView;
	private ProgramTableAdapter mAdapter;
	
	private ArrayList<PdfObject> mList;

	/**
	 * -1 means no pending scroll. scrollToCurrentTime stores an index, and the layout listener
	 * consumes it and resets it to -1.
	 */
	private int mScrollToPosition = -1;
	private int mDay;
	private DateTime mScrollToTime;
	private String mSearchString;
	private HashSet<Integer> mFiltersSelected;
	private Sort mCurrSort;

	private ListType listType;
	
	/**
	 * Maps a list position to the header text shown above it, one entry per group start; it is
	 * rebuilt by each sortProgram call.
	 */
	private HashMap<Integer, String> sectionsPos;	
	private Global appState;
	
	public ProgramListFragment() {
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = inflater.inflate(R.layout.program_list_view, container, false);

		appState = ((Global)this.getActivity().getApplicationContext());

		Bundle receiveBundle = getArguments();

		if (receiveBundle != null)
			if (receiveBundle.containsKey(DAY))
				mDay = (Integer) receiveBundle.get(DAY);
		if (receiveBundle != null)
			if (receiveBundle.containsKey(SEARCH_STRING))
				mSearchString = (String) receiveBundle.get(SEARCH_STRING);

		if (receiveBundle != null)
			if (receiveBundle.containsKey(ProgramListView.LIST_TYPE)){
				listType = (ListType) receiveBundle.get(ProgramListView.LIST_TYPE);
		}
		
		Log.d(TAG, "onCreateView() sort: " + (receiveBundle != null ? receiveBundle.get(SORT) : null));
		 
		// A sort already held by this instance is kept; otherwise it comes from the SORT argument,
		// falling back to TIME.
		if(mCurrSort == null){
			if (receiveBundle != null && receiveBundle.containsKey(SORT))
			{
				mCurrSort = (Sort) receiveBundle.get(SORT);
			}
			else {
				mCurrSort = Sort.TIME;
			}
		}

		System.out.println("ProgramListFragment, searchStr: " + mSearchString);

		// Category ids the user selected for this project; getView uses them to choose highlight
		// colors.
		mFiltersSelected = appState.getSelectedCategoriesIdNew( appState.getProjectName());

		View.OnClickListener cellOnClick = new View.OnClickListener() {

			// Opens the abstract of the clicked cell
			@Override
			public void onClick(View v) {
				System.out.println("Cell on click");
				// getView tags every row with its PdfObject under program_cell_title, which is how
				// the click finds its item.
				PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
				appState.removeUpdatedFromSchedule(pdf.getId());
				Intent intent = new Intent(getActivity(),
						AbstractSlideView.class);
				intent.putExtra("pdf", pdf);
				startActivity(intent);
				
				appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
			}

		};

		View.OnClickListener starOnClick = new View.OnClickListener() {

			// Toggles the clicked item in the favorites
			@Override
			public void onClick(View v) {
				System.out.println("Cell on click");
				PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);

				appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());

				// Redraws the rows so the star reflects the new favorite state read through
				// pdfIsInFavorites.
				mAdapter.notifyDataSetChanged();

			}

		};

		
		
		mList = new ArrayList<PdfObject>();
		if(listType == ListType.SCHEDULE_FAVORITES){
		
		for (PdfObject pdf : appState.getFavoritesList()) {
			// && binds tighter than ||, so a favorite on mDay is kept when it is approved, or when
			// it has a blockId other than -1 whose block event is not itself a favorite. Example:
			// an unapproved favorite with blockId 7 is kept only if no favorite has id 7.
			if (pdf.getSchemeDetail()==(mDay) && (pdf.isSchemeApproved() || pdf.getBlockId()!=-1 && !blockEventisInFavorites(pdf.getBlockId()))) {
					mList.add(pdf);
			}
			
		}
		}
		else{
		
		for (PdfObject pdf : appState.getAbstractList(appState.getProjectName())) {
			// Search ignores day and approval and matches title, authors or eInfo
			// case-insensitively.
			if (mSearchString != null) {
				if (pdf.getTitle().toLowerCase()
						.contains(mSearchString.toLowerCase())
						|| pdf.getAuthorsAndCoAuthors().toLowerCase()
								.contains(mSearchString.toLowerCase())
						|| pdf.geteInfo().toLowerCase()
								.contains(mSearchString.toLowerCase())) {
					mList.add(pdf);
				}
			} else if (pdf.getSchemeDetail() == mDay && pdf.isSchemeApproved()) {
				mList.add(pdf);
			}
		}
		}
		//Filtrera den nya listan
		if(appState.getSL(appState.getProjectName()).isUseFilter() && listType != ListType.SCHEDULE_FAVORITES)
			filterProgram(mList);
		
		// Sorting here fills sectionsPos before the adapter exists, so the first getView calls
		// already find their headers.
		sortProgram(mCurrSort);

		mListView = (ListView) mView.findViewById(R.id.program_list_view_list);
		// The adapter keeps a reference to the current mList, and no items are given to the
		// ArrayAdapter constructor, so getCount and getView work from that list.
		mAdapter = new ProgramTableAdapter(getActivity(), R.layout.program_cell, mList, cellOnClick, starOnClick);
		
		mListView.setAdapter(mAdapter);

		if (receiveBundle != null) {
			if (receiveBundle.containsKey(SCROLL_TO)) {
				mScrollToTime = (DateTime) receiveBundle.get(SCROLL_TO);
				// Only the target index is computed here; the scroll happens in the layout
				// listener once the list has been laid out.
				scrollToCurrentTime(mScrollToTime);
			}
		}

		/* code to scroll */

		ViewTreeObserver vto = mListView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @SuppressWarnings("deprecation")
			@Override
		    public void onGlobalLayout() { 
		    	System.out.println("onGlobalLayout(), scrollTo: " + mScrollToPosition);
		    	// The scroll runs only on Honeycomb or later, but the pending index is cleared on
		    	// every version. The listener then removes itself, so it runs once.
		    	if(mScrollToPosition >= 0){
		    		
		    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		    			mListView.smoothScrollToPositionFromTop(mScrollToPosition, 0, 500);
		    		}
		    		mScrollToPosition = -1;
		    	}

		        ViewTreeObserver obs = mListView.getViewTreeObserver(); 
		        obs.removeGlobalOnLayoutListener(this); 
		    } 
		}); 
		
		return mView;
	}


	/**
	 * Linear search over the favorites for an item whose id equals the block id.
	 */
	private boolean blockEventisInFavorites(int blockId) {
		
		for (PdfObject pdf  : appState.getFavoritesList())
			if(pdf.getId()==blockId)
				return true;
		return false;
	}



	public void filterProgram(ArrayList<PdfObject> list) {
		System.out.println("filterProgram - oldList: " + mList.size());
		ArrayList<PdfObject> newList = new ArrayList<PdfObject>();
		
		mFiltersSelected = appState.getSelectedCategoriesIdNew( appState.getProjectName());

		for (PdfObject pdf : list) {
			// Outside search mode the day and approval checks are repeated, and every mode also
			// needs pdfToFilter to pass. Example: with mSearchString null, an approved item on
			// another day is dropped.
			if ((mSearchString != null || pdf.getSchemeDetail() == mDay  && pdf.isSchemeApproved()) && pdfToFilter(mFiltersSelected, pdf)) {
				newList.add(pdf);
			}
		}
		//Filtered list
		mList = newList;
		System.out.println("filterProgram - newList: " + mList.size());
		sortProgram(mCurrSort);

		if (mAdapter != null) {
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void scrollToCurrentTime(DateTime time) {

		for (int i = 0; i < mList.size(); i++) {
			PdfObject pdf = mList.get(i);

			// Only hours are compared and mList is assumed to be in time order. Example: at 14:40
			// the first item starting at hour 14 or later is chosen. If none qualifies,
			// mScrollToPosition is left unchanged.
			if (time.getHourOfDay() <= pdf.getStartHour()) {
				System.out.println("----- scrollToPos: " + i);
				mScrollToPosition = i;
				break;
			}

		}
	}

	// Compare if the cell should be hidden or displayed
	private boolean pdfToFilter(HashSet<Integer> filter, PdfObject pdf) {
		System.out.println("pdfToFilter: " + filter + ", "
				+ pdf.getCategories().size());

		ArrayList<Category> list = pdf.getCategories();

		for (int i = 0; i < list.size(); i++) {
			Category cat = list.get(i);
			System.out.println("cat: " + cat.getId() + ", "
					+ filter.contains(cat.getId()));

			// Any negative category id lets the item through. An item with no categories returns
			// false and is hidden.
			if (cat.getId() < 0 || filter.contains(cat.getId()))
				return true;
		}

		return false;
	}

	// Sort mList by the given sort and build the section headers
	public void sortProgram(Sort sort) {

		 mCurrSort = sort;

		sectionsPos = new HashMap<Integer, String>();

		// Sort mList
		switch (sort) {
		case TIME:
			Collections.sort(mList, new TimeComparator());
			break;
		case ROOM:
			Collections.sort(mList, new RoomComparator());
			break;
		}

		// lastKey starts as a sentinel so the first item's key normally differs and position 0
		// receives a header.
		String lastKey = "98gkmn23ndpodsnwert234dsf23nsdfm,nioulj";
		// Go through sorted mList and generate sectionsPos
		for (int i = 0; i < mList.size(); i++) {
			PdfObject pdf = mList.get(i);

			String key;

			switch (sort) {
			case TIME:
				// Hours and minutes are zero-padded to two digits. Example: 9:05 gives "09.05" and
				// 14:30 gives "14.30".
				if (pdf.getStartHour() <= 9)
					key = "0" + pdf.getStartHour() + ".";
				else
					key = pdf.getStartHour() + ".";
				if (pdf.getStartMinute() <= 9)
					key += "0" + pdf.getStartMinute();
				else
					key += pdf.getStartMinute();
				
				break;
			case ROOM:
				key = pdf.getRoomName();
				break;
			default:
				// For any other sort every key is "", so only position 0 gets a header.
				key = "";
				break;
			}

			// Headers go only where the key changes. Example: keys "09.00", "09.00", "10.30" give
			// headers at positions 0 and 2.
			if (!key.equals(lastKey)) {
				sectionsPos.put(i, key);
			}

			lastKey = key;
		}

		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		
		// Refreshes rows on return so stars and colors read in getView reflect changes made on
		// other screens.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		super.onResume();
	}

	/**
	 * Rows come from its own mList reference, which setData replaces after filtering.
	 */
	public class ProgramTableAdapter extends ArrayAdapter<HomeButton> {
	
	private ArrayList<PdfObject> mList;
	private LayoutInflater mInflater;
	private View.OnClickListener mCellOnClick;
	private View.OnClickListener mStarOnClick;
	
	/* VIEW HOLDER PATTERN START */

	class ViewHolder {
		TextView subTitle;
		TextView title;
		TextView header;
		RelativeLayout headerHolder;
		ImageView star;
		ImageView disclosure;
		RelativeLayout colorLayout;
	}
	
/* VIEW HOLDER PATTERN END */



			
			public ProgramTableAdapter(Context context, int resource, ArrayList<PdfObject> list, View.OnClickListener cellOnClick, View.OnClickListener starOnClick) {
				super(context, resource);
				mList = list;
				mCellOnClick = cellOnClick;
				mStarOnClick = starOnClick;
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Sets the outer fragment's appState field, which getView reads.
				appState = ((Global)context.getApplicationContext());
			}
			
			
			
			@Override
			public int getCount() {
				return mList.size();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				int sdk = android.os.Build.VERSION.SDK_INT;

				ViewHolder holder;
				
				// A new row is inflated and its child views cached in a ViewHolder; recycled rows
				// reuse the holder stored in their tag.
				if (convertView == null) {
					
					convertView = mInflater.inflate(R.layout.program_cell, parent, false);
					
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.program_cell_title);
					holder.subTitle = (TextView) convertView.findViewById(R.id.program_cell_sub_title);
					holder.header = (TextView) convertView.findViewById(R.id.program_cell_header_text);
					holder.headerHolder = (RelativeLayout) convertView.findViewById(R.id.program_cell_header_holder);
					holder.star = (ImageView) convertView.findViewById(R.id.program_cell_star);
					holder.disclosure = (ImageView) convertView.findViewById(R.id.program_cell_disclosure_arrow);
					holder.colorLayout = (RelativeLayout) convertView.findViewById(R.id.program_cell_category_color);
					
					
					convertView.setTag(holder);
					
				} else {
					
					holder = (ViewHolder) convertView.getTag();
					
				}

				PdfObject pdf = mList.get(position);

				holder.title.setText(pdf.getTitle());
				
				String subTitle = pdf.getTime();

				// "#" marks an item without a room. Otherwise the room is appended in upper case,
				// e.g. "hall b" becomes ", HALL B".
				if (!pdf.getRoomName().equals("#"))
					subTitle += ", " + pdf.getRoomName().toUpperCase();
				
				holder.subTitle.setText(subTitle);
				if(appState.pdfIsInFavorites(pdf))
					holder.star.setImageDrawable(appState.getStarSelected());
				else
					holder.star.setImageDrawable(appState.getStar());
				if(appState.getSL(appState.getProjectName()).isUseCategoryColors()){
					holder.colorLayout.setVisibility(View.VISIBLE);
					int color;
					System.out.println("isUseCategoryColors: true");
					// Highlight mode paints the first selected category's color at full opacity.
					// When that lookup returns 0, it falls back to the first category's color at
					// 0.2 alpha.
					if(appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()){
						color =  appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(mFiltersSelected) );
						if(color==0){
							color =  appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId() );

							if(color != 0 ){
								holder.colorLayout.setBackgroundColor(color);
								if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									holder.colorLayout.setAlpha(0.2f);
								}
							}else{
								holder.colorLayout.setBackgroundColor(color);
								if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									holder.colorLayout.setAlpha(0.2f);
								}
							}
						}
						else{
							holder.colorLayout.setBackgroundColor(color);
							if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								holder.colorLayout.setAlpha(1f);
							}
							
						}
							
					
					}else{
						// Without highlight mode, the color comes from the first selected category
						// and is drawn at 0.8 alpha.
						color =  appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(mFiltersSelected) );
						System.out.println("Color: " + color);

						holder.colorLayout.setBackgroundColor(color);
						if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							holder.colorLayout.setAlpha(0.8f);
						}
					
					}
				}else
					holder.colorLayout.setVisibility(View.GONE);
				// Recycled rows may still show an old header, so it is hidden explicitly wherever
				// sectionsPos has no entry.
				if (sectionsPos.keySet().contains(position)) {
					
					holder.headerHolder.setVisibility(View.VISIBLE);
					holder.header.setText(sectionsPos.get(position));
					
				} else {
					
					holder.headerHolder.setVisibility(View.GONE);
					
				}
				
				holder.star.setOnClickListener(mStarOnClick);
				// The star and the whole row both carry the PdfObject, so each click listener can
				// read its item from the tag.
				holder.star.setTag(R.id.program_cell_title, pdf);

				convertView.setOnClickListener(mCellOnClick);
				convertView.setTag(R.id.program_cell_title, pdf);
				
				return convertView;
				
			}
			

			public void setData(ArrayList<PdfObject> list) {
			
				this.mList = list;
			
			}
		}
}
