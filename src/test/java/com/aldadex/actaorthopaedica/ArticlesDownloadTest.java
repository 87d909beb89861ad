/*
 * Exercises the article PDF download flow under Robolectric, with an AppHost server started before
 * each test and stopped after it. The tests drive the UI by tapping a row's PDF button, then read
 * the button's label and the row's progress bar. They also check Global state: the downloads list,
 * isDownloading and the stored file. One test serves its own slow response on a free port so that
 * it can cancel mid-transfer, and another points at a URL expected to fail.
 */
package com.aldadex.actaorthopaedica;

import static com.aldadex.actaorthopaedica.JournalTest.g;
import static com.aldadex.actaorthopaedica.JournalTest.open;
import static com.aldadex.actaorthopaedica.JournalTest.row;
import static com.aldadex.actaorthopaedica.JournalTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.aldadex.actaorthopaedica.allIssues.AllIssuesActivity;
import com.aldadex.actaorthopaedica.allIssues.Article;
import com.aldadex.actaorthopaedica.allIssues.Issue;
import com.aldadex.actaorthopaedica.articles.ArticlesActivity;
import com.aldadex.general.global.Global;
import com.dd.plist.NSDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArticlesDownloadTest {

	@Before
	public void server() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stop() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * Finds the PDF button in the row that JournalTest.row locates by title; its text ("Get PDF",
	 * "Cancel", "Open") is the download state the tests check.
	 */
	static Button pdf(String title) {
		return (Button) row(title).findViewById(R.id.article_cell_button_pdf);
	}

	static ProgressBar bar(String title) {
		return (ProgressBar) row(title).findViewById(R.id.article_cell_progress);
	}

	/** Opens a list of one article whose PDF is at url. */
	static Activity one(String url) {
		// The expected size of 100000 matches the Content-Length that the slow server in
		// aCancelledDownloadLeavesNoFile announces.
		NSDictionary d = new NSDictionary();
		d.put("id", "x1");
		d.put("art_title", "One article");
		d.put("PDF_URL", url);
		d.put("expected_size", 100000);
		// The issue is built from an empty dictionary, so its only content is the one-article list
		// set below.
		Issue issue = new Issue(new NSDictionary());
		ArrayList<Article> list = new ArrayList<>();
		list.add(new Article(d));
		issue.setArticles(list);
		return open(new Intent(g(), ArticlesActivity.class).putExtra(ArticlesActivity.ISSUE, issue)
				.putExtra(ArticlesActivity.LIST_TYPE, ArticlesActivity.ListType.EARLY_ONLINE));
	}

	@Test
	public void aPdfIsDownloadedWithProgressAndOpened() throws Exception {
		Activity a = open(Global.getIntentForType(g(), "current_issue"));
		AppHost.tap(pdf("Fracture healing"));
		// Both flags use |=, so a state seen on any single pass of the loop counts even if it has
		// passed by the end.
		boolean cancel = false, progress = false;
		// Steps the main looper one task at a time, sleeping 10 ms when it is idle so the
		// background download can post work. It stops once the button reads "Open" or after 1000
		// passes.
		for (int i = 0; i < 1000 && !"Open".equals(pdf("Fracture healing").getText()); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
			else shadowOf(Looper.getMainLooper()).runOneTask();
			ProgressBar b = bar("Fracture healing");
			cancel |= "Cancel".equals(pdf("Fracture healing").getText()) && b.getVisibility() == View.VISIBLE;
			// The bar must be determinate and at its maximum, so an indeterminate bar alone never
			// sets this flag.
			progress |= b.getVisibility() == View.VISIBLE && !b.isIndeterminate() && b.getProgress() == b.getMax();
		}
		assertTrue(cancel);
		assertTrue(progress);
		assertEquals(View.GONE, bar("Fracture healing").getVisibility());
		// The stored file must be exactly 4139 bytes, the length the test expects the server to
		// deliver, so a short or padded write fails.
		assertEquals(4139, g().getFile("acta_2015_2_1.pdf").length());

		// With the storage permission granted, a second tap on the finished row must start a VIEW
		// intent typed application/pdf.
		shadowOf(g()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppHost.tap(pdf("Fracture healing"));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void theDownloadIsInDownloadsByIdAndDeletedThere() throws Exception {
		open(Global.getIntentForType(g(), "current_issue"));
		AppHost.tap(pdf("Fracture healing"));
		// Waits until the download registry holds one entry before leaving the screen.
		until(() -> g().getDownloads().size() == 1);
		// Reopening the article through the 2015 issue list checks that a finished download is
		// recognised there too, with the button reading "Open".
		open(new Intent(g(), AllIssuesActivity.class).putExtra(AllIssuesActivity.LIST_TYPE, AllIssuesActivity.LIST_TYPE_ISSUES)
				.putExtra(AllIssuesActivity.FILE_NAME, "issues_2015.plist"));
		AppHost.tap(AppHost.find("Vol. 86 No. 2"));
		AppHost.follow();
		assertEquals("Open", pdf("Fracture healing").getText());

		Activity a = open(Global.getIntentForType(g(), "acta_downloads"));
		// The delete control stays hidden until edit mode is switched on through the
		// action_articles_change menu item.
		assertEquals(View.GONE, row("Fracture healing").findViewById(R.id.article_cell_delete_holder).getVisibility());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_articles_change));
		AppHost.follow();
		AppHost.tap(row("Fracture healing").findViewById(R.id.article_cell_delete_holder));
		// After the delete tap, waits for the row to vanish; then both the registry entry and the
		// file must be gone.
		until(() -> AppHost.find("Fracture healing") == null);
		assertTrue(g().getDownloads().isEmpty());
		assertFalse(g().getFile("acta_2015_2_1.pdf").exists());
	}

	@Test
	public void aCancelledDownloadLeavesNoFile() throws Exception {
		// Port 0 binds any free port; the URL is built from getLocalPort().
		try (ServerSocket slow = new ServerSocket(0)) {
			// Answers one request with headers announcing 100000 bytes, sends only 5000 and then
			// stalls for 5 s, keeping the download in progress long enough to cancel. Any
			// exception in this thread is swallowed.
			new Thread(() -> {
				try (Socket s = slow.accept()) {
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
					out.write(new byte[5000]);
					out.flush();
					Thread.sleep(5000);
				} catch (Exception e) {
				}
			}).start();
			one("http://127.0.0.1:" + slow.getLocalPort() + "/x1.pdf");
			AppHost.tap(pdf("One article"));
			// Waits for some progress so the cancel lands mid-transfer rather than before any
			// bytes arrive.
			until(() -> bar("One article").getProgress() > 0);
			AppHost.tap(pdf("Cancel"));
			until(() -> "Get PDF".equals(pdf("One article").getText()));
		}
		// After cancelling, the bar is hidden, the article id is no longer downloading and no
		// partial file named after the id remains.
		assertEquals(View.GONE, bar("One article").getVisibility());
		assertFalse(g().isDownloading("x1"));
		assertFalse(g().getFile("x1.pdf").exists());
	}

	@Test
	public void aFailedDownloadLeavesTheRowAsItWas() throws Exception {
		one("http://www.downloads.example/servers/actaorthopaedica/pdf/missing.pdf");
		AppHost.tap(pdf("One article"));
		// Waits for the download to end, then follow() lets the UI settle before checking that the
		// row, registry and file are unchanged.
		until(() -> !g().isDownloading("x1"));
		AppHost.follow();
		assertEquals("Get PDF", pdf("One article").getText());
		assertEquals(View.GONE, bar("One article").getVisibility());
		assertFalse(g().getFile("x1.pdf").exists());
		assertTrue(g().getDownloads().isEmpty());
		assertNull(AppHost.find("Open"));
	}
}
