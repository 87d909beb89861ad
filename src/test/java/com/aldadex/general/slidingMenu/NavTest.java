/*
 * Robolectric tests of SlidingMenuActivity and the sliding menu it attaches to each screen. The
 * burger item toggles the menu, and a menu entry starts its screen and closes the menu it came
 * from. Back closes an open menu before finishing, and Up finishes. The tests also cover a custom
 * title bar chosen by a setting, the permission flow, and the QR scanner flow. In the permission
 * flow a refusal brings up a dialog leading to the app's system settings and the callback hears
 * each outcome. In the scanner flow the scan result or a cancel ends in a toast.
 */
package com.aldadex.general.slidingMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.aldadex.actaorthopaedica.AppHost;
import com.aldadex.actaorthopaedica.allIssues.AllIssuesActivity;
import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.permissions.PermissionCallback;
import com.dd.plist.NSDictionary;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavTest {

	/**
	 * SlidingMenu puts itself in place of the content views, so it is child 0 of
	 * android.R.id.content; the cast fails if no menu was attached.
	 */
	static SlidingMenu slider(Activity a) {
		return (SlidingMenu) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Uses the item from the inflated options menu, so the real menu resource must contain the
	 * burger entry.
	 */
	static void burger(Activity a) {
		MenuItem item = AppHost.menu().findItem(R.id.action_burger_menu);
		a.onOptionsItemSelected(item);
	}

	@Test
	public void burgerOpensTheMenuAndAnEntryOpensItsScreen() throws Exception {
		Activity home = AppHost.home();
		burger(home);
		assertTrue(slider(home).isMenuShowing());
		AppHost.tap(AppHost.find("All issues"));
		Activity issues = AppHost.follow();
		assertEquals(AllIssuesActivity.class, issues.getClass());
		// Opening an entry closes the menu on the screen that was left.
		assertFalse(slider(home).isMenuShowing());
		burger(issues);
		// Each new screen has its own slider, closed until its burger is pressed.
		assertTrue(slider(issues).isMenuShowing());
	}

	@Test
	public void backClosesTheOpenMenuFirstAndUpFinishes() throws Exception {
		Activity home = AppHost.home();
		burger(home);
		// A second burger press toggles the menu closed.
		burger(home);
		assertFalse(slider(home).isMenuShowing());
		burger(home);
		home.onBackPressed();
		// With the menu open, back only closes it; the activity does not finish.
		assertFalse(slider(home).isMenuShowing() || home.isFinishing());
		// Up finishes even the home screen.
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void customTitleBarWhenTheSettingsAskForIt() throws Exception {
		SlidingMenuActivity home = AppHost.home();
		home.setActionBarTitle("Plain");
		assertEquals("Plain", home.getSupportActionBar().getTitle());
		NSDictionary d = new NSDictionary();
		// With use_rk_design_nav_bar set, setActionBarTitle stops using the standard title; the
		// setting is read at each call, so changing it on Global takes effect at once.
		d.put("use_rk_design_nav_bar", true);
		((Global) home.getApplication()).setSettingsList(new SettingsList(d));
		home.setActionBarTitle("Custom");
		assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
	}

	@Test
	public void refusedPermissionShowsTheSettingsDialogAndTellsTheCallback() throws Exception {
		SlidingMenuActivity a = AppHost.home();
		final StringBuilder told = new StringBuilder();
		String[] perms = {Manifest.permission.CAMERA};
		// The request code 100 ties the later onRequestPermissionsResult calls to this callback.
		a.requestPerms(perms, 100, new PermissionCallback() {
			public void permissionGranted() { told.append("granted"); }
			public void permissionNotGranted() { told.append("refused,"); }
		});
		// The permission is not yet granted, so the system's permission request is started.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
		a.onRequestPermissionsResult(100, perms, new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A refusal opens the dialog titled "Rättigheter" and calls permissionNotGranted.
		assertEquals("Rättigheter", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the button click before the started activity
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens this app's details page in the system settings.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
		a.onRequestPermissionsResult(100, perms, new int[] {PackageManager.PERMISSION_GRANTED});
		// The same callback hears both results, in order, so it is not dropped after a refusal.
		assertEquals("refused,granted", told.toString());
	}

	@Test
	public void grantedPermissionsGoStraightToTheCallback() throws Exception {
		SlidingMenuActivity a = AppHost.home();
		final StringBuilder told = new StringBuilder();
		String[] perms = {Manifest.permission.CAMERA};
		// Granted before asking, so no request is started and the callback runs before
		// requestPerms returns.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
		a.requestPerms(perms, 100, new PermissionCallback() {
			public void permissionGranted() { told.append("granted"); }
			public void permissionNotGranted() { told.append("refused"); }
		});
		assertEquals("granted", told.toString());
	}

	@Test
	public void scanEntryStartsTheScannerAndItsResultReachesHandleQRScan() throws Exception {
		Activity home = AppHost.home();
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		// Makes a scanner activity resolvable for the SCAN intent, so the app finds an app to scan
		// with.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		burger(home);
		AppHost.tap(AppHost.find("Scan QR code"));
		// The scan entry starts the SCAN intent, and the result comes back to the home activity.
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2"));
		// Code "2" is in the contest, so the toast counts one of two exhibitors scanned.
		assertEquals("1 av 2 utställare skannade", ShadowToast.getTextOfLatestToast());
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9"));
		// An unknown code, 9, is reported as not part of the contest.
		assertEquals("Koden 9 är inte med i tävlingen", ShadowToast.getTextOfLatestToast());
		// A cancel arrives with null data and must still give its own toast instead of reading
		// SCAN_RESULT.
		shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("Skanningen avbröts", ShadowToast.getTextOfLatestToast());
	}
}
