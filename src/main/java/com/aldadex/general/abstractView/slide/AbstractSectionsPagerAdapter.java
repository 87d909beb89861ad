/*
 * Maps each pager position to a fragment and a tab title, using the list of page codes that
 * AbstractSlideView builds. getItem reads the code at a position, builds the matching fragment
 * with its argument bundle, and hands it back to the activity through setFragment, so the activity
 * keeps its own position-indexed record. getPageTitle reads the same list, so titles, fragments
 * and getCount stay aligned as long as the shared list is not changed after the pager is attached.
 */
package com.aldadex.general.abstractView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.AbstractFragment;
import com.aldadex.general.abstractView.slideFragments.AbstractPdfFragment;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.abstractView.slideFragments.GeneralFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.selfTest.CMESelfTestFragment;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;

public class AbstractSectionsPagerAdapter extends FragmentPagerAdapter {

	private static final long serialVersionUID = 1L;
	private PdfObject pdf;
	private CMESelfTest selfTest;
	/**
	 * Same list object the activity built, holding AbstractSlideView PAGE_* codes; a pager
	 * position is an index into it, so getCount, getItem and getPageTitle all depend on its order.
	 */
	private ArrayList<Integer> pages;
	private Context context;
	/**
	 * Receives every fragment this adapter creates, so the activity can look it up by position
	 * later.
	 */
	private AbstractSlideView slideView;

	public AbstractSectionsPagerAdapter(FragmentManager fm, PdfObject pdf, ArrayList<Integer> pages, Context context, AbstractSlideView slideView, CMESelfTest selfTest) {
		super(fm);

		this.pdf = pdf;
		this.selfTest = selfTest;
		this.pages = pages;
		this.context = context;
		this.slideView = slideView;
	}

	@Override
	public Fragment getItem(int i) {

		// Stays null for a code the switch does not know, and the activity's record is then not
		// updated either.
		Fragment fragment = null;

		// The pager only asks for positions below getCount, so this lookup stays in range.
		int page = pages.get(i);
		switch(page) {
			case AbstractSlideView.PAGE_ABSTRACT:
				AbstractFragment absFrag = new AbstractFragment();
				Bundle absBundle = new Bundle();
				absBundle.putSerializable("pdf", pdf);
				absFrag.setArguments(absBundle);
				// Stores the fragment at slot i of the activity's fixed list of 20 entries, so a
				// position of 20 or more would throw there.
				slideView.setFragment(i, absFrag);
				fragment = absFrag;
				break;
			case AbstractSlideView.PAGE_ABSTRACT_PDF:
				AbstractPdfFragment absPdfFrag = new AbstractPdfFragment();
				Bundle absPdfBundle = new Bundle();
				absPdfBundle.putSerializable("pdf", pdf);
				absPdfFrag.setArguments(absPdfBundle);
				slideView.setFragment(i, absPdfFrag);
				fragment = absPdfFrag;
				break;
			case AbstractSlideView.PAGE_GENERAL:
				fragment = new GeneralFragment();
				slideView.setFragment(i, fragment);
				break;
			// The note page and the documents page get the same keys and differ only in the two
			// layout ids, so one fragment class each can be pointed at its own layout.
			case AbstractSlideView.PAGE_NOTE:
				PresentationAndNoteView pres = new PresentationAndNoteView();
				Bundle noteBundle = new Bundle();
				noteBundle.putSerializable("pdf", pdf);
				noteBundle.putString("type", "abstract");
				noteBundle.putBoolean("from", false);
				noteBundle.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
				noteBundle.putInt("layoutId", R.layout.slide_abstract_documents_view);
				pres.setArguments(noteBundle);
				slideView.setFragment(i, pres);

				fragment = pres;
				break;
			case AbstractSlideView.PAGE_DOCUMENTS:
				DocumentsFragment docFrag = new DocumentsFragment();
				Bundle docBundle = new Bundle();
				docBundle.putSerializable("pdf", pdf);
				docBundle.putString("type", "abstract");
				docBundle.putBoolean("from", false);
				docBundle.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout_2);
				docBundle.putInt("layoutId", R.layout.slide_abstract_documents_view_2);
				docFrag.setArguments(docBundle);
				slideView.setFragment(i, docFrag);

				fragment = docFrag;
				break;
			// The form page is told which plist form to load and where it was opened from.
			case AbstractSlideView.PAGE_FORM:
				FormScrollViewFragmentNew formFrag = new FormScrollViewFragmentNew();
				Bundle bundle = new Bundle();
				bundle.putSerializable("pdf", pdf);
				bundle.putString("form_name", "form_event.plist");
				bundle.putString("form_from", "form_from_schedule");

				formFrag.setArguments(bundle);
				slideView.setFragment(i, formFrag);
				fragment = formFrag;
				break;
			case AbstractSlideView.PAGE_EVENTS:
				EventsFragment eventsFrag = new EventsFragment();
				Bundle eventsBundle = new Bundle();
				eventsBundle.putSerializable("pdf", pdf);
				eventsFrag.setArguments(eventsBundle);
				slideView.setFragment(i, eventsFrag);
				fragment = eventsFrag;
				break;
			// Unlike the other pages, this one is given the self-test instead of the pdf; the
			// activity only adds this code when selfTest is non-null.
			case AbstractSlideView.PAGE_CME_SELF_TEST:
				CMESelfTestFragment cmeFrag = new CMESelfTestFragment();
				Bundle cmeBundle = new Bundle();
				cmeBundle.putSerializable("self_test", selfTest);
				cmeBundle.putBoolean("is_inside_event", true);
				cmeFrag.setArguments(cmeBundle);
				slideView.setFragment(i, cmeFrag);
				fragment = cmeFrag;
				break;
			default:
				break;
		}

		return fragment;
	}


	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * Mirrors the switch in getItem; both abstract variants share one title, and an unknown code
	 * gives an empty title instead of null.
	 */
	@Override
	public CharSequence getPageTitle(int position) {

		CharSequence title;

		int page = pages.get(position);
		switch(page) {
			case AbstractSlideView.PAGE_ABSTRACT:
				title = context.getText(R.string.slide_abstract_abstract);
				break;
			case AbstractSlideView.PAGE_ABSTRACT_PDF:
				title = context.getText(R.string.slide_abstract_abstract);
				break;
			case AbstractSlideView.PAGE_CME_SELF_TEST:
				title = context.getText(R.string.slide_abstract_cme_self_test);
				break;
			case AbstractSlideView.PAGE_GENERAL:
				title = context.getText(R.string.slide_abstract_general);
				break;
			case AbstractSlideView.PAGE_NOTE:
				title = context.getText(R.string.slide_abstract_note);
				break;
			case AbstractSlideView.PAGE_DOCUMENTS:
				title = context.getText(R.string.slide_abstract_documents);
				break;
			case AbstractSlideView.PAGE_FORM:
				title = context.getText(R.string.slide_abstract_form);
				break;
			case AbstractSlideView.PAGE_EVENTS:
				title = context.getText(R.string.slide_abstract_events);
				break;
			default:
				title = "";
				break;
		}


		return title;
	}

	public int describeContents() {
		return 0;
	}
}
