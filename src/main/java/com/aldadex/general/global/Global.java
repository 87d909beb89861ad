package com.aldadex.general.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.aldadex.actaorthopaedica.allIssues.AllIssuesActivity;
import com.aldadex.actaorthopaedica.allIssues.Article;
import com.aldadex.actaorthopaedica.allIssues.Issue;
import com.aldadex.actaorthopaedica.allIssues.Year;
import com.aldadex.actaorthopaedica.articles.ArticlesActivity;
import com.aldadex.actaorthopaedica.global.ActaGlobal;
import com.aldadex.actaorthopaedica.plist.PlistHandler;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableView;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.bonesupport.BoneSupportActivity;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.cme.balance.CMEBalanceListView;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.infoView.InfoInner;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.myDocuments.MyDocumentsListView;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.rss.RSSListView;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.google.zxing.integration.android.IntentIntegrator;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dd.plist.NSDictionary;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.path.android.jobqueue.JobManager;

import se.simbio.encryption.Encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's central state: storage paths, parsed plist data per project, the job queue for
 * downloads and parses, favourites files and simple usage counters.
 */
public class Global extends Application {

	public enum GAClickName {
		SPLASH, ACTA, SPONSOR, ABSTRACT, ABSTRACTS, INFO, PROGRAM, SPEAKER
	}

	private static Global appState;

	protected Project innerProject;
	private JobManager jobManager;
	private ImageLoader imageLoader;
	private long latestPause;
	private boolean backgroundThreadRunning;
	private double screenInches;
	private Drawable star, starSelected;
	private int becameActive;
	private HashSet<Integer> updatedSchemeIDs = new HashSet<Integer>();
	// Parsed plist data, keyed by "<project>/<type>".
	private HashMap<String, Object> parsed = new HashMap<String, Object>();
	private HashMap<String, Integer> counters = new HashMap<String, Integer>();
	private ArrayList<Project> downloadedProjects;

	public static Global getAppState() {
		return appState;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appState = this;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		jobManager = new JobManager(this);
		// the saved Movement credentials, decrypted into the cache the form is filled from
		MovementCredentialsFragment.getCenturiCredentials(this, null);
		MovementCredentialsFragment.getMedinetCredentials(this, null);
	}

	/* PROJECT AND SETTINGS */

	public String getProjectName() {
		if (innerProject != null) {
			return innerProject.getName();
		}
		return getRootProjectName();
	}

	public String getRootProjectName() {
		return getString(R.string.project_name);
	}

	/** Device class used in the default splash image name, splash_<iOSName>.png. */
	public String getIOSName() {
		return getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "ipad" : "iphone";
	}

	/** Settings of the project, parsed from settings.plist when not yet known. Never null. */
	public synchronized SettingsList getSL(String projectName) {
		if (parsed.get(projectName + "/settings") == null) {
			PlistHelper.parseFile("settings.plist", "settings.plist", projectName, this);
		}
		SettingsList sl = (SettingsList) parsed.get(projectName + "/settings");
		return sl != null ? sl : new SettingsList();
	}

	public SettingsList getSL() {
		return getSL(getProjectName());
	}

	/** Milliseconds in the background after which the splash is shown again. */
	public long getSplashTime() {
		return 15 * 60 * 1000;
	}

	public long getLatestPause() {
		return latestPause;
	}

	public void setLatestPause(long latestPause) {
		this.latestPause = latestPause;
	}

