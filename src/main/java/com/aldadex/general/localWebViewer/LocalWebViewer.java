/*
 * Shows a local HTML file in a WebView, taking the file name from the URL extra and the action bar
 * title from the TITLE extra. Only the last path segment of the name is kept. It is looked up
 * first through Global.getFile and, if no file is found, as a raw resource with the same name.
 * Links using the "image:" scheme open FullScreenImage instead of loading in the page. Pause and
 * resume use the same Global pause timestamp and splash check as the other screens.
 */
package com.aldadex.general.localWebViewer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileNotFoundException;

public class LocalWebViewer extends SlidingMenuActivity {

	private WebView webView;
	
	/**
	 * Intent extra keys. Both are optional, and a missing one leaves an empty string.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
	
	private Global appState;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_viewer);
		
		appState = (Global)getApplicationContext();
		
		webView = (WebView)findViewById(R.id.web_viewer_web_view);
	
		String filename = "";
		String title = "";
		Bundle receiveBundle = getIntent().getExtras();		
		if (receiveBundle != null && receiveBundle.containsKey(URL)) {
			filename = receiveBundle.getString(URL);
		}
		if (receiveBundle != null && receiveBundle.containsKey(TITLE)) {
			title = receiveBundle.getString(TITLE);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(title);
		
		// Only the name after the last slash is kept. For example, "docs/help/about.html" becomes
		// "about.html", so any directories in the passed value are ignored by the lookups below.
		if (filename.contains("/")) {
			filename = filename.substring(filename.lastIndexOf("/")+1);
		}
		File f = null;
		// If getFile throws FileNotFoundException, f stays null and the raw-resource fallback
		// below is tried.
		try {
			f = appState.getFile(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		mWebViewClient = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
			        String url) {
				Log.d(LocalWebViewer.this.getLocalClassName(), "shouldOverrideUrlLoading(), url: " + url);
				boolean success = false;
				// For example, "image:pics/a.png" yields the path "pics/a.png", which is passed as
				// "image_path". Returning true stops the WebView from loading the link, while
				// false lets it load any other URL itself.
				if (url.startsWith("image:")) {
					String filename = url.substring(url.indexOf("image:") + "image:".length());
					Log.d(LocalWebViewer.this.getLocalClassName(), "shouldOverrideUrlLoading, image: " + filename);
					Intent intent = new Intent(LocalWebViewer.this, FullScreenImage.class);
					intent.putExtra("image_path", filename);
					// Open the image full screen
					view.getContext().startActivity(intent);
					success = true;
				}
				return success;
			}
		};
		webView.setWebViewClient(mWebViewClient);
		
		System.out.println("LocalWebViewer, file: " + f + ", exists: " + (f != null && f.exists()) + ", filename: " + filename);
		
		// A file that exists on storage is loaded by its absolute path. Otherwise a resource ID of
		// 0 from getResourceIDFromRaw means no raw resource exists either, and nothing is loaded.
		if (f != null && f.exists()) {
			webView.loadUrl("file://" + f.getAbsolutePath());
		} else {
			// check raw resource
			int raw = appState.getResourceIDFromRaw(filename);
			System.out.println("LocalWebViewer, raw: " + raw);
			if (raw != 0) {
				webView.loadUrl("file:///android_res/raw/" + filename);
			}
		}
	}
	
	/**
	 * Assigned in onCreate before it is installed on the WebView.
	 */
	private WebViewClient mWebViewClient;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_empty, menu);
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;
		if (item.getItemId() == android.R.id.home) { // App icon in action bar clicked; goto parent activity.
			this.finish();
			success = true;
		} 
		// Returns true only when the home item was handled. Every other item goes to the
		// superclass.
		return success ? true : super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = ((Global) getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume(){
		super.onResume();
		Global appState = ((Global)getApplicationContext());
		long myLatestPause = appState.getLatestPause();
		long diff = System.currentTimeMillis()- myLatestPause;
		// The pause time in Global is shared with other screens. A gap longer than the splash time
		// shows SplashScreen when the project enables it, and otherwise starts a BackgroundThread.
		if (diff > appState.getSplashTime()) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this,SplashScreen.class );
				intent.putExtra("", "");
				startActivity( intent );
			} else {
				BackgroundThread backgroundThread = new BackgroundThread(this.getBaseContext(), appState);
				backgroundThread.start();
			}
		}
	}
	
}
