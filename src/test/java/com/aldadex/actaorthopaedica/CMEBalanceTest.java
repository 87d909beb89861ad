/*
 * Checks that the CME balance screen is offered only once a user is logged in, and that it then
 * shows that user's name, total points and per-project groups. The user and one answered self test
 * are set directly on Global before the screen is launched.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMEBalanceTest {

	@Test
	public void theBalanceShowsTheLoggedInUsersPointsPerProjectAndOnlyOnceSomeoneIsLoggedIn() throws Exception {
		AppHost.start();
		AppHost.waitFor(3000);
		Global g = Global.getAppState();
		// With no logged-in user, no intent is returned for the balance screen.
		assertNull(Global.getIntentForType(g, "cme_balance"));
		CMEUser user = new CMEUser("Eva", "Berg", "kardvask");
		g.setLoggedInCMEUser(user);
		// One answered self test (id 11, empty answer list) is what the asserted 0.5p total and
		// the single project group below come from.
		g.addAnsweredSelfTest(user, new CMESelfTestAnswer(11, new ArrayList<String>()));
		AppHost.launch(Global.getIntentForType(AppHost.current(), "cme_balance"));
		AppHost.follow();
		assertEquals("Eva Berg", ((TextView) AppHost.find("cme_balance_user_name")).getText().toString());
		assertEquals("0.5p", ((TextView) AppHost.find("cme_balance_total_points_text")).getText().toString());
		assertEquals(1, ((android.widget.ExpandableListView) AppHost.find("cme_balance_list")).getExpandableListAdapter().getGroupCount());
		// Tapping the project group expands it, and after 1000 ms its self test entry is listed.
		AppHost.tap(AppHost.find("Demo 2015"));
		AppHost.waitFor(1000);
		assertNotNull(AppHost.find("Self test: Welcome address"));
	}
}
