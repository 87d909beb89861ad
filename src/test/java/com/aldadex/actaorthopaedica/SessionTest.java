/*
 * Takes part in an event from its event screen against a server started by AppHost: asking the
 * moderator, voting, registering for a counted event, sending forms and answering a self test.
 * openEvent restarts the app, finds the event by id in the project's abstract list and opens
 * AbstractSlideView on the wanted page. received reads what the server logged for an endpoint, so
 * uploads are checked by their form-encoded bodies. Tests stop the server part way to check the
 * failure paths, and @After stops it at the end.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mentometer.MentometerVote;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.BackgroundThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Taking part in a session from the event screen (run under flock /tmp/port80.lock). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	Global g = (Global) RuntimeEnvironment.getApplication();
	/**
	 * Folder returned by AppHost.startServer, from which received reads. It stays null in tests
	 * that never start the server.
	 */
	File server;

	@After
	public void stopServer() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void aQuestionToTheModeratorArrivesOrTellsItWasNotSent() throws Exception {
		server = AppHost.startServer();
		openEvent(102, AbstractSlideView.PAGE_GENERAL);
		ask("Is cement better?");
		// The body is form-encoded, so the question's spaces become + and its ? becomes %3F.
		assertTrue(received("askmoderatorupload").contains("id=102&username=Eva&question=Is+cement+better%3F"));
		assertEquals(g.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());

		// With the server stopped, the same steps end in the unsuccessful toast.
		AppHost.stopServer();
		ask("And uncemented?");
		assertEquals(g.getString(R.string.send_unsuccessful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMentometerVoteArrivesFromThePhoneScreenOrTheTabletDialog() throws Exception {
		server = AppHost.startServer();
		openEvent(102, AbstractSlideView.PAGE_GENERAL);
		AppHost.tap(DocumentsTest.show("Mentometer"));
		AppHost.follow();
		assertTrue(AppHost.current() instanceof MentometerVote);
		// On a phone-sized screen the vote is its own MentometerVote activity, which returns to
		// the event screen after the vote.
		AppHost.tap(AppHost.find("B"));
		AppHost.waitFor(1500);
		assertTrue(AppHost.current() instanceof AbstractSlideView);

		// At 10 inches the same button shows a dialog fragment tagged "dialog" instead, and answer
		// C is found inside its window.
		g.setScreenInches(10);
		AppHost.tap(DocumentsTest.show("Mentometer"));
		AppHost.follow();
		DialogFragment dialog = (DialogFragment) ((AbstractSlideView) AppHost.current()).getSupportFragmentManager().findFragmentByTag("dialog");
		AppHost.tap(text(dialog.getDialog().getWindow().getDecorView(), "C"));
		AppHost.waitFor(1500);
		String votes = received("mentometer");
		// Both votes land in one log: B with the project and a phoneId, and C for id 102.
		assertTrue(votes.contains("project=actaorthopaedica&id=102&vote=B&phoneId="));
		assertTrue(votes.contains("id=102&vote=C"));
	}

	@Test
	public void theStarOfACountedEventRegistersRaisesTheCounterAndRetriesAFailedUpload() throws Exception {
		server = AppHost.startServer();
		openEvent(100, AbstractSlideView.PAGE_EVENTS);
		// The counter is found by its text, 12, and the star is its sibling under the same parent.
		// Confirming the dialog raises the counter to 13 and logs register=true.
		TextView counter = (TextView) AppHost.find("12");
		View star = ((View) counter.getParent()).findViewById(R.id.abstract_cell_star_button);
		star.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(1500);
		assertEquals("13", counter.getText().toString());
		assertTrue(received("unconference").contains("id=102&register=true"));

		// With the server down, unstarring still shows 12. The failed upload is kept as FALSE
		// under "102" in the not-uploaded map.
		AppHost.stopServer();
		star.performClick();
		AppHost.waitFor(1500);
		assertEquals("12", counter.getText().toString());
		assertEquals(Boolean.FALSE, g.getNotUploadedUnconference().get("102"));

		server = AppHost.startServer();
		// Running BackgroundThread directly, with the server back, sends register=false and
		// removes the entry from the map.
		new BackgroundThread(g, g).run();
		AppHost.waitFor(1500);
		assertTrue(received("unconference").contains("id=102&register=false"));
		assertFalse(g.getNotUploadedUnconference().containsKey("102"));
	}

	@Test
	public void aFormOfTheEventOrTheHomeScreenIsSentAndThenShownAsSent() throws Exception {
		server = AppHost.startServer();
		openEvent(102, AbstractSlideView.PAGE_FORM);
		// Edits under the grade label's parent are taken in order: index 0 is the grade and index
		// 1 the comment.
		ArrayList<EditText> edits = DocumentsTest.edits((View) AppHost.find("Grade (1-5)").getParent());
		edits.get(0).setText("5");
		((CheckBox) DocumentsTest.show("I would recommend this session")).setChecked(true);
		edits.get(1).setText("Good");
		AppHost.tap(DocumentsTest.show("Send"));
		AppHost.waitFor(1500);
		// The upload names form_event.plist, the event id and form_from_schedule, then the fields
		// in order, e.g. grade=5&recommend=true&comment=Good.
		assertTrue(received("form").contains("form=form_event.plist&id=102&from=form_from_schedule&phoneId="));
		assertTrue(received("form").contains("&grade=5&recommend=true&comment=Good"));

		// Reopening shows the sent text and no Grade field, so a sent form is not offered again.
		openEvent(102, AbstractSlideView.PAGE_FORM);
		assertNotNull(AppHost.find(g.getString(R.string.form_sent)));
		assertTrue(AppHost.find("Grade (1-5)") == null);

		AppHost.start();
		AppHost.waitFor(3000);
		AppHost.tap(DocumentsTest.show("Evaluation"));
		AppHost.follow();
		DocumentsTest.edits(AppHost.current().getWindow().getDecorView()).get(0).setText("More coffee");
		AppHost.tap(DocumentsTest.show("Send"));
		AppHost.waitFor(1500);
		// The home screen's Evaluation form sends form.plist with an empty id and from.
		assertTrue(received("form").contains("form=form.plist&id=&from=&phoneId="));
	}

	@Test
	public void anAnsweredSelfTestMovesAfterGeneralAndStaysAnsweredAfterARestart() throws Exception {
		openEvent(101, AbstractSlideView.PAGE_CME_SELF_TEST);
		// Unanswered, the self-test page is first (index 0). Answered and reopened, it is index 1,
		// and one answered id is stored for the logged-in CME user.
		assertEquals(0, ((AbstractSlideView) AppHost.current()).getPages().indexOf(AbstractSlideView.PAGE_CME_SELF_TEST));
		DocumentsTest.show("Stockholm").performClick();
		DocumentsTest.show("Three").performClick();
		DocumentsTest.edits((View) AppHost.find("Self test: Welcome address").getParent()).get(0).setText("Eva");
		AppHost.tap(DocumentsTest.show("Send"));
		assertNotNull(AppHost.find(g.getString(R.string.self_test_answered)));

		openEvent(101, AbstractSlideView.PAGE_CME_SELF_TEST);
		assertEquals(1, ((AbstractSlideView) AppHost.current()).getPages().indexOf(AbstractSlideView.PAGE_CME_SELF_TEST));
		assertNotNull(AppHost.find(g.getString(R.string.self_test_answered)));
		assertEquals(1, g.getAnsweredSelfTestsIds(Global.getLoggedInCMEUser()).size());
	}

	/** From a fresh start, the event screen of the event with the given id at the given page. */
	void openEvent(int id, int page) throws Exception {
		AppHost.start();
		AppHost.waitFor(3000);
		// If no event has the id, pdf stays null and goes into the intent anyway. If several
		// match, the last one wins.
		PdfObject pdf = null;
		for (PdfObject p : g.getAbstractList(g.getProjectName()))
			if (p.getId() == id) pdf = p;
		AppHost.launch(new Intent(g, AbstractSlideView.class).putExtra("pdf", pdf));
		AppHost.follow();
		// The page constant is mapped to its index in this event's page list. A page the event
		// lacks gives -1.
		AuthorTest.page(((AbstractSlideView) AppHost.current()).getPages().indexOf(page));
	}

	void ask(String question) throws Exception {
		AppHost.tap(DocumentsTest.show(g.getString(R.string.ask_moderator)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_ask_moderator_edit_username)).setText("Eva");
		((EditText) dialog.findViewById(R.id.dialog_ask_moderator_edit_question)).setText(question);
		dialog.findViewById(R.id.dialog_ask_moderator_send).performClick();
		// Waits 1.5 s for the send and its toast.
		AppHost.waitFor(1500);
	}

	String received(String endpoint) throws Exception {
		// Reads received/<endpoint>.log under the server folder as UTF-8, e.g. received/form.log;
		// the file must exist.
		return new String(Files.readAllBytes(new File(server, "received/" + endpoint + ".log").toPath()), "UTF-8");
	}

	/** The first view under root showing the text. */
	static View text(View root, String text) {
		// Returns the first exact text match among the views DocumentsTest.all yields, or null if
		// none matches.
		for (View v : DocumentsTest.all(root))
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		return null;
	}
}
