package com.aldadex.actaorthopaedica.global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.aldadex.actaorthopaedica.Sponsor;
import com.aldadex.actaorthopaedica.allIssues.Article;
import com.aldadex.actaorthopaedica.callback.DownloadCallback;
import com.aldadex.actaorthopaedica.plist.PlistHandler;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.Project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import main.PdfObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Acta Orthopaedica application: Global plus the journal's article favourites and downloads
 * and today's sponsor.
 */
public class ActaGlobal extends Global {

	/** Selects a sub-project; null returns to the app's own project. */
	public void setInnerProject(Project project) {
		innerProject = project;
	}

	/**
	 * Favourites kept by the previous app version: the main.PdfObject entries of its
	 * Java-serialized favorites.txt. Empty when there are none.
	 */
	public ArrayList<PdfObject> getOldFavoritesList() {
		ArrayList<PdfObject> list = new ArrayList<PdfObject>();
		Object old = readObject(getFile("favorites.txt", getRootProjectName()));
		if (old instanceof ArrayList) {
			for (Object o : (ArrayList<?>) old) {
				if (o instanceof PdfObject) {
					list.add((PdfObject) o);
				}
			}
		}
		return list;
	}

	private File getFavoritesFile() {
		return getFile("actaFavorites.txt", getRootProjectName());
	}

	@SuppressWarnings("unchecked")
	public synchronized ArrayList<Article> getFavorites() {
		ArrayList<Article> list = (ArrayList<Article>) readObject(getFavoritesFile());
		return list != null ? list : new ArrayList<Article>();
	}

	public synchronized boolean isInFavorites(Article article) {
		return getFavorites().contains(article);
	}

	public synchronized void addToFavorites(Article article) {
		ArrayList<Article> list = getFavorites();
		if (!list.contains(article)) {
			list.add(article);
			writeObject(getFavoritesFile(), list);
		}
	}

	public synchronized void removeFromFavorites(String id) {
		ArrayList<Article> list = getFavorites();
		Iterator<Article> it = list.iterator();
		while (it.hasNext()) {
			if (it.next().getId().equals(id)) {
				it.remove();
			}
		}
		writeObject(getFavoritesFile(), list);
	}

	/* DOWNLOADED ARTICLES (the PDF of an article is getFile(id + ".pdf")) */

	private HashMap<String, HttpGet> runningDownloads = new HashMap<String, HttpGet>();
	private Handler handler = new Handler(Looper.getMainLooper());

	private File getDownloadsFile() {
		return getFile("actaDownloads.txt", getRootProjectName());
	}

	@SuppressWarnings("unchecked")
	public synchronized ArrayList<Article> getDownloads() {
		ArrayList<Article> list = (ArrayList<Article>) readObject(getDownloadsFile());
		return list != null ? list : new ArrayList<Article>();
	}

	private synchronized void addToDownloads(Article article) {
		ArrayList<Article> list = getDownloads();
		if (!list.contains(article)) {
			list.add(article);
			writeObject(getDownloadsFile(), list);
		}
	}

	/** Deletes the article's PDF and drops it from the downloads. */
	public synchronized void removeFromDownloads(String id) {
		ArrayList<Article> list = getDownloads();
		Iterator<Article> it = list.iterator();
		while (it.hasNext()) {
			if (it.next().getId().equals(id)) {
				it.remove();
			}
		}
		writeObject(getDownloadsFile(), list);
		try {
			getFile(id + ".pdf").delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isDownloading(String id) {
		return runningDownloads.containsKey(id);
	}

	/** Stops a running download; its callback then gets onCancel and the partial file is deleted. */
	public synchronized void cancelDownload(String id) {
		HttpGet get = runningDownloads.get(id);
		if (get != null) {
			get.abort();
		}
	}

	/**
	 * Saves url as getFile(id + ".pdf") on a background thread and adds art to the downloads when
	 * it is complete. A failed or cancelled download leaves no file.
	 */
	public void download(final DownloadCallback cb, final String id, String url, final Article art) {
		final HttpGet get = new HttpGet(url);
		synchronized (this) {
			runningDownloads.put(id, get);
		}
		new Thread() {
			@Override
			public void run() {
				int status = 0;
				Header[] headers = null;
				Throwable error = null;
				try {
					HttpResponse response = new DefaultHttpClient().execute(get);
					status = response.getStatusLine().getStatusCode();
					headers = response.getAllHeaders();
					if (status >= 200 && status < 300) {
						HttpEntity entity = response.getEntity();
						final int total = (int) entity.getContentLength();
						InputStream in = entity.getContent();
						FileOutputStream out = getFileOutputStream(id + ".pdf");
						try {
							byte[] buffer = new byte[4096];
							int read, written = 0;
							while ((read = in.read(buffer)) != -1) {
								out.write(buffer, 0, read);
								written += read;
								final int bytesWritten = written;
								handler.post(new Runnable() {
									@Override
									public void run() {
										cb.onProgress(bytesWritten, total);
									}
								});
							}
						} finally {
							out.close();
						}
					}
				} catch (Exception e) {
					error = e;
				}
				final boolean cancelled = get.isAborted();
				final boolean ok = !cancelled && error == null && status >= 200 && status < 300;
				if (ok) {
					addToDownloads(art);
				} else {
					try {
						getFile(id + ".pdf").delete();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				final int statusCode = status;
				final Header[] responseHeaders = headers;
				final Throwable throwable = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (ActaGlobal.this) {
							runningDownloads.remove(id);
						}
						if (cancelled) {
							cb.onCancel();
						} else if (ok) {
							cb.onSucces(statusCode, responseHeaders, null);
						} else {
							cb.onFail(statusCode, responseHeaders, null, throwable);
						}
					}
				});
			}
		}.start();
	}

	/** Opens url in the browser. */
	public void openBrowser(String url, String title, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * A sponsor from sponsors.plist whose date period holds today, chosen by ratio when there are
	 * several; null when there is none.
	 */
	public Sponsor getTodaySponsor() {
		ArrayList<Sponsor> today = new ArrayList<Sponsor>();
		int total = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date now = formatter.parse(formatter.format(new Date()));
			for (Sponsor s : new PlistHandler("sponsors.plist", this).parseSponsors()) {
				if (s.getDatePeriodStart() != null && s.getDatePeriodEnd() != null
						&& !now.before(s.getDatePeriodStart()) && !now.after(s.getDatePeriodEnd())) {
					today.add(s);
					total += s.getRatio();
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (total <= 0) {
			return today.isEmpty() ? null : today.get(0);
		}
		int pick = new Random().nextInt(total);
		for (Sponsor s : today) {
			pick -= s.getRatio();
			if (pick < 0) {
				return s;
			}
		}
		return null;
	}
}
