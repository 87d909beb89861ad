/*
 * Loads a property list once, at construction, into a single root node. It tries a file of that
 * name under the project's storage directory first, then an app raw resource of the same name, and
 * keeps the first that parses. The parse methods read that shared root without changing it and
 * turn each dictionary element into a model object. Yearly rows come from the root dictionary's
 * "Rows" array, while issues, articles and sponsors expect the root itself to be an array. A root
 * that failed to load makes every parse method return a new empty list.
 */
package com.aldadex.actaorthopaedica.plist;

import com.aldadex.actaorthopaedica.Sponsor;
import com.aldadex.actaorthopaedica.allIssues.Article;
import com.aldadex.actaorthopaedica.allIssues.Issue;
import com.aldadex.actaorthopaedica.allIssues.Year;
import com.aldadex.general.global.Global;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PlistHandler {

	// This is a class for parsing plist files.
	// This class uses the dd-plist library to do the parsing work.
	// The file is read from storage first, falling back to the raw resource of the same name.

	private NSObject rootNode;
	private String filename;
	private Global appState;

	public PlistHandler(String filename, Global appState) {
		this.filename = filename;
		// The storage file is the given name inside the directory returned for the current project
		// name.
		File f = new File(appState.getStoragePath(appState.getProjectName()),
				filename);
		System.out.println("parseFile, path: " + f.getAbsolutePath());
		if (f.exists()) {
			System.out.println("parseFile, file: " + f);
			try {
				rootNode = PropertyListParser.parse(f);
			} catch (IOException e) {
				rootNode = null;
				e.printStackTrace();
			} catch (Exception e) {
				rootNode = null;
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.err
						.println("Plist parse - Out of memory when parsing file: "
								+ f.getAbsolutePath());
			}
		}
		if (rootNode == null) {
			int id = appState.getResourceIDFromRaw(filename);
			System.out.println("parseFile, raw: " + filename + ", rawId: " + id);
			// Android never assigns 0 as a resource id, so 0 skips the fallback and the root stays
			// null.
			if (id != 0) {
				try (InputStream is = appState.getResources().openRawResource(id)) {
					rootNode = PropertyListParser.parse(is);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (PropertyListFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ArrayList<Year> parseAllIssues() {
		if (rootNode == null) {
			return new ArrayList<Year>();
		} else {
			// Precondition: the root must be a dictionary with an array under "Rows" whose
			// elements are dictionaries; any other shape throws ClassCastException.
			NSArray array = (NSArray) ((NSDictionary) rootNode)
					.objectForKey("Rows");
			ArrayList<Year> foundList = new ArrayList<Year>();
			for (int i = 0; i < array.count(); i++) {
				NSDictionary dic = (NSDictionary) array.objectAtIndex(i);
				Year year = new Year(dic);
				foundList.add(year);
			}
			return foundList;
		}
	}

	public ArrayList<Issue> parseIssues() {
		if (rootNode == null) {
			return new ArrayList<Issue>();
		} else {
			// Precondition: the root must be an array of dictionaries; a root that is a
			// dictionary, as in the yearly layout, throws ClassCastException here.
			NSArray array = (NSArray) rootNode;
			ArrayList<Issue> foundList = new ArrayList<Issue>();
			for (int i = 0; i < array.count(); i++) {
				NSDictionary dic = (NSDictionary) array.objectAtIndex(i);
				Issue issue = new Issue(dic);
				foundList.add(issue);
			}
			return foundList;
		}
	}

	public ArrayList<Article> parseIssue() {
		if (rootNode == null) {
			return new ArrayList<Article>();
		} else {
			NSArray array = (NSArray) rootNode;
			ArrayList<Article> foundList = new ArrayList<Article>();
			for (int i = 0; i < array.count(); i++) {
				NSDictionary dic = (NSDictionary) array.objectAtIndex(i);
				Article article = new Article(dic);
				foundList.add(article);
			}
			return foundList;
		}
	}

	public ArrayList<Sponsor> parseSponsors() {
		if (rootNode == null) {
			return new ArrayList<Sponsor>();
		} else {
			NSArray array = (NSArray) rootNode;
			ArrayList<Sponsor> foundList = new ArrayList<Sponsor>();
			for (int i = 0; i < array.count(); i++) {
				NSDictionary dic = (NSDictionary) array.objectAtIndex(i);
				Sponsor sponsor = new Sponsor(dic);
				foundList.add(sponsor);
			}
			return foundList;
		}
	}
}
