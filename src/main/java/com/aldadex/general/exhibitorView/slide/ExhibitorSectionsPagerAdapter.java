/*
 * Supplies the fragments and tab titles for the swipeable exhibitor detail screen, one page for
 * each code in a list that ExhibitorSlideView builds and passes in. getItem switches on the code
 * at a position and creates a new fragment with an argument Bundle carrying the exhibitor and, for
 * the note and documents pages, layout ids. getPageTitle maps the same codes to string resources
 * for the tab labels. The documents fragment is also handed back to the activity through
 * setFragment, so the activity can find it by pager position later.
 */
package com.aldadex.general.exhibitorView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorGeneralFragment;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorHtmlFragment;

import java.util.ArrayList;

public class ExhibitorSectionsPagerAdapter extends FragmentPagerAdapter {

	private ExhibitorObject eo;
	private boolean fromMap;	
	private Context context;
	/**
	 * Ordered page codes, held as the same list instance the activity built, so pager position i,
	 * tab i and pages.get(i) always refer to the same page.
	 */
	private ArrayList<Integer> pages;	
	private ExhibitorSlideView slideView;

	
	public ExhibitorSectionsPagerAdapter(FragmentManager fm, ExhibitorObject eo, ArrayList<Integer> pages, Context context, ExhibitorSlideView exhibitorSlideView) {
		
		super(fm);
		this.eo = eo;

		this.pages = pages;
		this.context = context;		
		this.slideView = exhibitorSlideView;		
	}

	@Override
	public Fragment getItem(int position) {		
		Fragment fragment = null;
		
		// The code decides the fragment class; a code with no case leaves fragment null.
		switch(pages.get(position)) {
		
		case ExhibitorSlideView.PAGE_GENERAL:
			fragment = new ExhibitorGeneralFragment();
			Bundle args1 = new Bundle();
			args1.putBoolean("fromMap", fromMap);

			fragment.setArguments(args1);
			break;
			
			
		case ExhibitorSlideView.PAGE_NOTE:
			fragment = new PresentationAndNoteView();
			Bundle args2 = new Bundle();
			// The note page receives the exhibitor under "eo", while the documents page below uses
			// "exh"; each key has to match what its fragment class reads.
			args2.putSerializable("eo", eo);
			args2.putString("type", "exhibitor");
			args2.putBoolean("from", false);
			// The note and documents pages get different layout and container ids, so the two
			// fragment types do not share view ids when both are in the pager.
			args2.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
			args2.putInt("layoutId", R.layout.slide_abstract_documents_view);
			fragment.setArguments(args2);
			break;
		
		case ExhibitorSlideView.PAGE_HTML:
			fragment = new ExhibitorHtmlFragment();
			Bundle args3 = new Bundle();
			args3.putSerializable("eo", eo);
			fragment.setArguments(args3);
			break;
			
		case ExhibitorSlideView.PAGE_DOCUMENTS:
			fragment = new DocumentsFragment();
			Bundle args4 = new Bundle();
			args4.putSerializable("exh", eo);
			args4.putString("type", "abstract");
			args4.putBoolean("from", false);
			args4.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout_2);
			args4.putInt("layoutId", R.layout.slide_abstract_documents_view_2);
			fragment.setArguments(args4);
			// Records the fragment at its pager position in the activity; for example, with pages
			// [GENERAL, HTML, DOCUMENTS, NOTE] it is stored in slot 2.
			slideView.setFragment(position, fragment);
			break;						
			
		}			
		
		return fragment;
	}

	@Override
	public int getCount() {
		// The pager and the activity's tab loop both size themselves from this count.
		return pages.size();
	}

    @Override
    public CharSequence getPageTitle(int position) {	    	    	    	    	
    	
    	CharSequence title = "";
    	
    	// Codes with no case here keep the empty title.
    	switch(pages.get(position)) {
    	
    	case ExhibitorSlideView.PAGE_GENERAL:
    		title = context.getText(R.string.slide_abstract_general);
    		break;
    		
    	case ExhibitorSlideView.PAGE_HTML:
    		title = context.getText(R.string.slide_exhibitor_html);
    		break;
    		
    	case ExhibitorSlideView.PAGE_NOTE:
    		title = context.getText(R.string.slide_abstract_note);
    		break;
    		
    	case ExhibitorSlideView.PAGE_DOCUMENTS:
    		title = context.getText(R.string.slide_abstract_documents);
    		break;    		    	  
    		
    	}        

        return title;
    	
    }


	private static final long serialVersionUID = 1L;
	
	public int describeContents() {
		return 0;
	}

}
