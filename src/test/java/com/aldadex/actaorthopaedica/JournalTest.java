/*
 * Walks the journal side of the app from home through all issues, a year and an issue to its
 * articles. It also covers article search, the order of regular issues and supplements, an
 * article's abstract and scholar links, today's sponsor, and favourites through the screens and
 * directly on ActaGlobal. open clears AppHost's stack and stamps the latest pause with the current
 * time before launching. row climbs from a title view to its list row, article builds a minimal
 * Article from a plist dictionary, and until polls a condition.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.actaorthopaedica.allIssues.AllIssuesActivity;
import com.aldadex.actaorthopaedica.allIssues.Article;
import com.aldadex.actaorthopaedica.articles.ArticlesActivity;
import com.aldadex.actaorthopaedica.global.ActaGlobal;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoInner;
import com.dd.plist.NSDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

	/**
	 * The application cast to ActaGlobal, which holds the journal's favourites and sponsor.
	 */
	static ActaGlobal g() {
		return (ActaGlobal) RuntimeEnvironment.getApplication();
	}

	/** Opens a screen the way the app does, as if the user came from the home screen. */
	static Activity open(Intent intent) {
		// The latest pause is set to now so the launch is not taken as a return after a long
		// absence, which in DetailTest leads to SplashScreen.
		AppHost.stack.clear();
		g().setLatestPause(System.currentTimeMillis());
		AppHost.launch(intent);
		return AppHost.follow();
	}

	public static void until(Callable<Boolean> c) throws Exception {
		// Tries up to 200 times with a 50 ms wait in between, about ten seconds, then asserts once
		// more so a condition still false fails the test.
		for (int i = 0; i < 200 && !c.call(); i++) AppHost.waitFor(50);
		assertTrue(c.call());
	}

	static View row(String title) {
		// Expects the title's TextView two levels below its row, whose buttons are then found by
		// id.
		return (View) AppHost.find(title).getParent().getParent();
	}

	static Article article(String id) {
		// Only id and art_title are set, so "a1" gives the title "T a1".
		NSDictionary d = new NSDictionary();
		d.put("id", id);
		d.put("art_title", "T " + id);
		return new Article(d);
	}

	@Test
	public void homeAllIssuesAYearAnIssueItsArticles() throws Exception {
		AppHost.home();
		AppHost.tap(AppHost.find("All issues"));
		ViewGroup years = (ViewGroup) AppHost.follow().findViewById(R.id.all_issues_list_view_list);
		// The first year in the list is 2015.
		assertEquals("2015", ((TextView) years.getChildAt(0).findViewById(R.id.issue_title)).getText());
		AppHost.tap(AppHost.find("2015"));
		AppHost.follow();
		AppHost.tap(AppHost.find("Vol. 86 No. 1"));
		assertTrue(AppHost.follow() instanceof ArticlesActivity);
		assertNotNull(AppHost.find("Hip arthroplasty registers"));
		assertNotNull(AppHost.find("2015; 86(1): 7-12"));
	}

	/** Search articles from home with the given words; the number of articles listed. */
	static int search(String words) throws Exception {
		AppHost.home();
		AppHost.tap(AppHost.find("Search articles"));
		((TextView) AppHost.pick("#1")).setText(words);
		AppHost.tap(AppHost.find("OK"));
		ListView list = (ListView) AppHost.follow().findViewById(R.id.articles_list_view_list);
		// Header rows are subtracted, so a search with no match returns 0 even when a header is
		// shown.
		return list.getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void searchArticlesListsTheArticlesWithTheWords() throws Exception {
		// "knee" matches one article, and the nonsense words match none.
		assertEquals(1, search("knee"));
		assertNotNull(AppHost.find("Knee pain after surgery"));
		assertEquals(0, search("zzz"));
	}

	@Test
	public void supplementsComeAfterTheRegularIssues() {
		Intent i = new Intent(g(), AllIssuesActivity.class).putExtra(AllIssuesActivity.LIST_TYPE, AllIssuesActivity.LIST_TYPE_ISSUES)
				.putExtra(AllIssuesActivity.FILE_NAME, "issues_2014.plist");
		// The issues come from issues_2014.plist, and the supplement s1 sorts after regular issue
		// No. 1.
		ViewGroup grid = (ViewGroup) open(i).findViewById(R.id.all_issues_list_view_list);
		assertEquals("Vol. 85 No. 1", ((TextView) grid.getChildAt(0).findViewById(R.id.issue_title)).getText());
		assertEquals("Vol. 85 No. s1", ((TextView) grid.getChildAt(1).findViewById(R.id.issue_title)).getText());
	}

	@Test
	public void abstractScholarAndTodaysSponsorOpen() {
		Activity a = open(Global.getIntentForType(g(), "current_issue"));
		AppHost.tap(row("Fracture healing").findViewById(R.id.article_cell_button_abstract));
		// The abstract button views an html page named after the article id acta_2015_2_1, and the
		// info button starts a scholar search for that id's pdf.
		assertEquals("http://www.downloads.example/servers/actaorthopaedica/abs/acta_2015_2_1.html",
				shadowOf(a).getNextStartedActivity().getDataString());
		AppHost.tap(row("Fracture healing").findViewById(R.id.article_cell_button_info));
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
				.startsWith("http://scholar.google.com/scholar?hl=en&q=acta_2015_2_1.pdf&btnG=Search"));
		// Today's sponsor comes from ActaGlobal, and tapping its cell opens InfoInner with the
		// sponsor's text.
		assertEquals("Nordic Implants", g().getTodaySponsor().getTitle());
		AppHost.tap(a.findViewById(R.id.sponsor_cell_holder));
		assertTrue(AppHost.follow() instanceof InfoInner);
		assertNotNull(AppHost.find("Nordic Implants sponsors the Acta Orthopaedica app."));
	}

	@Test
	public void aStarredArticleIsInFavouritesAfterARestart() throws Exception {
		open(Global.getIntentForType(g(), "current_issue"));
		// The star on the current issue's row puts that article in Favourite articles on home, and
		// an article that was not starred stays out.
		AppHost.tap(row("Fracture healing").findViewById(R.id.article_cell_button_star));
		AppHost.home();
		AppHost.tap(AppHost.find("Favourite articles"));
		assertTrue(AppHost.follow() instanceof ArticlesActivity);
		assertNotNull(AppHost.find("Fracture healing"));
		assertNull(AppHost.find("Bone cement in older patients"));
	}

	@Test
	public void favouritesGoByArticleId() {
		g().addToFavorites(article("a1"));
		// Adding the same id twice keeps one entry. isInFavorites matches by id across separate
		// Article objects, and removal takes the id string.
		g().addToFavorites(article("a1"));
		assertEquals(1, g().getFavorites().size());
		assertTrue(g().isInFavorites(article("a1")));
		assertFalse(g().isInFavorites(article("a2")));
		g().removeFromFavorites("a1");
		assertFalse(g().isInFavorites(article("a1")));
	}
}
