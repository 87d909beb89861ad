package com.aldadex.general.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.global.Global.GAClickName;

/**
 * Helpers of the event screens: list sizing, sharing, my event and notes.
 */
public class Utility {

	/** Makes the list as high as all its rows, for a list inside a scroll view. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height += row.getMeasuredHeight() + (i > 0 ? listView.getDividerHeight() : 0);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	/** Shares the event's title, time and people as text through the app the user picks. */
	public static void shareAbstract(PdfObject pdf, Activity activity, Global appState) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, pdf.getTitle() + "\n" + pdf.getDayAndTime(activity) + "\n" + pdf.getAllPeople()
				+ "\n\n" + appState.getString(R.string.sent_through));
		activity.startActivity(Intent.createChooser(intent, appState.getString(R.string.share)));
	}

	/** Takes the event out of my event and says so. */
	public static void removeEventWithComment(PdfObject pdf, Activity activity, Global appState) {
		appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
		Toast.makeText(activity, R.string.removed_from_my_event, Toast.LENGTH_SHORT).show();
	}

	/** Asks whether to add the event to my event, and adds it on yes. */
	public static void showMyEventDialog(Activity activity, final Global appState, final PdfObject pdf, final String gaLabel) {
		new AlertDialog.Builder(activity).setTitle(pdf.getTitle()).setMessage(R.string.add_to_my_event)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
						appState.addEvent(GAClickName.ABSTRACT, gaLabel, pdf.getTitle());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Lets the user edit the note and keeps it on OK. */
	public static void showNoteDialog(Activity activity, final Global appState, final Note note) {
		final EditText text = new EditText(activity);
		text.setText(note.getText());
		new AlertDialog.Builder(activity).setTitle(R.string.note_edit).setView(text)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appState.saveNote(new Note(note.getType(), note.getId(), text.getText().toString()));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** A new note on the event. */
	public static void showNoteDialog(Activity activity, Global appState, PdfObject pdf) {
		showNoteDialog(activity, appState, new Note("abstract", pdf.getId() + "", ""));
	}
}
