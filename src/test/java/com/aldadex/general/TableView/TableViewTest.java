/*
 * Robolectric tests of TableView, the list screen opened from the home buttons, and of its
 * TableAdapter. The first tests reach a list through AppHost and read its rows from the backing
 * pdfList. They then check row order and letter sections, navigation to the author and exhibitor
 * screens, favourites appearing in the "My" lists, search and the category filter. The last two
 * tests build PdfObjects straight from NSDictionary values and construct a TableAdapter with no
 * activity, to check how sections are derived. All tests share the running Global application, so
 * a star set on one screen shows up in a later list.
 */
package com.aldadex.general.TableView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.aldadex.actaorthopaedica.AppHost;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.dd.plist.NSDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The shared list screen: authors, exhibitors, their favourites, and its sort, section and filter rules. */
@RunWith(RobolectricTestRunner.class)
public class TableViewTest {

	/**
	 * The running application as Global; settings such as selected category ids are put here
	 * before an activity is started, and the activity reads them.
	 */
	Global g = (Global) RuntimeEnvironment.getApplication();

	/**
	 * Returns the activity started by tapping the home button with this text; the cast throws
	 * ClassCastException if the tap opened any other screen.
	 */
	static TableView open(String button) throws Exception {
		AppHost.home();
		AppHost.tap(AppHost.find(button));
		return (TableView) AppHost.follow();
	}

	/**
	 * Reads pdfList in its current order, as "Last, First" author names when names is true and as
	 * titles otherwise.
	 */
	static List<String> rows(TableView t, boolean names) {
		List<String> l = new ArrayList<>();
		for (PdfObject p : t.pdfList) l.add(names ? p.getAuthorLastFirst() : p.getTitle());
		return l;
	}

	@Test
	public void authorsAreListedByLastNameAndOpenTheAuthorScreen() throws Exception {
		TableView t = open("Authors");
		assertEquals(Arrays.asList("Berg, Anna", "Ek, Jonas", "Holm, Maria", "Lind, Erik", "Nyberg, Sara"), rows(t, true));
		// One section per distinct first letter, in row order; five names with five different
		// initials give five sections.
		assertEquals(Arrays.asList("B", "E", "H", "L", "N"), Arrays.asList(t.adapter.getSections()));

		AppHost.tap(AppHost.find("Holm, Maria"));
		AuthorSlideView a = (AuthorSlideView) AppHost.follow();
		// The author screen gets the tapped NameObject as the "no" extra; in the fixture data id 3
		// is Holm, Maria.
		assertEquals(3, ((NameObject) a.getIntent().getSerializableExtra("no")).getId());
		AppHost.tap(AppHost.find("ADD TO MY EVENT"));
		// A fresh My authors list shows only the author just added.
		assertEquals(Collections.singletonList("Holm, Maria"), rows(open("My authors"), true));
	}

	@Test
	public void aSearchFromTheAuthorsListKeepsTheMatchingNames() throws Exception {
		TableView t = open("Authors");
		// what the system search does with a query typed on this screen (see onSearchRequested)
		Bundle appData = new Bundle();
		appData.putSerializable("listType", ListType.AUTHORS);
		// The upper-case query "ERIK" still matches "Lind, Erik", so the match ignores case.
		t.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(t, TableView.class).putExtra("query", "ERIK").putExtra(SearchManager.APP_DATA, appData));
		assertEquals(Collections.singletonList("Lind, Erik"), rows((TableView) AppHost.follow(), true));
	}

	@Test
	public void exhibitorsOpenTheExhibitorScreenAndAStarredOneIsInMyExhibitors() throws Exception {
		TableView t = open("Exhibitors");
		// Ortho Implants AB comes before Bone Tools Ltd, so exhibitors keep their data order
		// instead of being sorted by title.
		assertEquals(Arrays.asList("Ortho Implants AB", "Bone Tools Ltd"), rows(t, false).subList(0, 2));
		// Child 1 is the second row, Bone Tools Ltd, only while the list is unscrolled.
		t.listView.getChildAt(1).findViewById(R.id.abstract_cell_star_button).performClick();

		AppHost.tap(AppHost.find("Ortho Implants AB"));
		ExhibitorSlideView e = (ExhibitorSlideView) AppHost.follow();
		assertEquals("1", ((ExhibitorObject) e.getIntent().getSerializableExtra("eo")).getId());

		t = open("My exhibitors");
		// Ortho Implants AB was opened but not starred, so only the starred exhibitor is listed.
		assertEquals(Collections.singletonList("Bone Tools Ltd"), rows(t, false));
		AppHost.tap(AppHost.find("Bone Tools Ltd"));
		assertEquals(ExhibitorSlideView.class, AppHost.follow().getClass());
	}

	@Test
	public void theCategoryFilterKeepsAbstractsOfTheChosenIds() throws Exception {
		Activity home = AppHost.home();
		g.setSelectedCategoriesId(new HashSet<>(Collections.singleton(2)));
		// The list type is passed straight in the intent under the same "listType" key that the
		// search's APP_DATA uses.
		home.startActivity(new Intent(home, TableView.class).putExtra("listType", ListType.ABSTRACTS));
		assertEquals(Collections.singletonList("Knee arthroplasty in the young"), rows((TableView) AppHost.follow(), false));
	}

	@Test
	public void titlesSortInSwedishOrderAndEachRunOfAKeyIsASection() {
		ArrayList<PdfObject> list = new ArrayList<>();
		// A digit, mixed case and the Swedish letter Ö test where each kind of first character
		// sorts and which section it falls in.
		for (String title : new String[] { "Ödla", "zebra", "Banana", "Avocado", "2 hips", "Apple" }) {
			NSDictionary d = new NSDictionary();
			d.put("title", title);
			list.add(new PdfObject(d));
		}
		Collections.sort(list, new TitleComparator());
		// Sort.TITLE makes sections from the first character of each title in the sorted list.
		TableAdapter a = new TableAdapter(g, R.layout.custom_row_view, R.id.title, list, Sort.TITLE, ListType.ABSTRACTS);
		assertEquals("2 hips", list.get(0).getTitle());
		assertEquals("Ödla", list.get(5).getTitle());
		// Six rows give five sections because Apple and Avocado share "A"; the digit title is
		// grouped under "#" and "z" keeps its lower case.
		assertArrayEquals(new Object[] { "#", "A", "B", "z", "Ö" }, a.getSections());
		assertEquals(0, a.getSectionForPosition(0));
		// Positions 1 and 2 are the two A titles, so position 2 is in section 1; Banana at 3 opens
		// section 2.
		assertEquals(1, a.getSectionForPosition(2));
		assertEquals(2, a.getSectionForPosition(3));
		assertEquals(4, a.getSectionForPosition(5));
		// The first row of section 2 (B) is Banana at position 3.
		assertEquals(3, a.getPositionForSection(2));
	}

	@Test
	public void aTimeWithoutADashOrAnEmptyInstitutionStillGivesSections() {
		NSDictionary d = new NSDictionary();
		d.put("time", "09:00");
		ArrayList<PdfObject> list = new ArrayList<>(Collections.singletonList(new PdfObject(d)));
		// Without a dash the whole time string, "09:00", becomes the single section.
		assertArrayEquals(new Object[] { "09:00" }, new TableAdapter(g, R.layout.custom_row_view, R.id.title, list, Sort.TIME, ListType.SCHEDULE).getSections());
		// With no institution in the row, sorting by institution gives no sections at all.
		assertEquals(0, new TableAdapter(g, R.layout.custom_row_view, R.id.title, list, Sort.INSTITUTION, ListType.SCHEDULE).getSections().length);
	}
}
