/*
 * Shows the project's programme as swipeable pages, one per day from the project's start date to
 * its end date, or as a single page of results when the activity is opened by a search. onCreate
 * reads the list type from the launch extras or, for searches, from the search app data. It then
 * sets up the day-switcher arrows and a pager adapter whose getItem packs each page's day, sort,
 * list type and search text into a ProgramListFragment's arguments, and it jumps to today's page
 * when today is in range. Sort and filter choices made in the options menu or the filter dialog
 * are pushed to every page fragment that already exists, found through the pager's fragment tag;
 * pages made later read mCurrSort from their arguments. The application object Global holds the
 * shared project state: selected categories, dates, feature flags and the last pause time, which
 * decides whether a splash runs on resume.
 */
package com.aldadex.general.scheduleView.program;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Category;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ProgramListView extends SlidingMenuActivity implements Filterable {
	/**
	 * Key for the ListType in the launch extras, in the search app data built by
	 * onSearchRequested, and in each day page fragment's arguments.
	 */
	public static final String LIST_TYPE = "listType";
	public static final String FIRST_TIME_CME = "first_time_cme";
	private final String TAG = "ProgramListView";
	/**
	 * Public flag that onResume checks together with the time away before it shows the splash or
	 * starts the background thread.
	 */
	public boolean shouldShowSplash = true;
	/**
	 * setFragment writes into these slots, so it only accepts positions below the twenty filled in
	 * onCreate.
	 */
	private ArrayList<Fragment> fragments;

	/**
	 * Page count in day mode; getNbrOfDays gives the inclusive day count, or 1 when a date fails
	 * to parse.
	 */
	private int mNbrOfDays = 1;
	private ProgramSectionsPagerAdapter mSectionsPager;
	private CustomViewPager mViewPager;
	private Menu optionsMenu;
	/**
	 * Working copy of the selected category ids; the filter dialog edits it, and only its OK
	 * button writes it back to appState.
	 */
	private HashSet<Integer> mSelected;
	private ArrayList<Category> mCategories;
	private Sort mCurrSort;
	private boolean isSearching;
	private String mSearchString;
	private Global appState;
	private ListType listType;
	private ArrayList<String> mDayStrings;
	private TextView mDayText;
	private ImageView mLeftArrow, mRightArrow;
	private RelativeLayout mDaySwitcher;
	/**
	 * Pager position of today's page, or -1 when today is outside the schedule; getItem compares
	 * each position against it, and -1 never matches.
	 */
	private int dayScrollTo = -1;
	private DateTime timeScrollTo;
	/**
	 * Set in onCreateOptionsMenu and opened by the programme menu item.
	 */
	private File mOverviewFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_list_slide);

		Bundle receiveBundle = getIntent().getExtras();
		// A null listType means no LIST_TYPE extra was given, and the block below treats that as a
		// search launch.
		listType = (ListType) receiveBundle.get(LIST_TYPE);

		appState = (Global) getApplicationContext();

		mCurrSort = Sort.TIME;
		mSelected = appState.getSelectedCategoriesIdNew(appState
				.getProjectName());
		mCategories = appState.getSL(appState.getProjectName())
				.getCategoriesWithoutNotSpec();

		// appState must already be assigned, because getNbrOfDays reads the project dates from it.
		mNbrOfDays = getNbrOfDays();
		mDayStrings = appState.getDayStringsLongToSchedule(appState
				.getProjectName());
		mDayText = (TextView) findViewById(R.id.program_list_day_title);
		// Needs at least one day string; the page change listener later indexes this list by
		// position, so it needs one entry per day.
		mDayText.setText(mDayStrings.get(0));
		mLeftArrow = (ImageView) findViewById(R.id.program_list_day_arrow_left);
		mRightArrow = (ImageView) findViewById(R.id.program_list_day_arrow_right);
		mDaySwitcher = (RelativeLayout) findViewById(R.id.program_list_day_holder);

		if (listType == null) {
			Bundle appData = getIntent().getBundleExtra(
					SearchManager.APP_DATA);

			// Searches started by onSearchRequested carry the list type in SearchManager.APP_DATA;
			// without that bundle the original extras are used, and after that the app-wide search
			// type.
			if (appData == null) {
				appData = receiveBundle;
			}

			if (appData != null && appData.containsKey(LIST_TYPE)) {
				listType = (ListType) appData.getSerializable(LIST_TYPE);
			} else {
				listType = ((Global) getApplicationContext()).getSearchType();
			}

			// Search mode gives one page of results and hides the day switcher and most menu
			// items.
			isSearching = true;
			Intent intent = getIntent();
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				mSearchString = intent.getStringExtra(SearchManager.QUERY);
			}

			// When the intent is not ACTION_SEARCH, the text comes from a searchString entry in
			// appData.
			if (mSearchString == null) {
				mSearchString = appData.getString("searchString");
			}
		}

		int arrowColor = getResources().getColor(R.color.navigationBarFront);
		// Multiplying by 0x000000 drops the icon's own colour and adding arrowColor paints every pixel
		// that colour; alpha is kept, so the arrow shape stays.
		LightingColorFilter lc = new LightingColorFilter(0x000000, arrowColor);
		// newDrawable().mutate() gives each arrow its own drawable state, so the colour filter
		// does not spread to other uses of the same resource.
		Drawable tempLeft = getResources()
				.getDrawable(R.drawable.icon_arrow_left_trim).getConstantState()
				.newDrawable().mutate();
		Drawable tempRight = getResources()
				.getDrawable(R.drawable.icon_arrow_right_trim)
				.getConstantState().newDrawable().mutate();
		tempLeft.setColorFilter(lc);
		tempRight.setColorFilter(lc);
		mLeftArrow.setImageDrawable(tempLeft);
		mRightArrow.setImageDrawable(tempRight);

		mLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left arrow is hidden on page 0, so this step back never starts from there.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1,
						true);
				if (mViewPager.getCurrentItem() == 0) {
					mLeftArrow.setVisibility(View.INVISIBLE);
				}
				mRightArrow.setVisibility(View.VISIBLE);
			}
		});

		mRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with 3 days, a right click on page 1 lands on page 2, which equals
				// mNbrOfDays - 1, so the right arrow hides.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				if (mViewPager.getCurrentItem() == mNbrOfDays - 1) {
					mRightArrow.setVisibility(View.INVISIBLE);
				}
				mLeftArrow.setVisibility(View.VISIBLE);
			}
		});

		// The pager starts on page 0, so the left arrow starts hidden; with a single day there is
		// no page to the right either.
		mLeftArrow.setVisibility(View.INVISIBLE);
		if (mNbrOfDays == 1) {
			mRightArrow.setVisibility(View.INVISIBLE);
		}

		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < 20; i++) {
				// null until fragments come into existence
				fragments.add(null);
			}
		}

		ActionBar actionBar = getSupportActionBar();
		// Replaces the action after the query has been read above, so later getIntent calls no
		// longer see ACTION_SEARCH.
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setDisplayHomeAsUpEnabled(true);

		ActionBarHelper.setDropMenu(this);

		setActionBarTitle("");

		mSectionsPager = new ProgramSectionsPagerAdapter(
				getSupportFragmentManager(), this);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPager);

		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						if (position == 0) {
							mLeftArrow.setVisibility(View.INVISIBLE);
						} else {
							mLeftArrow.setVisibility(View.VISIBLE);
						}

						if (position == mNbrOfDays - 1) {
							mRightArrow.setVisibility(View.INVISIBLE);
						} else {
							mRightArrow.setVisibility(View.VISIBLE);
						}
						mDayText.setText(mDayStrings.get(position));
						supportInvalidateOptionsMenu();
					}
				});

		// Finds today's page by comparing the year and day-of-year of start plus i days. Example:
		// the start is a Monday and today is Wednesday, so i = 2 matches, the pager opens on page
		// 2, and that page's fragment gets today as its scroll target.
		try {
			Date todayDate = new Date();
			Date startDate = new SimpleDateFormat("yyyy-MM-dd")
					.parse(appState.getSL(appState.getProjectName())
							.getStartDate());

			DateTime today = new DateTime(todayDate.getTime());
			DateTime start = new DateTime(startDate.getTime());
			for (int i = 0; i < mNbrOfDays; i++) {
				System.out.println("today.getYear(): " + today.getYear()
						+ ", start.getYear(): " + start.getYear()
						+ ", today.getDayOfYear(): " + today.getDayOfYear()
						+ ", start.plusDays(" + i + ").getDayOfYear(): "
						+ start.plusDays(i).getDayOfYear());
				if (today.getYear() == start.plusDays(i).getYear()
						&& today.getDayOfYear() == start.plusDays(i)
								.getDayOfYear()) {
					// This has to come after setAdapter, since the pager has no pages before that.
					mViewPager.setCurrentItem(i, true);
					dayScrollTo = i;
					timeScrollTo = today;
					break;
				}
			}
		} catch (ParseException e) {
			// A parse failure leaves the pager on page 0 with no scroll target.
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stored so that onResume can measure how long the activity was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();

		// Both times are milliseconds from System.currentTimeMillis; for example, a pause 90000 ms
		// ago against a splash time of 60000 ms passes this check.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState
				.getSplashTime() && shouldShowSplash) {
			shouldShowSplash = true;
			// The project's splash flag chooses between opening SplashScreen and running
			// BackgroundThread directly.
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(),
						appState);
				t.start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_program_list, menu);

		MenuItem searchItem = menu.findItem(R.id.action_program_search);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		SearchView searchView = null;
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false); // Do not iconify the widget;
													// expand it by default

		Menu subMenu = menu.findItem(R.id.action_sort).getSubMenu();
		// Checks the sort item that matches mCurrSort, so the check mark survives menu rebuilds.
		if (mCurrSort == Sort.TIME) {
			menu.findItem(R.id.sort_time).setChecked(true);
		} else if (mCurrSort == Sort.ROOM) {
			menu.findItem(R.id.sort_room).setChecked(true);
		}

		if (listType == ListType.SCHEDULE_FAVORITES) {
			menu.findItem(R.id.action_program_search)
					.setVisible(false);
			menu.findItem(R.id.action_programme)
					.setVisible(false);
			menu.findItem(R.id.action_sort).setVisible(
					false);
		}

		if (isSearching) {
			mDaySwitcher.setVisibility(View.GONE);
			menu.findItem(R.id.action_program_search)
					.setVisible(false);
			menu.findItem(R.id.action_programme)
					.setVisible(false);
			menu.findItem(R.id.action_graphical_schedule).setVisible(false);
			menu.findItem(R.id.action_sort).setVisible(
					false);
		}

		// The filter group sits in the sort submenu and is shown only when the project uses
		// filters.
		if (appState.getSL(appState.getProjectName()).isUseFilter()) {
			subMenu.setGroupVisible(R.id.action_filter_group, true);
		} else {
			subMenu.setGroupVisible(R.id.action_filter_group, false);
		}

		if (!appState.getSL(appState.getProjectName())
				.isUseGraphicalSchedule()) {
			menu.findItem(R.id.action_graphical_schedule).setVisible(false);
		}

		// The programme PDF is looked up in app storage; this block runs after the favourites and
		// search blocks, so it alone decides the programme item's final visibility.
		mOverviewFile = new File(appState.getStoragePath(),
				"programme.pdf");
		if (appState.getSL(appState.getProjectName())
				.isUseProgramme() && mOverviewFile.exists()) {
			menu.findItem(R.id.action_programme)
					.setVisible(true);
		} else {
			menu.findItem(R.id.action_programme)
					.setVisible(false);
		}

		ActionBarHelper.setImageFilter(menu, this);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		System.out.println("onOptionsItemSelected() - 1");
		int itemId = item.getItemId();
		// Filter group items pass their own menu item id to add/removeSelectedCategoriesId as the
		// category id.
		if (itemId == R.id.action_filter) {
			showFilterDialog();
		} else if (itemId == R.id.action_programme) {
			appState.openPDF(mOverviewFile, this);
		} else if (item.getGroupId() == R.id.action_filter_group) {
			System.out.println("onOptionsItemSelected() - filter");
			if (item.isChecked()) {
				item.setChecked(false);
				appState.removeSelectedCategoriesId(item.getItemId(),
						appState.getProjectName());
			} else {
				item.setChecked(true);
				appState.addSelectedCategoriesId(item.getItemId(),
						appState.getProjectName());
			}
			// Every page that already exists filters again under the new selection.
			filterProgram();
		} else if (item.getGroupId() == R.id.action_sort_group) {
			System.out.println("onOptionsItemSelected() - sort");
			item.setChecked(!item.isChecked());
			if (item.getItemId() == R.id.sort_time) {
				sortProgram(Sort.TIME);
			} else if (item.getItemId() == R.id.sort_room) {
				sortProgram(Sort.ROOM);
			}
			consumed = false;
		} else {
			System.out.println("onOptionsItemSelected() - 2");
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Only pages the fragment manager already holds are re-sorted; pages built later get mCurrSort
	 * through getItem's SORT argument, which is why mCurrSort is set first.
	 */
	private void sortProgram(Sort sort) {
		mCurrSort = sort;

		for (int i = 0; i < mSectionsPager.getCount(); i++) {
			Fragment frag = findFragmentByPosition(i);
			if (frag != null) {
				ProgramListFragment pFrag = (ProgramListFragment) frag;
				pFrag.sortProgram(sort);
			}
		}
	}

	/**
	 * Hands each existing page the project's abstract list from appState to filter again; pages
	 * not yet created are skipped.
	 */
	private void filterProgram() {
		for (int i = 0; i < mSectionsPager.getCount(); i++) {
			Fragment frag = findFragmentByPosition(i);
			if (frag != null) {
				ProgramListFragment pFrag = (ProgramListFragment) frag;
				pFrag.filterProgram(appState.getAbstractList(appState
						.getProjectName()));
			}
		}
	}

	public class ProgramSectionsPagerAdapter extends FragmentPagerAdapter {
		private static final long serialVersionUID = 1L;

		private Context context;

		public ProgramSectionsPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int i) {
			ProgramListFragment frag = new ProgramListFragment();
			Bundle bundle = new Bundle();
			if (isSearching) {
				bundle.putString(ProgramListFragment.SEARCH_STRING, mSearchString);
			} else {
				bundle.putInt(ProgramListFragment.DAY, i);

				if (i == dayScrollTo) {
					bundle.putSerializable(ProgramListFragment.SCROLL_TO, timeScrollTo);
				}
				bundle.putSerializable(LIST_TYPE, listType);
			}
			Log.d(TAG, "getItem() sort: " + String.valueOf(mCurrSort));
			bundle.putSerializable(ProgramListFragment.SORT, mCurrSort);
			frag.setArguments(bundle);

			return frag;
		}

		@Override
		public int getCount() {
			// One results page in search mode, otherwise one page per day.
			return isSearching ? 1 : mNbrOfDays;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

	/**
	 * Stores a page fragment at slot i of the twenty-slot list; an i of 20 or more throws
	 * IndexOutOfBoundsException.
	 */
	public void setFragment(int i, Fragment frag) {
		fragments.set(i, frag);
	}

	public Fragment findFragmentByPosition(int position) {
		// Rebuilds the tag that FragmentPagerAdapter gives its fragments from the pager view id
		// and the item id, which by default is the position. It returns null for pages not yet
		// created, and callers skip those.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mViewPager.getId() + ":"
						+ mSectionsPager.getItemId(position));
	}

	/**
	 * Inclusive day count from the start date to the end date: dates two days apart give
	 * daysBetween 2, plus 1 makes 3 pages. It stays 1 if either date fails to parse.
	 */
	public int getNbrOfDays() {
		int nbrOfDays = 1;

		try {
			Date startDate = new SimpleDateFormat("yyyy-MM-dd")
					.parse(appState.getSL(appState.getProjectName())
							.getStartDate());
			Date endDate = new SimpleDateFormat("yyyy-MM-dd")
					.parse(appState.getSL(appState.getProjectName())
							.getEndDate());

			DateTime end = new DateTime(endDate.getTime());
			DateTime start = new DateTime(startDate.getTime());
			nbrOfDays = Days.daysBetween(start, end).getDays() + 1;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return nbrOfDays;
	}

	@Override
	public boolean onSearchRequested() {
		// Sends the current listType in the search's app data, which the activity opened by the
		// search reads back in onCreate's null-listType branch.
		Bundle appData = new Bundle();
		appData.putSerializable(LIST_TYPE, listType);
		startSearch(null, false, appData, false);

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent for later getIntent calls; the search parsing in
		// onCreate does not run again here.
		setIntent(intent);
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	public void showFilterDialog() {
		// Reloads mSelected from appState first, so changes left by a cancelled dialog are
		// dropped.
		mSelected = appState.getSelectedCategoriesIdNew(appState
				.getProjectName());

		// list and selected run parallel to mCategories: entry i holds category i's name and
		// whether its id is selected.
		CharSequence[] list = new CharSequence[mCategories.size()];
		final boolean[] selected = new boolean[list.length];

		for (int i = 0; i < mCategories.size(); i++) {
			Category cat = mCategories.get(i);
			list[i] = cat.getName();

			if (mSelected.contains(cat.getId())) {
				selected[i] = true;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.filter)
				.setMultiChoiceItems(list, selected,
						new DialogInterface.OnMultiChoiceClickListener() {
							// Changes only mSelected; nothing is saved until OK is pressed.
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								int id = mCategories.get(which).getId();
								if (isChecked) {
									System.out.println("add selected: "
											+ mCategories.get(which).getId());
									mSelected.add(id);
								} else if (mSelected.contains(id)) {
									mSelected.remove(id);
								}
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								System.out.println("set Selected: "
										+ String.valueOf(mSelected));
								// An empty selection is refused with a toast and is not saved.
								if (mSelected.size() > 0) {
									appState.setSelectedCategoriesId(mSelected);
									filterProgram();
								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.choose_category_info_choose_at_least_one),
											Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNeutralButton(R.string.mark_all_none, null)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Nothing
							}
						});

		final AlertDialog dia = builder.create();

		// getButton needs the dialog to be shown, so the neutral button's handler is attached
		// here.
		dia.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				Button b = dia.getButton(AlertDialog.BUTTON_NEUTRAL);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ListView list = ((AlertDialog) dialog).getListView();
						System.out.println("Button neutral: "
								+ list.getCount());
						// If any category is checked, the button clears all of them; otherwise it
						// checks all. Example: with 2 of 5 checked, uncheck is true, so all 5 are
						// unticked and their ids removed; pressing again ticks all 5 and adds
						// their ids.
						boolean uncheck = false;
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								uncheck = true;
								break;
							}
						}

						// The list view's rows match mCategories index for index, and each pass
						// updates the selected array, the visible check mark and mSelected
						// together.
						for (int i = 0; i < list.getCount(); i++) {
							selected[i] = !uncheck;
							list.setItemChecked(i, !uncheck);
							int id = mCategories.get(i).getId();
							if (!uncheck) {
								System.out.println("add selected: " + id);
								mSelected.add(id);
							} else if (mSelected.contains(id)) {
								mSelected.remove(id);
							}
						}
					}
				});
			}
		});
		dia.show();
	}
}
