/*
 * Job-queue task that fetches one file over HTTP into a project's storage directory and, for plist
 * files, queues it for parsing. The server's Last-Modified header is compared with the local
 * file's modification time to decide whether to download. The body is written to a "_temp" file
 * first, and copied over the real name only when its size matches Content-Length. The file is then
 * stamped with the server time, so the next comparison sees it as current. The optional listener
 * is told whether the file was already current, was downloaded, or failed; jobs require network
 * and are not retried after a throw.
 */
package com.aldadex.general.threads;

import com.aldadex.general.global.Global;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;

import org.apache.http.client.utils.DateUtils;

public class DownloadJob extends Job {
	
	private String url, fileName, projectName;
	private boolean forceDownload = false;
	private Global appState;
	private OnDownloadListener mDownloadListener;

	protected DownloadJob(Params params) {
		super(params);
	}
	
	public DownloadJob(String fullUrl, String projectName, Global appState) {
		// Priority 10 with a network requirement; this constructor uses the URL exactly as given,
		// with no prefix added.
		super(new Params(10).requireNetwork());

		this.url = fullUrl;
		this.projectName = projectName;
		if (url.contains("/")) {
			// The local name is the text after the last '/'; for example "/cme_presenters.plist"
			// becomes "cme_presenters.plist".
			fileName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			fileName = "untitled.txt";
		}
		this.appState = appState;
	}

	public DownloadJob(String url, String projectName, boolean forced, Global appState, OnDownloadListener onDownloadListener) {
		super(new Params(10).requireNetwork());
		
		this.url = url;
		this.projectName = projectName;
		forceDownload = forced;
		if (url.contains("/")) {
			fileName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			fileName = "untitled.txt";
		}
		this.appState = appState;
		
		if (url.startsWith("/")) {
			this.url = "http://www.event-server.example/servers/" + projectName + url;
		} else if (!url.startsWith("http://")) {
			this.url = "http://www.event-server.example/servers/" + projectName + "/" + url;
		}
		
		mDownloadListener = onDownloadListener;
	}
	
	 public DownloadJob(String url, String projectName, Global appState, OnDownloadListener onDownloadListener) {
			super(new Params(10).requireNetwork());
			
			this.url = url;
			this.projectName = projectName;
			if (url.contains("/")) {
				fileName = url.substring(url.lastIndexOf("/") + 1);
			} else {
				fileName = "untitled.txt";
			}
			this.appState = appState;
			
			// Unlike the forced constructor, only paths starting with '/' are prefixed. Anything
			// else is kept as given, and onRun reports it as failed unless it starts with "http".
			if (url.startsWith("/")) {
				this.url = "http://www.event-server.example/servers/" + projectName + url;
			}
			
			mDownloadListener = onDownloadListener;
		}


	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		System.out.println("-----Download url: " + url);
		// Anything not starting with "http" is reported as failed without opening a connection.
		if (url.length() != 0 && (url.startsWith("http"))) {
			System.out.println("-----Download start: " + fileName);
			try {
				System.out.println("-----URL: " + url);
				URL u = new URL(url);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				// Requesting identity encoding keeps the body uncompressed, so its byte count can
				// be checked against Content-Length below.
				c.setRequestProperty("Accept-Encoding", "identity");
				
				// Reading a header makes HttpURLConnection connect and send the GET.
				String lastModified = c.getHeaderField("last-modified");
				// A missing or unparseable Last-Modified leaves Date(1), one millisecond after the
				// epoch. A missing local file reports modification time 0, so such a download
				// still happens when the file is absent but not when any local copy exists.
				Date onlineDate = new Date(1);
				if (lastModified != null) {
					onlineDate = DateUtils.parseDate(lastModified);
					if (onlineDate == null) onlineDate = new Date(1);
				}
								
				String path = appState.getStoragePath(projectName);
				File dir = new File(path);
				dir.mkdirs();

				File localFile = new File(path, fileName);
				long fileModified = localFile.lastModified();
				Date fileDate = new Date(fileModified);

				System.out
						.println("----fileName: " + fileName + ", fileDate: " + fileDate + ", onlineDate: " + onlineDate + ", onlineDate.after(fileDate): " + onlineDate.after(fileDate) + ", forced: "
								+ forceDownload);
				// Normally downloads only if the server time is strictly later than the local one.
				// Forced mode downloads whenever the two times differ at all. Because a finished
				// download stamps the file with the server time, a forced rerun against an
				// unchanged server copy reports onAlreadyLatestVersion.
				if ((forceDownload == true && onlineDate.getTime() != fileModified) || onlineDate.after(fileDate)) {
					String savedName = fileName;
					// Replies outside 200–299 are reported as failures and nothing is written.
					if (c.getResponseCode() >= 200 && c.getResponseCode() < 300) {
						savedName += "_temp";
						FileOutputStream fo = appState.getFileOutputStream(savedName, projectName);
						InputStream in = c.getInputStream();
						long contentLength = c.getContentLength();

						int read = 0;
						byte[] bytes = new byte[4096];
						while ((read = in.read(bytes)) != -1) {
							fo.write(bytes, 0, read);
						}

						fo.flush();
						fo.close();
						File tempFile = appState.getFile(savedName, projectName);
						long tempSize = tempFile.length();
						System.out.println("----------Content size: " + contentLength + ", tempSize: " + tempSize + ", equals: " + (contentLength == tempSize));
						// getContentLength returns -1 when the header is absent, so such a reply
						// never matches the written size and is treated as failed.
						if (contentLength == tempSize) {
							System.out.println("-------------------Downloaded new file: " + fileName + " - Will try to parse");
							String tempName = savedName;
							savedName = fileName;

							FileInputStream fis = appState.getFileInputStream(tempName, projectName);
							fo = appState.getFileOutputStream(savedName, projectName);

							// The real file is overwritten only after the temporary copy proved
							// complete, so an incomplete download leaves the previous version in
							// place.
							appState.copyFile(fis, fo);

							fis.close();
							fo.flush();
							fo.close();
							
							File plist = appState.getFile(savedName, projectName);
							plist.setLastModified(onlineDate.getTime());

							tempFile.delete();

							// Any saved name containing ".plist" is queued for parsing under the
							// same project.
							if (savedName.contains(".plist")) {
								System.out.println("Will parse: " + savedName);
								appState.addParseJob(savedName, projectName);
							}
							
							if (mDownloadListener != null) {
								mDownloadListener.onDownloaded();
							}
						} else {
							tempFile.delete();
							if (mDownloadListener != null) {
								mDownloadListener.onDownloadFailed();
							}
						}
					} else if (mDownloadListener != null) {
						mDownloadListener.onDownloadFailed();
					}
				} else {
					if (mDownloadListener != null) {
						mDownloadListener.onAlreadyLatestVersion();
					}
				}
				c.disconnect();
			} catch (MalformedURLException e) {
				if (mDownloadListener != null) {
					mDownloadListener.onDownloadFailed();
				}
				e.printStackTrace();
			} catch (ProtocolException e) {
				if (mDownloadListener != null) {
					mDownloadListener.onDownloadFailed();
				}
				e.printStackTrace();
			} catch (IOException e) {
				if (mDownloadListener != null) {
					mDownloadListener.onDownloadFailed();
				}
				e.printStackTrace();
			}
		} else {
			if (mDownloadListener != null) {
				mDownloadListener.onDownloadFailed();
			}
		}
	}
	
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	@Override
	protected void onCancel() {

	}

	public interface OnDownloadListener {
		public void onAlreadyLatestVersion();
		public void onDownloaded();
		public void onDownloadFailed();
	}
}
