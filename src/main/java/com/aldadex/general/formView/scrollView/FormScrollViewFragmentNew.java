/*
 * Builds a form screen in code: the form's sections come from Global by name, and each field
 * becomes either a check box or a label above a text box, followed by a send button. On send,
 * every value is collected into name-value pairs together with the project, form name, event id,
 * sender and device id, then handed to PostThread. Its completion runnable records the send in
 * shared preferences and swaps the fields for the sent text. The same key is checked on open.
 */
package com.aldadex.general.formView.scrollView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.PostThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The form "form_name" (sections of fields, from its plist), for the event "pdf" when given. Send
 * posts it to the event server (/kas/form); a form that arrived is remembered ("form_uploaded")
 * and shown as sent instead.
 */
public class FormScrollViewFragmentNew extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Global appState = (Global) getActivity().getApplicationContext();
		final String formName = getArguments().getString("form_name");
		// Missing "form_from" becomes "", so the "from" pair is always sent.
		final String from = getArguments().getString("form_from", "");
		PdfObject pdf = (PdfObject) getArguments().get("pdf");
		// Without an event the id is "", so such a form has one key per project and form. Example:
		// project "abc", form "survey", event 12 give the key "form_uploaded_abc_survey_12".
		final String eventId = pdf != null ? pdf.getId() + "" : "";
		final String uploadedKey = "form_uploaded_" + appState.getProjectName() + "_" + formName + "_" + eventId;

		final LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(appState.getDip(16), appState.getDip(16), appState.getDip(16), appState.getDip(16));
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(layout);

		// Created before the check, so the same view serves both the early return and the
		// completion runnable.
		final TextView sent = new TextView(getActivity());
		sent.setText(R.string.form_sent);
		if (appState.getSharedPreferences().getBoolean(uploadedKey, false)) {
			layout.addView(sent);
			return scroll;
		}

		// The value views in the order of the fields, with the fields' keys.
		final ArrayList<View> values = new ArrayList<View>();
		final ArrayList<String> keys = new ArrayList<String>();
		ArrayList<FormSectionObject> sections = appState.getFormList(formName);
		// If Global has no sections for this name, the loop is skipped and only the send button
		// appears.
		for (int i = 0; sections != null && i < sections.size(); i++) {
			TextView title = new TextView(getActivity());
			title.setText(sections.get(i).getTitle());
			title.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			layout.addView(title);
			for (FormSectionObject.Field field : sections.get(i).getFields()) {
				View value;
				// A check box shows its own title. A text field gets a separate label, added to
				// the layout but not to values.
				if (field.isCheck()) {
					value = new CheckBox(getActivity());
					((CheckBox) value).setText(field.getTitle());
				} else {
					TextView label = new TextView(getActivity());
					label.setText(field.getTitle());
					layout.addView(label);
					value = new EditText(getActivity());
				}
				layout.addView(value);
				// values and keys grow together, so index i in each refers to the same field in
				// the send handler.
				values.add(value);
				keys.add(field.getKey());
			}
		}

		Button send = new Button(getActivity());
		send.setText(R.string.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NameValuePair> fields = new ArrayList<NameValuePair>();
				fields.add(new BasicNameValuePair("project", appState.getProjectName()));
				fields.add(new BasicNameValuePair("form", formName));
				fields.add(new BasicNameValuePair("id", eventId));
				fields.add(new BasicNameValuePair("from", from));
				fields.add(new BasicNameValuePair("phoneId", appState.getDeviceId_2()));
				for (int i = 0; i < values.size(); i++) {
					View value = values.get(i);
					// A check box sends "true" or "false". Every other value view is cast to
					// EditText, which holds because only these two kinds are added.
					String text = value instanceof CheckBox ? ((CheckBox) value).isChecked() + "" : ((EditText) value).getText().toString();
					fields.add(new BasicNameValuePair(keys.get(i), text));
				}
				// The form is marked sent and replaced only when PostThread runs this runnable;
				// until then the fields stay and can be sent again.
				new PostThread("form", fields, appState, new Runnable() {
					public void run() {
						appState.getSharedPreferences().edit().putBoolean(uploadedKey, true).commit();
						layout.removeAllViews();
						layout.addView(sent);
					}
				}).start();
			}
		});
		layout.addView(send);
		return scroll;
	}
}
