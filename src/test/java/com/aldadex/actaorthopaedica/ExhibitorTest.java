/*
 * Opens exhibitors from the home screen's list and checks the tabs each one gets, a document
 * download and a saved note. The tabs helper renders the pager's titles as one bracketed,
 * comma-separated string, and DetailTest uses it too. The server is stopped after each test.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exhibitor screen, reached from the exhibitors list (run under flock /tmp/port80.lock). */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest {

	Global g = (Global) RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void fromTheExhibitorsListAnExhibitorShowsItsHtmlDocumentsAndNote() throws Exception {
		AppHost.startServer();
		openExhibitor("Ortho Implants AB");
		assertTrue(AppHost.current() instanceof ExhibitorSlideView);
		assertEquals("[General, Info, Documents, Note]", tabs());

		// Page 2 is Documents in the four-tab order checked above.
		AuthorTest.page(2);
		AppHost.tap(AppHost.find("slide_general_options_layout"));
		AppHost.follow();
		AppHost.tap(AppHost.find("Product catalogue"));
		AppHost.waitFor(2000);
		// The downloaded file belongs to the first presentation of the first exhibitor in Global's
		// list.
		ExhibitorObject eo = g.getExhibitorList().get(0);
		assertTrue(g.getPresentation(eo.getPresentations().get(0)).exists());

		// Page 3 is Note; leaving with back saves the text under type "exhibitor" and id "1".
		AuthorTest.page(3);
		((EditText) AppHost.find("note_view_text")).setText("Ask for prices");
		AppHost.current().onBackPressed();
		AppHost.follow();
		assertEquals("Ask for prices", g.getNote("exhibitor", "1").getText());
	}

	@Test
	public void theTabsFollowTheExhibitorAndTheSettings() throws Exception {
		openExhibitor("Bone Tools Ltd");
		assertEquals("[General, Note]", tabs());

		// The exhibitor is reopened after the setting changes so its tabs are built again, and the
		// Note tab is then gone.
		AppHost.setting("use_skip_notes_for_exhibitors", true);
		AppHost.current().finish();
		AppHost.follow();
		AppHost.tap(AppHost.find("Bone Tools Ltd"));
		AppHost.follow();
		assertEquals("[General]", tabs());
	}

	void openExhibitor(String title) throws Exception {
		AppHost.home();
		AppHost.tap(AppHost.find("Exhibitors"));
		AppHost.follow();
		AppHost.tap(AppHost.find(title));
		AppHost.follow();
	}

	/**
	 * Titles General and Note come out as "[General, Note]", and an empty adapter gives "[]".
	 */
	static String tabs() {
		ViewPager pager = (ViewPager) AppHost.find("pager");
		String s = "";
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			s += (i > 0 ? ", " : "") + pager.getAdapter().getPageTitle(i);
		return "[" + s + "]";
	}
}
