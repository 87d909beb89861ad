package com.aldadex.general.exhibitorView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aldadex.general.exhibitorView.ExhibitorObject;

/**
 * The HTML tab of ExhibitorSlideView: the HTML of the exhibitor passed under the argument "eo".
 */
public class ExhibitorHtmlFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ExhibitorObject eo = (ExhibitorObject) getArguments().getSerializable("eo");
		WebView webView = new WebView(getActivity());
		webView.loadDataWithBaseURL(null, eo.getHtml(), "text/html", "utf-8", "about:blank");
		return webView;
	}
}
