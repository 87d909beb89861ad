package com.aldadex.general.authorView.slide;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

/**
 * 
 * Class-description:
 * 
 * The class that show the author search activity, consist of three tabs: general, notes and events
 * 
 * **/
public class AuthorSlideView extends SlidingMenuActivity implements ActionBar.TabListener {
	
	/**
	 * These ids are not pager positions; positions come from pages.indexOf(id). With events shown
	 * in the general tab, pages is [100, 101], so indexOf(PAGE_EVENTS) is -1.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_EVENTS = 102;
	
	private boolean shouldShowSplash = true;
	private CustomViewPager mViewPager;
	private AuthorSectionsPagerAdapter mAppSectionsPagerAdapter;
	private Global appState;
	 
	private NameObject no;
	// The list of pages to be shown
	private ArrayList<Integer> pages;
	/**
	 * Called when the activity is first created
	 * 
	 * @param savedInstanceState
	 * 
	 * **/
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.abstract_slide);
        
        appState = ((Global) getApplicationContext());
        
        // The starting intent must carry the author under the extra "no"; getExtras() returns null
        // for an intent without extras.
        no = (NameObject) getIntent().getExtras().get("no");
        
        // The order of this list is the tab order: General, then Events only when events are not
        // part of the general page, then Notes. For example, [100, 102, 101] puts events at
        // position 1.
        pages = new ArrayList<Integer>();
        pages.add(PAGE_GENERAL);
        if(!appState.getSL(appState.getProjectName()).isEventsInGeneral()) {
        	
        	pages.add(PAGE_EVENTS);
        }
        pages.add(PAGE_NOTE);
        
        mAppSectionsPagerAdapter = new AuthorSectionsPagerAdapter(getSupportFragmentManager(),no,pages,getBaseContext(),this);
        
        final ActionBar actionBar = getSupportActionBar();
        
        getIntent().setAction(Intent.ACTION_VIEW);
        
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);          
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        ActionBarHelper.setDropMenu(AuthorSlideView.this);
        
        setActionBarTitle("");
        
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        
        // Keeps tabs and pager in step when the user swipes. Selecting the tab also calls
        // onTabSelected, which moves the pager to the position it already shows.
        mViewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                  
                		supportInvalidateOptionsMenu();
                		actionBar.setSelectedNavigationItem(position);
                		for (int i = 0; i < actionBar.getTabCount(); i++) {
         
                			ActionBar.Tab tab = actionBar.getTabAt(i);
                			TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
                			RelativeLayout back = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
                			RelativeLayout backHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
                			
                			// Only the outer tabs get 20dp padding on their outer edge. With a
                			// single tab, this first branch wins and only the left padding is set.
                			if(i == 0) {
                				backHolder.setPadding(appState.getDip(20), 0, 0, 0);
                			}
                			else if(i == actionBar.getTabCount() -1) {
                				backHolder.setPadding(0, 0, appState.getDip(20), 0);
                			}
                			
                			if(i == position) {
                				title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
                				back.setBackgroundColor(getResources().getColor(R.color.tabbedViewSegmentBackgroundSelected));
                			}
                			else {
                				title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundNormal));
                				back.setBackgroundColor(getResources().getColor(R.color.transparent));
                			}
                		}
             
                    }
                
                });
        
        
        // This creates one tab per adapter page in the same order, so a tab index always equals a
        // pager position.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
            
        	ActionBar.Tab tab = actionBar.newTab();
            // The listener is set before addTab, because adding the first tab selects it and calls
            // onTabSelected.
            tab.setTabListener(this);
            tab.setCustomView(R.layout.actionbar_tab);
            TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
            
            title.setText(mAppSectionsPagerAdapter.getPageTitle(i));
            RelativeLayout back = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
			RelativeLayout backHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
            
            // The initial styling marks tab 0 as selected and must match the colours used in
            // onPageSelected.
            if(i == 0) {
            	
            	title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
				back.setBackgroundColor(getResources().getColor(R.color.tabbedViewSegmentBackgroundSelected));
				backHolder.setPadding(appState.getDip(20), 0, 0, 0);
            }
            else {
            	
            	title.setTextColor(getResources().getColor(R.color.tabbedViewSegmentForegroundNormal));
				back.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            actionBar.addTab(tab);
       }
    }
	/**
	 * Called when the application is paused
	 * 
	 * **/
	@Override
	public void onPause() {
		
		super.onPause();
		// Stored so that onResume can measure how long the app was away.
		appState.setLatestPause(System.currentTimeMillis());
	}
	/**
	 * Called when the application is resumed
	 * 
	 * **/
	@Override
	public void onResume() {
		
	  super.onResume();
	  Global appState = ((Global) getApplicationContext());
	  // shouldShowSplash is never set to false in this class, so only the elapsed time since the
	  // last pause decides this. Past the splash time, either the splash screen is shown or a
	  // background thread is started.
	  if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {
	    
		  shouldShowSplash = true;
		  if (appState.getSL(appState.getProjectName()).isUseSplash()) {
		      
			  Intent intent = new Intent(this, SplashScreen.class);
		      intent.putExtra("","");
		      startActivity(intent);
		    
		  }
		    else {
		    
		    	BackgroundThread thread = new BackgroundThread(getBaseContext(), appState);
		    	thread.start();
		    
		    }
	    
	    }
	}
	/**
	 * Called when the screen configuration changes
	 * 
	 * **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Returns the list of page positions to be shown
	 * 
	 * **/
	public ArrayList<Integer> getPages(){
		// This returns the list itself, so changes to it affect the indexOf lookups in the click
		// handlers.
		return pages;
	}
	/**
	 * Set the list of page positions to be shown
	 * 
	 * @param pages
	 * The list of pages to be shown
	 * 
	 * **/
	public void setPages(ArrayList<Integer> pages){
		// This changes the lookups used by the click handlers only. The adapter keeps the list it
		// was given in onCreate.
		this.pages = pages;
	}
	/**
	 * Called when a tab enters the selected state.
	 * 
	 * @param tab 	
	 * The tab that was selected
	 * @param ft 	
	 * A FragmentTransaction for queuing fragment operations to execute during a tab switch
	 * 
	 * **/
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
		supportInvalidateOptionsMenu();
        System.out.println( "onTabSelected(): " + tab.getPosition() );
        mViewPager.setCurrentItem(tab.getPosition());
    }
	/**
	 * Called when a tab enters the unselected state.
	 * 
	 * @param tab 	
	 * The tab that was unselected
	 * @param ft 	
	 * A FragmentTransaction for queuing fragment operations to execute during a tab switch
	 * 
	 * **/
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }
	/**
	 * Called when a tab that is already selected is chosen again by the user.
	 * 
	 * @param tab 	
	 * The tab that was reselected
	 * @param ft 	
	 * A FragmentTransaction for queuing fragment operations to execute during a tab switch
	 * 
	 * **/
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    
    }
	/**
	 * Button onClick for event cell
	 * 
	 * **/
	public void cellOnClick(View star) {
		
		/**Delegate to event objects*/
		Fragment frag = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		// instanceof is false for null, so the click is dropped when no events fragment is found
		// at that position.
		if(frag instanceof AuthorEventsFragment) {
			
			AuthorEventsFragment aeFrag = (AuthorEventsFragment) frag;
			aeFrag.cellOnClick(star);
		}
		
	}
	/**
	 * Button onClick for see on map button
	 * 
	 * **/
	public void seeMapOnClick(View star) {
		
		Fragment frag = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if(frag instanceof AuthorEventsFragment) {
			
			AuthorEventsFragment aeFrag = (AuthorEventsFragment) frag;
			aeFrag.seeMapOnClick(star);
		}
	}
	/**
	 * Button onClick for favorites button
	 * 
	 * **/
	public void favoritesOnClick(View star) {
		
		Fragment frag = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if(frag instanceof AuthorEventsFragment) {
			AuthorEventsFragment aeFrag = (AuthorEventsFragment) frag;
			aeFrag.favoritesOnClick(star);
		}	
	}
	/**
	 * Returns the fragment to be on position provided
	 * 
	 * @param position 
	 * The position of the fragment to get
	 * 
	 * **/
	public Fragment findFragmentByPosition(int position) {
	    
	    // This rebuilds the tag that FragmentPagerAdapter gives its fragments. It yields null when
	    // that page's fragment has not been created yet.
	    return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mAppSectionsPagerAdapter.getItemId(position));
	}

}
