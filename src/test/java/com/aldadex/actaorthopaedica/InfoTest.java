/*
 * Opens the info list from the home screen and checks the list or grid toggle, where each kind of
 * entry leads, the credentials menu item, nested lists and an entry without contact rows. open
 * taps an entry and returns the intent started on the application, so browser, viewer and map
 * entries are checked without being followed. toggleTitle reads the toggle item's title from the
 * current menu.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoInner;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.movement.MovementCredentialsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info list from the home screen: grid or list, and what each entry type opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	Global g = (Global) RuntimeEnvironment.getApplication();

	void openInfo() throws Exception {
		// Starts the app again and polls every 200 ms until the home screen is current, so a
		// second call acts as a restart.
		AppHost.start();
		while (!(AppHost.current() instanceof ConferenceHomeActivity)) AppHost.waitFor(200);
		AppHost.tap(AppHost.find("Info"));
		AppHost.follow();
	}

	/** Taps the entry and returns the screen or page it asks for. */
	Intent open(String title) {
		AppHost.tap(AppHost.find(title));
		return shadowOf(g).getNextStartedActivity();
	}

	String toggleTitle() {
		// The title names the mode the item switches to: "List" while the grid is shown.
		return AppHost.menu().findItem(R.id.action_list_change).getTitle().toString();
	}

	@Test
	public void theGridOrListChoiceIsKeptAfterARestart() throws Exception {
		openInfo();
		assertEquals("List", toggleTitle());
		AppHost.current().onOptionsItemSelected(AppHost.menu().findItem(R.id.action_list_change));
		assertEquals("Grid", toggleTitle());
		// After the restart the toggle still reads "Grid", so the choice outlives the restart.
		openInfo();
		assertEquals("Grid", toggleTitle());
	}

	@Test
	public void eachEntryTypeOpensItsScreen() throws Exception {
		openInfo();
		assertEquals(InfoInner.class.getName(), open("About Demo 2015").getComponent().getClassName());
		assertEquals("http://www.event-server.example/", open("Congress website").getDataString());
		assertEquals("http://www.event-server.example/registration", open("Registration").getDataString());
		Intent pdf = open("Abstract A301 (PDF)");
		assertEquals("application/pdf", pdf.getType());
		assertTrue(pdf.getDataString().endsWith("/a301.pdf"));
		Intent page = open("Venue guide");
		assertEquals(LocalWebViewer.class.getName(), page.getComponent().getClassName());
		// A bundled page opens in LocalWebViewer with its file name in the URL extra.
		assertEquals("venue_guide.html", page.getStringExtra(LocalWebViewer.URL));

		AppHost.current().onOptionsItemSelected(AppHost.menu().findItem(R.id.action_list_edit_credentials));
		assertEquals(MovementCredentialsActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

		AppHost.tap(AppHost.find("Travel and venue"));
		AppHost.follow();
		assertTrue(AppHost.current() instanceof InfoListView);
		// A map entry becomes a geo: URI that starts with the venue's coordinates.
		assertTrue(open("Venue on the map").getDataString().startsWith("geo:59.3293,18.0686"));
		// an entry without homepage or mail shows neither row
		AppHost.tap(AppHost.find("Getting there"));
		AppHost.follow();
		assertTrue(AppHost.current() instanceof InfoInner);
		assertEquals(View.GONE, AppHost.current().findViewById(R.id.homepage_layout).getVisibility());
		assertEquals(View.GONE, AppHost.current().findViewById(R.id.email_layout).getVisibility());
	}

	@Test
	public void listOnlyModeHasNoToggle() throws Exception {
		openInfo();
		// With USE_ONLY_LIST the list form shows, so the title reads "Grid", but the toggle item
		// is hidden.
		AppHost.launch(new Intent(g, InfoListView.class).putExtra(InfoListView.USE_ONLY_LIST, true));
		AppHost.follow();
		assertEquals("Grid", toggleTitle());
		assertFalse(AppHost.menu().findItem(R.id.action_list_change).isVisible());
	}
}
