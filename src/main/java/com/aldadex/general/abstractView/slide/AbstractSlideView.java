/*
 * Shows one PdfObject as a swipeable set of tabbed pages. onCreate reads the pdf from the intent
 * extras, looks up a matching CME self-test, builds an ordered list of page codes, gives that list
 * to AbstractSectionsPagerAdapter and adds one action-bar tab per entry. Tabs and pager are kept
 * in step both ways: picking a tab moves the pager, and swiping selects the tab and recolours all
 * tabs. Layout click handlers are routed to the events fragment, found through the pager's
 * fragment tag, while onPause and onResume measure time away to decide on a splash screen or a
 * background refresh.
 */
package com.aldadex.general.abstractView.slide;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.HashSet;

public class AbstractSlideView extends SlidingMenuActivity implements
ActionBar.TabListener {

	private CustomViewPager mViewPager;

	public static final String PRE_SELECT_PAGE = "pre_select_page";
	public static final String FROM_ABSTRACT = "from_abstract";

	/**
	 * Page codes, not positions; pages holds them in display order, and the PRE_SELECT_PAGE extra
	 * carries one of them.
	 */
	public final static int PAGE_GENERAL = 100;
	public final static int PAGE_NOTE = 101;
	public final static int PAGE_DOCUMENTS = 102;
	public final static int PAGE_FORM = 103;
	public final static int PAGE_ABSTRACT = 104;
	public final static int PAGE_EVENTS = 105;
	public final static int PAGE_CME_SELF_TEST = 106;
	public final static int PAGE_ABSTRACT_PDF = 107;
	/**
	 * onResume sets this back to true after every check, so setting it to false suppresses only
	 * the next resume's splash check.
	 */
	public boolean shouldShowSplash = true;

	private PdfObject pdf;
	private CMESelfTest selfTest;
	/**
	 * Filled by the adapter through setFragment, indexed by pager position.
	 */
	private ArrayList<Fragment> fragments;

	private ArrayList<Integer> pages;
	private AbstractSectionsPagerAdapter mAppSectionsPagerAdapter;
	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abstract_slide);

		appState = (Global) getApplicationContext();

		Bundle receiveBundle = getIntent().getExtras();

		// Assumes the intent carries extras; a null bundle would throw on this first use.
		System.out.println("Pdf: " + receiveBundle.containsKey("pdf") + ", " + receiveBundle.get("pdf"));
		pdf = (PdfObject) receiveBundle.get("pdf");

		// A new activity instance always starts with this field null. The list is padded with
		// nulls because ArrayList.set throws for an index that does not exist yet, and setFragment
		// uses set.
		if(fragments == null) {
			fragments = new ArrayList<Fragment>();

			// Add room for 20 fragments
			for(int i = 0; i < 20; i++) {
				fragments.add(null);
			}
		}

		System.out.println("Abstract_url: " + pdf.getAbstractUrl());
		System.out.println("From abstracts: " + receiveBundle.getBoolean(FROM_ABSTRACT));

		CMEUser user = Global.getLoggedInCMEUser();
		HashSet<Integer> answeredCME = new HashSet<Integer>();

		// Self-tests are looked up for a logged-in user, or without one when the client resource
		// equals "kardvask"; without a user answeredCME stays empty, so any test found counts as
		// unanswered.
		if(user != null || getString(R.string.cme_client).equals("kardvask")) {

			ArrayList<CMEProject> list;

			if(user != null) {
				answeredCME = appState.getAnsweredSelfTestsIds(user);

				list = appState.getCMEProjectsList(user.getClient());
			} else {
				list = appState.getCMEProjectsList(getString(R.string.cme_client));
			}

			ArrayList<CMESelfTest> stList = null;
			// Only the first project belonging to the current project name is used; its self-test
			// list is parsed and the loop stops. If no project matches, stList stays null and no
			// self-test page is shown.
			for(CMEProject cme : list) {
				if(!cme.getBelongsTo().equals(appState.getProjectName())) {
					continue;
				}

				if(user != null) {
					stList = PlistHelper.parseSelfTestList("cme_self_tests_" + cme.getId() + ".plist", user.getClient(), appState);
				} else {
					stList = PlistHelper.parseSelfTestList("cme_self_tests_" + cme.getId() + ".plist", getString(R.string.cme_client), appState);
				}

				break;
			}

			// Finding correct selftest
			selfTest = null;
			if(stList != null) {
				for(CMESelfTest st : stList) {
					// The first self-test whose session id matches the pdf's id wins.
					if(st.getSessionId() == pdf.getId()) {
						selfTest = st;
						break;
					}
				}
			}
		}

		/*
		 * Deciding pages
		 * 
		 */

		pages = new ArrayList<Integer>();

		// Pre
		if(selfTest != null && !answeredCME.contains(selfTest.getId())) {
			// An unanswered self-test is placed first so it opens before anything else.
			pages.add(PAGE_CME_SELF_TEST);
		}

		// Coming from the abstract list with a non-empty URL puts the abstract ahead of General; a
		// URL ending in ".pdf" picks the PDF variant.
		if(receiveBundle.getBoolean(FROM_ABSTRACT) && pdf.getAbstractUrl().length() > 0) {
			if(pdf.getAbstractUrl().endsWith(".pdf")) {
				pages.add(PAGE_ABSTRACT_PDF);
			} else {
				pages.add(PAGE_ABSTRACT);
			}
		}

		// Ordinary
		pages.add(PAGE_GENERAL);
		// An answered self-test is not dropped, only moved after General.
		if(selfTest != null && !pages.contains(PAGE_CME_SELF_TEST)) {
			pages.add(PAGE_CME_SELF_TEST);
		}
		if(pdf.getType().equals("BLOCK") && !appState.getSL(appState.getProjectName()).isEventsInGeneral()) {
			pages.add(PAGE_EVENTS);
		}
		// The abstract is added here only if the pre-section did not add it, so it appears at most
		// once. Example: unanswered test, from abstracts, URL "a.pdf", BLOCK type with events not
		// in General, notes not skipped, one presentation, form per event gives [106, 107, 100,
		// 105, 101, 102, 103].
		if(!pages.contains(PAGE_ABSTRACT) && !pages.contains(PAGE_ABSTRACT_PDF) && pdf.getAbstractUrl().length() > 0) {
			if(pdf.getAbstractUrl().endsWith(".pdf")) {
				pages.add(PAGE_ABSTRACT_PDF);
			} else {
				pages.add(PAGE_ABSTRACT);
			}
		}
		if(!appState.getSL(appState.getProjectName()).isUseSkipNotes()) {
			pages.add(PAGE_NOTE);
		}
		if(pdf.getPresentations().size() > 0) {
			pages.add(PAGE_DOCUMENTS);
		}
		if(appState.getSL(appState.getProjectName()).isUseFormPerEvent()) {

			pages.add(PAGE_FORM);
		}

		// Create the adapter that will return a fragment for each page
		mAppSectionsPagerAdapter = new AbstractSectionsPagerAdapter(
				getSupportFragmentManager(), pdf, pages, getBaseContext(), this, selfTest);

		// The adapter gets this same list object, so later edits to pages change what it reports.
		final ActionBar actionBar = getSupportActionBar();

		getIntent().setAction(Intent.ACTION_VIEW);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		/*
		 * Establish general settings
		 * 
		 */
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle("");

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navigationBarBack)));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navigationBarBack)));

		// Set up the ViewPager, attaching the adapter and setting up a listener for when the
		// user swipes between sections.
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		mViewPager.setOnPageChangeListener(
				new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different app sections, select the corresponding tab.

						supportInvalidateOptionsMenu();

						// Selecting the tab calls onTabSelected, which sets the pager to the
						// position it already shows.
						actionBar.setSelectedNavigationItem(position);

						// Update tabs
						for(int i = 0; i < actionBar.getTabCount(); i++) {
							ActionBar.Tab tab = actionBar.getTabAt(i);

							TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
							RelativeLayout back = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
							RelativeLayout backHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);

							// The first tab gets 20dip left padding and the last 20dip right
							// padding; a single tab gets both.
							if(i == 0) {
								backHolder.setPadding(appState.getDip(20), 0, 0, 0);

								if(actionBar.getTabCount() == 1) {
									backHolder.setPadding(appState.getDip(20), 0, appState.getDip(20), 0);
								}
							} else if(i == actionBar.getTabCount() - 1) {
								backHolder.setPadding(0, 0, appState.getDip(20), 0);
							}

							// Only the tab at the swiped-to position gets the selected colours,
							// all others are reset.
							if(i == position) {
								title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
								back.setBackgroundColor(getResources().getColor(R.color.tabbedViewSegmentBackgroundSelected));
							} else {
								title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundNormal));
								back.setBackgroundColor(getResources().getColor(R.color.transparent));
							}
						}
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			ActionBar.Tab tab = actionBar.newTab();
			// Tabs are added in list order, so tab index and pager position are the same number,
			// which onTabSelected and onPageSelected rely on.
			tab.setTabListener(this);
			tab.setCustomView(R.layout.actionbar_tab);

			// Set Title
			TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
			title.setText(mAppSectionsPagerAdapter.getPageTitle(i));
			RelativeLayout back = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
			RelativeLayout backHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);


			// The first tab starts with selected colours because the pager opens on position 0.
			if(i == 0) {
				// Set color scheme
				title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
				back.setBackgroundColor(getResources().getColor(R.color.tabbedViewSegmentBackgroundSelected));
				backHolder.setPadding(appState.getDip(20), 0, 0, 0);

				if(mAppSectionsPagerAdapter.getCount() == 1) {
					backHolder.setPadding(appState.getDip(20), 0, appState.getDip(20), 0);
				}
			} else {
				title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundNormal));
				back.setBackgroundColor(getResources().getColor(R.color.transparent));
			}

			actionBar.addTab(tab);
		}

		System.out.println("PDF: " + receiveBundle.get("pdf"));

		System.out.println(PRE_SELECT_PAGE + ": " + receiveBundle.getInt(PRE_SELECT_PAGE, 0));
		System.out.println("form: " + receiveBundle.getBoolean("form"));

		// The extra is a page code, converted to a position with indexOf. Example: PAGE_FORM (103)
		// with pages [100, 101, 103] selects tab 2; a code that is not in the list leaves the
		// first tab selected.
		if(receiveBundle.containsKey(PRE_SELECT_PAGE)) {
			int preSelect = receiveBundle.getInt(PRE_SELECT_PAGE);
			System.out.println(PRE_SELECT_PAGE + ": " + preSelect + ", contains: " + pages.contains(preSelect));
			if(pages.contains(preSelect)) {
				System.out.println("--- Should select Form");

				actionBar.setSelectedNavigationItem(pages.indexOf(preSelect));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Recorded so onResume can measure how long the activity was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		Global appState = (Global) getApplicationContext();

		// Acts only after an absence longer than the splash time: it shows the splash screen if
		// the project uses one, otherwise it starts a background thread.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {

			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(AbstractSlideView.this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
		shouldShowSplash = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the live list, which is also the adapter's list.
	 */
	public ArrayList<Integer> getPages() {
		return pages;
	}

	/**
	 * Replaces only the activity's reference; the adapter keeps the list it was built with.
	 */
	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		supportInvalidateOptionsMenu();

		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		System.out.println("onTabSelected(): " + tab.getPosition());
		// Works because tab position equals pager position.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@SuppressWarnings("unused")
	private void updateCurrentPdfFrag() {
		Fragment frag = fragments.get(mViewPager.getCurrentItem());

		if(frag instanceof PresentationAndNoteView) {
			PresentationAndNoteView view = (PresentationAndNoteView) frag;
		} else if(frag instanceof DocumentsFragment) {
			DocumentsFragment view = (DocumentsFragment) frag;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	public void setFragment(int i, Fragment frag) {
		// Indexes above 19 throw, since the list was padded to 20 entries.
		fragments.set(i, frag);
	}

	/*
	 * Functions connected to events
	 * 
	 */

	public void cellOnClick(View v) {

		// With no events page indexOf gives -1; no fragment carries that tag, frag is null, and
		// the click is ignored.
		Fragment frag = findFragmentByPosition(getPages().indexOf(PAGE_EVENTS));

		if(frag instanceof EventsFragment) {
			((EventsFragment) frag).cellOnClick(v);
		}
	}

	public void seeMapOnClick(View v) {

		Fragment frag = findFragmentByPosition(getPages().indexOf(PAGE_EVENTS));

		if(frag instanceof EventsFragment) {
			((EventsFragment) frag).seeMapOnClick(v);
		}
	}

	public void favoritesOnClick (View v) {

		Fragment frag = findFragmentByPosition(getPages().indexOf(PAGE_EVENTS));

		if(frag instanceof EventsFragment) {
			((EventsFragment) frag).favoritesOnClick(v);
		}
	}

	public Fragment findFragmentByPosition(int position) {
		FragmentManager fm = getSupportFragmentManager();
		// Rebuilds the tag FragmentPagerAdapter gives each page, using the pager id and the item
		// id (the position by default); it returns null for a page not yet created.
		return fm.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mAppSectionsPagerAdapter.getItemId(position));
	}

	public CustomViewPager getViewPager() {
		return mViewPager;
	}
}