	public void setBackgroundThreadRunning(boolean running) {
		backgroundThreadRunning = running;
	}

	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getDeviceId_2() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = getSharedPreferences().getString("device_id", "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString();
				getSharedPreferences().edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	/* SCREEN */

	public void setScreenInches(double screenInches) {
		this.screenInches = screenInches;
	}

	public int getScreenPixelsX() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenPixelsY() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public int getDip(int dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Prepares the favourite star drawables. */
	public void colorButtons() {
		star = getResources().getDrawable(android.R.drawable.btn_star_big_off);
		starSelected = getResources().getDrawable(android.R.drawable.btn_star_big_on);
	}

	public void loadFavoriteStarsAndDisclosure() {
		colorButtons();
	}

	public Drawable getStar() {
		if (star == null) colorButtons();
		return star.getConstantState().newDrawable();
	}

	/** A further plain star, for screens that tint one apart from the others. */
	public Drawable getStarExtra() {
		return getStar();
	}

	public Drawable getStarSelected() {
		if (starSelected == null) colorButtons();
		return starSelected.getConstantState().newDrawable();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/* STATISTICS (kept locally) */

	public synchronized void addEvent(GAClickName name, String action, String label) {
		count(name + "/" + action);
		System.out.println("Event: " + name + ", " + action + ", " + label);
	}

	public synchronized void addSplashView(String sponsor) {
		count("splash/" + sponsor);
	}

	public synchronized void addBecameActive() {
		becameActive++;
		System.out.println("Became active: " + becameActive);
	}

	private void count(String key) {
		Integer c = counters.get(key);
		counters.put(key, c == null ? 1 : c + 1);
	}

	/* STORAGE AND FILES */

	public String getStoragePath(String projectName) {
		return getFilesDir().getAbsolutePath() + "/" + projectName;
	}

	public String getStoragePath() {
		return getStoragePath(getProjectName());
	}

	public File getFile(String name, String projectName) {
		return new File(getStoragePath(projectName), name);
	}

	/** A file in the current project's storage. */
	public File getFile(String name) throws FileNotFoundException {
		return getFile(name, getProjectName());
	}

	/** Opens a PDF from storage in the device's PDF viewer. */
	public void openPDF(File file, Activity activity) {
		Uri uri = FileProvider.getUriForFile(activity, getPackageName() + ".files", file);
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
		activity.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}

	/** The variant "x_<language>.plist" of "x.plist" when it exists, else the plain file. */
	public File getFileWithLanguage(String name, String projectName) {
		File f = getFile(withLanguage(name), projectName);
		return f.exists() ? f : getFile(name, projectName);
	}

	private String withLanguage(String name) {
		int dot = name.lastIndexOf(".");
		String lang = "_" + Locale.getDefault().getLanguage();
		return dot < 0 ? name + lang : name.substring(0, dot) + lang + name.substring(dot);
	}

	public FileInputStream getFileInputStream(String name) throws FileNotFoundException {
		return getFileInputStream(name, getProjectName());
	}

	public FileInputStream getFileInputStream(String name, String projectName) throws FileNotFoundException {
		return new FileInputStream(getFile(name, projectName));
	}

	public FileOutputStream getFileOutputStream(String name) throws FileNotFoundException {
		return getFileOutputStream(name, getProjectName());
	}

	public FileOutputStream getFileOutputStream(String name, String projectName) throws FileNotFoundException {
		new File(getStoragePath(projectName)).mkdirs();
		return new FileOutputStream(getFile(name, projectName));
	}

	public void copyFile(FileInputStream in, FileOutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/** Reads a Java-serialized object, or null when the file is missing or unreadable. */
	protected synchronized Object readObject(File f) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (Exception e) {
			return null;
		}
	}

	protected synchronized void writeObject(File f, Object o) {
		try {
			f.getParentFile().mkdirs();
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(o);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The Java-serialized list in a project's file, empty when the file is missing or unreadable. */
	@SuppressWarnings("unchecked")
	private synchronized <T> ArrayList<T> readList(String fileName, String projectName) {
		ArrayList<T> list = (ArrayList<T>) readObject(getFile(fileName, projectName));
		return list != null ? list : new ArrayList<T>();
	}

	/** Adds the item to the list in a project's file, or removes it when it is there. */
	private synchronized void addOrDeleteInList(String fileName, String projectName, Object item) {
		ArrayList<Object> list = readList(fileName, projectName);
		if (!list.remove(item)) {
			list.add(item);
		}
		writeObject(getFile(fileName, projectName), list);
	}

	/* RESOURCES BY NAME */

	/**
	 * The resource of a file name, 0 when none: "dir/Home-Logo.png" gives "home_logo", and a name
	 * starting with a digit gets a leading "_" ("2014.plist" gives "_2014").
	 */
	private int getResourceID(String filename, String type) {
		String name = filename.substring(filename.lastIndexOf("/") + 1);
		if (name.contains(".")) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		name = name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_").replaceFirst("^([0-9])", "_$1");
		return name.length() == 0 ? 0 : getResources().getIdentifier(name, type, getPackageName());
	}

	public int getResourceIDFromRaw(String filename) {
		return getResourceID(filename, "raw");
	}

	public int getResourceIDFromRawWithLang(String filename) {
		int id = getResourceIDFromRaw(withLanguage(filename));
		return id != 0 ? id : getResourceIDFromRaw(filename);
	}

	public int getResourceIDFromFile(String filename) {
		return getResourceID(filename, "drawable");
	}

	/* JOBS */

	public void addParseJob(String filename, String projectName) {
		jobManager.addJobInBackground(new ParseJob(filename, projectName, this));
	}

	public void addDownloadJob(String url, String projectName, boolean forced, DownloadJob.OnDownloadListener listener) {
		jobManager.addJobInBackground(new DownloadJob(url, projectName, forced, this, listener));
	}

	public void addDownloadJob(String url, String projectName, DownloadJob.OnDownloadListener listener) {
		jobManager.addJobInBackground(new DownloadJob(url, projectName, this, listener));
	}

	public void downloadFiles(ArrayList<DownloadableFile> files, String projectName) {
		for (DownloadableFile file : files) {
			addDownloadJob(file.getUrl(), projectName, false, null);
		}
	}

	/* PARSED DATA (stored for the current project) */

	private synchronized void setParsed(String type, Object o) {
		parsed.put(getProjectName() + "/" + type, o);
	}

	private synchronized Object getParsed(String type) {
		return parsed.get(getProjectName() + "/" + type);
	}

	public void setSettingsList(SettingsList sl) { setParsed("settings", sl); }
	public void setConfigList(ConfigList cl) { setParsed("config", cl); }
	public void setAbstractList(ArrayList<PdfObject> list) { setParsed("scheme", list); }
	public void setNameObjectsMap(HashMap<Integer, NameObject> map) { setParsed("name_objects", map); }
	public void setProjectsList(ArrayList<Project> list) { setParsed("projects", list); }
	public void setMapList(ArrayList<MapObject> list) { setParsed("map_config", list); }
	public void setMapRoomList(ArrayList<MapRoomObject> list) { setParsed("map_info", list); }
	public void setExhibitorList(ArrayList<ExhibitorObject> list) { setParsed("exhibitors", list); }
	public void setHomeConfig(HomeConfig hc) { setParsed("home_config", hc); }
	public void setSlideMenuConfig(SlideMenuConfig smc) { setParsed("sliding_menu", smc); }
	public void setFormList(ArrayList<FormSectionObject> list) { setParsed("form", list); }
	public void setMyEventList(ArrayList<MyEventObject> list) { setParsed("my_event_config", list); }
	public void setUnconferenceMap(HashMap<String, Integer> map) { setParsed("unconference", map); }
	public void setExhibitorQuizCompanyIds(HashSet<String> ids) { setParsed("exhibitor_quiz_company_ids", ids); }
	public void setCMEProjectsList(ArrayList<CMEProject> list) { setParsed("cme_projects", list); }
	public void setCMEPresentersList(ArrayList<CMEPresenter> list) { setParsed("cme_presenters", list); }
	public void setCMEStatisticsMap(HashMap<Integer, CMEStatistics> map) { setParsed("cme_statistics", map); }

	public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> list, String projectName) {
		parsed.put(projectName + "/about", list);
	}

	/** People lists are kept per file name, e.g. "people.plist". */
	public void setAttendersList(String filename, ArrayList<NameObject> list) {
		setParsed("people", list);
		setParsed(filename, list);
	}

	public boolean isNameObjectsListNull() { return getParsed("name_objects") == null; }
	public boolean isAbstractListNull() { return getParsed("scheme") == null; }
	public boolean isExhibitorListNull() { return getParsed("exhibitors") == null; }
	public boolean isAboutListNull() { return getParsed("about") == null; }
	public boolean isMyEventListNull() { return getParsed("my_event_config") == null; }
	public boolean isMapListNull() { return getParsed("map_config") == null; }
	public boolean isMapRoomListNull() { return getParsed("map_info") == null; }
	public boolean isAttendersListNull() { return getParsed("people") == null; }

	@SuppressWarnings("unchecked")
	public NameObject getNameObject(int id) {
		HashMap<Integer, NameObject> map = (HashMap<Integer, NameObject>) getParsed("name_objects");
		return map != null ? map.get(id) : null;
	}

	/** The home screen config of the current project, parsed from home_config.plist when needed. */
	public HomeConfig getHomeConfig() {
		if (getParsed("home_config") == null) {
			PlistHelper.parseFile("home_config.plist", "home_config.plist", getProjectName(), this);
		}
		return (HomeConfig) getParsed("home_config");
	}

	/* FAVOURITES */

	/** Replaces each schedule favourite with its freshly parsed version. */
	@SuppressWarnings("unchecked")
	public void checkScheduleFavorites(String projectName) {
		refreshFavorites("favorites.txt", (ArrayList<Object>) getParsed("scheme"), projectName);
	}

	@SuppressWarnings("unchecked")
	public void checkExhibitorFavorites(String projectName) {
		refreshFavorites("exhibitorsFavorites.txt", (ArrayList<Object>) getParsed("exhibitors"), projectName);
	}

	@SuppressWarnings("unchecked")
	private synchronized void refreshFavorites(String fileName, ArrayList<Object> fresh, String projectName) {
		File f = getFile(fileName, projectName);
		ArrayList<Object> favorites = (ArrayList<Object>) readObject(f);
		if (favorites == null || fresh == null) {
			return;
		}
		for (int i = 0; i < favorites.size(); i++) {
			int ind = fresh.indexOf(favorites.get(i));
			if (ind >= 0) {
				favorites.set(i, fresh.get(ind));
			}
		}
		writeObject(f, favorites);
	}

	/** The live list of downloaded projects of a portal project, never null. */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<Project> getDownloadedProjectsList(String rootProjectName) {
		if (downloadedProjects == null) {
			downloadedProjects = (ArrayList<Project>) readObject(getFile("downloadedProjects.txt", rootProjectName));
			if (downloadedProjects == null) {
				downloadedProjects = new ArrayList<Project>();
			}
		}
		return downloadedProjects;
	}

	/** Adds a project to the portal's downloaded list and saves the list (downloadedProjects.txt). */
	public synchronized void addDownloadedProjectToList(Project project) {
		ArrayList<Project> list = getDownloadedProjectsList(getRootProjectName());
		if (!list.contains(project)) {
			list.add(project);
		}
		writeObject(getFile("downloadedProjects.txt", getRootProjectName()), list);
	}

	public synchronized void removeDownloadedProjectFromList(String projectName) {
		ArrayList<Project> list = getDownloadedProjectsList(getRootProjectName());
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getName().equals(projectName)) {
				list.remove(i);
			}
		}
		writeObject(getFile("downloadedProjects.txt", getRootProjectName()), list);
	}

	/** The projects of the portal (projects.plist), parsed when not yet known; empty when there are none. */
	@SuppressWarnings("unchecked")
	public ArrayList<Project> getProjectsList() {
		if (getParsed("projects") == null) {
			PlistHelper.parseFile("projects.plist", "projects.plist", getProjectName(), this);
		}
		ArrayList<Project> list = (ArrayList<Project>) getParsed("projects");
		return list != null ? list : new ArrayList<Project>();
	}

	/* UNCONFERENCE UPLOADS NOT YET DONE (event id -> register) */

	@SuppressWarnings("unchecked")
	public synchronized HashMap<String, Boolean> getNotUploadedUnconference() {
		HashMap<String, Boolean> map = (HashMap<String, Boolean>) readObject(getFile("notUploadedUnconferenceMap.txt", getProjectName()));
		return map != null ? new HashMap<String, Boolean>(map) : null;
	}

	public synchronized void addUploadToUnconference(String id, boolean register) {
		HashMap<String, Boolean> map = getNotUploadedUnconference();
		if (map == null) map = new HashMap<String, Boolean>();
		map.put(id, register);
		writeObject(getFile("notUploadedUnconferenceMap.txt", getProjectName()), map);
	}

	public synchronized void removeUploadToUnconference(String id) {
		HashMap<String, Boolean> map = getNotUploadedUnconference();
		if (map != null && map.remove(id) != null) {
			writeObject(getFile("notUploadedUnconferenceMap.txt", getProjectName()), map);
		}
	}

	/** The live map event id -> attendees of the current project (unconference.plist), never null. */
	@SuppressWarnings("unchecked")
	public synchronized HashMap<String, Integer> getUnconferenceMap(String projectName) {
		if (getParsed("unconference") == null) {
			PlistHelper.parseFile("unconference.plist", "unconference.plist", projectName, this);
		}
		if (getParsed("unconference") == null) {
			setUnconferenceMap(new HashMap<String, Integer>());
		}
		return (HashMap<String, Integer>) getParsed("unconference");
	}

	/** The first star in a project tells once what a star does. */
	public void checkIfFirstTimeFavourising(Activity activity, String projectName) {
		if (getSharedPreferences().getBoolean("first_favourite_" + projectName, true)) {
			getSharedPreferences().edit().putBoolean("first_favourite_" + projectName, false).commit();
			new AlertDialog.Builder(activity).setMessage(R.string.first_favourite_info).setPositiveButton(R.string.ok, null).show();
		}
	}

	/* MY DOCUMENTS (myDocuments.txt: the presentations downloaded in the project) */

	/** The local copy of a presentation, named after the last segment of its file name. */
	public File getPresentation(Presentation pres) {
		return getFile(pres.getFilename().substring(pres.getFilename().lastIndexOf("/") + 1), getProjectName());
	}

	public synchronized ArrayList<Presentation> getMyDocumentsList() {
		return readList("myDocuments.txt", getProjectName());
	}

	public synchronized void addToMyDocumentsList(Presentation pres) {
		ArrayList<Presentation> list = getMyDocumentsList();
		for (Presentation p : list) {
			if (p.getFilename().equals(pres.getFilename())) {
				return;
			}
		}
		list.add(pres);
		writeObject(getFile("myDocuments.txt", getProjectName()), list);
	}

	/* TAKING PART: screen size, forms, CME self tests */

	/** The screen diagonal measured by BackgroundThread. */
	public double getScreenInches(Activity activity) {
		return screenInches;
	}

	/** The sections of a form plist of the current project, e.g. "form_event.plist"; null when there is none. */
	@SuppressWarnings("unchecked")
	public ArrayList<FormSectionObject> getFormList(String formName) {
		setFormList(null);
		PlistHelper.parseFile(formName, "form", getProjectName(), this);
		return (ArrayList<FormSectionObject>) getParsed("form");
	}

	/** The CME user who has given a name on this device (cmeUser.txt), or null. */
	public static CMEUser getLoggedInCMEUser() {
		return (CMEUser) appState.readObject(appState.getFile("cmeUser.txt", appState.getRootProjectName()));
	}

	public void setLoggedInCMEUser(CMEUser user) {
		writeObject(getFile("cmeUser.txt", getRootProjectName()), user);
	}

	/** The CME projects of a client (cme_projects.plist in the client's folder), never null. */
	@SuppressWarnings("unchecked")
	public ArrayList<CMEProject> getCMEProjectsList(String client) {
		if (getParsed("cme_projects") == null) {
			PlistHelper.parseFile("cme_projects.plist", "cme_projects.plist", client, this);
		}
		ArrayList<CMEProject> list = (ArrayList<CMEProject>) getParsed("cme_projects");
		return list != null ? list : new ArrayList<CMEProject>();
	}

	/** The user's answers, kept in the client's folder (answeredSelfTests.txt). */
	public synchronized ArrayList<CMESelfTestAnswer> getAnsweredSelfTests(CMEUser user) {
		return readList("answeredSelfTests.txt", user.getClient());
	}

	public HashSet<Integer> getAnsweredSelfTestsIds(CMEUser user) {
		HashSet<Integer> ids = new HashSet<Integer>();
		for (CMESelfTestAnswer answer : getAnsweredSelfTests(user)) {
			ids.add(answer.getSelfTestId());
		}
		return ids;
	}

	public synchronized void addAnsweredSelfTest(CMEUser user, CMESelfTestAnswer answer) {
		ArrayList<CMESelfTestAnswer> list = getAnsweredSelfTests(user);
		list.add(answer);
		writeObject(getFile("answeredSelfTests.txt", user.getClient()), list);
	}

	/* CATEGORIES */

	/** Saves the categories chosen by name (FilterListView) as the current project's selection. */
	public synchronized void writeSelectedCategories(HashSet<String> selected) {
		HashSet<Integer> ids = new HashSet<Integer>();
		for (Category c : getSL().getCategoriesWithoutNotSpec()) {
			if (selected.contains(c.getName())) {
				ids.add(c.getId());
			}
		}
		setSelectedCategoriesId(ids);
	}

	/**
	 * A copy of the selected category ids of the project; all of its categories until a choice is
	 * saved.
	 */
	@SuppressWarnings("unchecked")
	public synchronized HashSet<Integer> getSelectedCategoriesIdNew(String projectName) {
		HashSet<Integer> ids = (HashSet<Integer>) readObject(getFile("selectedCategories.txt", projectName));
		if (ids == null) {
			ids = new HashSet<Integer>();
			for (Category c : getSL(projectName).getCategoriesWithoutNotSpec()) {
				ids.add(c.getId());
			}
		}
		return ids;
	}

	public synchronized void setSelectedCategoriesId(HashSet<Integer> ids) {
		writeObject(getFile("selectedCategories.txt", getProjectName()), ids);
	}

	public synchronized void addSelectedCategoriesId(int id, String projectName) {
		HashSet<Integer> ids = getSelectedCategoriesIdNew(projectName);
		ids.add(id);
		writeObject(getFile("selectedCategories.txt", projectName), ids);
	}

	public synchronized void removeSelectedCategoriesId(int id, String projectName) {
		HashSet<Integer> ids = getSelectedCategoriesIdNew(projectName);
		ids.remove(id);
		writeObject(getFile("selectedCategories.txt", projectName), ids);
	}

	/** The names of the current project's selected categories. */
	public HashSet<String> getSelectedCategoriesLong() {
		HashSet<Integer> ids = getSelectedCategoriesIdNew(getProjectName());
		HashSet<String> names = new HashSet<String>();
		for (Category c : getSL().getCategoriesWithoutNotSpec()) {
			if (ids.contains(c.getId())) {
				names.add(c.getName());
			}
		}
		return names;
	}

	/* SCHEDULE */

	/** The schedule (scheme.plist) of the project, parsed when not yet known. Never null. */
	@SuppressWarnings("unchecked")
	public ArrayList<PdfObject> getAbstractList(String projectName) {
		if (parsed.get(projectName + "/scheme") == null) {
			PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
		}
		ArrayList<PdfObject> list = (ArrayList<PdfObject>) parsed.get(projectName + "/scheme");
		return list != null ? list : new ArrayList<PdfObject>();
	}

	/** The labels of the congress days, from the start to the end date of the project. */
	public ArrayList<String> getDayStringsLongToSchedule(String projectName) {
		return getDayStrings(projectName, "EEEE d MMMM");
	}

	public ArrayList<String> getDayStringsToSchedule(String projectName) {
		return getDayStrings(projectName, "EEE d MMM");
	}

	private ArrayList<String> getDayStrings(String projectName, String format) {
		ArrayList<String> days = new ArrayList<String>();
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(ymd.parse(getSL(projectName).getStartDate()));
			Date end = ymd.parse(getSL(projectName).getEndDate());
			while (!day.getTime().after(end)) {
				days.add(new SimpleDateFormat(format, Locale.ENGLISH).format(day.getTime()));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}

	/** Ids of schedule entries marked as changed; an entry stops being marked once it is opened. */
	public synchronized HashSet<Integer> getUpdatedSchemeIDs() {
		return updatedSchemeIDs;
	}

	public synchronized void removeUpdatedFromSchedule(int pdfId) {
		updatedSchemeIDs.remove(pdfId);
	}

	/** The current project's schedule favourites (favorites.txt, set up by BackgroundThread). */
	public synchronized ArrayList<PdfObject> getFavoritesList() {
		return readList("favorites.txt", getProjectName());
	}

	public synchronized boolean pdfIsInFavorites(PdfObject pdf) {
		return getFavoritesList().contains(pdf);
	}

	public synchronized void addOrDeletePdfToFavorites(PdfObject pdf, String projectName) {
		addOrDeleteInList("favorites.txt", projectName, pdf);
	}

	/* MY EVENT: AUTHORS (authorFavorites.txt, set up by BackgroundThread) */

	public synchronized ArrayList<NameObject> getAuthorFavoritesList() {
		return readList("authorFavorites.txt", getProjectName());
	}

	public synchronized boolean authorIsInAuthorList(NameObject no) {
		return getAuthorFavoritesList().contains(no);
	}

	public synchronized void addOrDeleteNameObjectToAuthorFavorites(NameObject no) {
		addOrDeleteInList("authorFavorites.txt", getProjectName(), no);
	}

	/* MY EVENT: EXHIBITORS (exhibitorsFavorites.txt, set up by BackgroundThread) */

	/** The favourite exhibitors, kept as the rows of the exhibitors list (see TableView). */
	public synchronized ArrayList<PdfObject> getExhibitorFavoritesList() {
		return readList("exhibitorsFavorites.txt", getProjectName());
	}

	public synchronized void addOrDeletePdfToExhibitorFavorites(PdfObject pdf) {
		addOrDeleteInList("exhibitorsFavorites.txt", getProjectName(), pdf);
	}

	/** The current project's exhibitors (exhibitors.plist), empty when not parsed. */
	@SuppressWarnings("unchecked")
	public ArrayList<ExhibitorObject> getExhibitorList() {
		ArrayList<ExhibitorObject> list = (ArrayList<ExhibitorObject>) getParsed("exhibitors");
		return list != null ? list : new ArrayList<ExhibitorObject>();
	}

	/* SEARCH (the list a search started from a list screen covers) */

	private ListType searchType;

	public ListType getSearchType() {
		return searchType;
	}

	public void setSearchType(ListType searchType) {
		this.searchType = searchType;
	}

	/* IMAGES */

	/** The drawable, scaled to fit w x h dp keeping its width to height ratio. */
	public Bitmap bitmapWithKeptRatio(int drawableId, int w, int h) {
		Bitmap b = BitmapFactory.decodeResource(getResources(), drawableId);
		float scale = Math.min((float) getDip(w) / b.getWidth(), (float) getDip(h) / b.getHeight());
		return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)), Math.max(1, Math.round(b.getHeight() * scale)), true);
	}

