package com.aldadex.general.plist;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.PlistObject;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.splashScreen.SplashClick;
import com.aldadex.general.splashScreen.SplashConfig;
import com.aldadex.general.splashScreen.SplashEntry;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Parses the plist files of a congress project with the dd-plist library. Each parse method
 * returns null when the file could not be read or does not have the expected shape, which makes
 * PlistHelper download it again. A missing key gives "", 0 or false (see PlistObject).
 *
 * Roots and keys (dates are "yyyy-MM-dd", colours "RRGGBB"):
 * - settings.plist: dict. Flags: portal, use_hide_slider, use_rk_design_nav_bar, use_rk_design,
 *   clinic, use_splash, use_improved_download, use_filter, use_filter_as_highlight,
 *   use_category_colors, use_category_button, events_in_general, use_skip_notes,
 *   use_skip_notes_for_exhibitors, use_form_per_event, use_ask_moderator, use_mentometer,
 *   clickable_name_objects, use_updated_notification, use_graphical_schedule, use_programme.
 *   Texts: top_title, username, password, default_email_text, start_date, end_date, rss_url.
 *   categories: array of {id, name, short_name, color}; a negative id is "not specified".
 * - config.plist: dict of strings.
 * - splash.plist: array of {filename, ratio, date | date_period_start + date_period_end, sponsor,
 *   background | background_start + background_end, background_image, color_continue,
 *   color_spinner, left, top, width, height, interval_start, interval_end,
 *   clicks: array of {type ("continue", "sponsor", "spinner" or a link), link, x, y}}.
 * - scheme.plist: array of {id, block_id (of its "BLOCK"), type, type_short, abstract_type,
 *   author_type, title, time ("09:00-10:30"), day (0-based), date, room_id, room_name,
 *   room_short, institution, email, e_info, session_info, abstract_url, pdf_url,
 *   abstract_approved, scheme_approved, ask_moderator, use_count, categories (as in settings),
 *   authors / co_authors / moderators: array of {id, show_in_cell, guest_speaker, favorited},
 *   urls: array of {long, short}, presentations: array of {id, name, filename,
 *   password_protected, printable}}.
 * - name_objects.plist, people*.plist: array of {id, first_name, last_name, city, institution,
 *   subject, photo, e_info, show_in_cell, guest_speaker, favorited}.
 * - projects*.plist: array of {name, title, location, logo, zip_size, password, date_starts,
 *   date_ends}.
 * - map_config.plist: array of {id, title, image}. map_info.plist: array of {id, map_id, name,
 *   x, y}.
 * - exhibitors.plist, about.plist: array of {id, title, type, extra_info, homepage, email, html,
 *   contacts: array of {long, short}, presentations}.
 * - home_config.plist, sliding_menu.plist: array of {type, title}.
 * - form*.plist: array of {title, fields: array of {key, title, type ("text" or "check")}}.
 * - my_event_config.plist, diagnose and push lists: array of {title}.
 * - unconference*.plist: dict event id -> integer. exhibitor_quiz_company_ids*.plist: array of
 *   strings. downloadable_files.plist: array of {url}.
 * - cme_projects.plist: array of {id, title, belongs_to, date_starts, date_ends};
 *   cme_presenters.plist: array of {id, first_name, last_name}; cme_statistics.plist: array of
 *   {self_test_id}; cme_self_tests_<id>.plist: array of {id, session_id, presenter_id, title,
 *   points, questions: array of {question, options: array of strings}}.
 */
public class PListHandler {

	private interface Maker<T> {
		T make(NSDictionary dic);
	}

	/** Reads the values of one dictionary with the rules of PlistObject. */
	private static class ParsedDic extends PlistObject {

		private NSDictionary dic;

		ParsedDic(NSDictionary dic) {
			this.dic = dic;
		}

		String str(String key) {
			return getStringFromDic(key, dic);
		}

		int integer(String key) {
			return getIntegerFromDic(key, dic);
		}

		double dbl(String key) {
			return getDoubleFromDic(key, dic);
		}

		ArrayList<NSDictionary> dics(String key) {
			return getDicsFromArray(key, dic);
		}
	}

	private NSObject rootNode;
	private Global appState;

	public PListHandler(File file, Global appState) {
		this.appState = appState;
		System.out.println("PListHandler, file: " + file.getAbsolutePath());
		try {
			rootNode = PropertyListParser.parse(file);
		} catch (Exception e) {
			rootNode = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.err.println("Plist parse - Out of memory when parsing file: " + file.getAbsolutePath());
		}
	}

