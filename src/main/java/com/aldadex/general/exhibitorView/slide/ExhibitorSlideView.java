/*
 * Shows one exhibitor as action-bar tabs over a swipeable pager. onCreate reads the exhibitor from
 * the launching intent, decides which pages exist from its content and the project settings, then
 * builds the adapter and one styled tab per page. The page-change listener and onTabSelected keep
 * the tabs and the pager in step in both directions. onPause and onResume share the pause time
 * stored in the Global application state, which decides whether a splash screen or a background
 * thread runs when the activity comes back.
 */
package com.aldadex.general.exhibitorView.slide;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class ExhibitorSlideView extends SlidingMenuActivity implements ActionBar.TabListener{

	private ExhibitorSectionsPagerAdapter mAppSectionsPagerAdapter;	
	private CustomViewPager mViewPager;
	private ArrayList<Integer> pages;
	private ExhibitorObject eo;
	private ArrayList<Fragment> fragments;
	private Global appState;
	/**
	 * Public so other screens can skip the splash check on the next resume; onResume sets it back
	 * to true after every check.
	 */
	public boolean shouldShowSplash = true;

	/**
	 * Page codes that the adapter switches on, so they must stay distinct; tab order comes from
	 * the pages list, not from these values.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_DOCUMENTS = 103;
	public static final int PAGE_HTML = 102;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.abstract_slide);
		
		appState = (Global) getApplicationContext();

		// Precondition: the launching intent must carry an ExhibitorObject under the key "eo".
		eo = (ExhibitorObject) (getIntent().getExtras().get("eo"));
		
		
		// Twenty null slots let setFragment store fragments by pager position with set(); a
		// position of 20 or more would throw IndexOutOfBoundsException.
		if(fragments == null) {
			fragments = new ArrayList<Fragment>();
			
			for(int i=0; i<20; i++) {
				fragments.add(null);
			}			
		}		
		
		
		// Tab order is general first, then the HTML page if the exhibitor has HTML, then documents
		// only if the exhibitor has presentations, then notes unless either skip-notes flag is set.
		pages = new ArrayList<Integer>();
		pages.add(PAGE_GENERAL);
		
		// Example: an exhibitor with HTML, no presentations and notes enabled gets pages [100,
		// 102, 101].
		if(eo.getHtml().length() > 0) {
			pages.add(PAGE_HTML);
		}
		
		if(eo.getPresentations().size() > 0) {
			pages.add(PAGE_DOCUMENTS);
		}

		if(!appState.getSL(appState.getProjectName()).isUseSkipNotesForExhibitors() && !appState.getSL(appState.getProjectName()).isUseSkipNotes()) {
			pages.add(PAGE_NOTE);			
		}
		

		// Create the adapter that will return a fragment for each page.
		mAppSectionsPagerAdapter = new ExhibitorSectionsPagerAdapter(getSupportFragmentManager(), eo, pages, getBaseContext(), this);

		// Set up the action bar.		
		final ActionBar actionBar = getSupportActionBar();


		getIntent().setAction(Intent.ACTION_VIEW);
		// Tabs navigation mode is needed before tabs are added in the loop below.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.setDisplayHomeAsUpEnabled(true);

		ActionBarHelper.setDropMenu(this);		
		setActionBarTitle("");
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navigationBarBack)));

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);



		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between pages, select the
				// corresponding tab.
				supportInvalidateOptionsMenu();
				// Selecting the tab calls onTabSelected, which sets the pager to the position it
				// already shows.
				actionBar.setSelectedNavigationItem(position);


				// Set tabs bg and text color
				for(int i=0; i<actionBar.getTabCount(); i++) {
					ActionBar.Tab tab = actionBar.getTabAt(i);		    		
					TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);

					RelativeLayout back = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
					RelativeLayout backHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);

					// Only the first and last tabs get 20 dp of outer padding, so the tab row is
					// inset at both ends.
					if(i==0) {
						backHolder.setPadding(appState.getDip(20), 0, 0, 0);
					} else if (i==(actionBar.getTabCount()-1)) {
						backHolder.setPadding(0, 0, appState.getDip(20), 0);
					}

					// The selected tab gets the highlight colours and every other tab is reset to
					// normal text on a transparent background.
					if(i==position) {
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
			// the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// callback (listener) for when this tab is selected.

			ActionBar.Tab tab = actionBar.newTab();
			tab.setTabListener(this);				
			tab.setCustomView(R.layout.actionbar_tab);

			TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
			title.setText(mAppSectionsPagerAdapter.getPageTitle(i));
			title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundNormal));

			RelativeLayout back = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
			RelativeLayout backHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);

			// The pager starts on page 0, so the first tab is styled as selected from the start.
			if(i==0) {
				title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
				back.setBackgroundColor(getResources().getColor(R.color.tabbedViewSegmentBackgroundSelected));
				
				backHolder.setPadding(appState.getDip(20), 0, 0, 0);
				// A lone tab is both first and last, so it takes padding on both sides.
				if(mAppSectionsPagerAdapter.getCount() == 1) {
					backHolder.setPadding(appState.getDip(20), 0, appState.getDip(20), 0);
				}
			} else {
				title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundNormal));
				back.setBackgroundColor(getResources().getColor(R.color.transparent));
			}


			actionBar.addTab(tab);

		}


	}

	

    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Stored in the shared application state so onResume can measure how long the app was
    	// away.
    	appState.setLatestPause(System.currentTimeMillis());
    }

    
    @Override
    public void onResume() {
    	super.onResume();
		Global appState = (Global) getApplicationContext();

    	// Example: with a splash time of 60000 and a resume 90000 ms after the last pause, the
    	// check passes if shouldShowSplash is still true.
    	if((System.currentTimeMillis()-appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {
    		
    		if(appState.getSL(appState.getProjectName()).isUseSplash()) {
    			Intent intent = new Intent(this, SplashScreen.class);
    			intent.putExtra("", "");
    			startActivity(intent);	    			
    			
    		} else {
    			// When the project has no splash screen, a background thread is started in its
    			// place.
    			BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
    			t.start();  			
    		}
    		
    		
    	}
    	// A share in DocumentsFragment skips only this one resume.
    	shouldShowSplash = true;
    	
    }




	/**
	 * Called by the adapter with the pager position; the slot must already exist in the
	 * preallocated list.
	 */
	public void setFragment(int i, Fragment frag) {
		fragments.set(i, frag);
	}


	/**
	 * Looks up the fragment that setFragment recorded for the current page; a slot that was never
	 * set stays null and matches neither type.
	 */
	private void updateCurrentPdfFrag() {


		Fragment frag = fragments.get(mViewPager.getCurrentItem());

		if(frag instanceof PresentationAndNoteView) {
			PresentationAndNoteView view = (PresentationAndNoteView) frag;

		} else if(frag instanceof DocumentsFragment){
			DocumentsFragment view = (DocumentsFragment) frag;		


		}		
	}




	public ArrayList<Integer> getPages() {
		return pages;
	}




	/**
	 * Replaces only this field; the adapter keeps the list it was given.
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
    	
    	System.out.println("onTabSelected(): " + tab.getPosition());    	

        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    	
    }
    

    
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    
    }

    
    
    // Hack to access sub fragments
    public Fragment findFragmentByPosition(int position) {
        FragmentManager fm = getSupportFragmentManager();
        // FragmentPagerAdapter tags its fragments "android:switcher:<viewId>:<itemId>", and
        // getItemId defaults to the position, so this finds the fragment the pager created there,
        // or null if it has not been created yet.
        return fm.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":"
                + mAppSectionsPagerAdapter.getItemId(position));
    }	
	
	
	
	

}
