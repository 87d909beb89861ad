/*
 * Runs the POST on this thread, then posts the outcome to the main looper so the toast and onSent
 * run on the UI thread. An IOException and a non-200 status both count as failure. onSent runs
 * only on success and may be null.
 */
package com.aldadex.general.threads;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts a form to an end point of the event server (/kas/<endpoint>) and tells by a toast whether
 * it arrived (HTTP 200); onSent then runs on the main thread.
 */
public class PostThread extends Thread {

	private String endpoint;
	private List<NameValuePair> fields;
	private Global appState;
	private Runnable onSent;

	public PostThread(String endpoint, List<NameValuePair> fields, Global appState, Runnable onSent) {
		this.endpoint = endpoint;
		this.fields = fields;
		this.appState = appState;
		this.onSent = onSent;
	}

	public void run() {
		boolean sent = false;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.event-server.example/kas/" + endpoint);
			// The fields are form-encoded as UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			sent = response.getStatusLine().getStatusCode() == 200;
			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Copied to a final local so the main-thread Runnable can capture it.
		final boolean success = sent;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Global is the application context, so the toast does not need an activity.
				Toast.makeText(appState, success ? R.string.send_successful : R.string.send_unsuccessful, Toast.LENGTH_SHORT).show();
				if (success && onSent != null) {
					onSent.run();
				}
			}
		});
	}
}
