package com.aldadex.general.mentometer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The mentometer vote on screens under 7 inches: MentometerVoteFragment for the event ID.
 */
public class MentometerVote extends AppCompatActivity {

	public static final String ID = "event_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, MentometerVoteFragment.newInstance(getIntent().getIntExtra(ID, 0))).commit();
		}
	}
}