	public PListHandler(InputStream is, Global appState) {
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(is);
		} catch (Exception e) {
			rootNode = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.err.println("Plist parse - Out of memory when parsing stream");
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public NSObject getRootNode() {
		return rootNode;
	}

	/** One object per dictionary of an array root, in file order; null for any other root. */
	private <T> ArrayList<T> parseArray(Maker<T> maker) {
		if (!(rootNode instanceof NSArray)) {
			return null;
		}
		ArrayList<T> foundList = new ArrayList<T>();
		try {
			for (NSObject o : ((NSArray) rootNode).getArray()) {
				foundList.add(maker.make((NSDictionary) o));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
		return foundList;
	}

	private static Date parseDate(String s) {
		try {
			return s.length() > 0 ? new SimpleDateFormat("yyyy-MM-dd").parse(s) : null;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public SplashConfig parseSplashConfigList(String projectName) {
		ArrayList<SplashEntry> entries = parseArray(new Maker<SplashEntry>() {
			@Override
			public SplashEntry make(NSDictionary dic) {
				SplashEntry se = new SplashEntry(appState);
				ParsedDic d = new ParsedDic(dic);
				se.setFilename(d.str("filename"));
				se.setRatio(d.integer("ratio"));
				se.setSponsor(d.str("sponsor"));
				se.setDatePeriodStart(parseDate(d.str("date_period_start")));
				se.setDatePeriodEnd(parseDate(d.str("date_period_end")));
				Date date = parseDate(d.str("date"));
				if (date != null) {
					se.setDate(date);
				}
				se.setBackground(d.str("background"));
				se.setBackgroundStart(d.str("background_start"));
				se.setBackgroundEnd(d.str("background_end"));
				se.setBackgroundImage(d.str("background_image"));
				se.setColorContinue(d.str("color_continue"));
				se.setColorSpinner(d.str("color_spinner"));
				se.setIntervalStart(d.integer("interval_start"));
				se.setIntervalEnd(d.integer("interval_end"));
				// Without a key the defaults of SplashEntry stay.
				if (dic.containsKey("left")) se.setLeft(d.dbl("left"));
				if (dic.containsKey("top")) se.setTop(d.dbl("top"));
				if (dic.containsKey("width")) se.setWidth(d.dbl("width"));
				if (dic.containsKey("height")) se.setHeight(d.dbl("height"));
				for (NSDictionary click : d.dics("clicks")) {
					se.addClick(new SplashClick(click));
				}
				return se;
			}
		});
		if (entries == null) {
			return null;
		}
		SplashConfig sc = new SplashConfig();
		for (SplashEntry se : entries) {
			sc.addSplashEntry(se);
		}
		return sc;
	}

	public SettingsList parseSettings(String projectName) {
		return rootNode instanceof NSDictionary ? new SettingsList((NSDictionary) rootNode) : null;
	}

	public ConfigList parseConfig(String projectName) {
		if (!(rootNode instanceof NSDictionary)) {
			return null;
		}
		ConfigList cl = new ConfigList();
		NSDictionary dic = (NSDictionary) rootNode;
		for (String key : dic.allKeys()) {
			cl.put(key, dic.objectForKey(key).toString());
		}
		return cl;
	}

	public ArrayList<PdfObject> parseAbstractList(String projectName) {
		return parseArray(PdfObject::new);
	}

	public HashMap<Integer, NameObject> parseNameObjectsList(String projectName) {
		ArrayList<NameObject> list = parseArray(NameObject::new);
		if (list == null) {
			return null;
		}
		HashMap<Integer, NameObject> map = new HashMap<Integer, NameObject>();
		for (NameObject no : list) {
			map.put(no.getId(), no);
		}
		return map;
	}

	public ArrayList<Project> parseProjectList() {
		return parseArray(Project::new);
	}

	public ArrayList<MapObject> parseMapList(String projectName) {
		return parseArray(MapObject::new);
	}

	public ArrayList<MapRoomObject> parseMapRoomList() {
		return parseArray(MapRoomObject::new);
	}

	public ArrayList<ExhibitorObject> parseExhibitorList(String projectName) {
		return parseArray(ExhibitorObject::new);
	}

	public ArrayList<ExhibitorObject> parseAboutInfoList(String projectName) {
		return parseArray(ExhibitorObject::new);
	}

	public HomeConfig parseHomeConfigList(String projectName) {
		return parseButtons(new HomeConfig());
	}

	public SlideMenuConfig parseSlideMenuConfigList(String projectName) {
		return parseButtons(new SlideMenuConfig());
	}

	/** The config given, holding the plist's buttons in order; null when the plist has none. */
	private <T extends HomeConfig> T parseButtons(T config) {
		ArrayList<HomeButton> buttons = parseArray(HomeButton::new);
		if (buttons == null) {
			return null;
		}
		for (HomeButton b : buttons) {
			config.addButton(b);
		}
		return config;
	}

	public ArrayList<FormSectionObject> parseFormList(String projectName) {
		return parseArray(FormSectionObject::new);
	}

	public ArrayList<MyEventObject> parseMyEventList() {
		return parseArray(MyEventObject::new);
	}

	public HashMap<String, Integer> parseUnconferenceList() {
		if (!(rootNode instanceof NSDictionary)) {
			return null;
		}
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		NSDictionary dic = (NSDictionary) rootNode;
		for (String key : dic.allKeys()) {
			NSObject o = dic.objectForKey(key);
			map.put(key, o instanceof NSNumber ? ((NSNumber) o).intValue() : 0);
		}
		return map;
	}

	public ArrayList<NameObject> parseAttendersList() {
		return parseArray(NameObject::new);
	}

	public HashSet<String> parseExhibitorQuizCompanyIDs() {
		if (!(rootNode instanceof NSArray)) {
			return null;
		}
		HashSet<String> ids = new HashSet<String>();
		for (NSObject o : ((NSArray) rootNode).getArray()) {
			ids.add(o.toString());
		}
		return ids;
	}

	public ArrayList<DownloadableFile> parseDownloadableFiles() {
		return parseArray(DownloadableFile::new);
	}

	public ArrayList<CMEProject> parseCMEProjectsList() {
		return parseArray(CMEProject::new);
	}

	public ArrayList<CMEPresenter> parseCMEPresentersList() {
		return parseArray(CMEPresenter::new);
	}

	public ArrayList<CMEStatistics> parseCMEStatisticsList() {
		return parseArray(CMEStatistics::new);
	}

	public ArrayList<CMESelfTest> parseCMESelfTestList() {
		return parseArray(CMESelfTest::new);
	}

	public ArrayList<Diagnose> parseDiagnoseList() {
		return parseArray(Diagnose::new);
	}

	public ArrayList<SentPush> parsePushList() {
		return parseArray(SentPush::new);
	}
}
