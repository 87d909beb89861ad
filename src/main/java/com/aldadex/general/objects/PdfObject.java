/*
 * Holds one schedule entry parsed from a plist dictionary: plain fields, categories, links,
 * attached presentations and three lists of people kept only as ids with per-entry flags. The name
 * helpers turn those ids into NameObjects through the app state's current name objects at call
 * time, so their output depends on the loaded project and skips ids that are not found. Time and
 * date strings are parsed on demand into a start hour, a start minute and a formatted day.
 * Equality and hash go by id alone.
 */
package com.aldadex.general.objects;

import android.content.Context;

import com.aldadex.general.global.Global;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * One entry of scheme.plist: a block ("BLOCK"), an event of a block or an abstract. People are
 * held as NameHolders and looked up in the name objects of the current project when shown.
 */
public class PdfObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * -1 marks an entry without block_id; the constructor overwrites it only when the key is
	 * present, because getIntegerFromDic would give 0 for a missing key.
	 */
	private int blockId = -1;
	private String type = "";
	private String typeShort = "";
	private String abstractType = "";
	private String authorType = "";
	private String title = "";
	private String time = "";
	/**
	 * Same pattern for the "day" key: -1 stays when it is absent.
	 */
	private int schemeDetail = -1;
	private String date = "";
	private int roomId;
	/**
	 * "#" stays when room_name is absent; a present but empty room_name gives "".
	 */
	private String roomName = "#";
	private String roomShort = "";
	private String institution = "";
	private String email = "";
	private String eInfo = "";
	private String sessionInfo = "";
	private String abstractUrl = "";
	private String pdfUrl = "";
	private boolean abstractApproved;
	private boolean schemeApproved;
	private boolean askModerator;
	private boolean useCount;
	private ArrayList<Category> categories = new ArrayList<Category>();
	private ArrayList<NameHolder> authorsArray = new ArrayList<NameHolder>();
	private ArrayList<NameHolder> coAuthorsArray = new ArrayList<NameHolder>();
	private ArrayList<NameHolder> moderatorsArray = new ArrayList<NameHolder>();
	private ArrayList<LongShortCombo> urls = new ArrayList<LongShortCombo>();
	private ArrayList<Presentation> presentations = new ArrayList<Presentation>();

	/**
	 * Leaves every field at its initial value: id 0, the -1 and "#" markers, empty strings and
	 * empty lists.
	 */
	public PdfObject() {

	}

	public PdfObject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		// objectForKey gives null for a missing key, which is what keeps the -1 default.
		if (dic.objectForKey("block_id") != null) {
			blockId = getIntegerFromDic("block_id", dic);
		}
		type = getStringFromDic("type", dic);
		typeShort = getStringFromDic("type_short", dic);
		abstractType = getStringFromDic("abstract_type", dic);
		authorType = getStringFromDic("author_type", dic);
		title = getStringFromDic("title", dic);
		time = getStringFromDic("time", dic);
		if (dic.objectForKey("day") != null) {
			schemeDetail = getIntegerFromDic("day", dic);
		}
		date = getStringFromDic("date", dic);
		roomId = getIntegerFromDic("room_id", dic);
		if (dic.objectForKey("room_name") != null) {
			roomName = getStringFromDic("room_name", dic);
		}
		roomShort = getStringFromDic("room_short", dic);
		institution = getStringFromDic("institution", dic);
		email = getStringFromDic("email", dic);
		eInfo = getStringFromDic("e_info", dic);
		sessionInfo = getStringFromDic("session_info", dic);
		abstractUrl = getStringFromDic("abstract_url", dic);
		pdfUrl = getStringFromDic("pdf_url", dic);
		abstractApproved = getBooleanFromDic("abstract_approved", dic);
		schemeApproved = getBooleanFromDic("scheme_approved", dic);
		askModerator = getBooleanFromDic("ask_moderator", dic);
		useCount = getBooleanFromDic("use_count", dic);
		for (NSDictionary d : getDicsFromArray("categories", dic)) {
			categories.add(new Category(d));
		}
		// These replace the initial empty lists; a missing key gives a fresh empty list.
		authorsArray = getNameHolders("authors", dic);
		coAuthorsArray = getNameHolders("co_authors", dic);
		moderatorsArray = getNameHolders("moderators", dic);
		for (NSDictionary d : getDicsFromArray("urls", dic)) {
			urls.add(new LongShortCombo(d));
		}
		for (NSDictionary d : getDicsFromArray("presentations", dic)) {
			presentations.add(new Presentation(d));
		}
	}

	/**
	 * Only the id and the three flags are kept per person; names are looked up later from the app
	 * state.
	 */
	private ArrayList<NameHolder> getNameHolders(String key, NSDictionary dic) {
		ArrayList<NameHolder> res = new ArrayList<NameHolder>();
		for (NSDictionary d : getDicsFromArray(key, dic)) {
			res.add(new NameHolder(getIntegerFromDic("id", d), getBooleanFromDic("show_in_cell", d),
					getBooleanFromDic("guest_speaker", d), getBooleanFromDic("favorited", d)));
		}
		return res;
	}

	/** The name objects of the holders that exist in the current project. */
	private ArrayList<NameObject> toNameObjects(ArrayList<NameHolder> holders, boolean onlyShowInCell) {
		ArrayList<NameObject> res = new ArrayList<NameObject>();
		for (NameHolder nh : holders) {
			// Looks the id up in the current project's name objects; a null result drops that
			// holder without notice.
			NameObject no = Global.getAppState().getNameObject(nh.getId());
			// With onlyShowInCell set, the filter uses the holder's own show_in_cell flag from
			// this entry, not the NameObject's flag.
			if (no != null && (!onlyShowInCell || nh.getShowInCell())) {
				res.add(no);
			}
		}
		return res;
	}

	private String joinNames(ArrayList<NameObject> names, boolean lastFirst) {
		StringBuilder sb = new StringBuilder();
		for (NameObject no : names) {
			if (sb.length() > 0) {
				// "; " in last-first mode because each name already contains ", ", giving "B, A;
				// D, C".
				sb.append(lastFirst ? "; " : ", ");
			}
			sb.append(lastFirst ? no.getLastFirstName() : no.getFirstLastName());
		}
		return sb.toString();
	}

	private ArrayList<NameHolder> getAllHolders() {
		// Order is authors, then co-authors, then moderators; a person in two lists appears twice.
		ArrayList<NameHolder> all = new ArrayList<NameHolder>(authorsArray);
		all.addAll(coAuthorsArray);
		all.addAll(moderatorsArray);
		return all;
	}

	public int getId() {
		return id;
	}

	public int getBlockId() {
		return blockId;
	}

	public String getType() {
		return type;
	}

	public String getTypeShort() {
		return typeShort;
	}

	public String getAbstractType() {
		return abstractType;
	}

	public String getAuthorType() {
		return authorType;
	}

	public String getTitle() {
		return title;
	}

	/** The time span, e.g. "09:00-10:30". */
	public String getTime() {
		return time;
	}

	public int getStartHour() {
		try {
			// For "09:00-10:30" the text before the first colon is "09", giving 9; with no colon
			// indexOf gives -1, substring throws and the result is 0.
			return Integer.parseInt(time.substring(0, time.indexOf(":")).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public int getStartMinute() {
		try {
			// Takes the two characters after the first colon: "00" from "09:00-10:30". For "9:5"
			// the end index 4 passes the length 3, so it throws and gives 0.
			return Integer.parseInt(time.substring(time.indexOf(":") + 1, time.indexOf(":") + 3));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The 0-based day of the congress, -1 when the entry is not on the schedule. */
	public int getSchemeDetail() {
		return schemeDetail;
	}

	public CharSequence getDayAndTime(Context context) {
		String day = "";
		try {
			// Reads date as yyyy-MM-dd and rewrites it as abbreviated weekday, day of month and
			// abbreviated month in the default locale.
			day = new SimpleDateFormat("EEE d MMM").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			System.out.println("PdfObject, no date: " + date);
		}
		// When the date is empty or unparsable, day stays "" and only the time is returned.
		return day.length() > 0 ? day + ", " + time : time;
	}

	public int getRoomId() {
		return roomId;
	}

	/** The room name, "#" when there is no room. */
	public String getRoomName() {
		return roomName;
	}

	public String getRoomShort() {
		return roomShort;
	}

	public String getInstitution() {
		return institution;
	}

	public String getEmail() {
		return email;
	}

	public String geteInfo() {
		return eInfo;
	}

	public String getSessionInfo(boolean html) {
		// With html set, newlines become <br> so the text keeps its line breaks in HTML.
		return html ? sessionInfo.replace("\n", "<br>") : sessionInfo;
	}

	public String getAbstractUrl() {
		return abstractUrl;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public boolean isAbstractApproved() {
		return abstractApproved;
	}

	public boolean isSchemeApproved() {
		return schemeApproved;
	}

	public boolean isAskModerator() {
		return askModerator;
	}

	public boolean getUseCount() {
		return useCount;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public int getCategoryFirstId() {
		// -1 when the entry has no categories.
		return categories.size() > 0 ? categories.get(0).getId() : -1;
	}

	public int getCategoryFirstIdWithSelected(HashSet<Integer> selected) {
		// Returns the first match in this entry's own category order, not the order of selected;
		// -1 when none match.
		for (Category c : categories) {
			if (selected.contains(c.getId())) {
				return c.getId();
			}
		}
		return -1;
	}

	public String getCategoryFirstLongText() {
		return categories.size() > 0 ? categories.get(0).getName() : "";
	}

	public String getCategoryFirstLongTextWithSelected(Collection<String> selected) {
		for (Category c : categories) {
			if (selected.contains(c.getName())) {
				return c.getName();
			}
		}
		return "";
	}

	public String getCategoriesLongText() {
		// A null selection means no filter, so every category name is listed.
		return getCategoriesLongTextWithSelected(null);
	}

	/** The names of the categories in selected (all when selected is null), comma separated. */
	public String getCategoriesLongTextWithSelected(Collection<String> selected) {
		StringBuilder sb = new StringBuilder();
		for (Category c : categories) {
			if (selected == null || selected.contains(c.getName())) {
				sb.append(sb.length() > 0 ? ", " : "").append(c.getName());
			}
		}
		return sb.toString();
	}

	public String getCategoriesShortText() {
		StringBuilder sb = new StringBuilder();
		for (Category c : categories) {
			// Uses each category's short name, or its full name when the short one is empty.
			sb.append(sb.length() > 0 ? ", " : "").append(c.getShortName().length() > 0 ? c.getShortName() : c.getName());
		}
		return sb.toString();
	}

	public ArrayList<NameHolder> getAuthorsArray() {
		return authorsArray;
	}

	public ArrayList<NameHolder> getCoAuthorsArray() {
		return coAuthorsArray;
	}

	public ArrayList<NameHolder> getModeratorsArray() {
		return moderatorsArray;
	}

	public void addAuthorToAuthorArray(NameHolder nh) {
		// Appends to the same list getAuthorsArray returns, so the new author shows in every name
		// helper.
		authorsArray.add(nh);
	}

	/** Authors and co-authors that exist in the name objects. */
	public ArrayList<NameObject> getNameObjects() {
		// A copy, so addAll does not grow authorsArray.
		ArrayList<NameHolder> holders = new ArrayList<NameHolder>(authorsArray);
		holders.addAll(coAuthorsArray);
		return toNameObjects(holders, false);
	}

	/** The authors as "First Last", comma separated, or "#" when there is none. */
	public String getAuthorFirstLast() {
		String s = joinNames(toNameObjects(authorsArray, false), false);
		// "#" both when there are no authors and when no author id resolves.
		return s.length() > 0 ? s : "#";
	}

	/** The authors as "Last, First", separated by "; ". */
	public String getAuthorLastFirst() {
		// Unlike getAuthorFirstLast, gives "" rather than "#" when no author resolves.
		return joinNames(toNameObjects(authorsArray, false), true);
	}

	public String getAuthorsAndCoAuthors() {
		return joinNames(getNameObjects(), false);
	}

	public String getModeratorFirstLast() {
		return joinNames(toNameObjects(moderatorsArray, false), false);
	}

	public String getModerator() {
		return getModeratorFirstLast();
	}

	public String getAllPeople() {
		return joinNames(toNameObjects(getAllHolders(), false), false);
	}

	/** The people marked to be shown in list cells. */
	public CharSequence getPeopleToShowInCell() {
		// Only holders whose own show_in_cell flag is set, across authors, co-authors and
		// moderators.
		return joinNames(toNameObjects(getAllHolders(), true), false);
	}

	public String getPeopleToShowInCellLastFirst() {
		return joinNames(toNameObjects(getAllHolders(), true), true);
	}

	public ArrayList<LongShortCombo> getUrls() {
		return urls;
	}

	public ArrayList<Presentation> getPresentations() {
		return presentations;
	}

	@Override
	public boolean equals(Object o) {
		// Anything that is not a PdfObject falls back to identity equality.
		return o instanceof PdfObject ? id == ((PdfObject) o).id : super.equals(o);
	}

	@Override
	public int hashCode() {
		return id;
	}
}
