/*
 * Walks the programme screen through AppHost. open reaches it from a home button, rows renders a
 * page's adapter rows as text, select drives an options-menu item and page switches the pager.
 * Each test compares the rendered rows of a day page after sorting, filtering, starring, reading a
 * stored favourites file or searching. rows builds every row with a null convertView, so it only
 * sees freshly built rows; the recycling test calls getView itself.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.actaorthopaedica.global.ActaGlobal;
import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.program.ProgramListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The programme by day, its sort and category filter, my schedule and search. */
@RunWith(RobolectricTestRunner.class)
public class ProgramListViewTest {

	/**
	 * Each call restarts the app, waits 3 s, taps the named home button and returns what follow
	 * brings up, cast to ProgramListView. A test that calls it twice sees the state stored by the
	 * first run.
	 */
	static ProgramListView open(String button) throws Exception {
		AppHost.start();
		AppHost.waitFor(3000);
		AppHost.tap(AppHost.find(button));
		return (ProgramListView) AppHost.follow();
	}

	static ListView list(ProgramListView v, int page) {
		// The day's fragment is looked up by pager position, and its view must exist. Only pages
		// the pager has created can be read.
		return (ListView) v.findFragmentByPosition(page).getView().findViewById(R.id.program_list_view_list);
	}

	/** "[header]title;" for each row of a page. */
	static String rows(ProgramListView v, int page) {
		ListView l = list(v, page);
		StringBuilder sb = new StringBuilder();
		// Builds every adapter row, not only those on screen. A header is written in brackets only
		// when its holder is VISIBLE, so "[09.00]A;B;" means B shares A's header.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View r = l.getAdapter().getView(i, null, l);
			if (r.findViewById(R.id.program_cell_header_holder).getVisibility() == View.VISIBLE)
				sb.append("[").append(((TextView) r.findViewById(R.id.program_cell_header_text)).getText()).append("]");
			sb.append(((TextView) r.findViewById(R.id.program_cell_title)).getText()).append(";");
		}
		return sb.toString();
	}

	static void select(ProgramListView v, int id) {
		// A fresh MenuBuilder is filled by the activity's own onCreateOptionsMenu, so the item id
		// exists before it is selected. follow then picks up what the choice starts.
		Menu m = new MenuBuilder(v);
		v.onCreateOptionsMenu(m);
		v.onOptionsItemSelected(m.findItem(id));
		AppHost.follow();
	}

	static void page(ProgramListView v, int page) {
		((ViewPager) v.findViewById(R.id.pager)).setCurrentItem(page);
		AppHost.follow();
	}

	@Test
	public void programmeByDaySortedByTimeOrRoom() throws Exception {
		ProgramListView v = open("Program");
		// Under time sort, rows with the same start time share one header, such as the two 09.00
		// rows on page 0.
		assertEquals("Monday 4 May", ((TextView) v.findViewById(R.id.program_list_day_title)).getText());
		assertEquals("[09.00]Opening session;Welcome address;[09.30]The future of hip surgery;[10.30]Coffee;", rows(v, 0));
		page(v, 1);
		assertEquals("Tuesday 5 May", ((TextView) v.findViewById(R.id.program_list_day_title)).getText());
		assertEquals("[09.00]Hip and knee;Cemented or uncemented stems;[09.30]Knee arthroplasty in the young;", rows(v, 1));

		// Sorting by room regroups page 0: the three Hall A events come first, then Coffee under
		// Room B. Page 2, opened after the sort, is grouped by room too.
		select(v, R.id.sort_room);
		assertEquals("[Hall A]Opening session;Welcome address;The future of hip surgery;[Room B]Coffee;", rows(v, 0));
		page(v, 2);
		assertEquals("[Room B]Trauma;Hip fractures in the elderly;", rows(v, 2));
	}

	@Test
	public void highlightedRowWithoutCategoryColorDropsTheColorOfTheRowItReuses() throws Exception {
		ProgramListView v = open("Program");
		// The setting is turned on after the screen is open, and the adapter is only read
		// afterwards.
		AppHost.setting("use_filter_as_highlight", true);
		ListView l = list(v, 0);
		View row = l.getAdapter().getView(2, null, l); // The future of hip surgery: Hip's color
		// Row 3 built into row 2's view must reset the color to 0, which is transparent, rather
		// than keep row 2's category color.
		row = l.getAdapter().getView(3, row, l); // Coffee: no category color
		assertEquals(0, ((ColorDrawable) row.findViewById(R.id.program_cell_category_color).getBackground()).getColor());
	}

	@Test
	public void filterToOneCategoryKeepsAtLeastOne() throws Exception {
		ProgramListView v = open("Program");
		select(v, R.id.action_filter);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Neutral then positive with no pick is refused. The at-least-one toast shows and page 1
		// keeps all three rows.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.follow();
		assertEquals(v.getString(R.string.choose_category_info_choose_at_least_one), ShadowToast.getTextOfLatestToast());
		assertEquals("[09.00]Hip and knee;Cemented or uncemented stems;[09.30]Knee arthroplasty in the young;", rows(v, 1));

		select(v, R.id.action_filter);
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ListView choices = d.getListView();
		// Checking item 1 (position 1, id 1) after the neutral button keeps one category. Page 1
		// loses Cemented or uncemented stems and page 0 loses The future of hip surgery, so every
		// day follows the filter.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.follow();
		assertEquals("[09.00]Hip and knee;[09.30]Knee arthroplasty in the young;", rows(v, 1));
		assertEquals("[09.00]Opening session;Welcome address;[10.30]Coffee;", rows(v, 0));
	}

	@Test
	public void starredEventIsInMyScheduleAfterRestart() throws Exception {
		ProgramListView v = open("Program");
		ListView l = list(v, 0);
		// Clicking the star on row 2 of page 0, The future of hip surgery, marks it. The next open
		// restarts the app before showing My schedule.
		l.getAdapter().getView(2, null, l).findViewById(R.id.program_cell_star).performClick();

		v = open("My schedule");
		assertEquals("[09.30]The future of hip surgery;", rows(v, 0));
		assertEquals("", rows(v, 1));
	}

	@Test
	public void oldJournalFavouritesMoveOutOfMySchedule() throws Exception {
		ActaGlobal g = (ActaGlobal) RuntimeEnvironment.getApplication();
		// A favourites file in the root project, holding a Java-serialized list of one
		// main.PdfObject.
		File f = g.getFile("favorites.txt", g.getRootProjectName());
		f.getParentFile().mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		out.writeObject(new ArrayList<Object>(Arrays.asList(new main.PdfObject()))); // as the old app version wrote it
		out.close();
		ProgramListView v = open("My schedule");
		// The entry is carried into the favourites list but never shows as a programme row in My
		// schedule.
		assertEquals(1, g.getFavorites().size());
		assertEquals("", rows(v, 0));
	}

	@Test
	public void searchFindsHitsOnEveryDayAndOpensOne() throws Exception {
		ProgramListView v = open("Program");
		Bundle appData = new Bundle();
		// The list type travels in the search's APP_DATA bundle. The upper-case query still finds
		// the 13.00 event, so matching ignores case.
		appData.putSerializable(ProgramListView.LIST_TYPE, ListType.SCHEDULE);
		v.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(v, ProgramListView.class)
				.putExtra(SearchManager.QUERY, "FRACTURES").putExtra(SearchManager.APP_DATA, appData));
		v = (ProgramListView) AppHost.follow();
		assertEquals("[13.00]Hip fractures in the elderly;", rows(v, 0));

		ListView l = list(v, 0);
		// Clicking the hit starts the slide screen with the matching PdfObject, id 301, as its
		// "pdf" extra.
		l.getAdapter().getView(0, null, l).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.aldadex.general.abstractView.slide.AbstractSlideView", opened.getComponent().getClassName());
		assertEquals(301, ((PdfObject) opened.getSerializableExtra("pdf")).getId());
	}
}
