/*
 * Reads one project's settings from a plist dictionary: flags, texts and a list of categories,
 * each key read once in the constructor. Besides plain getters, it filters categories by id and
 * looks up a category's colour by id or by name, parsing the colour text with Helper.parseColor.
 */
package com.aldadex.general.config;

import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The settings of one project, from settings.plist (keys listed in PListHandler). A missing flag
 * is false and a missing text is "".
 */
public class SettingsList extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean portal;
	private boolean useHideSlider;
	private boolean useRKDesignNavBar;
	private boolean useRKDesign;
	private boolean clinic;
	private boolean useSplash;
	private boolean useImprovedDownload;
	private boolean useFilter;
	private boolean useFilterAsHighlight;
	private boolean useCategoryColors;
	private boolean useCategoryButton;
	private boolean eventsInGeneral;
	private boolean useSkipNotes;
	private boolean useSkipNotesForExhibitors;
	private boolean useFormPerEvent;
	private boolean useAskModerator;
	private boolean useMentometer;
	private boolean clickableNameObjects;
	private boolean useUpdatedNotification;
	private boolean useGraphicalSchedule;
	private boolean useProgramme;
	/**
	 * Texts start as "", so an instance built with the no-argument constructor never returns null
	 * from these getters.
	 */
	private String topTitle = "";
	private String username = "";
	private String password = "";
	private String defaultEmailText = "";
	private String startDate = "";
	private String endDate = "";
	private String rssUrl = "";
	private ArrayList<Category> categories = new ArrayList<Category>();

	/**
	 * Keeps the field defaults: every flag false, every text "" and no categories.
	 */
	public SettingsList() {

	}

	/**
	 * Field initialisers run before this body, so each value read here replaces its default.
	 */
	public SettingsList(NSDictionary dic) {
		portal = getBooleanFromDic("portal", dic);
		useHideSlider = getBooleanFromDic("use_hide_slider", dic);
		useRKDesignNavBar = getBooleanFromDic("use_rk_design_nav_bar", dic);
		useRKDesign = getBooleanFromDic("use_rk_design", dic);
		clinic = getBooleanFromDic("clinic", dic);
		useSplash = getBooleanFromDic("use_splash", dic);
		useImprovedDownload = getBooleanFromDic("use_improved_download", dic);
		useFilter = getBooleanFromDic("use_filter", dic);
		useFilterAsHighlight = getBooleanFromDic("use_filter_as_highlight", dic);
		useCategoryColors = getBooleanFromDic("use_category_colors", dic);
		useCategoryButton = getBooleanFromDic("use_category_button", dic);
		eventsInGeneral = getBooleanFromDic("events_in_general", dic);
		useSkipNotes = getBooleanFromDic("use_skip_notes", dic);
		useSkipNotesForExhibitors = getBooleanFromDic("use_skip_notes_for_exhibitors", dic);
		useFormPerEvent = getBooleanFromDic("use_form_per_event", dic);
		useAskModerator = getBooleanFromDic("use_ask_moderator", dic);
		useMentometer = getBooleanFromDic("use_mentometer", dic);
		clickableNameObjects = getBooleanFromDic("clickable_name_objects", dic);
		useUpdatedNotification = getBooleanFromDic("use_updated_notification", dic);
		useGraphicalSchedule = getBooleanFromDic("use_graphical_schedule", dic);
		useProgramme = getBooleanFromDic("use_programme", dic);
		topTitle = getStringFromDic("top_title", dic);
		username = getStringFromDic("username", dic);
		password = getStringFromDic("password", dic);
		defaultEmailText = getStringFromDic("default_email_text", dic);
		startDate = getStringFromDic("start_date", dic);
		endDate = getStringFromDic("end_date", dic);
		rssUrl = getStringFromDic("rss_url", dic);
		// Categories keep the plist order, and both colour lookups return the first match in that
		// order.
		for (NSDictionary d : getDicsFromArray("categories", dic)) {
			categories.add(new Category(d));
		}
	}

	public boolean isPortal() {
		return portal;
	}

	public boolean isUseHideSlider() {
		return useHideSlider;
	}

	public boolean isUseRKDesignNavBar() {
		return useRKDesignNavBar;
	}

	public boolean isUseRKDesign() {
		return useRKDesign;
	}

	public boolean isClinic() {
		return clinic;
	}

	public boolean isUseSplash() {
		return useSplash;
	}

	public boolean isUseImprovedDownload() {
		return useImprovedDownload;
	}

	public boolean isUseFilter() {
		return useFilter;
	}

	public boolean isUseFilterAsHighlight() {
		return useFilterAsHighlight;
	}

	public boolean isUseCategoryColors() {
		return useCategoryColors;
	}

	public boolean isUseCategoryButton() {
		return useCategoryButton;
	}

	public boolean isEventsInGeneral() {
		return eventsInGeneral;
	}

	public boolean isUseSkipNotes() {
		return useSkipNotes;
	}

	public boolean isUseSkipNotesForExhibitors() {
		return useSkipNotesForExhibitors;
	}

	public boolean isUseFormPerEvent() {
		return useFormPerEvent;
	}

	public boolean isUseAskModerator() {
		return useAskModerator;
	}

	public boolean isUseMentometer() {
		return useMentometer;
	}

	public boolean isClickableNameObjects() {
		return clickableNameObjects;
	}

	public boolean isUseUpdatedNotification() {
		return useUpdatedNotification;
	}

	public boolean isUseGraphicalSchedule() {
		return useGraphicalSchedule;
	}

	public boolean isUseProgramme() {
		return useProgramme;
	}

	public String getTopTitle() {
		return topTitle;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDefaultEmailText() {
		return defaultEmailText;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/** The address of the project's news feed, "" when it has none. */
	public String getRssUrl() {
		return rssUrl;
	}

	/** The categories without the "not specified" one (negative id). */
	public ArrayList<Category> getCategoriesWithoutNotSpec() {
		// A new list is built on each call. Example: ids -1, 0, 3 give 0 and 3; id 0 is kept
		// because the test is >= 0.
		ArrayList<Category> res = new ArrayList<Category>();
		for (Category c : categories) {
			if (c.getId() >= 0) {
				res.add(c);
			}
		}
		return res;
	}

	/** The colour of the category with this id, 0 when it has none. */
	public int getCategoryColor(int categoryId) {
		for (Category c : categories) {
			// A match with empty colour text is skipped, so a later category with the same id and
			// a colour can still be used. If nothing matches, the result is 0.
			if (c.getId() == categoryId && c.getColor().length() > 0) {
				return Helper.parseColor(c.getColor());
			}
		}
		return 0;
	}

	/** The colour of the category with this name, 0 when it has none. */
	public int getCategoryColor(String categoryName) {
		for (Category c : categories) {
			// The name comparison is exact and case-sensitive, and calls equals on each category's
			// name, so those names must not be null.
			if (c.getName().equals(categoryName) && c.getColor().length() > 0) {
				return Helper.parseColor(c.getColor());
			}
		}
		return 0;
	}
}
