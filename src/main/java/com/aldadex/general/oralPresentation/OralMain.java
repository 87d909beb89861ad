/*
 * Shows a block entry: takes the PdfObject passed under "pdf", uses its title for the action bar
 * and places an EventsFragment, given the same entry under "pdf", into the events layout. The
 * starting intent must carry that extra.
 */
package com.aldadex.general.oralPresentation;

import android.os.Bundle;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * A block ("pdf" of type "BLOCK") with its presentations: the block's events, sorted by time.
 */
public class OralMain extends SlidingMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oral_main);
		PdfObject pdf = (PdfObject) getIntent().getExtras().get("pdf");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle(pdf.getTitle());

		EventsFragment eventsFrag = new EventsFragment();
		Bundle eventsBundle = new Bundle();
		eventsBundle.putSerializable("pdf", pdf);
		eventsFrag.setArguments(eventsBundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.oral_main_events_layout, eventsFrag).commit();
	}
}
