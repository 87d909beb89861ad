/*
 * Checks the credentials screen for two username and password pairs. A save with either pair half
 * filled is refused with a toast and stores nothing. A full save stores the passwords without
 * their plain text, and creating the app again rebuilds both pairs from the preferences.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.aldadex.general.global.Global;
import com.aldadex.general.movement.MovementCredentialsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

	/**
	 * Sets the text of a field found by its id, without sending key events.
	 */
	private void type(String id, String text) {
		((EditText) AppHost.find(id)).setText(text);
	}

	@Test
	public void bothPairsAreKeptEncryptedAcrossARestartAndAHalfPairIsRefused() throws Exception {
		AppHost.start();
		Global g = Global.getAppState();
		AppHost.launch(new Intent(g, MovementCredentialsActivity.class));
		type("centuri_username", "cu");
		AppHost.tap(AppHost.find("save_credentials_button"));
		assertEquals("Du måste fylla i både användarnamn och lösenord för Centuri", ShadowToast.getTextOfLatestToast());
		type("centuri_password", "cp");
		type("medinet_password", "mp");
		AppHost.tap(AppHost.find("save_credentials_button"));
		assertEquals("Du måste fylla i både användarnamn och lösenord för Medinet", ShadowToast.getTextOfLatestToast());
		// The first pair is complete at this point, yet its key is absent, so a refusal over the
		// second pair stores neither pair.
		assertFalse(g.getSharedPreferences().contains("centuri_username_"));
		type("medinet_username", "mu");
		AppHost.tap(AppHost.find("save_credentials_button"));
		AppHost.waitFor(3000);
		// The default is "cp" itself, so a missing key also fails this check; it passes only when
		// a stored value exists and lacks the plain password.
		assertFalse(g.getSharedPreferences().getString("centuri_password_", "cp").contains("cp"));

		// a restart reads them back from the preferences
		g.setCenturiUsernameAndPassowrd("", "");
		g.setMedinetUsernameAndPassowrd("", "");
		// Both pairs are emptied in memory just before, so the four values checked on the reopened
		// screen can only come from what onCreate reads back from the preferences.
		g.onCreate();
		AppHost.waitFor(3000);
		AppHost.launch(new Intent(g, MovementCredentialsActivity.class));
		assertEquals("cu cp mu mp", ((EditText) AppHost.find("centuri_username")).getText() + " " + ((EditText) AppHost.find("centuri_password")).getText()
				+ " " + ((EditText) AppHost.find("medinet_username")).getText() + " " + ((EditText) AppHost.find("medinet_password")).getText());
	}
}
