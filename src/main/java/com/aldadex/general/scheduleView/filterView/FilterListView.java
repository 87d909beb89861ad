/*
 * Shows a checklist of category names passed in through the launching Intent and returns the
 * user's choice to the caller. onCreate reads the "list" and "selected" extras, sorts the names,
 * and hands them to a FilterTableAdapter that holds the selection. It also shows a one-time info
 * dialog and tints the select-all and select-none icons. onPause records the time, and onResume
 * uses it to start a splash screen or background refresh after a long absence. Back, the home
 * button and the done action all end in dissmissOnClick. That method refuses an empty selection,
 * and otherwise persists the set, starts an upload thread and finishes with FILTER_RESULT.
 */
package com.aldadex.general.scheduleView.filterView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.StringComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadCategoriesThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class FilterListView extends SlidingMenuActivity{
	
	/**
	 * Result code passed to setResult when a non-empty selection is accepted, so the caller can
	 * recognise this screen's result.
	 */
	public static final int FILTER_RESULT = 100;

	private Global appState;
	private final String FORM_UPLOADED_ID = "form_uploaded";
	
	/**
	 * Gates the elapsed-time splash/refresh check in onResume; it is set to true in onCreate and
	 * again at the end of every onResume.
	 */
	private boolean shouldShowSplash;
	

	/*
	 * 
	 * ONCREATE
	 * 
	 * 
	 */
	
	private FilterTableAdapter tableAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_main);
		
		//Enable back button on actionbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		this.setActionBarTitle(getString(R.string.category));
		
		Bundle receiveBundle = getIntent().getExtras();
		// Precondition: the extras exist and carry an ArrayList under "list". "selected" is
		// optional and becomes an empty set when absent.
		ArrayList<String> list = (ArrayList<String>) receiveBundle.get("list");
		HashSet<String> selected = (HashSet<String>) receiveBundle.get("selected");
		if(selected==null)
			selected = new HashSet<String>();
		// Sorts the list taken from the extras in place before the adapter receives it, so rows
		// appear in StringComparator order.
		Collections.sort(list, new StringComparator());
		
		appState = ((Global)getApplicationContext());
		SharedPreferences sp = appState.getSharedPreferences();
		// The first-start flag is keyed per project name, and a missing key reads as true, so each
		// project shows the info box once.
		boolean firstStart = sp.getBoolean(ScheduleListView.FIRST_START+getString(R.string.project_name), true);
		
		TextView t = (TextView) findViewById(R.id.titleTextView);
		t.setText("Kategori");
		
		ListView listView = (ListView) findViewById(R.id.slide_abstract_list);
		tableAdapter = new FilterTableAdapter(getBaseContext(), R.id.text, R.id.text, list, selected);
		listView.setAdapter(tableAdapter);
		shouldShowSplash = true;
		
		if(firstStart){
			bringUpInfoBox();
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(ScheduleListView.FIRST_START+getString(R.string.project_name), false);
			// commit writes synchronously, so the flag is already stored when onCreate continues.
			editor.commit();
		}
		//Changing filter image
        ImageView selectNone = (ImageView) findViewById(R.id.filter_deselect_all_image);
		ImageView selectAll = (ImageView) findViewById(R.id.filter_select_all_image);

		
		Drawable draw = appState.getStarSelected().getConstantState().newDrawable();
		int color = this.getResources().getColor(R.color.tabImageNormal);
		// LightingColorFilter(0, color) multiplies every channel by zero and adds color, so each
		// pixel takes that color's RGB while its alpha is kept.
		draw.setColorFilter(new LightingColorFilter(0, color));
		selectAll.setImageDrawable(draw);
		draw = appState.getStar().getConstantState().newDrawable();
		color = this.getResources().getColor(R.color.starSelected);
		draw.setColorFilter(new LightingColorFilter(0, color));
		// Select-none shows the plain star in the selected color, while select-all shows the
		// selected star in tabImageNormal.
		selectNone.setImageDrawable(draw);
		
	}
	
	private void bringUpInfoBox() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		
		alert.setTitle(getString(R.string.choose_category_title));
		alert.setMessage(getString(R.string.choose_category_info));
	
		// The listener is empty; the button only closes the dialog.
		alert.setPositiveButton(getString(R.string.choose_category_ok), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    
		  }
		});
		alert.show();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = ((Global)getApplicationContext());  
		// onResume subtracts this timestamp from the current time to decide whether to show the
		// splash or start a refresh.
		appState.setLatestPause(System.currentTimeMillis());
        Drawable draw = appState.getStar();
        int color = getResources().getColor(R.color.starNormal);
        // Re-tints the shared star drawable held by Global with starNormal on leaving; onResume
        // applies its own filters again.
        draw.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
	
	@Override
	public void onResume() {
		 super.onResume();
		 Global appState = ((Global)getApplicationContext());  

		 // Example: if getSplashTime returned 60000 and the pause was 90000 ms ago, 90000 > 60000
		 // holds. SplashScreen then opens when the project's useSplash is set, otherwise a
		 // BackgroundThread starts.
		 if((System.currentTimeMillis()-appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash){
				boolean useSplash = appState.getSL(appState.getProjectName()).isUseSplash();
				//Om vi ska ha nåt laddningsscreen
				if(useSplash){
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				}
				else{
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
				}
		 }
		 shouldShowSplash = true;
		 //Changing filter image
		
		 Drawable draw = appState.getStar();
         // These filters change the drawables held by Global itself, not copies, so the tints
         // carry over to every later use of those same objects.
         int color = getResources().getColor(R.color.tabImageNormal);
         draw.setColorFilter(new LightingColorFilter(0, color));
         draw = appState.getStarSelected();
         color = getResources().getColor(R.color.starSelected);
         draw.setColorFilter(new LightingColorFilter(0, color));
         draw = appState.getStarExtra();
         color = getResources().getColor(R.color.starNormal);
         draw.setColorFilter(new LightingColorFilter(0, color));
	}
	
	/*
	 * 
	 * 
	 * OPTIONSMENU
	 * 
	 * 
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filter_menu, menu);
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow goes through onBackPressed, and therefore through the same
		// empty-selection check as the done action.
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		else if (item.getItemId() == R.id.action_done) {
			// dissmissOnClick never reads its View argument; a new View is created only to satisfy
			// the signature.
			dissmissOnClick(new View(getBaseContext()));
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void selectAllOnClick(View v){
		// The adapter owns the selection state; these handlers only forward to it.
		tableAdapter.selectAll();
	}
	public void deselectAllOnClick(View v){
		tableAdapter.deselectAll();
	}

	public void onBackPressed(){
		// Back never finishes the screen directly, so an empty selection keeps the user here
		// behind the warning dialog.
		dissmissOnClick(new View(getBaseContext()));
	}
	
	public void dissmissOnClick(View v){
		// With nothing selected, only the dialog is shown; nothing is written, uploaded or
		// returned.
		if(tableAdapter.getSelectedValues().size() == 0){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.choose_category_title));
			alert.setMessage(getString(R.string.choose_category_info_choose_at_least_one));
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
				});
				alert.show();
		}
		else{
		HashSet<String> selected = tableAdapter.getSelectedValues();
		
		// The set is persisted before the upload thread starts and before the result is set. The
		// same set object also goes into the result Intent.
		appState.writeSelectedCategories(selected);
		//Upload all selected categories
		UploadCategoriesThread t = new UploadCategoriesThread(appState);
		t.start();
		
		Intent in = new Intent();
		in.putExtra("selected", selected);
		setResult(FILTER_RESULT,in);
		finish();
		}
	}
}
