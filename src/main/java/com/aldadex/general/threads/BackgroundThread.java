/*
 * Performs start-up preparation on a worker thread. It records the screen's diagonal size, creates
 * the storage directory, makes sure the favorites, notes and unconference files exist, parses the
 * settings (and optionally the downloadable-files list) synchronously, then queues parse jobs for
 * each content list the shared Global state still lacks. Outside one project it extracts the
 * bundled zip archives when their on-disk copies are missing or older than a fixed timestamp. It
 * then restarts uploads of unconference registrations still pending in Global and starts the
 * category upload. The background-running flag in Global is set only around the synchronous part,
 * before the queued parsing, extraction and uploads begin.
 */
package com.aldadex.general.threads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.zipper.Decompress;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BackgroundThread extends Thread {

	private Context context;
	private Global appState;
	/**
	 * Reference modification time in milliseconds. A copied zip is stamped 100000 ms past it, so
	 * the "older than" test in run() is false for that file on later runs.
	 */
	private long lastModified = 1141871200000L;

	public BackgroundThread(Context context, Global appState) {
		System.out.println("BackgroundThread() - new");
		this.context = context;
		this.appState = appState;
	}

	@Override
	public void run() {
		long start = System.nanoTime();
		appState.setBackgroundThreadRunning(true);
		
		// just save size
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Diagonal in inches by Pythagoras, with each side converted from pixels using its dpi.
		// For example, 1080 px at 480 dpi is 2.25 in and 1920 px is 4 in, and sqrt(2.25*2.25 +
		// 4*4) = sqrt(21.06) ≈ 4.59 in.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		appState.setScreenInches(screenInches);

		String path = appState.getStoragePath();
		File dir = new File(path);
		// mkdirs does nothing if the directory already exists; the zip copies below are written
		// under this path.
		dir.mkdirs();

		checkFavoriteFilesAndNotes(appState);
		String[] parseFilenames = { "settings.plist" };

		int i;
		for (i = 0; i < parseFilenames.length; i++) {
			String name = parseFilenames[i];
			System.out.println("Should parse: " + name);
			PlistHelper.parseFile(name, name, appState.getProjectName(), appState);
		}

		// downloadable_files.plist is parsed only when the project's settings enable improved
		// downloading; this check runs after settings.plist has been parsed above.
		if (appState.getSL(appState.getProjectName()).isUseImprovedDownload()) {
			PlistHelper.parseFile("downloadable_files.plist", "downloadable_files.plist", appState.getProjectName(), appState);
		}

		checkUnconferenceFile(new String[] {"notUploadedUnconferenceMap.txt"});

		appState.colorButtons();
		// Cleared before the parse jobs, zip extraction and uploads below, which continue after
		// the flag already reports false.
		appState.setBackgroundThreadRunning(false);
		System.gc();
		ArrayList<String> parseList = new ArrayList<String>();
		// Each content list that Global still holds as null gets its plist collected for parsing;
		// lists already loaded are not parsed again.
		if (appState.isNameObjectsListNull()) {
			parseList.add("name_objects.plist");
		}

		if (appState.isAbstractListNull()) {
			parseList.add("scheme.plist");
		}

		if (appState.isExhibitorListNull()) {
			parseList.add("exhibitors.plist");
		}

		if (appState.isAboutListNull()) {
			parseList.add("about.plist");
		}

		if (appState.isMyEventListNull()) {
			parseList.add("my_event_config.plist");
		}

		if (appState.isMapListNull()) {
			parseList.add("map_config.plist");
		}

		if (appState.isMapRoomListNull()) {
			parseList.add("map_info.plist");
		}

		if (appState.isAttendersListNull()) {
			parseList.add("people.plist");
		}
		
		// Queues the collected names in the order they were added, each with the current project
		// name.
		Iterator<String> iterator = parseList.iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			appState.addParseJob(name, appState.getProjectName());
		}
		
		if (!context.getString(R.string.project_name).equals("nfog2014")) {
			// The two arrays are parallel: zipFiles[i] is the file name written for raw resource
			// zipFileInt[i].
			String[] zipFiles = new String[] { "abstracts.zip", "images.zip", "exhibitor_logos.zip" };
			int[] zipFileInt = new int[] { R.raw.abstracts, R.raw.images, R.raw.exhibitor_logos };

			for (i = 0; i < zipFiles.length; i++) {
				String currZipFileString = zipFiles[i];
				int currZipFileInt = zipFileInt[i];
				File f = new File(appState.getStoragePath(), currZipFileString);

				// Copies only when the file is missing or its modification time is below the
				// reference. A missing file reports 0, so it always qualifies.
				if (!f.exists() || lastModified > f.lastModified()) {
					try {
						InputStream is = appState.getResources().openRawResource(currZipFileInt);
						DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
						int c;
						// Copies one byte at a time through a buffered stream until read() returns
						// -1.
						while ((c = is.read()) != -1) {
							out.writeByte(c);
						}
						is.close();
						out.close();
						// Stamps the copy 100000 ms past the reference, so the next run treats it
						// as current and skips both the copy and the extraction.
						f.setLastModified(lastModified + 100000L);
					} catch (IOException e) {
						System.err.println("Error Writing/Reading Streams.");
						// Deletes the partial copy, so the exists() check below skips extraction
						// and the next run copies again.
						f.delete();
					}

					String zipFile = appState.getStoragePath() + "/" + currZipFileString;

					if (new File(zipFile).exists()) {
						String unzipLocation = appState.getStoragePath() + "/";
						// d.start() launches extraction without waiting for it, and only for
						// archives copied in this pass.
						Decompress d = new Decompress(zipFile, unzipLocation, appState, false, false, null);
						d.start();
					}
				}
				appState.setLatestPause(System.currentTimeMillis());
			}
		}
		// Keys are event ids and values are the register flag. Each pending entry gets its own
		// upload thread, which removes or re-adds the entry depending on the server reply.
		HashMap<String, Boolean> uncMap = appState.getNotUploadedUnconference();

		if (uncMap != null) {
			Iterator<String> unconferenceIterator = uncMap.keySet().iterator();
			while (unconferenceIterator.hasNext()) {
				String key = unconferenceIterator.next();
				new UploadUnconferenceThread(key, appState, uncMap.get(key)).start();
			}
		}

		new UploadCategoriesThread(appState).start();
		// Elapsed nanoseconds divided by 1,000,000 gives milliseconds.
		System.out.println("Background thread time: " + ((System.nanoTime() - start) / (1000 * 1000)) + "ms");
		
		if (appState.getString(R.string.project_name).equals("kardvask2015")) {
			appState.addDownloadJob("/cme_presenters.plist", "kardvask", null);
			appState.addDownloadJob("/cme_projects.plist", "kardvask", null);
			appState.addDownloadJob("/cme_statistics.plist", "kardvask", null);
		}
	}

	/**
	 * COPY IF NEWER
	 * 
	 * @param f
	 * @param id
	 */
	private void copyIfNewerOrDoesntExistToDisk(File f, int id) {
		if (!f.exists() || lastModified > f.lastModified()) {
			final InputStream is = appState.getResources().openRawResource(id);
			try {
				DataOutputStream out = new DataOutputStream(appState.getFileOutputStream(f.getName()));
				int c;
				while ((c = is.read()) != -1) {
					out.writeByte(c);
				}
				is.close();
				out.close();
				f.setLastModified(lastModified);
			} catch (IOException e) {
				System.err.println("Error Writing/Reading Streams.");
				f.delete();
			}
		}
	}

	/**
	 * Creates each favorites and notes file that can't be opened, holding an
	 * empty list (or an empty map for attender favorites).
	 */
	public static void checkFavoriteFilesAndNotes(final Global appState) {
		String[] files = new String[] { "favorites.txt", "authorFavorites.txt", "exhibitorsFavorites.txt", "exhibitorsWithLogo.txt", "notes.txt", "attenderFavorites.txt", "downloadedProjects.txt" };
		ArrayList<Object> favoritesList = new ArrayList<Object>();
		HashMap<String, ArrayList<Object>> favoritesMap = new HashMap<String, ArrayList<Object>>();

		for (final String fileName : files) {
			FileInputStream fis = null;
			try {
				fis = appState.getFileInputStream(fileName);
				fis.close();
			} catch (IOException e1) {
			}
			// fis stays null only when opening threw, so existing files are left untouched. The
			// same empty list instance is written for every missing file except
			// attenderFavorites.txt, which gets the empty map instead.
			if (fis == null) {
				try {
					FileOutputStream fos = appState.getFileOutputStream(fileName);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					try {
						if (fileName.equals("attenderFavorites.txt")) {
							oos.writeObject(favoritesMap);
						} else {
							oos.writeObject(favoritesList);
						}

						oos.flush();
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Same probe-then-create pattern as checkFavoriteFilesAndNotes, seeding each missing file with
	 * an empty String-to-Boolean map.
	 */
	private void checkUnconferenceFile(String[] files) {
		HashMap<String, Boolean> emptyMap = new HashMap<String, Boolean>();

		for (String fileName : files) {
			FileInputStream fis = null;
			try {
				fis = appState.getFileInputStream(fileName);
				fis.close();
			} catch (IOException e1) {
			}
			if (fis == null) {
				try {
					FileOutputStream fos = appState.getFileOutputStream(fileName);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					try {
						oos.writeObject(emptyMap);
						oos.flush();
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception ex) {

					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {

				}
			}
		}
	}
}
