package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;

import com.aldadex.general.R;

import java.io.File;

/**
 * The Abstract tab for an abstract url ending in ".pdf": the abstract's PDF, fetched as in
 * AbstractFragment, in a PdfFragment.
 */
public class AbstractPdfFragment extends AbstractFragment {

	@Override
	protected void show(File file) {
		PdfFragment pdfFrag = new PdfFragment();
		Bundle bundle = new Bundle();
		bundle.putString("pdf_file_name", file.getName());
		pdfFrag.setArguments(bundle);
		getChildFragmentManager().beginTransaction().replace(R.id.slide_abstract_abstract_layout, pdfFrag).commit();
	}
}
