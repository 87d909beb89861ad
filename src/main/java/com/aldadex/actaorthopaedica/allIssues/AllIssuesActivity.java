/*
 * Shows a grid of issue covers in one of two modes chosen by the LIST_TYPE extra. In all-issues
 * mode it parses "all_issues.plist" into Year entries, newest year first. Tapping a year starts
 * this same activity in issue mode with that year's plist file name, which is parsed into sorted
 * Issue entries. Tapping an issue opens ArticlesActivity with the Issue object. The adapter reads
 * listType, mList and mListIssue from the enclosing activity. onPause and onResume share a pause
 * timestamp through the application object, which lets the activity reshow the splash or start a
 * background refresh after a long absence.
 */
package com.aldadex.actaorthopaedica.allIssues;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.actaorthopaedica.R;
import com.aldadex.actaorthopaedica.articles.ArticlesActivity;
import com.aldadex.actaorthopaedica.plist.PlistHandler;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllIssuesActivity extends SlidingMenuActivity {
	
	private final String TAG = "AllIssuesActivity";
	
	/**
	 * Years shown in all-issues mode; stays null in issue mode.
	 */
	private ArrayList<Year> mList;
	/**
	 * Issues of one year shown in issue mode; stays null in all-issues mode.
	 */
	private ArrayList<Issue> mListIssue;
	
	/**
	 * Loaded once in onCreate and reused for every cell whose cover is one of the default image
	 * names.
	 */
	private Bitmap mDefaultOld;
	
	private StaggeredGridView mListView;
	private AllIssuesTableAdapter mAdapter;
	
	private int mColumns;
	
	private int listType;
	
	public static final String LIST_TYPE = "LIST_TYPE";
	public static final String FILE_NAME = "FILE_NAME";
	
	public static final int LIST_TYPE_ALL_ISSUES = 1;
	public static final int LIST_TYPE_ISSUES = 2;
	
	private Global appState;
	
	/**
	 * Serves cells from mList or mListIssue according to listType rather than from the adapter's
	 * own array, which is why getCount is overridden too.
	 */
	public class AllIssuesTableAdapter extends ArrayAdapter<Year> {
		
		private View.OnClickListener mCellOnClick;
		private View.OnClickListener mStarOnClick;
		private LayoutInflater mInflater;
		
		
		public AllIssuesTableAdapter(Context context, int resource, View.OnClickListener cellOnClick) {
			super(context, resource);
			mCellOnClick = cellOnClick;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Assigns the enclosing activity's appState field, which onCreate has already set to
			// the same application object.
			appState = (Global) context.getApplicationContext();
		}

		class ViewHolder {
			TextView title;
			ImageView cover;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.issue_cell, parent, false);
				ViewHolder holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.issue_title);
				holder.cover = (ImageView) convertView.findViewById(R.id.issue_cover);
				convertView.setTag(holder);	
			}
			
			// The holder sits in the plain tag slot, while the bound Year or Issue is stored under
			// the R.id.issue_title key for the click listener.
			ViewHolder h = (ViewHolder) convertView.getTag();
			if (listType == LIST_TYPE_ALL_ISSUES) {
				Year y = mList.get(position);
				h.title.setText(y.getTitle());
				
				// Only the file name after the last "/" is used, e.g. "covers/2010.jpg" gives
				// "2010.jpg"; the three default names skip loading and show the cached bitmap.
				String covername = y.getCover().substring(y.getCover().lastIndexOf("/")+1);
				if (!covername.equalsIgnoreCase("Default_Old.jpg") &&
						!covername.equalsIgnoreCase("Supplementum.jpg") &&
						!covername.equalsIgnoreCase("Default.jpg"))
					ImageHelper.setImageToView(covername, "", h.cover, appState.getDip(100), appState.getDip(100), R.drawable.default_old, false, appState);
				else
					h.cover.setImageBitmap(mDefaultOld);
				convertView.setTag(R.id.issue_title, y);
			} else {
				Issue issue = mListIssue.get(position);
				h.title.setText(issue.getTitle());
				String covername = issue.getCover().substring(issue.getCover().lastIndexOf("/")+1);

				if (!covername.equalsIgnoreCase("Default_Old.jpg") &&
						!covername.equalsIgnoreCase("Supplementum.jpg") &&
						!covername.equalsIgnoreCase("Default.jpg"))
					ImageHelper.setImageToView(covername, "", h.cover, appState.getDip(100), appState.getDip(100), R.drawable.default_old, false, appState);

				else
					h.cover.setImageBitmap(mDefaultOld);
				convertView.setTag(R.id.issue_title, issue);
				Log.d(TAG, "getView, cover: " + issue.getCover());
			}
			// One shared listener serves every cell and finds the tapped item through the keyed
			// tag set above.
			convertView.setOnClickListener(mCellOnClick);
			return convertView;
		}
		
		@Override
		public int getCount() {
			return listType==LIST_TYPE_ALL_ISSUES?mList.size():mListIssue.size();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_issues_list_view);
		appState = (Global) getApplicationContext();
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ActionBarHelper.setDropMenu(this);
		
		mDefaultOld = ImageHelper.loadImage("Default_Old.jpg", "", R.drawable.default_old, appState.getDip(100), appState.getDip(100), appState);

		mColumns = getResources().getInteger(R.integer.cols_portrait);
	
		View.OnClickListener cellOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        System.out.println("Cell on click");	
		        if (listType == LIST_TYPE_ALL_ISSUES) {
		        	Year y = (Year) v.getTag(R.id.issue_title);
		        	appState.addEvent(Global.GAClickName.ACTA, "Year clicked", y.getTitle());	// GA
		        	
			        Intent intent = new Intent(AllIssuesActivity.this, AllIssuesActivity.class);
			        intent.putExtra(LIST_TYPE, LIST_TYPE_ISSUES);
	
			        // Passes only the file name of the year's plist, which the new activity hands
			        // to PlistHandler.
			        String f = y.getFilepath().substring(y.getFilepath().lastIndexOf("/")+1);
					intent.putExtra(FILE_NAME, f);
			        startActivity(intent);
		        } else {
		        	Issue issue = (Issue) v.getTag(R.id.issue_title);
		        	appState.addEvent(Global.GAClickName.ACTA, "Issue clicked", issue.getTitle());	// GA
		        	
			        Intent intent = new Intent(AllIssuesActivity.this, ArticlesActivity.class);
			        intent.putExtra(LIST_TYPE, ArticlesActivity.ListType.ISSUE);
					intent.putExtra("ISSUE", issue);
			        startActivity(intent);
		        }
			}
		};

		// Without extras, or without a LIST_TYPE extra, the activity opens in all-issues mode.
		Bundle b = getIntent().getExtras();
		if (b != null)
			listType = b.getInt(LIST_TYPE, LIST_TYPE_ALL_ISSUES);
		else
			listType = LIST_TYPE_ALL_ISSUES;
		if (listType == LIST_TYPE_ALL_ISSUES) {
			PlistHandler ph = new PlistHandler("all_issues.plist", appState);
			mList = ph.parseAllIssues();
			Collections.sort(mList, new Comparator<Year>(){
				@Override
				public int compare(Year lhs, Year rhs) {
					// Numeric titles sort in descending order: "2012" against "2010" gives 2010 -
					// 2012 = -2, so 2012 comes first. If either title is not a number, the two are
					// compared case-insensitively in ascending order.
					int order;
					try {
						int ly = Integer.parseInt(lhs.getTitle());
						int ry = Integer.parseInt(rhs.getTitle());
						order = ry - ly;
					} catch (Exception e) {
						order = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
					}
					return order;
				}});
			Log.d(TAG, "mList.size(): " + mList.size());
			Log.d(TAG, "mList.cols(): " + mColumns);
		} else {
			// b cannot be null here, because listType differs from all-issues mode only when
			// extras were present; a missing file name becomes an empty string.
			String filename = b.getString(FILE_NAME, "");
			PlistHandler ph = new PlistHandler(filename, appState);
			mListIssue = ph.parseIssues();
			Collections.sort(mListIssue, new Comparator<Issue>(){
				@Override
				public int compare(Issue lhs, Issue rhs) {
					int order;
					// Titles containing "No. s" go after all others, so "No. 2" comes before "No.
					// s1"; titles in the same group are compared alphabetically, ignoring case.
					if (!lhs.getTitle().contains("No. s") && rhs.getTitle().contains("No. s")) {	// Supplementum
						order = -1;
					} else if (lhs.getTitle().contains("No. s") && !rhs.getTitle().contains("No. s")) { // Supplementum
						order = 1;
					} else {
						order = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
						return order;
					}
					return order;
				}});
			Log.d(TAG, "mListIssue.size(): " + mListIssue.size());
			Log.d(TAG, "mListIssue.cols(): " + mColumns);
		}
		
        mListView = (StaggeredGridView) findViewById(R.id.all_issues_list_view_list);
        
		mAdapter = new AllIssuesTableAdapter(this, R.layout.issue_cell, cellOnClick);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global) getApplicationContext();
		// Records when the activity was left; onResume measures elapsed time against this
		// timestamp.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();
		// If more than the splash time has passed since the last pause, the splash screen is shown
		// again, or a BackgroundThread is started when the project does not use a splash.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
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
