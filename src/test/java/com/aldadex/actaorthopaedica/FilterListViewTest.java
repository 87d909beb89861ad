/*
 * Opens the category picker from the home screen and checks its info dialog. Leaving with no
 * category chosen must be refused, and Done must return the chosen categories while the server
 * logs the choice. The server is started first and stopped in finally even when an assertion
 * fails.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aldadex.general.R;
import com.aldadex.general.scheduleView.filterView.FilterListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

/** The category picker: at least one category, the choice returned and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class FilterListViewTest {

	@Test
	public void chosenCategoriesReachTheServer() throws Exception {
		File dir = AppHost.startServer();
		try {
			AppHost.start();
			AppHost.waitFor(3000);
			AppHost.tap(AppHost.find("Categories"));
			FilterListView f = (FilterListView) AppHost.follow();
			assertEquals(f.getString(R.string.choose_category_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

			AppHost.tap(AppHost.find("filter_deselect_all_image"));
			// Going home with nothing chosen keeps the screen open and shows the
			// choose-at-least-one message instead.
			f.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			assertFalse(f.isFinishing());
			assertEquals(f.getString(R.string.choose_category_info_choose_at_least_one), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

			AppHost.tap(AppHost.find("Knee"));
			f.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
			assertTrue(f.isFinishing());
			assertEquals(FilterListView.FILTER_RESULT, shadowOf(f).getResultCode());
			// The result carries the chosen names as a HashSet under "selected"; with only one
			// category chosen it holds just that name.
			assertEquals(new HashSet<String>(List.of("Knee")), shadowOf(f).getResultIntent().getSerializableExtra("selected"));

			File log = new File(dir, "received/categories.log");
			// Polls the server's log up to 50 times with 100 ms sleeps, about five seconds, until
			// it ends with categories=2; the assertion after the loop reports the failure if it
			// never does.
			for (int i = 0; i < 50 && !(log.exists() && Files.readString(log.toPath()).trim().endsWith("categories=2")); i++) Thread.sleep(100);
			assertTrue(Files.readString(log.toPath()).trim().endsWith("categories=2"));
		} finally {
			AppHost.stopServer();
		}
	}
}
