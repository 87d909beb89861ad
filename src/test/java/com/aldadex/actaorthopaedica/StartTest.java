/*
 * Checks that the app starts through to the home screen, and that a favourites file of
 * main.PdfObject entries is copied into the current favourites once. The
 * fetched_old_acta_favorites preference marks the copy as done, so a later start does not bring
 * back a removed favourite. set fills private fields by reflection.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldadex.actaorthopaedica.global.ActaGlobal;
import com.aldadex.general.ConferenceHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsThroughTheSplashToTheHomeScreen() throws Exception {
		assertTrue(AppHost.start() instanceof ConferenceHomeActivity);
	}

	@Test
	public void oldFavouritesAreCopiedOnce() throws Exception {
		ActaGlobal g = (ActaGlobal) RuntimeEnvironment.getApplication();
		// Only title and pdfUrl are set. The copied favourite takes its id from the last part of
		// the URL, old1.pdf.
		main.PdfObject old = new main.PdfObject();
		set(old, "title", "Old article");
		set(old, "pdfUrl", "http://www.downloads.example/servers/actaorthopaedica/old1.pdf");
		ArrayList<Object> list = new ArrayList<>();
		list.add(old);
		File f = g.getFile("favorites.txt", g.getRootProjectName());
		f.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(list);
		}
		AppHost.start();
		assertEquals(1, g.getFavorites().size());
		assertEquals("old1.pdf", g.getFavorites().get(0).getId());
		assertEquals("Old article", g.getFavorites().get(0).getTitle());

		// After removing it and restarting, the list stays empty, so the file is not copied again.
		g.removeFromFavorites("old1.pdf");
		AppHost.start();
		assertEquals(0, g.getFavorites().size());
	}

	@Test
	public void noOldFavouritesGiveAnEmptyList() {
		ActaGlobal g = (ActaGlobal) RuntimeEnvironment.getApplication();
		AppHost.start();
		assertEquals(0, g.getFavorites().size());
		// Even with no file, the copy is marked as done.
		assertTrue(g.getSharedPreferences().getBoolean("fetched_old_acta_favorites", false));
	}

	static void set(Object o, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
