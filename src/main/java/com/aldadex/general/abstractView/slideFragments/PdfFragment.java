package com.aldadex.general.abstractView.slideFragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.aldadex.general.global.Global;

import java.io.File;

/**
 * Shows the pages of the PDF "pdf_file_name" in the storage path, one under the other.
 */
public class PdfFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Global appState = (Global) getActivity().getApplicationContext();
		File file = new File(appState.getStoragePath(), getArguments().getString("pdf_file_name"));

		LinearLayout pages = new LinearLayout(getActivity());
		pages.setOrientation(LinearLayout.VERTICAL);
		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// Twice the page's point size, white under the page as on paper.
				Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				page.close();
				ImageView image = new ImageView(getActivity());
				image.setAdjustViewBounds(true);
				image.setImageBitmap(bitmap);
				pages.addView(image);
			}
			renderer.close();
		} catch (Exception e) {
			// A document that cannot be opened or read shows no pages
			e.printStackTrace();
		}
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(pages);
		return scroll;
	}
}
