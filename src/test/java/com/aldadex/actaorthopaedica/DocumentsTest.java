/*
 * Covers the documents of event 102: a password-protected download through a login dialog, and the
 * file then opening in the slide screen and, from My documents, in an outside viewer. It also
 * covers a cancelled download, a file missing on the server, and the Note tab opening presentation
 * and note side by side. openDocuments brings up the event with its Documents page showing and its
 * list unfolded, and login fills the latest alert dialog. edits, all and show search the whole
 * view tree under a root, including views off screen.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.abstractView.slideFragments.PdfFragment;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.presentationAndNote.PresentationAndNote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The Documents tab of an event and My documents (run under flock /tmp/port80.lock). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest {

	/**
	 * The app's Global, used to check downloaded files, My documents and notes directly.
	 */
	Global g = (Global) RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void aProtectedDocumentIsDownloadedWithTheRightPasswordShownAndKeptInMyDocuments() throws Exception {
		AppHost.startServer();
		Presentation keynote = openDocuments().getPresentations().get(0);
		AppHost.tap(AppHost.find("Keynote slides"));
		login("demo", "wrong");
		// A wrong password ends in the wrong_password toast, and the dialog has to be raised again
		// by tapping the title.
		assertEquals(g.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		AppHost.tap(AppHost.find("Keynote slides"));
		login("demo", "hip2015");
		AppHost.waitFor(2000);
		// After the right login a non-empty file exists at the presentation's path.
		assertTrue(g.getPresentation(keynote).length() > 0);

		AppHost.tap(AppHost.find("Keynote slides"));
		AppHost.follow();
		// Once downloaded, a tap opens the PDF inside the slide screen, in the fragment held by
		// slide_documents_presentation_layout_2, which names it in its pdf_file_name argument.
		Fragment shown = ((AbstractSlideView) AppHost.current()).getSupportFragmentManager().findFragmentById(R.id.slide_documents_presentation_layout_2);
		assertTrue(shown instanceof PdfFragment);
		assertEquals("keynote.pdf", shown.getArguments().getString("pdf_file_name"));

		AppHost.home();
		// My documents can be below the visible part of the home screen, so show scrolls to it
		// before the tap.
		AppHost.tap(show("My documents"));
		AppHost.follow();
		AppHost.tap(AppHost.find("Keynote slides"));
		// From My documents the file goes to an outside viewer through an ACTION_VIEW intent whose
		// path ends in keynote.pdf.
		Intent view = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("/keynote.pdf"));
	}

	@Test
	public void aCancelledOrMissingDownloadLeavesNoFileAndNoEntry() throws Exception {
		// The returned directory is the server's root, used below to delete one of its documents.
		File server = AppHost.startServer();
		Presentation programme = openDocuments().getPresentations().get(1);
		AppHost.tap(AppHost.find("Programme"));
		// The second tap right after the first cancels the download, and neither a file nor a My
		// documents entry may remain.
		AppHost.tap(AppHost.find("Programme"));
		AppHost.waitFor(1000);
		assertFalse(g.getPresentation(programme).exists());
		assertTrue(g.getMyDocumentsList().isEmpty());

		// With the file gone from the server the download fails with a toast and again leaves no
		// file and no entry.
		new File(server, "data/servers/actaorthopaedica/presentations/programme.pdf").delete();
		AppHost.tap(AppHost.find("Programme"));
		AppHost.waitFor(1000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wasn't able to download pdf"));
		assertFalse(g.getPresentation(programme).exists());
		assertTrue(g.getMyDocumentsList().isEmpty());
	}

	@Test
	public void theNoteTabOpensThePresentationBesideTheNote() throws Exception {
		// The presentation is placed in storage by copying the server's keynote.pdf, and a note
		// for abstract 102 is saved, so this test starts no server.
		File keynote = new File(g.getStoragePath(), "keynote.pdf");
		keynote.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/data/servers/actaorthopaedica/presentations/keynote.pdf").toPath(), keynote.toPath());
		g.saveNote(new Note("abstract", "102", "Ask about cement"));
		openDocuments();
		AuthorTest.page(((AbstractSlideView) AppHost.current()).getPages().indexOf(AbstractSlideView.PAGE_NOTE));
		// From the Note page, the Presentation and note button opens one screen holding the PDF
		// fragment and the note text.
		AppHost.tap(AppHost.find("Presentation and note"));
		PresentationAndNote shown = (PresentationAndNote) AppHost.follow();
		Fragment pdf = shown.getSupportFragmentManager().findFragmentById(R.id.presentation_note_presentation_layout);
		assertEquals("keynote.pdf", pdf.getArguments().getString("pdf_file_name"));
		assertEquals("Ask about cement", ((TextView) AppHost.find("note_view_text")).getText().toString());
	}

	/** Event 102 with its Documents tab open and the list unfolded. */
	PdfObject openDocuments() throws Exception {
		AppHost.home();
		// Event 102 is found by id; if the list lacks it, pdf stays null and the screen gets a
		// null extra.
		PdfObject pdf = null;
		for (PdfObject p : g.getAbstractList(g.getProjectName()))
			if (p.getId() == 102) pdf = p;
		AppHost.launch(new Intent(g, AbstractSlideView.class).putExtra("pdf", pdf));
		AppHost.follow();
		ArrayList<Integer> pages = ((AbstractSlideView) AppHost.current()).getPages();
		AuthorTest.page(pages.indexOf(AbstractSlideView.PAGE_DOCUMENTS));
		// Tapping slide_general_options_layout unfolds the documents list so its titles can be
		// tapped.
		AppHost.tap(AppHost.find("slide_general_options_layout"));
		AppHost.follow();
		return pdf;
	}

	/**
	 * Takes the dialog's first EditText in tree order as the user name and the second as the
	 * password; with fewer than two fields it throws IndexOutOfBoundsException.
	 */
	static void login(String user, String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ArrayList<EditText> edits = edits(dialog.getWindow().getDecorView());
		edits.get(0).setText(user);
		edits.get(1).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.follow();
	}

	/**
	 * Keeps the EditTexts under root in the order all yields them.
	 */
	static ArrayList<EditText> edits(View root) {
		ArrayList<EditText> edits = new ArrayList<EditText>();
		for (View v : all(root)) if (v instanceof EditText) edits.add((EditText) v);
		return edits;
	}

	/** Every view under root, on the screen or not. */
	static ArrayList<View> all(View root) {
		// Pre-order depth first: root first, then each child's subtree in child order, so a layout
		// holding two fields gives the layout followed by the first and then the second field.
		ArrayList<View> all = new ArrayList<View>();
		all.add(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			all.addAll(all(((ViewGroup) root).getChildAt(i)));
		return all;
	}

	/** Scrolls the current screen to the view showing the text, as a user would, and returns it. */
	static View show(String text) {
		// The first TextView whose whole text equals the argument wins. requestRectangleOnScreen
		// with immediate set asks its parents to scroll it into view, and null is returned when no
		// view matches.
		for (View v : all(AppHost.current().getWindow().getDecorView()))
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
				AppHost.follow();
				return v;
			}
		return null;
	}
}
