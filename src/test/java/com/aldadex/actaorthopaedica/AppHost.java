/*
 * Drives the app under Robolectric with its own back stack of ActivityControllers. launch builds
 * and sets up an activity; follow drains the main looper, starts each in-app activity that was
 * asked for and destroys finished ones. waitFor alternates real sleeps with looper time so that
 * background threads and posted work both make progress. The lookup helpers collect, find, pick
 * and dialog walk the visible view trees, preferring a shown dialog, and tap sends a click to a
 * listener or to the enclosing AdapterView. session reads commands from standard input, runs each,
 * waits 300 ms and prints the screen. run wraps it: it copies the app's data directory in before
 * and out after, and starts and stops an HTTP server process on port 80.
 */
package com.aldadex.actaorthopaedica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part under Robolectric: starts the app from its launcher activity, follows each activity
 * that the app starts, prints the screen and saves a PNG of it after each step, and reads commands
 * from standard input. Run by ./start.sh; tests use its static helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.DeviceSearch.class)
public class AppHost {

	/**
	 * The started activities, with the shown one last; current() reads the last element, so it
	 * throws while the stack is empty.
	 */
	static final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Numbers the PNG files, so the first print writes 001.png.
	 */
	static int shot = 0;
	/**
	 * The server process started by startServer; null while none runs.
	 */
	static Process server;
	static Intent outside; // the last intent that went to an app outside this one
	static int notified = 0; // the notifications printed so far

	/** The device's search dialog: keeps what a screen hands to startSearch, for `search`. */
	@Implements(SearchManager.class)
	public static class DeviceSearch extends ShadowSearchManager {
		/**
		 * Set by startSearch and read by the search command; cleared before each search so a
		 * screen that asks for nothing leaves it null.
		 */
		static ComponentName from;
		static Bundle appData;

		/**
		 * Replaces the search dialog by only recording its arguments, so the search command can
		 * build the ACTION_SEARCH intent itself.
		 */
		@Implementation
		protected void startSearch(String query, boolean select, ComponentName launchActivity, Bundle appSearchData, boolean global) {
			from = launchActivity;
			appData = appSearchData;
		}
	}

	/** Starts the server stand-in on port 80 with a copy of its data; returns the copy's folder (data/, received/). */
	public static File startServer() throws Exception {
		// The server gets a fresh temporary copy of its data, so requests from earlier runs do not
		// change the source folder.
		File dir = Files.createTempDirectory("server").toFile();
		new ProcessBuilder("cp", "-a", "stubs/server/data", dir.getPath()).start().waitFor();
		server = new ProcessBuilder("java", "-Dreceived.dir=" + dir + "/received", "stubs/server/Server.java", "80", dir + "/data")
				.inheritIO().start();
		// Polls the port up to 100 times, 100 ms apart (about 10 s), and returns as soon as a
		// connection opens.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return dir;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("server stand-in did not start");
	}

	public static void stopServer() throws InterruptedException {
		// Waiting for the process to end frees port 80 for a later start.
		if (server != null) server.destroy();
		if (server != null) server.waitFor();
		server = null;
	}

	/** Starts the app and waits until its home screen shows. */
	public static ConferenceHomeActivity home() throws InterruptedException {
		start();
		// Polls up to 100 times at 100 ms; if the home screen never appears, the cast below throws
		// ClassCastException.
		for (int i = 0; i < 100 && !(current() instanceof ConferenceHomeActivity); i++) waitFor(100);
		return (ConferenceHomeActivity) current();
	}

