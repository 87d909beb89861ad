/*
 * Reads the current project name and its selected category ids from Global and joins the ids into
 * a comma list. It then posts project, phoneId and categories as a form to the categories end
 * point. The response status is only printed, and a failed request is printed and dropped, with no
 * retry or callback.
 */
package com.aldadex.general.threads;

import com.aldadex.general.global.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Sends the selected categories of the current project to the server. Nothing is sent when no
 * categories are saved.
 */
public class UploadCategoriesThread extends Thread {

	private Global appState;

	public UploadCategoriesThread(Global appState) {
		this.appState = appState;
	}

	public void run() {
		super.run();

		String project = appState.getProjectName();
		HashSet<Integer> selected = appState.getSelectedCategoriesIdNew(project);
		// An empty selection returns before any network use.
		if (selected.isEmpty()) {
			return;
		}
		String categories = "";
		// Joined in HashSet iteration order, e.g. {3, 7} gives "3,7" or "7,3"; the order is not
		// fixed.
		for (Integer id : selected) {
			categories += (categories.length() > 0 ? "," : "") + id;
		}

		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost("http://www.event-server.example/kas/categories");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("project", project));
			nameValuePairs.add(new BasicNameValuePair("phoneId", appState.getDeviceId_2()));
			nameValuePairs.add(new BasicNameValuePair("categories", categories));
			// Unlike PostThread, no charset is passed to the form entity here.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			System.out.println("Upload categories: " + response.getStatusLine());

			if (resEntity != null) {
				// Consuming the body releases the connection before the manager is shut down.
				resEntity.consumeContent();
			}

			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
