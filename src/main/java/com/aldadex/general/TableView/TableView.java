/*
 * Shows one scrollable list of conference rows: abstracts, schedule entries, authors or
 * exhibitors, their favourites, or search results over one of these. onCreate reads the list type
 * from the intent extras, or from the search data when the type is absent, and picks a layout. It
 * then filters the project's abstract list (or exhibitor rows) into pdfList and calls
 * sortListWithKey, which sorts it, creates the TableAdapter once, and refreshes the fast-scroll
 * view. The row, star and map click handlers look rows up in pdfList by position, so pdfList must
 * stay in the order the adapter shows. setSelectedCategories and changedDataForSchedule rebuild
 * pdfList; changedDataForSchedule leaves sorting and the adapter refresh to a later
 * sortListWithKey call. onPause and onResume share the last pause time through Global to decide
 * whether to show a splash screen.
 */
package com.aldadex.general.TableView;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.AuthorComparator;
import com.aldadex.general.Comparators.AuthorSchemeComparator;
import com.aldadex.general.Comparators.CategoryComparator;
import com.aldadex.general.Comparators.InstitutionComparator;
import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.Comparators.TypeComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Activity that also acts as its own list's scroll listener, keeping the section header and the
 * fast-scroll view in step with the first visible row.
 */
public class TableView extends SlidingMenuActivity  implements AbsListView.OnScrollListener, Filterable{

	/**
	 * Direction of the next one-pixel width change in jiggleWidth; it flips after every change.
	 */
	private boolean shrinkWidthNext = true;


	/**
	 * Header that shows the section text of the first visible row; it is always written with a
	 * leading space.
	 */
	private TextView sectionHeader;

	/**
	 * Rows currently shown, in display order; click handlers index it by row position, so it must
	 * match what the adapter was given.
	 */
	protected ArrayList<PdfObject> pdfList;
	/**
	 * Query text; set only when the screen is opened as a search.
	 */
	private String searchStr;

	private CustomFastScrollView fastScrollView;
	private TextView titleTextView;

	/**
	 * Sort key last applied; onScroll reads it to pick the header text for the top row.
	 */
	protected Sort currentSort;

	/**
	 * Created by the first sortListWithKey call; onResume and favoritesOnClick use it without a
	 * null check, so they rely on onCreate having run to its end.
	 */
	protected TableAdapter adapter;

	/**
	 * Day used by setSelectedCategories to pick schedule rows; this class only reads it, so it
	 * stays 0 unless it is changed elsewhere.
	 */
	protected int currentDay = 0;

	/**
	 * Which list this screen shows; a missing extra means a search, and onCreate then resolves the
	 * type from the search data.
	 */
	protected ListType listType;
	protected ListView listView;
	
	/**
	 * Category ids chosen as filters; loaded in onCreate only when the project uses filters,
	 * otherwise it stays null until setSelectedCategories sets it.
	 */
	protected HashSet<Integer> filtersSelected;

	/**
	 * When true, rows are matched against searchStr instead of being filtered by day or category.
	 */
	protected boolean isSearching = false;
	
	protected ArrayList<String> filterCategories;

	// Tracks whether a splash screen should be shown on resume
	protected boolean shouldShowSplash;
	
	private Global appState;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set again at the end of every onResume, so showing the splash is the default unless
		// something clears the flag in between.
		shouldShowSplash = true;

		Bundle receiveBundle = getIntent().getExtras();
		// Bundle.get returns null when the key is absent, and that null is what marks this screen
		// as a search.
		listType = (ListType) receiveBundle.get("listType"); //null if search
		//set Actionbar Title
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	
		ActionBarHelper.setDropMenu(this);
		
		// An explicit title wins over the default title for the list type; a search later replaces
		// either one with the query.
		String title = receiveBundle.getString("title");
		if(title != null) {
			setActionBarTitle( title);
			
		} else if(listType == ListType.ABSTRACTS) {
			setActionBarTitle( getString(R.string.abstract_home_text));

		} else if(listType == ListType.SCHEDULE) {
			setActionBarTitle( getString(R.string.schedule_home_text));

		} else if (listType == ListType.EXHIBITORS) {
			setActionBarTitle( getString(R.string.exhibitors));
		} else if (listType == ListType.AUTHORS) {
			setActionBarTitle( getString(R.string.authors_home_text));
		}

		
		appState = ((Global)getApplicationContext());
		
		