	/** The bundled settings.plist with one flag changed, as the project's settings. */
	public static void setting(String key, boolean value) throws Exception {
		// The raw settings resource is parsed anew on each call, so only the latest changed key
		// differs from the bundled file.
		NSDictionary dic = (NSDictionary) PropertyListParser.parse(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.settings));
		dic.put(key, value);
		((Global) RuntimeEnvironment.getApplication()).setSettingsList(new SettingsList(dic));
	}

	/** Starts the launcher activity and follows the app through the splash to the screen after it. */
	public static Activity start() {
		stack.clear();
		try { // FileProvider keeps the roots of an earlier test's files folder
			// Reads the private static cache by reflection; if the field is not found, the start
			// is aborted with a RuntimeException.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launch(i.setClass(RuntimeEnvironment.getApplication(), ActaOrthopaedicaMain.class));
		Activity a = follow();
		try {
			// While the splash shows, waits up to 100 steps of about 100 ms for it to hand over to
			// the next screen.
			for (int k = 0; k < 100 && a instanceof com.aldadex.general.splashScreen.SplashScreen; k++)
				a = waitFor(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return a;
	}

	@SuppressWarnings("unchecked")
	static void launch(Intent intent) {
		try {
			// The component's class must be a loadable Activity; setup takes it through create,
			// start and resume to visible.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.add(Robolectric.buildActivity(c, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs what the main looper holds, starts the activities that were asked for and drops finished ones. */
	public static Activity follow() {
		// At most 20 rounds, each repeated only while something changed, so a chain of activities
		// that start one another is followed but a loop of them stops.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				ComponentName cn = next.getComponent();
				if (cn != null && cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					// The shown activity is paused and stopped before the new one starts, unless
					// it is finishing and is about to be destroyed below.
					if (!stack.isEmpty() && !current().isFinishing()) stack.get(stack.size() - 1).pause().stop();
					launch(next);
					changed = true;
				} else {
					System.out.println("(outside the app: " + next + ")");
					outside = next;
				}
			}
			// Walks down from the top so that removing an index does not shift the ones still to
			// be checked.
			for (int k = stack.size() - 1; k >= 0; k--) {
				if (stack.get(k).get().isFinishing()) {
					stack.remove(k).pause().stop().destroy();
					// The activity beneath comes back through restart and resume only when the
					// removed one was on top.
					if (k == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
					changed = true;
				}
			}
			if (!changed) break;
		}
		return stack.isEmpty() ? null : current();
	}

	public static Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	/** Lets background work run for the given time, following the app meanwhile. */
	public static Activity waitFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Each step sleeps in real time so app threads run, then advances the looper clock by the
		// same 100 ms so delayed posts fire.
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
		}
		return follow();
	}

	/** The dialog shown over the current activity, or null. */
	public static Dialog dialog() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			Object c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && c == current()) return d;
		}
		return null;
	}

	/** Finds a visible view by its id name or by its text (exact first, then contained), in the shown dialog first. */
	public static View find(String what) {
		Dialog d = dialog();
		// Search order: the dialog within screen bounds, then the dialog ignoring bounds, then the
		// activity within bounds, then the activity ignoring bounds.
		View v = d == null ? null : find(d.getWindow().getDecorView(), what, true);
		if (v == null && d != null) v = find(d.getWindow().getDecorView(), what, false);
		if (v == null) v = find(current().getWindow().getDecorView(), what, true);
		return v != null ? v : find(current().getWindow().getDecorView(), what, false);
	}

	/** Finds as find does, or with "#n" at the end the n-th shown view of that id or text ("#n" alone: the n-th text field). */
	static View pick(String what) {
		// E.g. "OK#2" is the second shown view whose id name or text is OK, and "#1" is the first
		// EditText; counting starts at 1.
		Matcher m = Pattern.compile("(.*)#(\\d+)").matcher(what);
		if (!m.matches()) return find(what);
		ArrayList<View> all = new ArrayList<>();
		collect(dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView(), all, true);
		int n = Integer.parseInt(m.group(2));
		for (View v : all)
			if (m.group(1).isEmpty() ? v instanceof EditText : m.group(1).equals(idName(v)) || v instanceof TextView && m.group(1).equals(((TextView) v).getText().toString()))
				if (--n == 0) return v;
		return null;
	}

	static View find(View root, String what, boolean onScreen) {
		ArrayList<View> all = new ArrayList<>();
		collect(root, all, onScreen);
		// Id names win over exact text or hint, which win over text containing the query; e.g.
		// "Sav" finds a "Save" button only in the last pass.
		for (View v : all)
			if (v.getId() > 0 && what.equals(idName(v))) return v;
		for (View v : all)
			if (v instanceof TextView && (what.equals(((TextView) v).getText().toString()) || what.equals(String.valueOf(((TextView) v).getHint())))) return v;
		for (View v : all)
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(what)) return v;
		return null;
	}

	/** Taps a view: a row of a list through its AdapterView, else the nearest view that listens for clicks. */
	public static boolean tap(View v) {
		if (v instanceof CompoundButton) return v.performClick(); // a switch in a row is tapped itself
		// Climbs through the ancestors: the first one with a click listener is clicked, and a view
		// whose parent is an AdapterView is treated as a row and clicked through the list so
		// onItemClick runs.
		for (View c = v; c != null && c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.hasOnClickListeners()) return c.performClick();
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				return list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
			}
		}
		// With no listener and no list on the way up, the view itself is clicked.
		return v.performClick();
	}

	/** Taps the link (a clickable span) over the given text of a view, if it has one there. */
	static boolean link(View v, String text) {
		if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spanned)) return false;
		Spanned s = (Spanned) ((TextView) v).getText();
		int at = s.toString().indexOf(text);
		// Only spans covering the first occurrence of the text are considered, and only the first
		// of them is clicked.
		ClickableSpan[] spans = at < 0 ? new ClickableSpan[0] : s.getSpans(at, at + text.length(), ClickableSpan.class);
		if (spans.length > 0) spans[0].onClick(v);
		return spans.length > 0;
	}

	public static Menu menu() {
		// A fresh menu is built through the activity's own callbacks rather than taken from the
		// one on screen.
		Menu menu = new MenuBuilder(current());
		current().onCreateOptionsMenu(menu);
		current().onPrepareOptionsMenu(menu);
		return menu;
	}

	static void collect(View v, ArrayList<View> out, boolean onScreen) {
		// Hidden views and their subtrees are skipped; with onScreen, a laid-out view outside the
		// visible area is skipped too, while one of width 0 is kept because it has no layout yet.
		if (v.getVisibility() != View.VISIBLE || (onScreen && v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) return;
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, onScreen);
	}

	static String idName(View v) {
		if (v.getId() == View.NO_ID) return "";
		try {
			// An id without a resource entry, such as a generated one, gives an empty name.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	static void print() throws Exception {
		Activity a = current();
		System.out.println("== " + a.getClass().getName() + " \"" + a.getTitle() + "\"");
		View d = a.getWindow().getDecorView();
		// The folder comes from the screens system property, defaulting to target/screens.
		File f = new File(System.getProperty("screens", "target/screens"), String.format("%03d.png", ++shot));
		boolean drawn = d.getWidth() > 0 && d.getHeight() > 0;
		if (drawn) { // drawn first: drawing ends the scrolls under way
			Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
			d.draw(new Canvas(b));
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		ArrayList<View> all = new ArrayList<>();
		collect(d, all, true);
		// Dialog views are collected after the screen's views, and the marker line printed in the
		// loop shows where they begin.
		View over = dialog() != null ? dialog().getWindow().getDecorView() : null; // the dialog over the screen
		if (over != null) collect(over, all, true);
		for (View v : all) {
			if (v == over) System.out.println("  -- dialog:");
			String text = v instanceof TextView ? ((TextView) v).getText().toString().trim().replace('\n', ' ') : "";
			if (v instanceof WebView) { // a page: its text
				ShadowWebView w = shadowOf((WebView) v);
				text = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data
						: w.getLastLoadData() != null ? w.getLastLoadData().data : String.valueOf(w.getLastLoadedUrl());
				// Tags are stripped and whitespace is collapsed, so the page prints as one line of
				// text.
				text = text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			}
			// An empty text field prints its hint in angle brackets.
			if (text.isEmpty() && v instanceof EditText) text = "<" + (((EditText) v).getHint() != null ? ((EditText) v).getHint() : "") + ">";
			String checked = v instanceof Checkable ? (((Checkable) v).isChecked() ? "(x) " : "( ) ") : "";
			// Only views with text, a check state, or an id plus a click listener are printed,
			// with text cut at 80 characters.
			if (text.length() > 0 || checked.length() > 0 || (v.getId() > 0 && v.hasOnClickListeners()))
				System.out.println("  [" + idName(v) + "] " + checked + (text.length() > 80 ? text.substring(0, 80) + "..." : text));
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  (toast: " + ShadowToast.getTextOfLatestToast() + ")");
		// Reset so the next print shows only toasts shown after this one.
		ShadowToast.reset();
		List<Notification> shown = shadowOf((NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications();
		// notified carries over between prints, so each notification is printed once.
		for (; notified < shown.size(); notified++)
			System.out.println("  (notification: " + shown.get(notified).extras.get(Notification.EXTRA_TITLE) + ": " + shown.get(notified).extras.get(Notification.EXTRA_TEXT) + ")");
		if (drawn) System.out.println("  (picture: " + f + ")");
	}

	/** The interactive session: ./start.sh runs this with the terminal as standard input. */
	@Test
	public void run() throws Exception {
		// The app's data, kept across runs as a device keeps it (the app starts again over it).
		File kept = new File(System.getProperty("data", "target/host-data"));
		// The app's data directory under Robolectric, which is copied in from the kept folder and
		// later copied back out.
		File data = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		if (kept.isDirectory()) {
			Thread.sleep(2000); // the first start's threads that read the (empty) preferences end first
			new ProcessBuilder("cp", "-a", kept + "/.", data.getPath()).start().waitFor();
			// The base context is made to reload its preferences by reflection so the copied files
			// are read, then the application's onCreate runs again over the restored data.
			Method reload = RuntimeEnvironment.getApplication().getBaseContext().getClass().getMethod("reloadSharedPreferences");
			reload.setAccessible(true);
			reload.invoke(RuntimeEnvironment.getApplication().getBaseContext());
			RuntimeEnvironment.getApplication().onCreate();
		}
		try {
			server();
			session();
		} finally {
			// Even if the session throws, the server is stopped and the kept folder is replaced by
			// a copy of the current data.
			stopServer();
			new ProcessBuilder("rm", "-rf", kept.getPath()).start().waitFor();
			kept.mkdirs();
			new ProcessBuilder("cp", "-a", data + "/.", kept.getPath()).start().waitFor();
		}
	}

	static void server() throws Exception {
		System.out.println("(server stand-in on port 80; the app's posts land in " + startServer() + "/received)");
	}

	void session() throws Exception {
		// The device has the scanner app that zxing's IntentIntegrator looks for; `scan` gives its answer.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
		// Registers the scanner so the app's resolve of the SCAN intent finds an activity; the
		// app's start of it is then recorded in outside by follow.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scan, scanner);
		start();
		waitFor(4000);
		print();
		System.out.println("commands: tap <text|id>[#n], type <id|hint|#n>=<text>, search <words>, scan [text], alarm, server off|on, allow, deny, back, up, menu, menu <item>, page <n>, wait [s], screen, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// The loop ends on quit, at the end of input, or once the last activity has finished.
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			// The first word is the command and the rest of the line is its argument.
			String[] w = line.trim().split(" ", 2);
			String arg = w.length > 1 ? w[1] : "";
			try {
				switch (w[0]) {
					case "quit": return;
					case "tap":
						View v = pick(arg);
						// Text that lies on a link is clicked as that link; otherwise the view
						// itself is tapped.
						System.out.println(v == null ? "no such view: " + arg : "tapped: " + (link(v, arg) || tap(v)));
						break;
					case "type":
						// Split at the first '=' if there is one, else at the first space, e.g.
						// "name=Ann" or "name Ann"; with no value the field is cleared.
						String[] t = arg.split(arg.contains("=") ? "=" : " ", 2);
						((EditText) pick(t[0])).setText(t.length > 1 ? t[1] : "");
						break;
					case "allow":
					case "deny":
						// Answers the last permission request for all of its permissions at once,
						// also granting them to the app on allow, and delivers the answer through
						// the activity's result dispatch.
						ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
						int[] res = new int[r.requestedPermissions.length];
						Arrays.fill(res, w[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
						if (w[0].equals("allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
						Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
								.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, res);
						shadowOf(current()).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, answer);
						break;
					case "scan": // the scanner app's answer: the scanned text, or none when cancelled
						Intent result = new Intent().putExtra("SCAN_RESULT", arg).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
						// Delivered as the result of the last intent that left the app; an empty
						// argument means cancelled.
						shadowOf(current()).receiveResult(outside, arg.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
						break;
					case "alarm": // the next alarm that AlarmManager holds goes off now
						// The saved intent of the next scheduled alarm is run by building its
						// component as a service and starting it.
						ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) current().getSystemService(Activity.ALARM_SERVICE)).getNextScheduledAlarm();
						if (alarm == null) {
							System.out.println("no alarm");
							break;
						}
						Intent fired = shadowOf(alarm.operation).getSavedIntent();
						System.out.println("(alarm of " + new Date(alarm.getTriggerAtMs()) + ": " + fired + ")");
						@SuppressWarnings("unchecked")
						Class<? extends Service> service = (Class<? extends Service>) Class.forName(fired.getComponent().getClassName());
						// The service is created and then started with flags 0 and start id 1.
						Robolectric.buildService(service, fired).create().startCommand(0, 1);
						break;
					case "server": // the server stand-in goes down (off) or up again (on)
						if (arg.equals("off")) stopServer();
						else server();
						break;
					case "search": // as a device: the screen asks for its search, the query goes with its app data to the searchable activity
						DeviceSearch.from = null;
						View button = find("searchButton");
						if (button != null) tap(button);
						else current().onSearchRequested();
						ActivityInfo asker = DeviceSearch.from == null ? null : current().getPackageManager().getActivityInfo(DeviceSearch.from, PackageManager.GET_META_DATA);
						// The asking activity is itself the target if its metadata has
						// android.app.searchable; otherwise its android.app.default_searchable
						// names the target.
						String to = asker == null || asker.metaData == null ? null : asker.metaData.containsKey("android.app.searchable") ? asker.name : asker.metaData.getString("android.app.default_searchable");
						if (to == null) {
							System.out.println("no search here");
							// continue skips the wait and the print below.
							continue;
						}
						Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, arg).putExtra(SearchManager.APP_DATA, DeviceSearch.appData);
						// A name starting with '.' is relative to the asking activity's package.
						current().startActivity(search.setClassName(current(), to.startsWith(".") ? asker.packageName + to : to));
						break;
					case "back":
						// A shown dialog gets the back press before the activity does.
						if (dialog() != null) dialog().onBackPressed();
						else current().onBackPressed();
						break;
					case "up": current().onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); break;
					case "menu":
						Menu m = menu();
						ArrayList<MenuItem> items = new ArrayList<>();
						for (int i = 0; i < m.size(); i++) {
							items.add(m.getItem(i));
							// Submenu items are flattened into the same list so they can be listed
							// and chosen by name.
							if (m.getItem(i).hasSubMenu())
								for (int k = 0; k < m.getItem(i).getSubMenu().size(); k++) items.add(m.getItem(i).getSubMenu().getItem(k));
						}
						for (MenuItem item : items) {
							// Items without a positive id have an empty name and can be chosen
							// only by title.
							String name = item.getItemId() > 0 ? current().getResources().getResourceEntryName(item.getItemId()) : "";
							if (arg.isEmpty()) System.out.println("  menu [" + name + "] " + item.getTitle());
							else if (arg.equals(name) || arg.equals(String.valueOf(item.getTitle()))) current().onOptionsItemSelected(item);
						}
						break;
					case "page":
						ArrayList<View> all = new ArrayList<>();
						collect(current().getWindow().getDecorView(), all, false);
						// Only the first ViewPager in the activity is paged; dialogs are not
						// searched and screen bounds are ignored.
						for (View p : all) if (p instanceof ViewPager) { ((ViewPager) p).setCurrentItem(Integer.parseInt(arg)); break; }
						break;
					// The argument is in seconds and may be fractional; without one the wait is 2
					// s.
					case "wait": waitFor(arg.isEmpty() ? 2000 : (long) (Double.parseDouble(arg) * 1000)); break;
					case "screen": break;
					// Unknown commands skip the wait and the print.
					default: System.out.println("unknown command"); continue;
				}
				// After each command the app gets 300 ms, and the screen is printed unless every
				// activity has finished.
				waitFor(300);
				if (!stack.isEmpty()) print();
			} catch (Exception e) {
				// A failing command prints its exception and the session carries on.
				System.out.println("failed: " + e);
			}
		}
	}
}
