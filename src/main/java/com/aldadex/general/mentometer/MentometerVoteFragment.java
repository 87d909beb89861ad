/*
 * Builds the voting view in code, with no layout file. newInstance puts the event id into the
 * arguments bundle, and each button's click handler reads it back from there when it is tapped.
 * The alternatives come from the mentometer_alternatives string array. Each tap posts the project
 * name, event id, vote and device id to the "mentometer" endpoint through PostThread.
 */
package com.aldadex.general.mentometer;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.threads.PostThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A vote in the mentometer (audience poll) of an event: one button per alternative; the one
 * tapped is sent with the event id and the device id to the event server.
 */
public class MentometerVoteFragment extends DialogFragment {

	/**
	 * The id goes into arguments and not a field, because Android recreates fragments with the
	 * no-argument constructor and restores only their arguments.
	 */
	public static MentometerVoteFragment newInstance(int eventId) {
		MentometerVoteFragment frag = new MentometerVoteFragment();
		Bundle args = new Bundle();
		args.putInt(MentometerVote.ID, eventId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Global appState = (Global) getActivity().getApplicationContext();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(appState.getDip(16), appState.getDip(16), appState.getDip(16), appState.getDip(16));
		TextView title = new TextView(getActivity());
		title.setText(R.string.mentometer_vote);
		layout.addView(title);

		// The alternative is final so the listener can capture it, and the button's label is the
		// exact value sent as the vote.
		for (final String alternative : getResources().getStringArray(R.array.mentometer_alternatives)) {
			Button button = new Button(getActivity());
			button.setText(alternative);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<NameValuePair> fields = new ArrayList<NameValuePair>();
					fields.add(new BasicNameValuePair("project", appState.getProjectName()));
					// The value is 0 when MentometerVote was started without an event_id extra,
					// since getIntExtra defaults to 0.
					fields.add(new BasicNameValuePair("id", getArguments().getInt(MentometerVote.ID) + ""));
					fields.add(new BasicNameValuePair("vote", alternative));
					fields.add(new BasicNameValuePair("phoneId", appState.getDeviceId_2()));
					// The post is started but not joined, so the screen closes below without
					// waiting for the server's reply.
					new PostThread("mentometer", fields, appState, null).start();
					// One vote: the dialog closes, or on a phone the voting screen.
					if (getShowsDialog()) {
						dismiss();
					} else {
						getActivity().finish();
					}
				}
			});
			layout.addView(button);
		}
		return layout;
	}
}
