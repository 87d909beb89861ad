/*
 * Posts one unconference registration or cancellation for an event to the server on its own
 * thread, and records the result in Global's pending-upload map. The form carries the project name
 * from the app's string resources, the event id, the register flag as "true" or "false", and a
 * device id read when the thread is constructed. An HTTP 200 removes the event from the pending
 * map. Any other status or failure adds it back with the same flag, so BackgroundThread starts
 * another attempt on a later run.
 */
package com.aldadex.general.threads;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

public class UploadUnconferenceThread extends Thread {

	private String eventId;
	private Global appState;
	/**
	 * register holds the form text, and registerBool holds the same value for re-adding the entry
	 * after a failure.
	 */
	private String phoneId, register;
	private boolean registerBool;

	public UploadUnconferenceThread(String eventId, Global appState, boolean register) {
		this.eventId = eventId;
		this.appState = appState;
		if (register) {
			this.register = "true";
		} else {
			this.register = "false";
		}
		registerBool = register;
		phoneId = appState.getDeviceId_2();
	}

	public void run() {
		super.run();

		HttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost("http://www.event-server.example/kas/unconference");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("project",appState.getString(R.string.project_name)));
			nameValuePairs.add(new BasicNameValuePair("id", eventId + ""));
			nameValuePairs.add(new BasicNameValuePair("register", register));
			nameValuePairs.add(new BasicNameValuePair("phoneId", phoneId));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			if (response.getStatusLine() != null) {
				// For example, a 500 reply keeps the entry pending with its flag, while a 200
				// reply clears it.
				if (response.getStatusLine().getStatusCode() == 200) {
					appState.removeUploadToUnconference(eventId + "");
				} else {
					appState.addUploadToUnconference(eventId + "", registerBool);
				}
			} else {
				appState.addUploadToUnconference(eventId + "", registerBool);
			}

			if (resEntity != null) {
				// Releases the reply body before the connection manager is shut down in finally.
				resEntity.consumeContent();
			}
		} catch (UnsupportedEncodingException e) {
			appState.addUploadToUnconference(eventId + "", registerBool);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			appState.addUploadToUnconference(eventId + "", registerBool);
			e.printStackTrace();
		} catch (IOException e) {
			appState.addUploadToUnconference(eventId + "", registerBool);
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

}
