package com.aldadex.general.noteView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;

/**
 * The user's note on the event ("pdf"), person ("no") or exhibitor ("eo") of its arguments. The
 * note is shown again on the next visit and saved whenever the fragment pauses.
 */
public class NoteViewFragment extends Fragment {

	private Global appState;
	private String type;
	private String id;
	private EditText text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appState = (Global) getActivity().getApplicationContext();
		text = (EditText) inflater.inflate(R.layout.note_view, container, false);

		Bundle args = getArguments();
		if (args.get("pdf") != null) {
			type = "abstract";
			id = ((PdfObject) args.get("pdf")).getId() + "";
		} else if (args.get("no") != null) {
			type = "author";
			id = ((NameObject) args.get("no")).getId() + "";
		} else {
			type = "exhibitor";
			id = ((ExhibitorObject) args.get("eo")).getId();
		}

		Note note = appState.getNote(type, id);
		if (note != null) {
			text.setText(note.getText());
		}
		return text;
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.saveNote(new Note(type, id, text.getText().toString()));
	}
}
