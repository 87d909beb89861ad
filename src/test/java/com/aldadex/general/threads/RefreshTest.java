/*
 * Tests the refresh that runs at startup against a local HTTP server started and stopped by
 * AppHost. Newer server files replace bundled ones and are afterwards reported as latest, even
 * when forced. With no server, the app starts on bundled data and a failed download leaves the old
 * file as it was. A failed unconference registration is kept on Global and sent by the next
 * refresh, together with the chosen categories. download queues a DownloadJob and waits for its
 * listener.
 */
package com.aldadex.general.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldadex.actaorthopaedica.AppHost;
import com.aldadex.actaorthopaedica.JournalTest;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.global.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The refresh that BackgroundThread runs at the splash, against the server stand-in (run under flock /tmp/port80.lock). */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

	Global g = (Global) RuntimeEnvironment.getApplication();

	/**
	 * Stopping after each test means the next test starts with no server unless it starts one.
	 */
	@After
	public void stopServer() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void splashRefreshReplacesBundledFilesWithNewerOnesAndFetchesThemOnce() throws Exception {
		AppHost.startServer();
		AppHost.start();
		// the refresh runs in the background: wait until it has parsed the newer exhibitors
		JournalTest.until(() -> g.getExhibitorList().size() > 2);
		// The fourth category comes from the server's data; the bundled data has only three.
		assertEquals("Spine", g.getSL().getCategoriesWithoutNotSpec().get(3).getName());
		assertEquals("Spine Systems AG", g.getExhibitorList().get(2).getTitle());
		// The stored file's modification time is a fixed value, not the time of the download.
		assertEquals(1430438400000L, g.getFile("exhibitors.plist", g.getProjectName()).lastModified());
		assertEquals("latest", download("/exhibitors.plist", false));
		// Even a forced download reports latest, so the file is fetched only once.
		assertEquals("latest", download("/exhibitors.plist", true));
		// The refresh also fetched an abstract page and a photo into the storage path.
		assertTrue(new File(g.getStoragePath(), "a201.html").exists() && new File(g.getStoragePath(), "photo_1.png").exists());
	}

	@Test
	public void withTheServerDownTheAppStartsOnBundledDataAndFailedDownloadsKeepTheOldFile() throws Exception {
		AppHost.start();
		assertTrue(AppHost.waitFor(3000) instanceof ConferenceHomeActivity);
		// Three categories means the bundled data was loaded.
		assertEquals(3, g.getSL().getCategoriesWithoutNotSpec().size());
		File about = g.getFile("about.plist", g.getProjectName());
		Files.write(about.toPath(), "old".getBytes());
		assertEquals("failed", download("/about.plist", true));
		AppHost.startServer();
		// Even with the server up this download fails, and the content written above is still in
		// place.
		assertEquals("failed", download("/about.plist", true));
		assertEquals("old", read(about));
	}

	@Test
	public void failedUnconferenceRegistrationIsRetriedAndCategoriesAreSentByTheNextRefresh() throws Exception {
		// run on the test thread with no server, so the upload fails and id 201 is noted with
		// register true.
		new UploadUnconferenceThread("201", g, true).run();
		assertEquals(Boolean.TRUE, g.getNotUploadedUnconference().get("201"));
		HashSet<String> hip = new HashSet<String>();
		hip.add("Hip");
		// Categories are chosen by name; the refresh sends them by id, so "Hip" arrives as
		// categories=1.
		g.writeSelectedCategories(hip);
		File server = AppHost.startServer();
		AppHost.start();
		AppHost.waitFor(3000);
		assertFalse(g.getNotUploadedUnconference().containsKey("201"));
		assertTrue(read(new File(server, "received/unconference.log")).contains("id=201&register=true"));
		assertTrue(read(new File(server, "received/categories.log")).contains("&categories=1\n"));
	}

	String download(String file, boolean forced) throws Exception {
		// Capacity 1: a second listener call for the same job would make add throw
		// IllegalStateException.
		final ArrayBlockingQueue<String> outcome = new ArrayBlockingQueue<String>(1);
		g.addDownloadJob(file, g.getProjectName(), forced, new DownloadJob.OnDownloadListener() {
			public void onAlreadyLatestVersion() { outcome.add("latest"); }
			public void onDownloaded() { outcome.add("downloaded"); }
			public void onDownloadFailed() { outcome.add("failed"); }
		});
		// Gives null if no outcome arrives within 10 seconds.
		return outcome.poll(10, TimeUnit.SECONDS);
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
