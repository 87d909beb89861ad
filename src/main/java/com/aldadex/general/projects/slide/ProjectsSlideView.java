/*
 * Hosts one or two project-list pages in a ViewPager with a title indicator. The fragment
 * arguments choose the pages. With the ONLY_PROJECTS key it shows only all projects, and that key
 * is checked first. With ONLY_DOWNLOADED it shows only downloaded projects, and with neither key
 * it shows both, all projects first. The pages list maps each pager position to a page constant,
 * which both getItem and getPageTitle read. Created fragments are kept by page constant so the
 * host can reach them through getRegisteredFragment. onPause stores the time in the shared app
 * state.
 */
package com.aldadex.general.projects.slide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the project list pages in a ViewPager. The splash or background refresh after a long
 * pause is left to the hosting activity, which resumes just before this fragment.
 */
public class ProjectsSlideView extends Fragment{

	private Global appState;

	/**
	 * These are page keys stored in pages and in the fragment registry, not pager positions.
	 */
	public static final int PAGE_ALL_PROJECTS = 100; //Arbitrary
	public static final int PAGE_DOWNLOADED_PROJECTS = 101; //Arbitrary


	private ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	private ArrayList<Integer> pages;

	public boolean shouldShowSplash = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.portal_projects_view_pager_fragment, container, false);

		appState = ((Global)getActivity().getApplicationContext());

		Bundle receiveBundle = this.getArguments();

		pages = new ArrayList<Integer>();

		// Determine which cases to have in the view pager:
		if(receiveBundle != null && receiveBundle.containsKey(ProjectsActivity.ONLY_PROJECTS)){
			pages.add(PAGE_ALL_PROJECTS);
		}else if(receiveBundle != null && receiveBundle.containsKey(ProjectsActivity.ONLY_DOWNLOADED)){
			pages.add(PAGE_DOWNLOADED_PROJECTS);
		}else {
			pages.add(PAGE_ALL_PROJECTS);
			pages.add(PAGE_DOWNLOADED_PROJECTS);
		}

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) view.findViewById(R.id.view_pager);
		// The child fragment manager ties the page fragments to this fragment's lifecycle, not the
		// activity's.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		System.out.println("mPager: "+mPager);

		// Bind the title indicator to the adapter
		TitlePageIndicator indicator = (TitlePageIndicator) view.findViewById(R.id.indicator); 
		indicator.setViewPager(mPager);


		// Hide tabs if we only have one segment:
		if(pages.size() <= 1){
			indicator.setVisibility(View.GONE);
		}else{
			indicator.setVisibility(View.VISIBLE);
		}

		// Converts dp to pixels; at density 2.0 the 3dp indicator becomes 6 pixels tall.
		float density = getResources().getDisplayMetrics().density;

		indicator.setBackgroundColor(getResources().getColor(R.color.white));
		indicator.setFooterColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected)); 
		indicator.setFooterLineHeight(1 * density); //1dp 
		indicator.setFooterIndicatorHeight(3 * density); //3dp 
		indicator.setTextColor(getResources().getColor(R.color.black));
		indicator.setSelectedColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
		indicator.setSelectedBold(true);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The activity's onResume reads this to measure how long the screen was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	/**
	 * Pager adapter that creates a project list fragment for each page.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Filled only in getItem, so a page's lookup returns null until the pager has created its
		 * fragment this way; a later creation replaces the entry.
		 */
		HashMap<Integer, Fragment> mRegisteredFragments = new HashMap<Integer, Fragment>();

		public ScreenSlidePagerAdapter(FragmentManager fm) {

			super(fm);

		}

		@Override
		public Fragment getItem(int position) {

			PortalProjectsFragment frag;

			// pages holds only the two constants, so the default branch gives an unregistered
			// fragment with no arguments.
			switch (pages.get(position)){
			case PAGE_ALL_PROJECTS:
				frag = new PortalProjectsFragment();
				mRegisteredFragments.put(PAGE_ALL_PROJECTS, frag);
				break;
			case PAGE_DOWNLOADED_PROJECTS:
				frag = new PortalProjectsFragment();
				Bundle args = new Bundle();
				// The flag separates the downloaded page from the all-projects page, which is
				// created with no arguments.
				args.putBoolean("downloaded_view", true);
				frag.setArguments(args);
				mRegisteredFragments.put(PAGE_DOWNLOADED_PROJECTS, frag);
				break;
			default:
				frag = new PortalProjectsFragment();
				break;
			}

			return frag;
		}

		@Override
		public int getCount() {

			return pages.size();

		}

		@Override
		public CharSequence getPageTitle(int position) {

			CharSequence pageTitle;

			// Resolves the position through pages in the same way as getItem, so titles stay in
			// line with the page contents.
			int currPageCase = pages.get(position);

			switch (currPageCase){
			case PAGE_ALL_PROJECTS:
				pageTitle = "Alla";
				break;
			case PAGE_DOWNLOADED_PROJECTS:
				pageTitle = "Hämtade";
				break;
			default:
				pageTitle = "Titel";
				break;    
			}

			return pageTitle;

		}

		public Fragment getRegisteredFragment(int page) {
			return mRegisteredFragments.get(page);
		}
	}

	/**
	 * Takes a page constant, not a position; it can only be called after onCreateView has created
	 * the adapter.
	 */
	public Fragment getRegisteredFragment(int page) {
		return mPagerAdapter.getRegisteredFragment(page);
	}

}