		// init arrow
		int arrowColor = appState.getResources().getColor(R.color.disclosure);
		// With multiply 0 and add arrowColor, every channel becomes 0 × original + arrowColor, so
		// the arrow is painted solid in that colour while its alpha is kept.
		LightingColorFilter lc = new LightingColorFilter(0, arrowColor);
		Drawable arrow = appState.getResources().getDrawable(R.drawable.disclosure_indicator);
		arrow.setColorFilter(lc);

		// Day whose schedule rows are shown; 0 unless a schedule search bundle carries daySearch.
		int daySearch = 0;
		
		if (listType == null) {
			// onSearchRequested puts the originating list type into SearchManager.APP_DATA; when
			// that bundle is missing, the normal extras are used instead.
			Bundle searchBundle = getIntent().getBundleExtra(SearchManager.APP_DATA);
			if (searchBundle == null) {
				searchBundle = receiveBundle;
			}
			
			// prepare the search based on list type [EXHIBITORS, ABSTRACTS, AUTHORS, SCHEDULE]
			if(searchBundle != null && searchBundle.containsKey("listType")) {
				listType = (ListType) searchBundle.getSerializable("listType");
			} else {
				// With no list type in either bundle, the search type stored in Global decides.
				listType = ((Global)getApplicationContext()).getSearchType();
			}
			
			isSearching = true;
			if(listType == ListType.SCHEDULE) {
				// Bundle.getInt returns 0 when "daySearch" is absent.
				daySearch = searchBundle.getInt("daySearch");
			}
			
			Intent intent = getIntent();
			// An ACTION_SEARCH intent carries the query under "query", the value of
			// SearchManager.QUERY.
			if( Intent.ACTION_SEARCH.equals(intent.getAction()) ) {
				searchStr = intent.getStringExtra("query");
			} 
			// Without a search intent query, the text comes from the bundle's "searchString".
			if(searchStr == null) {
				searchStr = searchBundle.getString("searchString");
			}
		}
		

