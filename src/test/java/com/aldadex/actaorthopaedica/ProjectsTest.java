/*
 * Tests the projects portal against a server started by AppHost: listing projects, downloading one
 * with progress, opening it on its own home screen, deleting it with undo and failed downloads.
 * portal opens the screen through the home screen's projects intent, row climbs from a title to
 * its list row, and animate advances the main looper's clock. Global keeps the downloaded
 * projects; a test clears its cached list by reflection to force a fresh read. The @After hook
 * stops the server after every test.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.splashScreen.SplashScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The projects portal against the server stand-in (run under flock /tmp/port80.lock). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectsTest {

	Global g = (Global) RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		AppHost.stopServer();
	}

	/** The portal as its home button opens it. */
	static ProjectsActivity portal() throws Exception {
		// The intent comes from Global.getIntentForType for "projects". The 1 s wait gives the
		// portal time to come up before its cast.
		Activity home = AppHost.home();
		home.startActivity(Global.getIntentForType(home, "projects"));
		return (ProjectsActivity) AppHost.waitFor(1000);
	}

	/** The row of a project's title on the shown page. */
	static View row(String title) {
		View v = AppHost.find(title);
		while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		return v;
	}

	@Test
	public void servedProjectsAreListedAndOneIsDownloadedWithProgressAndOpenedOnItsOwnHome() throws Exception {
		AppHost.startServer();
		portal();
		AppHost.waitFor(1000);
		// Demo 2015 shows its start and end dates. Demo 2016 has an empty date field but still a
		// bitmap icon.
		assertEquals("2015-05-04 - 2015-05-06", ((TextView) row("Demo 2015").findViewById(R.id.project_dates)).getText());
		assertEquals("", ((TextView) row("Demo 2016").findViewById(R.id.project_dates)).getText());
		assertTrue(((ImageView) row("Demo 2016").findViewById(R.id.project_icon)).getDrawable() instanceof BitmapDrawable);

		AppHost.tap(AppHost.find("Demo 2015"));
		StickyListHeadersListView list = (StickyListHeadersListView) AppHost.find("portal_projects_list");
		// Right after the tap, row 0 of the wrapped list shows its progress bar. After 2 s the
		// disclosure arrow is shown and home_config.plist exists in the project's own folder.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list.getWrappedList()).findViewById(R.id.project_progress_bar).getVisibility());
		AppHost.waitFor(2000);
		assertEquals(View.VISIBLE, row("Demo 2015").findViewById(R.id.project_disclosure_arrow).getVisibility());
		assertTrue(g.getFile("home_config.plist", "demo2015").exists());

		// Tapping a downloaded project opens it. JournalTest.until waits for the home activity,
		// the project name switches to demo2015, and there is no Current issue button.
		AppHost.tap(AppHost.find("Demo 2015"));
		JournalTest.until(() -> AppHost.current() instanceof ConferenceHomeActivity);
		assertEquals("demo2015", g.getProjectName());
		assertNull(AppHost.find("Current issue"));
		AppHost.tap(AppHost.find("Program"));
		assertTrue(AppHost.follow() instanceof ProgramListView);
		assertNotNull(AppHost.find("Opening session"));
	}

	@Test
	public void aDownloadedProjectIsKeptAfterARestartAndDeletedWithUndo() throws Exception {
		AppHost.startServer();
		portal();
		AppHost.tap(AppHost.find("Demo 2015"));
		AppHost.waitFor(2000);
		// a restart: Global reads the downloaded list from storage again
		Field cached = Global.class.getDeclaredField("downloadedProjects");
		cached.setAccessible(true);
		// With downloadedProjects null, the next getDownloadedProjectsList reads the stored list
		// again.
		cached.set(g, null);
		portal();
		((ViewPager) AppHost.find("view_pager")).setCurrentItem(1, false);
		AppHost.follow();
		AppHost.tap(AppHost.find("portal_projects_edit"));
		AppHost.tap(AppHost.find("Demo 2015"));
		// In edit mode on page 1, a tap shows an undo row. Undo within one second keeps the count
		// at 1.
		animate(1);
		AppHost.tap(AppHost.find("undo_row_undobutton"));
		animate(1);
		assertEquals(1, g.getDownloadedProjectsList("actaorthopaedica").size());
		AppHost.tap(AppHost.find("Demo 2015"));
		animate(1);
		assertNotNull(AppHost.find("undo_row_undobutton"));
		// The second delete, left alone 3 more seconds, is carried out. The count is 0 both from
		// the cache and after clearing it again, so the deletion was stored.
		animate(3);
		assertEquals(0, g.getDownloadedProjectsList("actaorthopaedica").size());
		cached.set(g, null);
		assertEquals(0, g.getDownloadedProjectsList("actaorthopaedica").size());
		((ViewPager) AppHost.find("view_pager")).setCurrentItem(0, false);
		AppHost.follow();
		// Back on page 0 the project offers its download arrow again.
		assertEquals(View.VISIBLE, row("Demo 2015").findViewById(R.id.project_download_arrow).getVisibility());
	}

	@Test
	public void aFailedDownloadSaysSoAndLeavesTheProjectToDownload() throws Exception {
		AppHost.startServer();
		portal();
		// Demo 2016 fails while the server runs and Demo 2015 fails once it is stopped.
		// ShadowToast.reset in between keeps the second check from reading the first toast.
		AppHost.tap(AppHost.find("Demo 2016"));
		AppHost.waitFor(1000);
		assertEquals(g.getString(R.string.projects_download_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row("Demo 2016").findViewById(R.id.project_download_arrow).getVisibility());
		AppHost.stopServer();
		ShadowToast.reset();
		AppHost.tap(AppHost.find("Demo 2015"));
		AppHost.waitFor(1000);
		assertEquals(g.getString(R.string.projects_download_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(g.getDownloadedProjectsList("actaorthopaedica").isEmpty());
	}

	@Test
	public void afterALongPauseThePortalShowsOneSplash() throws Exception {
		portal();
		ActivityController<?> portal = AppHost.stack.get(AppHost.stack.size() - 1);
		portal.pause();
		// The pause is set one millisecond past the splash time. With a splash time of 60 000 ms,
		// for example, it lies at now minus 60 001.
		g.setLatestPause(System.currentTimeMillis() - g.getSplashTime() - 1);
		portal.resume();
		assertEquals(SplashScreen.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		// A second read returns null, so the resume started exactly one splash.
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	static void animate(int seconds) {
		// Advances the main looper clock, running every task delayed up to that point, then lets
		// follow pick up the current activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		AppHost.follow();
	}
}
