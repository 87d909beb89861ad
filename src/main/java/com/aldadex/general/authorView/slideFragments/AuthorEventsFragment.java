package com.aldadex.general.authorView.slideFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * Class-description:
 * 
 * The class that shows the events connected to an authors paper presentation.
 * 
 * **/
public class AuthorEventsFragment extends Fragment implements Serializable {
	// The listview
	private ListView listView;
	// The adapter for the event listview
	private TableAdapterAuthorInner adapter;
	// The global variabel
	private Global appState;
	// The author name
	private NameObject no;
	// The eventlist
	private ArrayList<PdfObject> pdfList;
	/**
	 * Called when the fragment view is created
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * 
	 * **/
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onOptionsItemSelected never receives the home item.
        setHasOptionsMenu(true);
        System.out.println("AuthorEventsFragment - onCreate()");
        View view = inflater.inflate(R.layout.author_author_list, container, false);
        appState = ((Global) getActivity().getApplicationContext());
        
    	// The author comes from the host activity's intent, the same "no" extra that
    	// AuthorSlideView reads.
    	no = (NameObject) getActivity().getIntent().getExtras().get("no");
        // Favorite state is loaded before the adapter is built, so stars draw correctly on the
        // first pass.
        appState.loadFavoriteStarsAndDisclosure();
        
    	listView = (ListView) view.findViewById(R.id.slide_abstract_list);
        ArrayList<PdfObject> tempList = appState.getAbstractList(appState.getProjectName());
        pdfList = new ArrayList<PdfObject>();
        // This keeps only the abstracts that list this author, matched by id.
        for (PdfObject pdfIn : tempList) {
        	if(isAuthorEqual(no, pdfIn)) {
        		pdfList.add(pdfIn);
        	}
        }
        System.out.println("pdfList: " + pdfList.size());
        // Needs pdfList filled and listView assigned first.
        sortList(listView);
        return view;
    }
   
	/**
	 * Methodes implemented for men's bar 
	 * Called when an item in men’s bar selected
	 * 
	 * @param item 
	 * The men's bar item selected
	 * 
	 * **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		boolean result = false;
	    int id = item.getItemId();

	    if(id == android.R.id.home){          
			  // Home closes the whole host activity, not just this tab.
			  getActivity().finish();
			  result = true;
		 }
		 else
		 {
		   result = super.onOptionsItemSelected(item);
		 }
	    return result;
	}
	/**
	 * Methode for checking if a pdf file has a specific author
	 * 
	 * @param author 
	 * The author to match
	 * @param pdf
	 * The pdf to search for the author
	 * 
	 * **/
	private boolean isAuthorEqual(NameObject author, PdfObject pdf) {
		boolean result = false;
		
		ArrayList<NameObject> nameList = pdf.getNameObjects();
		for (NameObject nameObject : nameList) {
			// This compares against the field no. The only caller passes that same field as
			// author.
			if(nameObject.getId() == no.getId()) {
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * Sorts the event list by title and redraws the list.
	 * @param v - The list view
	 * **/
	protected void sortList(View v) {
		Comparator<Object> c = new TitleComparator();
		// The list is sorted in place, so the adapter receives it already ordered by title.
		Collections.sort(pdfList, c);

		System.out.println("Adapter: " + adapter);

    	View.OnClickListener starOnClick = new View.OnClickListener() {

    		public void onClick(View v) {

    			favoritesOnClick(v);

    		} 

    	};

		View.OnClickListener cellOnClick = new View.OnClickListener() {

	    	public void onClick(View v) {

	    		cellOnClick(v);

	    	} 

	    };
	    /**Redraw list*/
	    adapter = new TableAdapterAuthorInner(getActivity(), R.layout.custom_row_view, R.id.title, pdfList, starOnClick, cellOnClick);
	    listView.setAdapter(adapter);
	    adapter.setData(pdfList);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Click listener for star/favorite. It adds or removes the event to the favorite list.
	 * @param star - The selected view
	 * **/
	public void favoritesOnClick(View star) {

		// Each row view must carry its PdfObject under the tag key R.id.program_cell_title.
		PdfObject pdf = (PdfObject) star.getTag(R.id.program_cell_title);
		appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
		// Redraws the rows so the star shows the new favorite state.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Click listener for see on map button. It opens the MapMain Activity with the correct floor.
	 * @param v - The selected view
	 * **/
	public void seeMapOnClick(View v) {

		PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
		Intent intent = new Intent(getActivity(), MapMain.class);
		// Room id is looked up to a map room object, then to a map object, both within the current
		// project.
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName());
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
		System.out.println("seeMapOnClick() - AuthorMain. MO: " + mo + ", roomId: " + pdf.getRoomId());
		startActivity(intent);
	}
	/**
	 * Click listener for cell selection. It opens the OralMain Activity for blocks, otherwise the AbstractSlideView Activity
	 * @param v - The selected view
	 * **/
	public void cellOnClick(View v) {

	    PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);

	    // Only type "BLOCK" opens the oral presentation screen; every other type opens the
	    // abstract view. getType() must not be null.
	    if(pdf.getType().equals("BLOCK")) {

	    	Intent intent = new Intent(getActivity(), OralMain.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
	    }
	    else {

			Intent intent = new Intent(getActivity(), AbstractSlideView.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
	    }
	}
	/**
	 * Refreshes the list when the fragment is resumed
	 * 
	 * **/
	@Override
	public void onResume() {
	  
		// The adapter exists only after sortList has run.
		if (adapter != null) {

	    	adapter.notifyDataSetChanged();
	    }
		super.onResume();
	}
	
}
