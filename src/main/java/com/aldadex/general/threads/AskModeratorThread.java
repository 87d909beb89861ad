/*
 * Sends one question for an event to the moderator endpoint as a URL-encoded HTTP POST on its own
 * thread, and reports the outcome through the supplied callback. The form carries the project name
 * read from the shared Global state, plus the event id, username and question given to the
 * constructor. The callback receives true only for an HTTP 200 reply, and false for any other
 * status or any I/O, protocol or encoding failure. The callback is invoked on this worker thread,
 * not on the thread that called start().
 */
package com.aldadex.general.threads;

import com.aldadex.general.callBack.Callback;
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

public class AskModeratorThread extends Thread {

	private String eventId, question;
	private Global appState;
	private Callback callback;
	private String username;

	public AskModeratorThread(String username, String question, String eventId, Callback callback, Global appState) {
		this.eventId = eventId;
		this.username = username;
		this.question = question;
		this.callback = callback;
		this.appState = appState;
	}

	public void run() {
		super.run();

		HttpClient httpclient = new DefaultHttpClient();
		try {
			System.out.println("Starting to send AskModerator()... Id: " + eventId + ", username: " + username + ", " + question);
			// Pins the request to HTTP/1.1 on the client's parameters before the POST is built.
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost("http://www.event-server.example/kas/askmoderatorupload");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("project",appState.getProjectName()));
			nameValuePairs.add(new BasicNameValuePair("id", eventId));
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("question", question));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			System.out.println("executing request " + httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			System.out.println(response.getStatusLine());
			// Only status 200 counts as accepted; a 201 or 204 reply, for example, still produces
			// onUpdate(false).
			if (response.getStatusLine() != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					callback.onUpdate(true);
				} else {
					callback.onUpdate(false);
				}
			} else {
				callback.onUpdate(false);
			}

			// Drains the reply body so the connection is released before the manager is shut down
			// in finally.
			if (resEntity != null) {
				resEntity.consumeContent();
			}
		} catch (UnsupportedEncodingException e) {
			callback.onUpdate(false);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			callback.onUpdate(false);
			e.printStackTrace();
		} catch (IOException e) {
			callback.onUpdate(false);
			e.printStackTrace();
		} finally {
			// Runs on success and on every caught failure, freeing the per-request client created
			// at the top of run().
			httpclient.getConnectionManager().shutdown();
		}
	}
}
