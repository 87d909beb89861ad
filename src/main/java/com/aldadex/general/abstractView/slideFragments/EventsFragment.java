/*
 * Lists the entries of the current project's abstract list that belong to the block passed in as
 * the "pdf" argument, sorted by time. Rows let the user star an entry as a favourite, open its
 * room on a map, open its detail view, or email the block's address. onCreateView reads the
 * arguments, refreshes favourite state in the shared Global application object, then filters the
 * list and hands it to sortList, which builds the adapter. The public handlers look rows up by
 * index in pdfList, so they rely on its sorted order matching the adapter's positions.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapter;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EventsFragment extends Fragment implements Serializable{

	/**
	 * The block entry whose id selects the child entries; emailOnClick also uses its address and
	 * title.
	 */
	private PdfObject pdf;
	
	private Global appState;
	private ListView listView;
	
	private TableAdapter adapter;
	private ArrayList<PdfObject> pdfList;
	
	/**
	 * Set from the IN_GENERAL_TAB argument, defaulting to false; when true, sortList strips the
	 * list margins once it has been laid out.
	 */
	private boolean mInGeneralTab;
	public static final String IN_GENERAL_TAB = "in_general_tab";
	
	private RelativeLayout eventsHolder;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		System.out.println("EventsFragment - onCreate()");
		View view = inflater.inflate(R.layout.slide_abstract_events, container, false);
		
		appState = ((Global)getActivity().getApplicationContext());
		
		Bundle receiveBundle = getArguments();
		// The arguments must contain a "pdf" entry, since its id drives the filter below.
		pdf = (PdfObject) receiveBundle.get("pdf");
		mInGeneralTab = receiveBundle.getBoolean(IN_GENERAL_TAB, false);
		
		appState.loadFavoriteStarsAndDisclosure();
		
		eventsHolder = (RelativeLayout) view.findViewById(R.id.slide_abstract_events_holder);
		listView = (ListView) view.findViewById(R.id.slide_abstract_list);
		
		ArrayList<PdfObject> tempList = appState.getAbstractList(appState.getProjectName());
		pdfList = new ArrayList<PdfObject>();
		for(PdfObject pdfIn : tempList) {
			System.out.println("pdf.getId(): " + pdf.getId() + ", pdfIn.getBlockId(): " + pdfIn.getBlockId());
			// Keeps only children of this block that are not blocks themselves; with a block id of
			// 12, an entry with blockId 12 and a short type of "LECTURE" is kept, while one typed
			// "BLOCK" is dropped.
			if (pdf.getId() == pdfIn.getBlockId() && !pdfIn.getTypeShort().equals("BLOCK"))
				pdfList.add(pdfIn);
		}
		// The list is sorted in place before the adapter gets it, so the indexes that the click
		// handlers read match the sorted rows.
		sortList(listView);
		return view;
    }
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    Log.d(getClass().toString(), "onCreateOptionsMenu()");
	    // Clearing first stops items already added by the host activity from staying alongside the
	    // empty menu.
	    menu.clear();
	    inflater.inflate(R.menu.menu_empty, menu);
	    ActionBarHelper.setImageFilter(menu, getActivity());
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;
		int id = item.getItemId();
		// The home button closes the host activity; any other item gets the superclass result.
		if (id == android.R.id.home) {
			getActivity().finish();
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}	
	
	protected void sortList(View v) {
		// Sorting by start time, via TimeComparator, sets the order that every later pdfList index
		// refers to.
		Collections.sort(pdfList, new TimeComparator());

		System.out.println("Adapter: " + adapter);
		
        View.OnClickListener cellOnClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	System.out.println("Cell on click");
            	// The entry is stored on the view under the program_cell_title key.
            	PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
            	appState.removeUpdatedFromSchedule(pdf.getId());
            	
            	// Entries typed "Annat" open no detail view and log no event.
            	if(!pdf.getType().equals("Annat")) {
					Intent intent = new Intent(getActivity(), AbstractSlideView.class);
					intent.putExtra("pdf", pdf);
					startActivity(intent);
					appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
				}
            }
        };
        
		View.OnClickListener starOnClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	System.out.println("Cell on click");
            	// Toggles the favourite and redraws the rows so the star state shows.
            	PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
            	appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
            	adapter.notifyDataSetChanged();
            }
        };
        
		// custom_row_view rows: their star, map button and row reach this fragment's public handlers through AbstractSlideView
		adapter = new TableAdapter(getActivity(), R.layout.custom_row_view, R.id.title, pdfList, Sort.TIME, ListType.SCHEDULE);
		listView.setAdapter(adapter);
		System.out.println("mInGeneralTab: " + mInGeneralTab);
		
		if(mInGeneralTab) {
			// The adjustments need the list to have been laid out, so they wait for the first
			// global layout pass.
			final ViewTreeObserver vto = listView.getViewTreeObserver();
		    vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		        	// Removing the listener at once makes the block run a single time, not on
		        	// every layout pass.
		        	listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
		            params.leftMargin = 0;
		            params.rightMargin = 0;
		            params.bottomMargin = 0;
		            listView.setLayoutParams(params);
		            Utility.setListViewHeightBasedOnChildren(listView);
		            eventsHolder.setBackground(null);
		        }
		    });
		}
	}
	
	public void favoritesOnClick(View star) {
		appState.checkIfFirstTimeFavourising(this.getActivity(), appState.getProjectName());
	    // The star's plain tag holds the row's position in pdfList.
	    PdfObject pdf = pdfList.get((Integer)star.getTag());
	    appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
	    boolean increaseCount;
	    
	    Object tag = star.getTag(R.string.selected);
		
	    RelativeLayout relLay = (RelativeLayout) star.getParent();
	    TextView starText = (TextView) relLay.findViewById(R.id.abstract_cell_star_text);
	    
	    HashMap<String, Integer> attenders = appState.getUnconferenceMap(appState.getProjectName());
	    
		// The tag under R.string.selected holds 0 for an unselected star and 1 for a selected one;
		// the branch flips it and updates the server and the local count to match.
		if((Integer)tag == 0) {
			//Star has not been selected, select it
			increaseCount = true;
			star.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(appState.getStarSelected());
			starText.setTextColor(getResources().getColor(R.color.starCounterSelected));

			//Add attendant to unconference map and upload to server
			UploadUnconferenceThread uut = new UploadUnconferenceThread(pdf.getId() + "", appState, true);
			uut.start();
			// Counts are keyed by the entry id as a string; if "42" maps to 3 it becomes 4, and an
			// absent key starts at 1.
			if(attenders.containsKey(pdf.getId() + ""))
				attenders.put(pdf.getId() + "", attenders.get(pdf.getId() + "") + 1);
			else
				attenders.put(pdf.getId() + "", 1);
		} else {
			//Unselect star
			increaseCount = false;
			star.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(appState.getStar());
			starText.setTextColor(getResources().getColor(R.color.starCounterNormal));
			
			UploadUnconferenceThread uut = new UploadUnconferenceThread(pdf.getId() + "", appState, false);
			uut.start();
			// An unselect only lowers a count that already exists; an absent key is left alone.
			if(attenders.containsKey(pdf.getId() + ""))
				attenders.put(pdf.getId() + "", attenders.get(pdf.getId() + "") - 1);
		}
		
		//Scale the counter
		if(pdf.getUseCount()) {
			// The counter is read back from the screen; text that does not parse leaves num at 0.
			int num = 0;
			try {
				num = Integer.parseInt(starText.getText().toString());
			} catch(Exception e) {
			}
			
			// A decrement stops at zero, so "0" stays "0" on an unselect, while "3" becomes "4" on
			// a select.
			if(increaseCount)
				num++;
			else if(num > 0)
				num--;
			
			starText.setText("" + num);
			Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
			// Resetting and clearing the old animation lets the scale effect restart even on quick
			// repeat taps.
			a.reset();
			starText.clearAnimation();
			starText.startAnimation(a);
		}
	}

	public void seeMapOnClick(View v) {
		
		// The tag is the row position, as in favoritesOnClick.
		PdfObject pdf = pdfList.get((Integer)v.getTag());
		
	    Intent intent = new Intent(getActivity(), MapMain.class);
	    // Resolves the entry's room id to a map room object, then to a map object, both within the
	    // current project.
	    MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName());
	    intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
	    System.out.println("seeMapOnClick() - OralMain. MO: " + mo + ", roomId: " + pdf.getRoomId());
	    startActivity(intent);
	}

	public void cellOnClick(View v) {
		// Unlike the other handlers, this reads the row index from the view's id, not its tag.
		PdfObject pdf = pdfList.get(v.getId());
		appState.removeUpdatedFromSchedule(pdf.getId());
		
		Intent intent = new Intent(getActivity(), AbstractSlideView.class);
		intent.putExtra("pdf", pdf);
		startActivity(intent);
	}

	public void emailOnClick() {
		// The mail goes to the block entry's address, with its title as the subject.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",pdf.getEmail(), null));
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, pdf.getTitle());
		// The body is the project's default email text, a blank line, then the sent_through
		// string.
		String extra = appState.getSL(appState.getProjectName()).getDefaultEmailText()+"\n\n" + this.getString(R.string.sent_through);
		i.putExtra(Intent.EXTRA_TEXT, extra);
		try {
		    // A chooser lets the user pick a mail app; if none can handle the intent, a short
		    // toast says so.
		    startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(getActivity(), this.getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
	    // Redrawing on resume shows favourite changes made on other screens; the check covers a
	    // resume before sortList has created the adapter.
	    if(adapter != null)
	    	adapter.notifyDataSetChanged();
		super.onResume();
	}
}