	/** A fresh copy of a navigation bar icon, free to be tinted. */
	public Drawable setDrawableNavBarResource(int drawableId) {
		return getResources().getDrawable(drawableId).mutate();
	}

	/** The image of that name in the project's storage, else the drawable named after it; null when neither exists. */
	public Bitmap getBitmapFromStringWithoutDefault(String image, String projectName) {
		File f = getFile(image.substring(image.lastIndexOf("/") + 1), projectName);
		if (f.isFile()) {
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		int id = getResourceIDFromFile(image);
		return id != 0 ? BitmapFactory.decodeResource(getResources(), id) : null;
	}

	/* LINKS */

	/** Opens a link of an event or exhibitor: a "tel:" number, an e-mail address or a web address. */
	public void website(String url, Activity activity) {
		Intent intent;
		if (url.contains("tel:")) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.substring(url.indexOf("tel:"))));
		} else if (url.contains("@")) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", url, null));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		activity.startActivity(intent);
	}

	/* NOTES (notes.txt, set up by BackgroundThread: the user's notes as a list of Note) */

	private synchronized ArrayList<Note> getNoteList() {
		return readList("notes.txt", getProjectName());
	}

	/** The note on the object of the given type and id, or null when there is none. */
	public synchronized Note getNote(String type, String id) {
		ArrayList<Note> notes = getNoteList();
		int i = notes.indexOf(new Note(type, id, ""));
		return i >= 0 ? notes.get(i) : null;
	}

	public Note getNoteFromNoteListWithPdf(PdfObject pdf) {
		return getNote("abstract", pdf.getId() + "");
	}

	public Note getNoteFromNoteListWithNO(NameObject no) {
		return getNote("author", no.getId() + "");
	}

	/** Keeps the note in place of the one on the same object; a note with no text is removed. */
	public synchronized void saveNote(Note note) {
		ArrayList<Note> notes = getNoteList();
		notes.remove(note);
		if (note.getText().length() > 0) {
			notes.add(note);
		}
		writeObject(getFile("notes.txt", getProjectName()), notes);
	}

	/* MAPS (map_config.plist: the maps, map_info.plist: the rooms on them) */

	@SuppressWarnings("unchecked")
	public synchronized MapRoomObject getMapRoomObjectFromId(int roomId, String projectName) {
		ArrayList<MapRoomObject> rooms = (ArrayList<MapRoomObject>) parsed.get(projectName + "/map_info");
		for (int i = 0; rooms != null && i < rooms.size(); i++) {
			if (rooms.get(i).getId() == roomId) {
				return rooms.get(i);
			}
		}
		return null;
	}

	/** The map that the room is on, null for no room or no such map. */
	@SuppressWarnings("unchecked")
	public synchronized MapObject getMapObjectFromMapRoomObject(MapRoomObject room, String projectName) {
		ArrayList<MapObject> maps = (ArrayList<MapObject>) parsed.get(projectName + "/map_config");
		for (int i = 0; room != null && maps != null && i < maps.size(); i++) {
			if (maps.get(i).getId() == room.getMapId()) {
				return maps.get(i);
			}
		}
		return null;
	}

	/** The ids of the current project's rooms that are on a map. */
	public ArrayList<Integer> getMapRoomIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		@SuppressWarnings("unchecked")
		ArrayList<MapRoomObject> rooms = (ArrayList<MapRoomObject>) getParsed("map_info");
		for (int i = 0; rooms != null && i < rooms.size(); i++) {
			if (getMapObjectFromMapRoomObject(rooms.get(i), getProjectName()) != null) {
				ids.add(rooms.get(i).getId());
			}
		}
		return ids;
	}

	/* SLIDING MENU AND QR SCAN */

	/**
	 * Puts the project's sliding menu (sliding_menu.plist) on the activity. An entry opens the
	 * screen of its type, as a home button does; the type "qr_scan" starts a scan in the scanner
	 * app, whose answer the activity hands to handleQRScan.
	 */
	public SlidingMenu addSlidingMenuToActivity(final Activity activity) {
		if (getParsed("sliding_menu") == null) {
			PlistHelper.parseFile("sliding_menu.plist", "sliding_menu.plist", getProjectName(), this);
		}
		SlideMenuConfig smc = (SlideMenuConfig) getParsed("sliding_menu");
		final SlidingMenu menu = new SlidingMenu(activity);
		LinearLayout entries = new LinearLayout(activity);
		entries.setOrientation(LinearLayout.VERTICAL);
		for (HomeButton hb : smc != null ? smc.getButtons() : new ArrayList<HomeButton>()) {
			final Intent intent = getIntentForType(activity, hb.getType());
			if (intent == null && !hb.getType().equals("qr_scan")) {
				continue;
			}
			Button b = new Button(activity);
			b.setText(hb.getTitle());
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.showContent(false);
					if (intent != null) {
						startActivityForType(activity, hb.getType());
					} else {
						new IntentIntegrator(activity).initiateScan();
					}
				}
			});
			entries.addView(b);
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(entries);
		menu.setMenu(scroll);
		menu.setBehindOffset(getDip(60));
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		return menu;
	}

	/**
	 * The scanner's answer. A scanned code of a company in the project's exhibitor quiz
	 * (exhibitor_quiz_company_ids.plist) is saved as visited; a toast tells how many of the quiz
	 * companies are visited, that the code is not in the quiz, or that the scan was cancelled.
	 */
	@SuppressWarnings("unchecked")
	public void handleQRScan(int resultCode, String contents, Activity activity, String projectName) {
		String text;
		if (resultCode != Activity.RESULT_OK) {
			text = getString(R.string.qr_scan_cancelled);
		} else {
			if (getParsed("exhibitor_quiz_company_ids") == null) {
				PlistHelper.parseFile("exhibitor_quiz_company_ids.plist", "exhibitor_quiz_company_ids.plist", projectName, this);
			}
			HashSet<String> ids = (HashSet<String>) getParsed("exhibitor_quiz_company_ids");
			if (ids == null || !ids.contains(contents)) {
				text = getString(R.string.qr_scan_unknown, contents);
			} else {
				File f = getFile("exhibitorQuizScanned.txt", projectName);
				HashSet<String> scanned = (HashSet<String>) readObject(f);
				if (scanned == null) {
					scanned = new HashSet<String>();
				}
				scanned.add(contents);
				writeObject(f, scanned);
				text = getString(R.string.qr_scan_quiz, scanned.size(), ids.size());
			}
		}
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	/* INFO OBJECTS */

	/**
	 * Opens an info entry as its type asks; the entry's homepage names what opens. "WWW", "REG"
	 * (registration) and "GM" (a map: a geo: or maps address) open in the browser or map app, "PDF"
	 * a PDF of the project's storage in the PDF viewer, "HTML" a local page in LocalWebViewer and
	 * "LIST" an about list plist as a sub-list (in list-only mode when the list tapped is). Any
	 * other type shows the entry itself in InfoInner.
	 */
	public void pushInfoObject(ExhibitorObject exh, Activity activity, boolean useOnlyList) {
		if (exh.getType().equals("WWW") || exh.getType().equals("REG") || exh.getType().equals("GM")) {
			String page = exh.getHomepage().matches("(?i)^[a-z]+:.*") ? exh.getHomepage() : "http://" + exh.getHomepage();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
		} else if (exh.getType().equals("PDF")) {
			openPDF(getFile(exh.getHomepage(), getProjectName()), activity);
		} else if (exh.getType().equals("HTML")) {
			activity.startActivity(new Intent(activity, LocalWebViewer.class).putExtra(LocalWebViewer.URL, exh.getHomepage()).putExtra(LocalWebViewer.TITLE, exh.getTitle()));
		} else if (exh.getType().equals("LIST")) {
			activity.startActivity(new Intent(activity, InfoListView.class).putExtra("list", PlistHelper.parseAboutList(exh.getHomepage(), getProjectName(), this))
					.putExtra("title", exh.getTitle()).putExtra(InfoListView.USE_ONLY_LIST, useOnlyList));
		} else {
			activity.startActivity(new Intent(activity, InfoInner.class).putExtra("exh", exh));
		}
	}

	/* MOVEMENT CREDENTIALS (MovementCredentialsFragment keeps them encrypted in the preferences) */

	private String[] centuriCredentials = {"", ""};
	private String[] medinetCredentials = {"", ""};
	private Encryption encryption;

	/** The app's user, named by the login to the project's documents (DocumentsFragment keeps "conf_username"); "" before one. */
	public static AppUser getLoggedInAppUser() {
		return new AppUser(appState.getSharedPreferences().getString("conf_username", ""));
	}

	public synchronized Encryption getEncryption() {
		if (encryption == null) {
			encryption = Encryption.getDefault(MovementCredentialsFragment.key, MovementCredentialsFragment.salt, MovementCredentialsFragment.iv);
		}
		return encryption;
	}

	/** {user name, password} of Centuri as last saved or read, "" each until then. */
	public synchronized String[] getCenturiUsernameAndPassowrd() {
		return centuriCredentials.clone();
	}

	public synchronized void setCenturiUsernameAndPassowrd(String username, String password) {
		centuriCredentials = new String[] {username, password};
	}

	public synchronized String[] getMedinetUsernameAndPassowrd() {
		return medinetCredentials.clone();
	}

	public synchronized void setMedinetUsernameAndPassowrd(String username, String password) {
		medinetCredentials = new String[] {username, password};
	}

	/** Nothing in the app signs in to Medinet with the saved pair yet, so there is no session to fetch. */
	public void fetchMedinetCookie() {
	}

	/* PATIENT TOOLS: CME balance, bone-support cement timer */

	/** The CME presenters of a client (cme_presenters.plist in the client's folder), or null. */
	@SuppressWarnings("unchecked")
	public ArrayList<CMEPresenter> getCMEPresentersList(String client) {
		if (getParsed("cme_presenters") == null) {
			PlistHelper.parseFile("cme_presenters.plist", "cme_presenters.plist", client, this);
		}
		return (ArrayList<CMEPresenter>) getParsed("cme_presenters");
	}

	/** The points of the self tests the user has answered, over all CME projects of the user's client. */
	public double getCMEPoints(CMEUser user) {
		HashSet<Integer> answered = getAnsweredSelfTestsIds(user);
		double points = 0;
		for (CMEProject proj : getCMEProjectsList(user.getClient())) {
			ArrayList<CMESelfTest> list = PlistHelper.parseSelfTestList("cme_self_tests_" + proj.getId() + ".plist", user.getClient(), this);
			if (list != null) {
				for (CMESelfTest st : list) {
					// removed once counted, so a test listed by two projects counts once
					if (answered.remove(st.getId())) points += st.getPoints();
				}
			}
		}
		return points;
	}

	private Monitor monitor;
	private Counter counter;

	/** The cement timer's state, one for the app. */
	public synchronized Monitor getMonitor() {
		if (monitor == null) {
			monitor = new Monitor(this);
		}
		return monitor;
	}

	/** Starts the count thread; Counter resumes a run still in time or starts a new one. */
	public synchronized void startCountThread() {
		stopCountThread();
		counter = new Counter(getMonitor());
		counter.start();
	}

	public synchronized void stopCountThread() {
		if (counter != null) {
			counter.stopThread();
			counter = null;
		}
	}

	/* SCREENS */

	/**
	 * The screen that a home or menu button of the given type opens, or null for a type with no
	 * screen in this app. Each type whose screen is in the app has a case here.
	 */
	public static Intent getIntentForType(Context context, String type) {
		switch (type) {
			case "all_issues":
				return new Intent(context, AllIssuesActivity.class);
			case "current_issue":
				return getArticlesIntent(context, ArticlesActivity.ListType.CURRENT_ISSUE, new PlistHandler("current_issue.plist", getAppState()).parseIssue());
			case "early_online":
				return getArticlesIntent(context, ArticlesActivity.ListType.EARLY_ONLINE, new PlistHandler("early_online.plist", getAppState()).parseIssue());
			case "acta_favorites":
				return getArticlesIntent(context, ArticlesActivity.ListType.FAVORITES, ((ActaGlobal) getAppState()).getFavorites());
			case "acta_downloads":
				return getArticlesIntent(context, ArticlesActivity.ListType.DOWNLOADS, ((ActaGlobal) getAppState()).getDownloads());
			case "acta_search":
				return getArticlesSearchIntent(context, "");
			case "abstracts":
				return new Intent(context, AbstractListView.class).putExtra(AbstractListView.LIST_TYPE, ListType.ABSTRACTS);
			case "abstracts_favorites":
				return new Intent(context, AbstractListView.class).putExtra(AbstractListView.LIST_TYPE, ListType.ABSTRACTS_FAVORITES);
			case "authors":
				return new Intent(context, TableView.class).putExtra("listType", ListType.AUTHORS);
			case "authors_favorites":
				return new Intent(context, TableView.class).putExtra("listType", ListType.AUTHORS_FAVORITES);
			case "exhibitors":
				return new Intent(context, TableView.class).putExtra("listType", ListType.EXHIBITORS);
			case "exhibitors_favorites":
				return new Intent(context, TableView.class).putExtra("listType", ListType.EXHIBITORS_FAVORITES);
			case "program":
				return new Intent(context, ProgramListView.class).putExtra(ProgramListView.LIST_TYPE, ListType.SCHEDULE);
			case "my_schedule":
				return new Intent(context, ProgramListView.class).putExtra(ProgramListView.LIST_TYPE, ListType.SCHEDULE_FAVORITES);
			case "categories":
				// the category picker, where the project filters its schedule by category
				if (!getAppState().getSL().isUseFilter()) {
					return null;
				}
				ArrayList<String> names = new ArrayList<String>();
				for (Category c : getAppState().getSL().getCategoriesWithoutNotSpec()) {
					names.add(c.getName());
				}
				return new Intent(context, FilterListView.class).putExtra("list", names).putExtra("selected", getAppState().getSelectedCategoriesLong());
			case "my_documents":
				return new Intent(context, MyDocumentsListView.class);
			case "form":
				return new Intent(context, FormScrollViewActivity.class).putExtra("form_name", "form.plist");
			case "info":
				return new Intent(context, InfoListView.class).putExtra("list", PlistHelper.parseAboutList("about.plist", getAppState().getProjectName(), getAppState()));
			case "news":
				// the project's feed (settings "rss_url"); no entry for a project without one
				String rssUrl = getAppState().getSL().getRssUrl();
				return rssUrl.length() == 0 ? null : new Intent(context, RSSListView.class).putExtra(RSSListView.RSS_URL, rssUrl);
			case "projects":
				return new Intent(context, ProjectsActivity.class);
			case "operation":
				// the operation of operation_config.plist, its activities opening entries of its info plist
				OperationConfig oc = PatientHelper.getOperationConfig("operation_config.plist", getAppState().getProjectName(), getAppState());
				return oc == null ? null : new Intent(context, OperationListView.class).putExtra(OperationListView.OPERATION_CONFIG, oc).putExtra("title", oc.getTitle())
						.putExtra(OperationListView.OPERATION_INFO_LIST, PlistHelper.parseAboutList(oc.getInfoPlistName(), getAppState().getProjectName(), getAppState()));
			case "bonesupport":
				return new Intent(context, BoneSupportActivity.class);
			case "cme_balance":
				// the balance of the CME user who has answered a self test on this device
				return getLoggedInCMEUser() == null ? null : new Intent(context, CMEBalanceListView.class);
			default:
				return null;
		}
	}

	/** Opens the screen of a home or menu button; Search articles first asks for the words. */
	public static void startActivityForType(final Activity activity, String type) {
		if (!type.equals("acta_search")) {
			activity.startActivity(getIntentForType(activity, type));
			return;
		}
		final EditText words = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(R.string.search_hint).setView(words)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(getArticlesSearchIntent(activity, words.getText().toString()));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** The articles of every issue of every year whose title or authors contain the words, case-insensitive. */
	private static Intent getArticlesSearchIntent(Context context, String words) {
		ArrayList<Article> found = new ArrayList<Article>();
		for (Year y : new PlistHandler("all_issues.plist", getAppState()).parseAllIssues()) {
			for (Issue issue : new PlistHandler(y.getFilepath().substring(y.getFilepath().lastIndexOf("/") + 1), getAppState()).parseIssues()) {
				for (Article a : issue.getArticles()) {
					if ((a.getTitle() + "\n" + a.getAuthors()).toLowerCase().contains(words.toLowerCase())) {
						found.add(a);
					}
				}
			}
		}
		return getArticlesIntent(context, ArticlesActivity.ListType.SEARCH, found).putExtra(ArticlesActivity.SEARCH_WORD, words);
	}

	/** The journal's article list of the given type, showing the articles of an Issue. */
	private static Intent getArticlesIntent(Context context, ArticlesActivity.ListType listType, ArrayList<Article> articles) {
		Issue issue = new Issue(new NSDictionary());
		issue.setArticles(articles);
		return new Intent(context, ArticlesActivity.class).putExtra(ArticlesActivity.LIST_TYPE, listType).putExtra(ArticlesActivity.ISSUE, issue);
	}
}
