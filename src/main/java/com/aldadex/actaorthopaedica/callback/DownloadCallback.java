package com.aldadex.actaorthopaedica.callback;

import org.apache.http.Header;

/**
 * Outcome of an article PDF download (ActaGlobal.download). Every method is called on the UI
 * thread; exactly one of onSucces, onFail and onCancel ends a download.
 */
public interface DownloadCallback {
	public void onSucces(int statusCode, Header[] headers, byte[] bytes);
	public void onProgress(int bytesWritten, int totalSize);
	public void onFail(int statusCode, Header[] headers, byte[] bytes, Throwable throwable);
	public void onCancel();
}
