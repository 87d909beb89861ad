package com.aldadex.general.abstractView.slideFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.noteView.NoteViewFragment;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.presentationAndNote.PresentationAndNote;

import java.io.File;

/**
 * The Note tab, the tab form of PresentationAndNote: the note on the event ("pdf") or exhibitor
 * ("eo") of its arguments, under the event's presentation (the file of its pdf url) when that is
 * in storage, with a button that opens PresentationAndNote for the event. The layout "layoutId"
 * holds the presentation container "pdfLayoutId".
 */
public class PresentationAndNoteView extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View rootView = inflater.inflate(args.getInt("layoutId"), container, false);

		NoteViewFragment noteFrag = new NoteViewFragment();
		noteFrag.setArguments(args);
		getChildFragmentManager().beginTransaction().replace(R.id.slide_documents_note_layout, noteFrag).commit();

		showPresentation(rootView);
		return rootView;
	}

	/** Shown again, the tab adds the presentation once it is in storage, such as just downloaded. */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getView() != null) {
			showPresentation(getView());
		}
	}

	private void showPresentation(View rootView) {
		Bundle args = getArguments();
		final PdfObject pdf = (PdfObject) args.get("pdf");
		View pdfLayout = rootView.findViewById(args.getInt("pdfLayoutId"));
		if (pdf != null && pdf.getPdfUrl().length() > 0 && pdfLayout.getVisibility() != View.VISIBLE) {
			Global appState = (Global) getActivity().getApplicationContext();
			File presFile = new File(appState.getStoragePath(), pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/") + 1));
			if (presFile.exists()) {
				PdfFragment pdfFrag = new PdfFragment();
				Bundle bundle = new Bundle();
				bundle.putString("pdf_file_name", presFile.getName());
				pdfFrag.setArguments(bundle);
				pdfLayout.setVisibility(View.VISIBLE);
				getChildFragmentManager().beginTransaction().replace(args.getInt("pdfLayoutId"), pdfFrag).commit();
				// the presentation beside the note, full screen
				rootView.findViewById(R.id.slide_documents_presentation_and_note).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), PresentationAndNote.class).putExtra("pdf", pdf));
					}
				});
			}
		}
	}
}
