/*
 * Hosts the projects screen. onCreate drops any saved fragment state, adds a fresh
 * ProjectsSlideView to the frame with the launching extras, and sets the side image, up button and
 * title from those extras. When the slide view's pages report deletions or downloads through
 * OnProjectEventListener, the activity finds the matching registered page and calls reloadData on
 * it. onPause and onResume share the Global pause timestamp to decide when to show the splash
 * screen or start a background thread.
 */
package com.aldadex.general.projects;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.slide.ProjectsSlideView;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class ProjectsActivity extends SlidingMenuActivity implements
		PortalProjectsFragment.OnProjectEventListener {

	/**
	 * Extras keys. Only SHOW_SIDE_IMAGE and TITLE are read here; the other two, when present,
	 * reach ProjectsSlideView inside the forwarded extras.
	 */
	public static final String SHOW_SIDE_IMAGE = "show_side_image";
	public static final String TITLE = "title";
	public static final String ONLY_DOWNLOADED = "only_downloaded";
	public static final String ONLY_PROJECTS = "only_projects";

	private Global appState;
	private FrameLayout frame;

	/**
	 * Must be true for onResume to run the splash or background-thread step.
	 */
	private boolean shouldShowSplash = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Removing the support library's saved fragment key stops the FragmentManager from
		// restoring old fragments; without it, a restored ProjectsSlideView and the one added
		// below would both sit in the frame after the activity is recreated.
		if(savedInstanceState != null){
			savedInstanceState.remove("android:support:fragments");
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portal_projects_activity);

		appState = (Global) getApplicationContext();

		Bundle receiveBundle = getIntent().getExtras();
		// The side image shows only when SHOW_SIDE_IMAGE is true; missing extras or a missing key
		// hide it.
		if (receiveBundle != null
				&& receiveBundle.getBoolean(SHOW_SIDE_IMAGE, false)) {
			findViewById(R.id.side_image_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.side_image_layout).setVisibility(View.GONE);
		}
		
		Fragment frag = new ProjectsSlideView();
		// The whole extras bundle is passed on, so the fragment sees every key the caller set.
		if (receiveBundle != null)
			frag.setArguments(receiveBundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.portal_projects_activity_frame, frag);
		ft.commit();

		String title = "";
		// The title stays empty when no TITLE extra is given.
		if (receiveBundle != null && receiveBundle.containsKey(TITLE)) {
			title = receiveBundle.getString(TITLE);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(title);
	}

	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();
		// Same rule as in PresentationAndNote: only after a pause longer than the splash time does
		// it reshow SplashScreen or run BackgroundThread, chosen by the project's splash setting.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){
			if(shouldShowSplash){
				if (appState.getSL(appState.getProjectName()).isUseSplash()) {
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else {
					BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
					t.start();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_empty, menu);
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("onOptionsItemSelected()");

		boolean handled = false;
		switch (item.getItemId()) {
		// The up button ends this activity instead of navigating to a parent.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onProjectDeleted() {
		System.out.println("onProjectDeleted()");

		// Finds the slide view by the frame it was added to in onCreate, so the cast assumes
		// nothing else was put in that frame.
		ProjectsSlideView slideFrag = (ProjectsSlideView) getSupportFragmentManager()
				.findFragmentById(R.id.portal_projects_activity_frame);

		// Reloads only when the slide view exists and has a page registered under
		// PAGE_ALL_PROJECTS. The cast throws if that page is not a PortalProjectsFragment.
		if (slideFrag != null
				&& slideFrag
						.getRegisteredFragment(ProjectsSlideView.PAGE_ALL_PROJECTS) != null) {
			PortalProjectsFragment allFrag = ((PortalProjectsFragment) slideFrag
					.getRegisteredFragment(ProjectsSlideView.PAGE_ALL_PROJECTS));
			System.out.println("onProjectDeleted - allFrag: " + allFrag);

			// Only the all-projects page is reloaded; the downloaded page keeps its current data.
			if (allFrag != null) {
				allFrag.reloadData();
			}
		}
	}

	@Override
	public void onProjectDownloaded() {
		System.out.println("onProjectDownloaded()");

		ProjectsSlideView slideFrag = (ProjectsSlideView) getSupportFragmentManager()
				.findFragmentById(R.id.portal_projects_activity_frame);

		// Same as above for the page registered under PAGE_DOWNLOADED_PROJECTS.
		if (slideFrag != null
				&& slideFrag
						.getRegisteredFragment(ProjectsSlideView.PAGE_DOWNLOADED_PROJECTS) != null) {

			PortalProjectsFragment downloadedFrag = ((PortalProjectsFragment) slideFrag
					.getRegisteredFragment(ProjectsSlideView.PAGE_DOWNLOADED_PROJECTS));
			System.out.println("onProjectDownloaded - downloadedFrag: "
					+ downloadedFrag);

			// Only the downloaded page is reloaded here; the all-projects page keeps its data.
			if (downloadedFrag != null) {
				downloadedFrag.reloadData();
			}
		}
	}
}
