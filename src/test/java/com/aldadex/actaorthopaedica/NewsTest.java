/*
 * Drives the news screen, opened from the home screen through AppHost, once with the server
 * started and once without it. The @After hook stops the server after every test. The first test
 * also checks when resuming the news screen sends the app back through the splash screen.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.rss.RSSListView;
import com.aldadex.general.splashScreen.SplashScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The news feed from the home screen (run under flock /tmp/port80.lock). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * The Robolectric application, cast to Global. Tests set its latest-pause time on it and read
	 * from it the activities that were started.
	 */
	Global g = (Global) RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * Goes home, taps News and polls the title. While the title begins with "Laddar" it waits 200
	 * ms, up to 50 times (about 10 s), then returns whatever the title shows. A load that is still
	 * slow after that fails the assertion instead of hanging.
	 */
	String openNews() throws Exception {
		AppHost.home();
		AppHost.tap(AppHost.find("News"));
		AppHost.follow();
		TextView title = AppHost.current().findViewById(R.id.titleTextView);
		for (int i = 0; i < 50 && title.getText().toString().startsWith("Laddar"); i++) AppHost.waitFor(200);
		return title.getText().toString();
	}

	@Test
	public void theFeedListsTheServersItemsAndOpensOne() throws Exception {
		AppHost.startServer();
		assertEquals("Acta Orthopaedica news", openNews());
		AppHost.tap(AppHost.find("Registration for Demo 2015 is open"));
		// Tapping an item starts a VIEW intent for its link, not an in-app screen.
		Intent link = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.event-server.example/news/registration.html", link.getDataString());

		// back from the link no refresh; after a long time away the next return refreshes
		ActivityController<?> news = AppHost.stack.get(AppHost.stack.size() - 1);
		news.pause();
		// A pause time of 0 lies as far before now as it can. Both resumes below therefore see the
		// same, very long time away.
		g.setLatestPause(0);
		news.resume();
		assertNull(shadowOf(g).getNextStartedActivity());
		news.pause();
		g.setLatestPause(0);
		news.resume();
		assertEquals(SplashScreen.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withTheServerDownTheScreenSaysSo() throws Exception {
		// With no startServer call the feed cannot load. The title ends as the no-connection text,
		// the screen stays an RSSListView and the list has no rows.
		assertEquals("Ingen anslutning", openNews());
		assertEquals(RSSListView.class, AppHost.current().getClass());
		assertEquals(0, ((ListView) AppHost.current().findViewById(R.id.list)).getCount());
	}
}
