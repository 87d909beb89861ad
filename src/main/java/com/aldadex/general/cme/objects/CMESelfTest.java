/*
 * Builds a self test from one plist dictionary: first the single values by key, then, for each
 * entry of the "questions" array, its question text and its option strings. Both lists grow in the
 * same step, so index i of getOptions() holds the choices for question i of getQuestions().
 * CMESelfTestFragment depends on that pairing.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A CME self test (cme_self_tests_<project id>.plist) for one session, giving points when
 * answered.
 */
public class CMESelfTest extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int sessionId;
	private int presenterId;
	private String title;
	private double points;
	// The questions and, for each, the options to choose from.
	private ArrayList<String> questions = new ArrayList<String>();
	private ArrayList<ArrayList<String>> options = new ArrayList<ArrayList<String>>();

	public CMESelfTest(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		sessionId = getIntegerFromDic("session_id", dic);
		presenterId = getIntegerFromDic("presenter_id", dic);
		title = getStringFromDic("title", dic);
		points = getDoubleFromDic("points", dic);
		// Each question dictionary adds exactly one entry to each list, which keeps the two lists
		// the same length.
		for (NSDictionary d : getDicsFromArray("questions", dic)) {
			questions.add(getStringFromDic("question", d));
			options.add(getStringsFromArray("options", d));
		}
	}

	public int getId() {
		return id;
	}

	public int getSessionId() {
		return sessionId;
	}

	public int getPresenterId() {
		return presenterId;
	}

	public String getTitle() {
		return title;
	}

	public double getPoints() {
		return points;
	}

	/**
	 * The stored lists are returned directly, so a caller's changes show up in this test.
	 */
	public ArrayList<String> getQuestions() {
		return questions;
	}

	public ArrayList<ArrayList<String>> getOptions() {
		return options;
	}
}
