/*
 * Builds the self test screen in code rather than from a layout. It is a scrolling vertical list
 * with the title, then either the day the logged-in user answered or one radio group per question,
 * followed by optional name fields and a send button. fill() rebuilds the whole list. The send
 * handler stores the answer and calls fill() again, so the same screen switches to its answered
 * form. Answers and the logged-in CME user are kept by Global.
 */
package com.aldadex.general.cme.selfTest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;

import java.util.ArrayList;

/**
 * The CME self test "self_test": one choice per question. Send keeps the answer for the CME user,
 * who gives a name the first time; an answered test shows the day it was answered.
 */
public class CMESelfTestFragment extends Fragment {

	private Global appState;
	private CMESelfTest selfTest;
	private LinearLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appState = (Global) getActivity().getApplicationContext();
		// The arguments must hold the test under "self_test"; without arguments this line throws.
		selfTest = (CMESelfTest) getArguments().getSerializable("self_test");

		layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(appState.getDip(16), appState.getDip(16), appState.getDip(16), appState.getDip(16));
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(layout);
		fill();
		return scroll;
	}

	private void fill() {
		// Clearing first lets fill() run again after a send without stacking views.
		layout.removeAllViews();
		TextView title = new TextView(getActivity());
		title.setText(selfTest.getTitle());
		title.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		layout.addView(title);

		// Read once per fill and captured by the click handler, which decides whether a new user
		// must be created.
		final CMEUser user = Global.getLoggedInCMEUser();
		if (user != null) {
			for (CMESelfTestAnswer answer : appState.getAnsweredSelfTests(user)) {
				// The first answer with this test's id ends the build, so neither questions nor
				// the send button are shown.
				if (answer.getSelfTestId() == selfTest.getId()) {
					TextView answered = new TextView(getActivity());
					answered.setText(getString(R.string.self_test_answered) + " " + answer.getDateStringAnswered());
					layout.addView(answered);
					return;
				}
			}
		}

		final ArrayList<RadioGroup> groups = new ArrayList<RadioGroup>();
		// Assumes getOptions() has an entry for every question; the same index pairs each question
		// with its choices.
		for (int i = 0; i < selfTest.getQuestions().size(); i++) {
			TextView question = new TextView(getActivity());
			question.setText(selfTest.getQuestions().get(i));
			layout.addView(question);
			RadioGroup group = new RadioGroup(getActivity());
			for (String option : selfTest.getOptions().get(i)) {
				RadioButton button = new RadioButton(getActivity());
				button.setText(option);
				group.addView(button);
			}
			layout.addView(group);
			groups.add(group);
		}

		final EditText firstName = new EditText(getActivity());
		final EditText lastName = new EditText(getActivity());
		// Both fields are created either way, because the click handler refers to them. They are
		// only added to the screen when nobody is logged in.
		if (user == null) {
			firstName.setHint(R.string.first_name);
			lastName.setHint(R.string.last_name);
			layout.addView(firstName);
			layout.addView(lastName);
		}

		Button send = new Button(getActivity());
		send.setText(R.string.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CMEUser answerer = user;
				if (answerer == null) {
					// On the first send without a user, one is made from the typed names (empty
					// strings if left blank) and the client string resource, then logged in. The
					// next fill() therefore leaves out the name fields.
					answerer = new CMEUser(firstName.getText().toString(), lastName.getText().toString(), getString(R.string.cme_client));
					appState.setLoggedInCMEUser(answerer);
				}
				ArrayList<String> answers = new ArrayList<String>();
				for (RadioGroup group : groups) {
					// With nothing checked the id is -1, no view is found and "" is recorded.
					// Answers stay in question order.
					RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
					answers.add(checked != null ? checked.getText().toString() : "");
				}
				appState.addAnsweredSelfTest(answerer, new CMESelfTestAnswer(selfTest.getId(), answers));
				fill();
			}
		});
		layout.addView(send);
	}
}
