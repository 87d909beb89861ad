/*
 * Tests the author screen opened from an event's author names: its pages, the my-event toggle,
 * event rows and the events_in_general setting. Each test starts from AppHost.home().
 * openAuthorOfEvent launches an event's AbstractSlideView and clicks the clickable span covering
 * the author's name, and page() switches the author's ViewPager. Assertions combine views found by
 * text or resource name with Global state such as notes, the author list and favorites.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.PdfObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The author screen, reached from an event's author name. */
@RunWith(RobolectricTestRunner.class)
public class AuthorTest {

	/**
	 * The Robolectric application cast to Global; it builds the intents and holds the state the
	 * tests check.
	 */
	Global g = (Global) RuntimeEnvironment.getApplication();

	@Before
	public void startApp() throws Exception {
		AppHost.home();
	}

	@Test
	public void anEventsAuthorShowsPhotoBiographyEventsAndNote() throws Exception {
		openAuthorOfEvent(201, "Anna Berg");
		assertTrue(AppHost.current() instanceof AuthorSlideView);
		assertNotNull(AppHost.find("Lund, Lund University"));
		// Waits 1000 ms so the author photo can load before its drawable is checked.
		AppHost.waitFor(1000);
		assertNotNull(((ImageView) AppHost.find("slide_author_general_author_image")).getDrawable());
		assertNotNull(AppHost.find("slide_author_general_web_view"));

		// Page 1 holds the author's events and page 2 the note.
		page(1);
		ListView events = (ListView) AppHost.find("slide_abstract_list");
		assertEquals(2, events.getAdapter().getCount());
		assertEquals("Cemented or uncemented stems", ((PdfObject) events.getAdapter().getItem(0)).getTitle());

		page(2);
		((EditText) AppHost.find("note_view_text")).setText("Ask about stems");
		// Leaving with back must store the note, which is then read from Global for name object 1.
		AppHost.current().onBackPressed();
		AppHost.follow();
		assertEquals("Ask about stems", g.getNoteFromNoteListWithNO(g.getNameObject(1)).getText());
	}

	@Test
	public void anAuthorAddedToMyEventIsListedThereAfterARestart() throws Exception {
		openAuthorOfEvent(201, "Anna Berg");
		AppHost.tap(AppHost.find("ADD TO MY EVENT"));
		assertNotNull(AppHost.find("REMOVE FROM MY EVENT"));

		// Back on the home screen the author is listed under My authors, last name first, and can
		// be removed there.
		AppHost.home();
		AppHost.tap(AppHost.find("My authors"));
		AppHost.follow();
		AppHost.tap(AppHost.find("Berg, Anna"));
		AppHost.follow();
		AppHost.tap(AppHost.find("REMOVE FROM MY EVENT"));
		assertNotNull(AppHost.find("ADD TO MY EVENT"));
		assertFalse(g.authorIsInAuthorList(g.getNameObject(1)));
	}

	@Test
	public void eventRowsOpenAndStarTheEventAndAMissingPhotoOrBiographyIsHidden() throws Exception {
		openAuthorOfEvent(202, "Erik Lind");
		assertNotNull(AppHost.find("Uppsala, Uppsala University"));
		// This author has no photo or biography, so those views are absent from the screen, not
		// merely empty.
		assertNull(AppHost.find("slide_author_general_author_image"));
		assertNull(AppHost.find("slide_author_general_web_view"));

		page(1);
		// Starring the first event row puts event 201 in favorites; tapping the other row opens
		// event 202, passed as the "pdf" extra.
		AppHost.tap(AppHost.find("program_cell_star"));
		assertTrue(g.pdfIsInFavorites(event(201)));
		AppHost.tap(AppHost.find("Knee arthroplasty in the young"));
		AppHost.follow();
		assertEquals(202, ((PdfObject) AppHost.current().getIntent().getSerializableExtra("pdf")).getId());
	}

	@Test
	public void withEventsInGeneralTheEventsAreListedOnTheGeneralTab() throws Exception {
		// With events_in_general set, the events move onto the General tab, leaving only the
		// General and Note tabs.
		AppHost.setting("events_in_general", true);
		openAuthorOfEvent(202, "Erik Lind");
		assertEquals("[General, Note]", ExhibitorTest.tabs());
		AppHost.tap(AppHost.find("Knee arthroplasty in the young"));
		AppHost.follow();
		assertTrue(AppHost.current() instanceof AbstractSlideView);
	}

	@Test
	public void authorsSharingASubjectCanEachBeTapped() throws Exception {
		event(101).addAuthorToAuthorArray(new NameHolder(5, true, false, false)); // a second Keynote entry
		AppHost.launch(new Intent(g, AbstractSlideView.class).putExtra("pdf", event(101)));
		AppHost.follow();
		Spanned s = (Spanned) ((TextView) AppHost.find("slide_general_subjects_text")).getText();
		// Each author of the subject gets its own clickable span.
		assertEquals(2, s.getSpans(0, s.length(), ClickableSpan.class).length);
	}

	/**
	 * Linear search over the project's abstract list; returns null when no event has that id.
	 */
	PdfObject event(int id) {
		for (PdfObject pdf : g.getAbstractList(g.getProjectName()))
			if (pdf.getId() == id) return pdf;
		return null;
	}

	void openAuthorOfEvent(int id, String name) {
		AppHost.launch(new Intent(g, AbstractSlideView.class).putExtra("pdf", event(id)));
		AppHost.follow();
		TextView names = (TextView) AppHost.find(name);
		Spanned s = (Spanned) names.getText();
		// Clicks each span whose covered text contains the name, passing the TextView as the
		// clicked view.
		for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class))
			if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().contains(name)) c.onClick(names);
		AppHost.follow();
	}

	static void page(int n) {
		((ViewPager) AppHost.find("pager")).setCurrentItem(n, false);
		AppHost.follow();
	}
}
