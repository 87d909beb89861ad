/*
 * Lists the ExhibitorObjects passed under "list" in a StaggeredGridView through
 * MyEventTableAdapter, either as a multi-column grid or as a one-column list. The column count
 * starts at the cols_portrait resource. It is then replaced by the saved instance state or by the
 * "info_list_single_item" preference. The USE_ONLY_LIST extra or the project settings can force
 * one column and hide the layout toggle. The menu toggle switches layouts and stores the choice in
 * shared preferences. Tapping a cell hands the object to Global.pushInfoObject, and for some item
 * types this skips the splash check on the next resume.
 */
package com.aldadex.general.infoView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.movement.MovementCredentialsActivity;
import com.aldadex.general.myEventView.MyEventTableAdapter;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

public class InfoListView extends SlidingMenuActivity {

	/**
	 * Intent extra key. When it is true, the screen stays in one-column list mode and the layout
	 * toggle in the menu is hidden.
	 */
	public static final String USE_ONLY_LIST = "use_only_list";

	private StaggeredGridView gridView;

	protected Global appState;
	/**
	 * Cleared by cellOnClick for some item types, so the next onResume skips the splash/refresh
	 * check. onResume sets it back to true, so each skip happens only once.
	 */
	protected boolean shouldShowSplash;

	private MyEventTableAdapter adapter;
	/**
	 * Current column count: 1 means list layout and more means grid. It is saved under "cols" in
	 * onSaveInstanceState and restored in onCreate.
	 */
	protected int mColumns;
	protected ArrayList<ExhibitorObject> aboutInfoList;
	private boolean useOnlyList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_list_view);

		appState = (Global)getApplicationContext();

		mColumns = getResources().getInteger(R.integer.cols_portrait);

		Bundle receiveBundle = getIntent().getExtras();
		// Precondition: the intent has extras, since receiveBundle is used without a null check.
		// The "list" value may still be absent; that case is handled below.
		aboutInfoList = (ArrayList<ExhibitorObject>) receiveBundle.get("list"); 

		String titleText;
		if(receiveBundle.containsKey("title")){
			titleText = receiveBundle.getString("title");
		}else{
			titleText = getString(R.string.info_top);
		}
		// The extra can only switch list-only mode on; when the key is absent, the field keeps its
		// default of false.
		if(receiveBundle.containsKey(USE_ONLY_LIST)){
			useOnlyList = receiveBundle.getBoolean(USE_ONLY_LIST, false);
		}
		// clinic and RK design projects always use the list layout
		SettingsList sl = appState.getSL(appState.getProjectName());
		if (!useOnlyList) {
			useOnlyList = sl.isClinic() || sl.isUseRKDesign();
		}
		System.out.println("useOnlyList: " + useOnlyList);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(titleText);

		// The adapter and cellOnClick both index into this list, so a missing "list" extra becomes
		// an empty list rather than null.
		if (aboutInfoList == null) {
			aboutInfoList = new ArrayList<ExhibitorObject>();
		}
		System.out.println("aboutInfoList: " + aboutInfoList + ", size: " + aboutInfoList.size());
		if (useOnlyList) {
			mColumns = 1;
		}
		gridView = (StaggeredGridView) findViewById(R.id.info_list_grid_view);
		// The adapter is built with the column count known so far. The branches below may change
		// the count and then update the adapter through setColumnCount.
		adapter = new MyEventTableAdapter(getBaseContext(), R.id.text, ListType.INFO, aboutInfoList, null, mColumns);
		gridView.setAdapter(adapter);

		// A saved column count wins over the preference, but list-only mode still forces 1.
		if (savedInstanceState != null) { // Screen rotation or resumed from saved instance state.
			mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait)); 
			if (useOnlyList) {
				mColumns = 1;
			}
			// Landscape gets one extra grid column. For example, with cols_portrait 2 the grid
			// shows 2 columns in portrait and 3 in landscape, while list mode shows 1 in both.
			if(mColumns > 1) {
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns+1);
			} else {
				gridView.setColumnCountPortrait(1);
				gridView.setColumnCountLandscape(1);
			}
			adapter.setColumnCount(mColumns);
		} else {
			// On a fresh start, the stored preference or list-only mode selects the list layout.
			// Otherwise mColumns stays at cols_portrait and the grid's column counts are not set
			// here.
			if (appState.getSharedPreferences().getBoolean("info_list_single_item", false) || useOnlyList) {
				mColumns = 1;
				gridView.setColumnCountPortrait(1);
				gridView.setColumnCountLandscape(1);
				adapter.setColumnCount(1);
			}
		}
		System.out.println("mColumns: " + mColumns);

		RelativeLayout sidebarLayout = (RelativeLayout) findViewById(R.id.info_list_sidebar_layout);
		// When an "imageOnSide" extra is present, the sidebar shows that image with the title. The
		// action bar title is then cleared so the title does not appear twice.
		if(receiveBundle.containsKey("imageOnSide")){
			sidebarLayout.setVisibility(View.VISIBLE);
			ImageView sidebarImage = (ImageView) findViewById(R.id.info_list_sidebar_image);
			String image = "empty.png";
			if(receiveBundle.containsKey("imageOnSide")){

				image = receiveBundle.getString("imageOnSide");
			}
			sidebarImage.setImageBitmap(appState.getBitmapFromStringWithoutDefault(image, appState.getProjectName()));
	    	TextView sidebarTitle = (TextView)findViewById(R.id.info_list_sidebar_title);
	    	sidebarTitle.setText(titleText);
	    	setActionBarTitle("");
		}else{
			sidebarLayout.setVisibility(View.GONE);
		}

		shouldShowSplash = true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.info_list_menu, menu);
		ActionBarHelper.setImageFilter(menu, this);
		MenuItem listChangeItem = menu.findItem(R.id.action_list_change);
		// The toggle's title names the layout it switches to, so in list mode it offers the grid
		// view and in grid mode the list view.
		if (mColumns == 1) {
			listChangeItem.setTitle(R.string.grid_view);
		} else {
			listChangeItem.setTitle(R.string.list_view);
		}
		if (useOnlyList) {
			listChangeItem.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { // App icon in action bar clicked; goto parent activity.
			this.finish();
			return true;
		} 
		if (item.getItemId() == R.id.action_list_change) {
			// The toggle alternates between 1 and cols_portrait. For example, with cols_portrait 2
			// the count goes 2 → 1 → 2.
			if (mColumns == 1) {
				mColumns = getResources().getInteger(R.integer.cols_portrait);
			} else {
				mColumns = 1;
			}
			if (mColumns == 1) {
				gridView.setColumnCountPortrait(1);
				gridView.setColumnCountLandscape(1);
			} else {
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns+1);
			}
			
			adapter.setColumnCount(mColumns);
			// Needed so the existing cells are laid out again for the new column count.
			adapter.notifyDataSetChanged();
			// Remember the chosen layout
			SharedPreferences.Editor e = appState.getSharedPreferences().edit();
			// Saving the choice makes the next fresh onCreate, with no saved state, reopen the
			// same layout.
			if (mColumns == 1) {
				item.setTitle(R.string.grid_view);
				e.putBoolean("info_list_single_item", true);
			} else {
				item.setTitle(R.string.list_view);
				e.putBoolean("info_list_single_item", false);
			}
			e.commit();
		} else if (item.getItemId() == R.id.action_list_edit_credentials) {
			Intent intent = new Intent(InfoListView.this, MovementCredentialsActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause(){
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume(){
		super.onResume();

		appState = ((Global)getApplicationContext());
		long myLatestPause = appState.getLatestPause();
		long diff = System.currentTimeMillis()- myLatestPause;
		// When shouldShowSplash is false, the last tap opened a GM, PDF, WWW or REG item, so
		// returning from it does not count as a long absence.
		if (diff > appState.getSplashTime() && shouldShowSplash) {
			if(appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this,SplashScreen.class );
				intent.putExtra("", "");
				startActivity(intent);
			}else{
				BackgroundThread backgroundThread = new BackgroundThread(this.getBaseContext(), appState);
				backgroundThread.start();
			}
		}
		shouldShowSplash = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("cols", mColumns);
		super.onSaveInstanceState(outState);
	}

	public void cellOnClick(View v) {

		// The cell's list position is read from the view tag stored under the key R.string.cancel,
		// so whatever builds the cells must set the tag under that same key.
		int pos = (Integer)v.getTag(R.string.cancel);

		ExhibitorObject exh = aboutInfoList.get(pos);
		appState.addEvent(Global.GAClickName.INFO, "cellOnClick", exh.getTitle());
		appState.pushInfoObject(exh, this, useOnlyList);
		// Only these four types suppress the splash check. Any other type leaves shouldShowSplash
		// true.
		if(exh.getType().equals("GM")||exh.getType().equals("PDF")||exh.getType().equals("WWW")||exh.getType().equals("REG")){
			shouldShowSplash = false;
		}
	}

}
