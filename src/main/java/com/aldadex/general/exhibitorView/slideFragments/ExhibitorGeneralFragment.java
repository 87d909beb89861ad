package com.aldadex.general.exhibitorView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;

/**
 * The general tab of ExhibitorSlideView: the exhibitor's title, its information text, homepage and
 * e-mail. The exhibitor comes from the activity's intent ("eo").
 */
public class ExhibitorGeneralFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.slide_exhibitor_general, container, false);
		ExhibitorObject eo = (ExhibitorObject) getActivity().getIntent().getExtras().get("eo");

		((TextView) rootView.findViewById(R.id.slide_exhibitor_general_title)).setText(eo.getTitle());
		// Newlines become <br/>, as in InfoInner, because Html.fromHtml treats them as whitespace.
		((TextView) rootView.findViewById(R.id.slide_exhibitor_general_info)).setText(Html.fromHtml(eo.getExtraInfo().replace("\n", "<br/>")));
		// Both links are made clickable by android:autoLink in the layout.
		((TextView) rootView.findViewById(R.id.slide_exhibitor_general_homepage)).setText(eo.getHomepage());
		((TextView) rootView.findViewById(R.id.slide_exhibitor_general_email)).setText(eo.getEmail());

		return rootView;
	}
}
