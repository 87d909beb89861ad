/*
 * Robolectric tests of AbstractListView, opened from the home screen's buttons. They cover the
 * default title order with letter headers, the switch to author order, the category filter dialog
 * and its at-least-one rule, system search, opening an abstract, and a star that survives a fresh
 * start. Helpers read the backing pdfList, the visible row headers, and drive the filter's
 * AlertDialog. The filter saves its chosen category ids on the shared Global.
 */
package com.aldadex.general.abstractView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.actaorthopaedica.AppHost;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The abstracts list, from the home screen's Abstracts and My abstracts buttons. */
@RunWith(RobolectricTestRunner.class)
public class AbstractListTest {

	/**
	 * The same application the activities run in; the filter test reads the saved category ids
	 * from it.
	 */
	Global g = (Global) RuntimeEnvironment.getApplication();

	/**
	 * The first activity after start need not be home, so this polls every 200 ms until it is, and
	 * loops for good if home never shows.
	 */
	static AbstractListView open(String button) throws Exception {
		AppHost.start();
		while (!(AppHost.current() instanceof ConferenceHomeActivity)) AppHost.waitFor(200);
		AppHost.tap(AppHost.find(button));
		return (AbstractListView) AppHost.follow();
	}

	static List<String> titles(AbstractListView a) {
		List<String> l = new ArrayList<>();
		for (PdfObject p : a.pdfList) l.add(p.getTitle());
		return l;
	}

	/** The header text of each row that shows one. */
	static List<String> headers(ListView list) {
		List<String> l = new ArrayList<>();
		// Only rows currently laid out are children, so rows scrolled off screen are not counted;
		// a header holder is shown only on a row that starts a letter group.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.program_cell_header_holder).isShown())
				l.add(((TextView) list.getChildAt(i).findViewById(R.id.program_cell_header_text)).getText().toString());
		return l;
	}

	/** The filter dialog: All / none unmarks the marked categories, then the given ones are marked, then OK. */
	static void filter(AbstractListView a, int... categories) {
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
		AppHost.follow();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		for (int c : categories)
			d.getListView().performItemClick(d.getListView().getChildAt(c), c, c);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.follow();
	}

	@Test
	public void sortsByTitleThenByAuthorWithLetterHeaders() throws Exception {
		AbstractListView a = open("Abstracts");
		// With no choice made, abstracts are in title order.
		assertEquals(Arrays.asList("Cemented or uncemented stems", "Hip fractures in the elderly", "Knee arthroplasty in the young"), titles(a));
		assertEquals(Arrays.asList("C", "H", "K"), headers(a.listView));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.sort_author));
		AppHost.follow();
		// first authors Anna Berg, Erik Lind, Maria Holm: by first name
		assertEquals(Arrays.asList("Cemented or uncemented stems", "Knee arthroplasty in the young", "Hip fractures in the elderly"), titles(a));
		// Under author sort the headers are the first letters of the first authors' first names.
		assertEquals(Arrays.asList("A", "E", "M"), headers(a.listView));
	}

	@Test
	public void filterKeepsTheChosenCategoryAndNeedsOne() throws Exception {
		AbstractListView a = open("Abstracts");
		filter(a); // all were marked: none now
		// OK with nothing marked shows a toast and leaves all three abstracts in the list.
		assertEquals("Choose at least one category.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, a.pdfList.size());

		filter(a, 1); // Knee
		assertEquals(Collections.singletonList("Knee arthroplasty in the young"), titles(a));
		// Knee is item 1 in the dialog but its id is 2, and the choice is saved under the project
		// name.
		assertEquals(Collections.singleton(2), g.getSelectedCategoriesIdNew(g.getProjectName()));
	}

	@Test
	public void searchFindsByTitleOrAuthorAndOpensTheHit() throws Exception {
		AbstractListView a = open("Abstracts");
		// what the system search does with a query typed on this screen
		Bundle appData = new Bundle();
		appData.putSerializable(AbstractListView.LIST_TYPE, ListType.ABSTRACTS);
		a.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(a, AbstractListView.class)
				.putExtra(SearchManager.QUERY, "LIND").putExtra(SearchManager.APP_DATA, appData));
		AbstractListView hits = (AbstractListView) AppHost.follow();
		// Cemented or uncemented stems has Anna Berg as first author yet matches "LIND", so the
		// search looks at authors past the first.
		assertEquals(Arrays.asList("Cemented or uncemented stems", "Knee arthroplasty in the young"), titles(hits));

		// the filter keeps the hits of the chosen categories, Hip and Trauma
		filter(hits, 0, 2);
		// Knee arthroplasty drops out because Knee was not among the chosen categories.
		assertEquals(Collections.singletonList("Cemented or uncemented stems"), titles(hits));

		AppHost.tap(AppHost.find("Cemented or uncemented stems"));
		AbstractSlideView s = (AbstractSlideView) AppHost.follow();
		// The slide screen gets the tapped abstract, id 201, as "pdf" and is told that it was
		// opened from the abstract list.
		assertEquals(201, ((PdfObject) s.getIntent().getSerializableExtra("pdf")).getId());
		assertTrue(s.getIntent().getBooleanExtra("from_abstract", false));
	}

	@Test
	public void aStarredAbstractIsInMyAbstractsAfterARestart() throws Exception {
		AbstractListView a = open("Abstracts");
		// In title order row 1 is Hip fractures in the elderly.
		AppHost.tap(a.listView.getChildAt(1).findViewById(R.id.program_cell_star));
		// open begins again with AppHost.start, so the star has to be stored, not only held by the
		// old list.
		a = open("My abstracts");
		assertEquals(Collections.singletonList("Hip fractures in the elderly"), titles(a));
	}
}