		// Favourites lists share the layout of their base list; any other type, including a search
		// with no resolvable type, falls back to map_search_list.
		if (listType == ListType.SCHEDULE || listType == ListType.SCHEDULE_FAVORITES) {
			setContentView(R.layout.schedule_main);

		} else if (listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES) {
			setContentView(R.layout.abstracts_main);

		} else if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			setContentView(R.layout.authors_list);
			
		} else if (listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES) {
			setContentView(R.layout.exhibitors_list);
			
			
		} else {
			setContentView(R.layout.map_search_list);
		}


		// These ids are looked up in whichever layout was chosen above, so each of those layouts
		// must define them.
		fastScrollView = (CustomFastScrollView) findViewById(R.id.fast_scroll_view);

		titleTextView = ((TextView) findViewById(R.id.titleTextView));
		sectionHeader = (TextView) findViewById(R.id.section_header);

		// Clearing the header here means the prefix step further down leaves only a single space.
		if (listType == ListType.SCHEDULE || listType == ListType.ABSTRACTS || listType == ListType.AUTHORS) {
			sectionHeader.setText("");
		}


		// collect the distinct, non-empty category names of all abstracts
		if(appState.getSL(appState.getProjectName()).isUseFilter()) {
			// The set rejects repeated names while the list keeps first-seen order; for example,
			// abstracts with categories [A, B] and [B, C] give A, B, C.
			HashSet<String> categoryDeDupe = new HashSet<String>();
			filtersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
			filterCategories = new ArrayList<String>();
			ArrayList<PdfObject> abstractList = appState.getAbstractList(appState.getProjectName());
			for (PdfObject abstractItem : abstractList) {
				for (Category category : abstractItem.getCategories()) {
					if(category.getName().length() != 0 && !categoryDeDupe.contains(category.getName())) {
						categoryDeDupe.add(category.getName());
						filterCategories.add(category.getName());
					}
				}

			}
		}

		// Initial sort; it is applied by the sortListWithKey call at the end of onCreate.
		currentSort = Sort.AUTHOR;
		
		//filter for listtype, everything is stored in 1 pdflist object
		// add only valid items to the list, based on abstract approved and scheme approved
		ArrayList<PdfObject> tempList = listType == ListType.EXHIBITORS ? getExhibitorRows() : appState.getAbstractList(appState.getProjectName());
		pdfList = new ArrayList<PdfObject>();
		
		if(listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			// we need a separate list cause we need to filter double entries
			HashMap<String, PdfObject> pdfListTemp = new HashMap<String, PdfObject>();
			switch (listType) {
				case AUTHORS: {
					// Generate the content of the listed authors from the data base.
					
					ArrayList<NameObject> nl = new ArrayList<NameObject>();
					// Collect the participating authors
					for (PdfObject tempPdf : tempList) {
						// add all names of a abstract to the list. At this point we have an unsorted list of each authors name from every abstract.
						for (NameObject no : tempPdf.getNameObjects()) {
							// skip entries where both names are empty
							if(no.getFirstName().length() != 0 || no.getLastName().length() != 0) {
								nl.add(no);
							}
						}
					}
					// create from the filtered no list and create a unsorted hash list of the authors
					for (Iterator<NameObject> iterator = nl.iterator(); iterator.hasNext();) {
						NameObject no = iterator.next();
						PdfObject pdf = new PdfObject();
						NameHolder nh = new NameHolder(no.getId(), no.getShowInCell(), no.isGuestSpeaker(), no.isFavorited());
						pdf.addAuthorToAuthorArray(nh);
						// put replaces the earlier entry, so for duplicate names the last
						// NameObject seen supplies the row's id and flags.
						pdfListTemp.put(pdf.getAuthorLastFirst(), pdf);
					}

					// HashMap iteration order is unspecified; the final row order comes from
					// sortListWithKey.
					for (Iterator<String> iterator = pdfListTemp.keySet().iterator(); iterator.hasNext();) {
						String author = iterator.next();
						PdfObject p = pdfListTemp.get(author);
						// Search is a case-insensitive substring match on the "first last" form of
						// the name.
						if(isSearching) {
							if(p.getAuthorFirstLast().toLowerCase().contains(searchStr.toLowerCase())) {
								pdfList.add(p);
							} 
						} else if(!p.getAuthorFirstLast().equals("#")){
							pdfList.add(p);
						}
					}

					break;
				}
				case AUTHORS_FAVORITES: {
					// The favourites are NameObjects; each becomes a row as in the AUTHORS list
					for (NameObject no : appState.getAuthorFavoritesList()) {
						PdfObject pdf = new PdfObject();
						pdf.addAuthorToAuthorArray(new NameHolder(no.getId(), no.getShowInCell(), no.isGuestSpeaker(), no.isFavorited()));
						pdfList.add(pdf);
					}
					break;
				}
			}
		} else if(listType == ListType.ABSTRACTS_FAVORITES) {
			Object[] list = appState.getFavoritesList().toArray();
			for (int i = 0; i < list.length; i++) {
				PdfObject pdf = (PdfObject) list[i];
				// Only approved abstracts are shown among the favourites.
				if(pdf.isAbstractApproved()) {
					pdfList.add(pdf);
				}
			}
		} else if(listType == ListType.SCHEDULE_FAVORITES) {
			Object[] list = appState.getFavoritesList().toArray();
			for (int i = 0; i < list.length; i++) {
				PdfObject pdf = (PdfObject) list[i];
				// display only day 0
				if(pdf.getSchemeDetail() == 0) {
					pdfList.add(pdf);
				}
			}
		} else if(listType == ListType.EXHIBITORS_FAVORITES) {
			Object[] list = appState.getExhibitorFavoritesList().toArray();
			for (int i = 0; i < list.length; i++) {
				PdfObject pdf = (PdfObject) list[i];
				pdfList.add(pdf);
			}
		} else {

			// Remaining list types are filtered row by row; the switch chooses the rule for each
			// row.
			for (PdfObject tempPdf : tempList) {
				switch (listType) {
				case EXHIBITORS:
					// while search display the complete exhibitor list with the matched values
					if(isSearching) {
						// An exhibitor matches on its title, its categories or its room.
						if(tempPdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) || 
								tempPdf.getCategoriesLongText().toLowerCase().contains(searchStr.toLowerCase()) ||
								tempPdf.getRoomName().toLowerCase().contains(searchStr.toLowerCase())) {

							pdfList.add(tempPdf);
						}
						
					// display the complete list of exhibitors
					} else {
						pdfList.add(tempPdf);
					}
					break;
				case ABSTRACTS:
					if(tempPdf.isAbstractApproved()) {
						if(isSearching) {
							// Abstract search matches the title or the authors' "last first" text,
							// case-insensitively, and only among approved abstracts.
							if(tempPdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) ||
									tempPdf.getAuthorLastFirst().toLowerCase().contains(searchStr.toLowerCase())) {	

								pdfList.add(tempPdf);
							}
						} else {
							// if use filter only 
							if(appState.getSL(appState.getProjectName()).isUseFilter()) {
								// With filters on, a row is kept if any of its categories is
								// selected; the break stops a row being added once for each
								// matching category.
								for (Category cat : tempPdf.getCategories()) {
									if(filtersSelected.contains(cat.getId())) {
										pdfList.add(tempPdf);
										break;
									}
								}
							} else {
								pdfList.add(tempPdf);
							}
						}
					}
					break;
				case SCHEDULE: {
					if(isSearching) {
						// Schedule search checks six fields and ignores both the day and the
						// approval flag.
						if(tempPdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) ||
								tempPdf.getAuthorLastFirst().toLowerCase().contains(searchStr.toLowerCase()) ||
								tempPdf.getModerator().toLowerCase().contains(searchStr.toLowerCase()) ||
								tempPdf.getRoomName().toLowerCase().contains(searchStr.toLowerCase()) ||
								tempPdf.getCategoriesLongText().toLowerCase().contains(searchStr.toLowerCase()) ||
								tempPdf.getType().toLowerCase().contains(searchStr.toLowerCase())) {	

							pdfList.add(tempPdf);
						}
					} else {
						// When browsing, a row needs the current day and an approved scheme entry.
						if(tempPdf.getSchemeDetail() == daySearch && tempPdf.isSchemeApproved()) {
							// When filters act as highlights, every row is kept and the adapter
							// marks the selected categories; otherwise only rows in a selected
							// category remain.
							if(appState.getSL(appState.getProjectName()).isUseFilter() && !appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
								// show only items in category
								for (Category cat : tempPdf.getCategories()) {
									if(filtersSelected.contains(cat.getId())) {
										pdfList.add(tempPdf);
										break;
									}
								}
							} else {
								pdfList.add(tempPdf);
							}
						}
					}
					break;
				}
				// Other list types keep every row unfiltered.
				default:
					pdfList.add(tempPdf);
				} 
			}
		}

		sectionHeader.setText(" " + sectionHeader.getText());
		if(isSearching) {
			setActionBarTitle( searchStr);
			// An empty search result replaces the header with the no-match text.
			if(pdfList.size() == 0) {
				sectionHeader.setText(" " + getResources().getString(R.string.search_no_match));
			}
		}
		
		// set up the listView
		listView = (ListView) findViewById(R.id.slide_abstract_list);
		// A transparent cache colour hint stops the ListView from filling a solid background
		// behind rows while it scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnScrollListener(this);
		// Sorts pdfList and, on this first call, creates the adapter and attaches it to the list.
		sortListWithKey(currentSort, null);
	}

	/** The project's exhibitors as rows of this list: a PdfObject with the exhibitor's id and title. */
	private ArrayList<PdfObject> getExhibitorRows() {
		ArrayList<PdfObject> rows = new ArrayList<PdfObject>();
		for (ExhibitorObject eo : appState.getExhibitorList()) {
			// Each row is a PdfObject built from a plist dictionary that has only the exhibitor's
			// id and title.
			NSDictionary dic = new NSDictionary();
			dic.put("id", eo.getId());
			dic.put("title", eo.getTitle());
			rows.add(new PdfObject(dic));
		}
		return rows;
	}

	/** Row tap (android:onClick of custom_row_view, whose id is the row's position): opens the row's screen. */
	public void cellOnClick(View v) {
		// The view id is the row position, which only works while pdfList keeps the adapter's
		// order.
		PdfObject pdf = pdfList.get(v.getId());
		Intent intent = null;
		if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			// Author rows are built with exactly one NameHolder, so index 0 is that author.
			intent = new Intent(this, AuthorSlideView.class).putExtra("no", Helper.convertHolderToNameObjectsArray(pdf.getAuthorsArray()).get(0));
		} else if (listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES) {
			// Exhibitor ids are strings and are compared with the row id turned into a string; if
			// none matches, intent stays null and nothing opens.
			for (ExhibitorObject eo : appState.getExhibitorList()) {
				if (eo.getId().equals("" + pdf.getId()))
					intent = new Intent(this, ExhibitorSlideView.class).putExtra("eo", eo);
			}
		} else if (!pdf.getType().equals("Annat")) {
			appState.removeUpdatedFromSchedule(pdf.getId());
			intent = new Intent(this, pdf.getType().equals("BLOCK") ? OralMain.class : AbstractSlideView.class).putExtra("pdf", pdf);
			// Tells the detail screen whether it was opened from an abstracts list.
			intent.putExtra("from_abstract", listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES);
		}
		if (intent != null)
			startActivity(intent);
	}

	/** Star tap (android:onClick; the star's tag is the row's position): toggles the favourite. */
	public void favoritesOnClick(View v) {
		// The tag is stored as an Integer row position, and the cast unboxes it.
		PdfObject pdf = pdfList.get((Integer) v.getTag());
		if (listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES)
			appState.addOrDeletePdfToExhibitorFavorites(pdf);
		else
			appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
		// Only redraws the stars; the rows are not rebuilt, even in a favourites list.
		adapter.notifyDataSetChanged();
	}

	/** Map button tap (android:onClick; its tag is the row's position): shows the row's room on its map. */
	public void seeMapOnClick(View v) {
		PdfObject pdf = pdfList.get((Integer) v.getTag());
		Intent intent = new Intent(this, MapMain.class);
		intent.putExtra("map_object", appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName()));
		intent.putExtra("room", pdf.getRoomId());
		startActivity(intent);
	}
	


	/**
	 * Replaces the selected categories and rebuilds pdfList from the abstract list. In filter
	 * mode, schedule lists keep approved rows of currentDay and abstract lists keep approved
	 * abstracts, in each case only when one of their categories is selected; other types end up
	 * empty. In highlight mode, approved rows of currentDay are kept for any list type.
	 */
	public void setSelectedCategories(HashSet<Integer> filterSelected) {
		this.filtersSelected =filterSelected;
		adapter.setSelectedCategories(filterSelected);

		// show only items in category
		Global appState = (Global)getApplicationContext();
		ArrayList<PdfObject> tempList = appState.getAbstractList(appState.getProjectName());
		pdfList = new ArrayList<PdfObject>();
		
		if(!appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
			if(listType == ListType.SCHEDULE) {
				for (int i = 0; i < tempList.size(); i++) {
					PdfObject tempPdf = tempList.get(i);
					if(tempPdf.getSchemeDetail() == currentDay && tempPdf.isSchemeApproved()) {
						for (Category cat : tempPdf.getCategories()) {
							if(filtersSelected.contains(cat.getId())) {
								pdfList.add(tempPdf);
								break;
							}
						}
					}
				}
			} else if(listType == ListType.ABSTRACTS) {
				for (int i = 0; i < tempList.size(); i++) {
					PdfObject tempPdf = tempList.get(i);
					if(tempPdf.isAbstractApproved()) {
						for (Category cat : tempPdf.getCategories()) {
							if(filtersSelected.contains(cat.getId())) {
								pdfList.add(tempPdf);
								break;
							}
						}
					}
				}
			}
		} else {

			for (int i = 0; i < tempList.size(); i++) {
				PdfObject tempPdf = tempList.get(i);
				if(tempPdf.getSchemeDetail() == currentDay && tempPdf.isSchemeApproved()) {
					pdfList.add(tempPdf);
				}
			}
		}
		// sort the new list with the current key
		sortListWithKey(currentSort, null);
		// refresh the listadapter
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();

	}

	
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global)getApplicationContext();
		// Pause time is stored in Global so that onResume can measure how long the app was away.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return; needs the adapter that onCreate created.
		adapter.notifyDataSetChanged();
		
		// showing the Splashscreen if a timeframe is reached after onPause
		Global appState = (Global)getApplicationContext();
		// Elapsed time since the last pause is compared with the splash time; for example, a pause
		// at 1000 ms, a resume at 700000 ms and a splash time of 600000 give 699000 > 600000, so
		// the splash branch runs.
		if( ( System.currentTimeMillis() - appState.getLatestPause() ) > appState.getSplashTime() && shouldShowSplash) {
			if(appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				// Projects without a splash screen start a BackgroundThread instead.
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
		shouldShowSplash = true;
	}
	
	
	/**
	 * Returns whichever of lhs and rhs comes first in the order L, M, A; for example "A" and "M"
	 * give indices 2 and 1, the minimum is 1, and the result is "M". Both arguments must be one of
	 * these three letters.
	 */
	private String getTypeFromPriority(String lhs, String rhs) {
		ArrayList<String> types = new ArrayList<String>();
		types.add("L");
		types.add("M");
		types.add("A");

		int indexLhs = types.indexOf(lhs);
		int indexRhs = types.indexOf(rhs);
		
		int ret = Math.min(indexLhs, indexRhs);
		
		return types.get(ret);
 	}


	/***
	 * sort list with given key and refresh the adapter
	 * @param key
	 * @param v
	 */
	protected void sortListWithKey(Sort key, View v) {
		// Stored before sorting because onScroll reads currentSort to build the header.
		this.currentSort = key;

		// sort the list 
		switch (currentSort) {
		case AUTHOR:
			// sort with authors
			Collections.sort(pdfList, new AuthorComparator());
			break;
		case AUTHOR_SCHEME:
			// sort with authors
			Collections.sort(pdfList, new AuthorSchemeComparator());
			break;
		case TITLE:			
			// sort with title
			Collections.sort(pdfList, new TitleComparator());
			break;
		case CATEGORY:
			// sort with category
			Collections.sort(pdfList, new CategoryComparator());
			break;
		case INSTITUTION:
			// sort with institution
			Collections.sort(pdfList, new InstitutionComparator());
			break;
		case ROOM: 
			// sort with room
			Collections.sort(pdfList, new RoomComparator());
			break;
		case TIME:
			Collections.sort(pdfList, new TimeComparator());
			break;
		// AUTHOR_TYPE and TYPE sort with the same TypeComparator.
		case AUTHOR_TYPE:
			Collections.sort(pdfList, new TypeComparator());
			break;
		case TYPE:
			// sort with types
			Collections.sort(pdfList, new TypeComparator());
			break;
		default:
			// no comparator: natural ordering
			Collections.sort(pdfList, null);
			break;
		} 
		// The first call creates the adapter; later calls reuse it and pass it the current
		// pdfList, because callers may have replaced that list.
		if(adapter == null) {
			adapter = new TableAdapter(this, R.layout.custom_row_view, R.id.title, pdfList, key, listType);
			listView.setAdapter(adapter);
		}
		adapter.setData(pdfList);
		adapter.setSelectedCategories(filtersSelected);
		adapter.notifyDataSetChanged();
		// The section index is rebuilt for the new key before the fast-scroll view is told that
		// the items changed.
		adapter.updateSectionList(key);
		
		fastScrollView.listItemsChanged();
				
		// Posting the call runs it after the list has handled the data change, so the selection
		// applies to the new rows.
		listView.post(new Runnable() {
			public void run() {
				// scroll back to the first row
				listView.setSelection(0);
			}
		});		
	}


	/**
	 * Alternately narrows and widens the list by one pixel, so repeated calls move between width-1
	 * and the original width, for example 480, 479, 480. It does nothing before layout, while the
	 * width is 0; each change requests a new layout.
	 */
	protected void jiggleWidth() {
		if (listView.getWidth() > 0) {
			int newWidth = shrinkWidthNext ? listView.getWidth() - 1 : listView.getWidth() + 1;
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			shrinkWidthNext = !shrinkWidthNext;
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (fastScrollView != null) {
			// Forwards scroll events so the fast-scroll thumb follows the list.
			fastScrollView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (pdfList.size() != 0 && pdfList != null) {
			// Get the section text of the first visible item in the ListView
			String s = "";
			/// change header--> current section
			switch (currentSort) {
			case AUTHOR:
				s = pdfList.get(firstVisibleItem).getAuthorLastFirst();
				break;
			case AUTHOR_SCHEME:
				s = pdfList.get(firstVisibleItem).getPeopleToShowInCellLastFirst();
				break;
			case TITLE: 
				s = pdfList.get(firstVisibleItem).getTitle();
				break;
			case CATEGORY: 
				s = pdfList.get(firstVisibleItem).getCategoriesLongText();
				break;
			case INSTITUTION:
				s = pdfList.get(firstVisibleItem).getInstitution();
				break;
			case ROOM: 
				s = pdfList.get(firstVisibleItem).getRoomName();
				break;
			case TIME:
				s = pdfList.get(firstVisibleItem).getTime();
				break;
			case AUTHOR_TYPE:
				s = pdfList.get(firstVisibleItem).getAuthorType();
				break;
			case TYPE:
				// TYPE has no break, but it falls through into default, which only breaks, so the
				// result is the same.
				s = pdfList.get(firstVisibleItem).getAbstractType();
			default:
				break;
			}

			// Get the first letter of the current
			if(s.length() > 0) {
				switch (currentSort) {
				case TITLE:
					// Titles show their first letter in upper case, and a leading digit becomes
					// "#"; for example "3D imaging" gives "3", which parses, so "#".
					s = s.substring(0, 1).toUpperCase();
					try {
						Integer.parseInt(s);
						s = "#";
					}catch(NumberFormatException nfe) {
						// Ignore if this can be parsed or not
					}
					break;
				// Categories, author types and types are shown in full.
				case CATEGORY: 
					break;
				case ROOM:
					// Room names in abstract lists are shown without colons.
					if(listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES) {
						s = s.replace(":", "");
					}
					break;
				case TIME:
					// create a substring for time
					s = s.substring(0, s.indexOf("-"));
					break;
				case AUTHOR_TYPE: 
					break;
				case TYPE: 
					break;
				default:
					// AUTHOR and AUTHOR_SCHEME headers show the first character in upper case.
					s = s.substring(0, 1).toUpperCase();
					break;
				}
			}

			sectionHeader.setText(" " + s);
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (fastScrollView != null) {
			fastScrollView.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Rebuilds pdfList for one day of the schedule or of the schedule favourites; it neither sorts
	 * nor updates the adapter, so a sortListWithKey call is needed afterwards for the change to
	 * appear.
	 */
	protected void changedDataForSchedule(int day) {

		sectionHeader.setText("");

		if(listType == ListType.SCHEDULE) {
			Global appState = (Global)getApplicationContext();
			ArrayList<PdfObject> tempList = appState.getAbstractList(appState.getProjectName());
			pdfList = new ArrayList<PdfObject>();
			for (PdfObject tempPdf : tempList) {
				if(tempPdf.getSchemeDetail() == day && tempPdf.isSchemeApproved()) {
					// when filters are enabled, skip "B-" types and decide on the first category
					if(appState.getSL(appState.getProjectName()).isUseFilter()) {

						// Rows whose short type starts with "B-" are never added, and rows without
						// categories are skipped. Otherwise only the first category decides: for
						// categories [5, 7] and selected {7}, category 5 is not selected, so the
						// row is dropped.
						for (Category cat : tempPdf.getCategories()) {
							if(!tempPdf.getTypeShort().startsWith("B-" )) {
								if(appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
									pdfList.add(tempPdf);
									break;
								} else if(filtersSelected.contains(cat.getId())) {
									pdfList.add(tempPdf);
									break;
								}
								break;
							}
						}
					} else {
						pdfList.add(tempPdf);
					}
				}
			}
		} else if(listType == ListType.SCHEDULE_FAVORITES) {
			Global appState = (Global)getApplicationContext();
			ArrayList<PdfObject> favoritesList = appState.getFavoritesList();
			pdfList = new ArrayList<PdfObject>();
			for (PdfObject tempPdf : favoritesList) {
				// Favourites are chosen by day only, with no approval check.
				if(tempPdf.getSchemeDetail() == day) {
					pdfList.add(tempPdf);
				}
			}
		}
	}
	
	
	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		// The current list type travels in the search's app data, and the search result screen
		// reads it back in onCreate.
		appData.putSerializable("listType", listType);

		// Starts search with no initial query, no preselected text and global search off.
		startSearch(null, false, appData, false);
		return true;
	}

	
	@Override
	public Filter getFilter() {
		// Returns no Filter; searching goes through onSearchRequested instead.
		return null;
	}
}
