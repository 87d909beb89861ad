/*
 * Reads property-list files for a project and passes what it parses into the shared Global state,
 * or back to the caller. Each entry point first looks for a copy on disk; if that is missing, it
 * falls back to a bundled raw resource looked up by file name, and a raw id of 0 means neither
 * source exists. parseFile chooses a PListHandler parse method by matching the start of the type
 * string. It stores the result only while that project is still Global's current project, and for
 * most types it queues a re-download when parsing fails. The four parseXxxList methods return
 * their list instead of storing it.
 */
package com.aldadex.general.plist;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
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
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PlistHelper 
{
	
	/**
	 * Only file names containing ".plist" are parsed; any other name is resolved and logged, then
	 * nothing more happens. Settings files are looked up without a language variant and all other
	 * types with one, and the raw fallback follows the same split.
	 */
	public static void parseFile(String filename, String type, String projectName, Global g)
	{
		System.out.println("parseFile, filename: " + filename + ", type: " + type);
		File file;
		if (type.startsWith("settings")) {
			file=g.getFile(filename, projectName);
		} else {
			file=g.getFileWithLanguage(filename, projectName);
		}
		System.out.println("parseFile, path: " + file.getAbsolutePath() + ", type: " + type);
		if (filename.contains(".plist"))
		{
			System.gc();
			PListHandler pHandler=null;
			if (file.exists())
			{
				System.out.println("parseFile, file: " + file);
				pHandler=new PListHandler(file,g);
			}
			// The raw resource is used when there is no file on disk, and also when the file
			// exists but its parse gave no root node, so a bad file is replaced by the bundled
			// default.
			if (pHandler==null || pHandler.getRootNode()==null)
			{
				int rawId;
				if (type.startsWith("settings")) {
					rawId=g.getResourceIDFromRaw(filename);
				} else {
					rawId=g.getResourceIDFromRawWithLang(filename);
				}
				System.out.println("parseFile, raw: " + filename + ", rawId: " + rawId);
				// With no file and no raw resource the method returns at once. It changes no state
				// and queues no download, even for types that download on failure.
				if (rawId==0)
				{
					return;
				}
				InputStream inputStream = g.getResources().openRawResource(rawId);
				pHandler=new PListHandler(inputStream,g);
			}
			
			// Branches are tried in order with startsWith, so the first matching prefix wins. A
			// new type whose name begins with an earlier prefix must be placed before that branch.
			if(type.startsWith("splash"))
			{
				pHandler.parseSplashConfigList(projectName);
			}
			else if(type.startsWith("settings"))
			{
				System.out.println("appState.getProjectName(): " + g.getProjectName() + ", projectName: " + projectName);
				SettingsList sl = pHandler.parseSettings(projectName);
				System.out.println("settingsList: " + sl + ", appState.getProjectName(): " + g.getProjectName() + ", projectName: " + projectName);
				// If the current project in Global changed to another name, the parsed settings
				// are dropped. The settings, config, scheme and name_objects branches queue no
				// download when the result is null.
				if(sl != null && g.getProjectName().equals(projectName))
				{
					g.setSettingsList(sl);
				}
			}
			else if(type.startsWith("config"))
			{
				ConfigList cl = pHandler.parseConfig(projectName);
				if(cl != null && g.getProjectName().equals(projectName))
				{
					g.setConfigList(cl);
				}
			}
			else if(type.startsWith("scheme")){
				ArrayList<PdfObject> scheme = pHandler.parseAbstractList(projectName);
				if(scheme != null && g.getProjectName().equals(projectName))
				{
					g.setAbstractList(scheme);
					// The new schedule list is set first, so the favorites check runs against the
					// list just parsed.
					g.checkScheduleFavorites(projectName);
				}
			} 
			else if(type.startsWith("name_objects")){
				HashMap<Integer, NameObject> map = pHandler.parseNameObjectsList(projectName);
				if(map != null && g.getProjectName().equals(projectName))
				{
					g.setNameObjectsMap(map);
				}
			} 
			else if(type.startsWith("projects")){
				// The project list is parsed without the project name, unlike most other types.
				ArrayList<Project> projects = pHandler.parseProjectList();
				
				if (projects != null && g.getProjectName().equals(projectName))
				{
					g.setProjectsList(projects);
					
					// Entries in the downloaded-projects list of the root project are replaced in
					// place by the newly parsed objects. The match uses indexOf, so it depends on
					// Project's equals, and projects not already in that list are not added.
					ArrayList<Project> down = g.getDownloadedProjectsList(g.getRootProjectName());
					for (Project proj : projects) {
						int ind = down.indexOf(proj);
						if (ind >=0) {
							down.set(ind, proj);						
						}
					}
				} 
				else {
					// On a null result or a project mismatch the same file is queued again, with a
					// leading slash added to form the download path.
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			} else if(type.startsWith("map_config")){
				ArrayList<MapObject> mapList = pHandler.parseMapList(projectName);
				
				if (mapList != null && g.getProjectName().equals(projectName))
				{
					g.setMapList(mapList);
				} 
				else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			} 
			else if(type.startsWith("map_info")){
				ArrayList<MapRoomObject> mapList = pHandler.parseMapRoomList();
				
				if (mapList != null && g.getProjectName().equals(projectName))
				{
					g.setMapRoomList(mapList);
				} 
				else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			} 
			else if(type.startsWith("exhibitors")){
				ArrayList<ExhibitorObject> exhList = pHandler.parseExhibitorList(projectName);
				
				if (exhList != null && g.getProjectName().equals(projectName))
				{
					g.setExhibitorList(exhList);
					g.checkExhibitorFavorites(projectName);
				}else{
					// Unlike the other branches, the re-download uses the fixed path
					// "/exhibitors.plist" and not the filename that was passed in.
					g.addDownloadJob("/exhibitors.plist", projectName, true, null);
				}
			}
			else if(type.startsWith("about")){
				ArrayList<ExhibitorObject> aboutInfoList = pHandler.parseAboutInfoList(projectName);
				
				if (aboutInfoList != null && g.getProjectName().equals(projectName))
				{
					// The about list is handed over together with its project name, unlike the
					// other setters here.
					g.setAboutInfoList(aboutInfoList,projectName);
				} 
				else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			} 
			else if(type.startsWith("home_config")){
				HomeConfig hc = pHandler.parseHomeConfigList(projectName);
				System.out.println("parsed home_config: " + hc);
				if (hc != null && g.getProjectName().equals(projectName))
				{
					g.setHomeConfig(hc);
				} 
				else{
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			} else if(type.startsWith("sliding_menu")){
				SlideMenuConfig smc = pHandler.parseSlideMenuConfigList(projectName);
				System.out.println("parsed sliding_menu: " + smc);
				if (smc != null && g.getProjectName().equals(projectName))
				{
					g.setSlideMenuConfig(smc);
				} 
				else{
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("form")){
				ArrayList<FormSectionObject> formList = pHandler.parseFormList(projectName);
				
				if (formList != null && g.getProjectName().equals(projectName))
				{
					g.setFormList(formList);
				} 
				else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("my_event_config")){
				ArrayList<MyEventObject> myEventList = pHandler.parseMyEventList();
				
				if (myEventList != null && g.getProjectName().equals(projectName))
				{
					g.setMyEventList(myEventList);
				} else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("unconference")){
				HashMap<String, Integer> unconference = pHandler.parseUnconferenceList();
				
				if (unconference != null && g.getProjectName().equals(projectName)) {
					g.setUnconferenceMap(unconference);
				} else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("people")){
				ArrayList<NameObject> list=pHandler.parseAttendersList();
				
				if (list != null && g.getProjectName().equals(projectName))
				{
					// The attendee list is stored together with the file name it came from.
					g.setAttendersList(filename,list);
				}
				else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("exhibitor_quiz_company_ids")){
				HashSet<String> ids=pHandler.parseExhibitorQuizCompanyIDs();
				
				if (ids != null && g.getProjectName().equals(projectName))
				{
					g.setExhibitorQuizCompanyIds(ids);
				} else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("downloadable_files")){
				ArrayList<DownloadableFile> files=pHandler.parseDownloadableFiles();
				
				if (files != null && g.getProjectName().equals(projectName))
				{
					// Downloadable files are not kept in Global; the parsed list is passed on to
					// start downloading for this project.
					g.downloadFiles(files, projectName);
				} else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("cme_projects")){
				ArrayList<CMEProject> list=pHandler.parseCMEProjectsList();
				
				// The CME branches do not compare against Global's current project, so a non-null
				// result is stored whatever project name was passed.
				if (list != null)
				{
					g.setCMEProjectsList(list);
				} else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("cme_presenters")){
				ArrayList<CMEPresenter> list=pHandler.parseCMEPresentersList();
				
				if (list != null)
				{
					g.setCMEPresentersList(list);
				} else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
			else if(type.startsWith("cme_statistics")){
				ArrayList<CMEStatistics> list=pHandler.parseCMEStatisticsList();
				
				if (list != null)
				{
					// Statistics are keyed by self-test id. If two entries share an id, put keeps
					// the later one, so with ids 5, 7, 5 the map holds two entries and the second
					// id-5 record wins.
					HashMap<Integer, CMEStatistics> map = new HashMap<Integer, CMEStatistics>();
					
					for (CMEStatistics stat : list) {
						map.put(stat.getSelfTestId(), stat);
					}
					
					g.setCMEStatisticsMap(map);
				} else {
					g.addDownloadJob("/"+filename, projectName, true, null);
				}
			}
		}
	}
	
	/**
	 * Unlike the three methods below, this returns an empty list and never null when neither
	 * source exists. The disk file is resolved with a language variant.
	 */
	public static ArrayList<ExhibitorObject> parseAboutList(String fileName, String projectName, Global appState)
	{
		System.out.println("parseAboutList() - fileName: " + fileName);
		File file=appState.getFileWithLanguage(fileName, projectName);
		PListHandler pHandler;
		if (file.exists())
		{
			pHandler=new PListHandler(file,appState);
		}
		else {
			// Only the part after the last slash is used for the raw lookup, so "about/info.plist"
			// becomes "info.plist". A name with no slash gives lastIndexOf -1 and start index 0,
			// so the whole name is used.
			int id = appState.getResourceIDFromRawWithLang(fileName.substring(fileName.lastIndexOf("/") + 1));
			System.out.println("parseAboutList() - Raw id: " + id);
			if (id==0)
			{
				return new ArrayList<ExhibitorObject>();
			}
			InputStream inputStream = appState.getResources().openRawResource(id);
			pHandler=new PListHandler(inputStream,appState);
		}
		return pHandler.parseAboutInfoList(projectName);
	}
	
	/**
	 * The file is looked up directly under the project's storage path with no language variant.
	 * Null is returned when neither the file nor a raw resource exists, so callers must check for
	 * null.
	 */
	public static ArrayList<CMESelfTest> parseSelfTestList(String fileName, String projectName, Global appState)
	{
		System.out.println("parseSelfTestList(), fileName: " + fileName);
		// Unlike parseFile, this does not fall back to the raw resource when the disk file exists
		// but cannot be parsed.
		File file=new File(appState.getStoragePath(projectName),fileName);
		PListHandler pHandler;
		if (file.exists())
		{
			pHandler=new PListHandler(file,appState);
		}
		else {
			int id = appState.getResourceIDFromRaw(fileName);
			System.out.println("id: " + id);
			if (id==0)
			{
				return null;
			}
			InputStream inputStream = appState.getResources().openRawResource(id);
			pHandler=new PListHandler(inputStream,appState);
		}
		return pHandler.parseCMESelfTestList();
	}
	
	/**
	 * Same disk-then-raw lookup as parseSelfTestList. It returns null when no raw resource is
	 * found and passes the handler's diagnose list through unchanged.
	 */
	public static ArrayList<Diagnose> parseDiagnoseList(String fileName, String projectName, Global appState)
	{
		System.out.println("parseDiagnoseList(), fileName: " + fileName);
		File file=new File(appState.getStoragePath(projectName),fileName);
		PListHandler pHandler;
		if (file.exists())
		{
			pHandler=new PListHandler(file,appState);
		}
		else {
			int id = appState.getResourceIDFromRaw(fileName);
			System.out.println("id: " + id);
			if (id==0)
			{
				return null;
			}
			InputStream inputStream = appState.getResources().openRawResource(id);
			pHandler=new PListHandler(inputStream,appState);
		}
		return pHandler.parseDiagnoseList();
	}
	
	/**
	 * Same lookup again, for sent push messages. Null means neither a stored file nor a bundled
	 * resource was found under this name.
	 */
	public static ArrayList<SentPush> parsePushList(String fileName, String projectName, Global appState)
	{
		System.out.println("parsePushList(), fileName: " + fileName);
		File file=new File(appState.getStoragePath(projectName),fileName);
		PListHandler pHandler;
		if (file.exists())
		{
			pHandler=new PListHandler(file,appState);
		}
		else {
			int id = appState.getResourceIDFromRaw(fileName);
			System.out.println("id: " + id);
			if (id==0)
			{
				return null;
			}
			InputStream inputStream = appState.getResources().openRawResource(id);
			pHandler=new PListHandler(inputStream,appState);
		}
		return pHandler.parsePushList();
	}
	
}
