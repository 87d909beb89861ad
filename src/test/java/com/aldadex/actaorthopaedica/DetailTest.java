/*
 * Drives the event and block screens from the programme list and checks their tabs, contact links,
 * favourites, notes, abstract sources and the room on the map. Before each test the app is started
 * and given time, and after each test the server is stopped, so a test that starts it does not
 * leave it running. fromProgramme opens an item by title through the programme list. page switches
 * the slide screen to a page constant by that page's position in getPages. event finds an item by
 * id in the project's abstract list.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.abstractView.slideFragments.AbstractPdfFragment;
import com.aldadex.general.abstractView.slideFragments.PdfFragment;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.splashScreen.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The event screen with its tabs, the block screen and the room map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

	/**
	 * The application Robolectric creates for the test, cast to the app's Global so its state can
	 * be read and set directly.
	 */
	Global g = (Global) RuntimeEnvironment.getApplication();

	@Before
	public void startApp() throws Exception {
		AppHost.start();
		AppHost.waitFor(3000);
	}

	@After
	public void stopServer() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void anEventFromTheProgrammeShowsItsGeneralTabAndItsRoomOnTheMap() throws Exception {
		fromProgramme("The future of hip surgery");
		// Time, speaker and category labels of the General tab must each be shown by some view.
		assertNotNull(AppHost.find("MON 4 MAY 09:30-10:30"));
		assertNotNull(AppHost.find("Maria Holm"));
		assertNotNull(AppHost.find("HIP"));
		AppHost.tap(AppHost.find("Congress site"));
		// The contact rows only start activities, so each started intent is read from the
		// application's shadow instead of being followed.
		assertEquals("http://www.event-server.example/", shadowOf(g).getNextStartedActivity().getDataString());
		AppHost.tap(AppHost.find("Mail the speaker"));
		assertEquals("speaker@demo2015.example", shadowOf(g).getNextStartedActivity().getData().getSchemeSpecificPart());
		AppHost.tap(AppHost.find("Call the secretariat"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(g).getNextStartedActivity().getAction());
		AppHost.tap(AppHost.find("slide_general_add_to_event_image"));
		// The star image adds this event, id 102, to the favourites kept in Global.
		assertTrue(g.pdfIsInFavorites(event(102)));

		AppHost.tap(AppHost.find("HALL A"));
		// The room name leads to the map screen, which must label the room; its map bitmap must be
		// red at the point 30% across and 40% down.
		assertTrue(AppHost.follow() instanceof MapMain);
		assertNotNull(AppHost.find("Hall A"));
		Bitmap map = ((BitmapDrawable) ((ImageView) AppHost.find("map_main_image")).getDrawable()).getBitmap();
		assertEquals(Color.RED, map.getPixel((int) (0.3 * map.getWidth()), (int) (0.4 * map.getHeight())));
	}

	@Test
	public void aBlockListsItsEventsByTimeAndARowOpensItsEvent() throws Exception {
		fromProgramme("Opening session");
		page(AbstractSlideView.PAGE_EVENTS);
		ListView rows = (ListView) AppHost.find("slide_abstract_list");
		// Rows are expected in time order, with the welcome address before the later talk.
		assertEquals("Welcome address", ((PdfObject) rows.getAdapter().getItem(0)).getTitle());
		assertEquals("The future of hip surgery", ((PdfObject) rows.getAdapter().getItem(1)).getTitle());
		AppHost.tap(AppHost.find("Welcome address"));
		// A row opens an event screen whose intent carries the PdfObject under the "pdf" extra,
		// here the one with id 101.
		assertEquals(101, ((PdfObject) AppHost.follow().getIntent().getSerializableExtra("pdf")).getId());

		// the block screen that the lists open for a block
		AppHost.launch(new Intent(g, OralMain.class).putExtra("pdf", event(200)));
		// The list is read from the screen that follow returns after launching OralMain for item
		// 200, and that list must hold exactly two rows.
		AppHost.follow();
		rows = (ListView) AppHost.find("slide_abstract_list");
		assertEquals("Cemented or uncemented stems", ((PdfObject) rows.getAdapter().getItem(0)).getTitle());
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void withEventsInGeneralABlocksEventsAreOnItsGeneralTab() throws Exception {
		AppHost.setting("events_in_general", true);
		fromProgramme("Opening session");
		// With the setting on, the Events page is missing from getPages, yet the block's event
		// titles can still be tapped on the General tab.
		assertEquals(-1, ((AbstractSlideView) AppHost.current()).getPages().indexOf(AbstractSlideView.PAGE_EVENTS));
		AppHost.tap(AppHost.find("Welcome address"));
		assertEquals(101, ((PdfObject) AppHost.follow().getIntent().getSerializableExtra("pdf")).getId());
	}

	@Test
	public void aNoteIsShownOnTheNextVisitAndRemovedWhenEmptied() throws Exception {
		fromProgramme("The future of hip surgery");
		// Text typed into the note and left with back must be kept, and the revisit through the
		// programme list must show it again.
		page(AbstractSlideView.PAGE_NOTE);
		((EditText) AppHost.find("note_view_text")).setText("Ask about revisions");
		AppHost.current().onBackPressed();
		AppHost.follow();
		AppHost.tap(AppHost.find("The future of hip surgery"));
		AppHost.follow();
		page(AbstractSlideView.PAGE_NOTE);
		EditText note = (EditText) AppHost.find("note_view_text");
		assertEquals("Ask about revisions", note.getText().toString());

		// Emptying the note and leaving again removes the saved note, so the lookup for event 102
		// returns null.
		note.setText("");
		AppHost.current().onBackPressed();
		AppHost.follow();
		assertNull(g.getNoteFromNoteListWithPdf(event(102)));
	}

	@Test
	public void anAbstractShowsItsTextFromTheZipOrTheServerOrItsPdf() throws Exception {
		// The server is needed here because the second abstract's text is fetched.
		AppHost.startServer();
		AppHost.tap(AppHost.find("Abstracts"));
		AppHost.follow();
		AppHost.tap(AppHost.find("Cemented or uncemented stems"));
		AppHost.follow();
		// The first abstract shows its text at once, on an Abstract tab placed ahead of General.
		assertTrue(ExhibitorTest.tabs().startsWith("[Abstract, General"));
		assertNotNull(AppHost.find("Results: no difference at 5 years."));

		AppHost.current().onBackPressed();
		AppHost.follow();
		AppHost.tap(AppHost.find("Knee arthroplasty in the young"));
		// The second abstract's text shows only after a wait and is saved as a202.html under the
		// project.
		AppHost.waitFor(2000);
		assertNotNull(AppHost.find("Results: good function at 10 years."));
		assertTrue(g.getFile("a202.html", g.getProjectName()).exists());

		AppHost.current().onBackPressed();
		AppHost.follow();
		AppHost.tap(AppHost.find("Hip fractures in the elderly"));
		// For the third abstract the first page is a PDF container whose first child fragment is a
		// PdfFragment.
		AbstractSlideView s = (AbstractSlideView) AppHost.waitFor(1500);
		AbstractPdfFragment pdf = (AbstractPdfFragment) s.findFragmentByPosition(0);
		assertTrue(pdf.getChildFragmentManager().getFragments().get(0) instanceof PdfFragment);
	}

	@Test
	public void aPreselectedPageOpensFirstAndASkippedRefreshComesBackNextTime() throws Exception {
		AppHost.launch(new Intent(g, AbstractSlideView.class).putExtra("pdf", event(200))
				.putExtra(AbstractSlideView.PRE_SELECT_PAGE, AbstractSlideView.PAGE_NOTE));
		AbstractSlideView s = (AbstractSlideView) AppHost.follow();
		// PRE_SELECT_PAGE makes the pager open at the Note page's position instead of the first
		// page.
		assertEquals(s.getPages().indexOf(AbstractSlideView.PAGE_NOTE), s.getViewPager().getCurrentItem());

		// a share sets the flag; the refresh after a long pause is skipped once
		s.shouldShowSplash = false;
		// A latest pause of 0 looks like a long absence. With shouldShowSplash false the first
		// resume starts nothing, and the second starts SplashScreen, so the skip lasts for one
		// resume.
		g.setLatestPause(0);
		s.onResume();
		assertNull(shadowOf(s).getNextStartedActivity());
		s.onResume();
		assertEquals(SplashScreen.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Taps "Program" on whatever screen is current, so the caller must be where that entry shows,
	 * such as the home screen after startApp.
	 */
	void fromProgramme(String title) {
		AppHost.tap(AppHost.find("Program"));
		AppHost.follow();
		AppHost.tap(AppHost.find(title));
		AppHost.follow();
	}

	/**
	 * Static so other tests can use it. It turns the page constant into its pager position, which
	 * shifts when settings drop pages, and then waits 500 ms.
	 */
	static void page(int page) throws Exception {
		AuthorTest.page(((AbstractSlideView) AppHost.current()).getPages().indexOf(page));
		AppHost.waitFor(500);
	}

	/**
	 * Linear search over the project's abstracts returning the first match, or null when no item
	 * has the id.
	 */
	PdfObject event(int id) {
		for (PdfObject pdf : g.getAbstractList(g.getProjectName()))
			if (pdf.getId() == id) return pdf;
		return null;
	}
}
