package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.DownloadJob;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * The Abstract tab: the abstract of the event ("pdf") as text. The file named by the last part of
 * its abstract url comes from the abstracts zip unpacked into storage or, when not there, is
 * downloaded from that url first.
 */
public class AbstractFragment extends Fragment {

	protected View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.slide_abstract_abstract, container, false);
		PdfObject pdf = (PdfObject) getArguments().get("pdf");
		Global appState = (Global) getActivity().getApplicationContext();

		String url = pdf.getAbstractUrl();
		final File file = appState.getFile(url.substring(url.lastIndexOf("/") + 1), appState.getProjectName());
		if (file.exists()) {
			show(file);
		} else {
			appState.addDownloadJob(url, appState.getProjectName(), new DownloadJob.OnDownloadListener() {
				@Override
				public void onAlreadyLatestVersion() {
					onDownloaded();
				}

				@Override
				public void onDownloaded() {
					rootView.post(new Runnable() {
						@Override
						public void run() {
							show(file);
						}
					});
				}

				@Override
				public void onDownloadFailed() {
				}
			});
		}
		return rootView;
	}

	/** Shows the abstract file; it is HTML. */
	protected void show(File file) {
		try {
			Scanner scanner = new Scanner(file, "UTF-8");
			String html = scanner.useDelimiter("\\A").next();
			scanner.close();
			((TextView) rootView.findViewById(R.id.slide_abstract_abstract_text)).setText(Html.fromHtml(html));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
