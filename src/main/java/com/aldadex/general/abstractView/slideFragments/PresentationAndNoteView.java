package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.noteView.NoteViewFragment;
import com.aldadex.general.objects.PdfObject;

import java.io.File;

/**
 * The Note tab, the tab form of PresentationAndNote: the note on the event ("pdf") or exhibitor
 * ("eo") of its arguments, under the event's presentation (the file of its pdf url) when that is
 * in storage. The layout "layoutId" holds the presentation container "pdfLayoutId".
 */
public class PresentationAndNoteView extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View rootView = inflater.inflate(args.getInt("layoutId"), container, false);

		NoteViewFragment noteFrag = new NoteViewFragment();
		noteFrag.setArguments(args);
		getChildFragmentManager().beginTransaction().replace(R.id.slide_documents_note_layout, noteFrag).commit();

		PdfObject pdf = (PdfObject) args.get("pdf");
		if (pdf != null && pdf.getPdfUrl().length() > 0) {
			Global appState = (Global) getActivity().getApplicationContext();
			File presFile = new File(appState.getStoragePath(), pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/") + 1));
			if (presFile.exists()) {
				PdfFragment pdfFrag = new PdfFragment();
				Bundle bundle = new Bundle();
				bundle.putString("pdf_file_name", presFile.getName());
				pdfFrag.setArguments(bundle);
				rootView.findViewById(args.getInt("pdfLayoutId")).setVisibility(View.VISIBLE);
				getChildFragmentManager().beginTransaction().replace(args.getInt("pdfLayoutId"), pdfFrag).commit();
			}
		}
		return rootView;
	}
}
