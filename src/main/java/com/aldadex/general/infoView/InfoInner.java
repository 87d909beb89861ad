/*
 * Shows the details of one ExhibitorObject passed in the launching intent: its title, its extra
 * info rendered as HTML, its homepage and its email address, with the homepage or email row hidden
 * when that string is empty. The layout's click handlers openBrowser and sendMail pass the
 * homepage or address to another app and log an event through the application-wide Global. onPause
 * stamps the pause time in Global and onResume compares against it. A return after more than the
 * splash time either shows SplashScreen or starts a BackgroundThread.
 */
package com.aldadex.general.infoView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class InfoInner extends Activity {

	private ExhibitorObject exh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_inner);   

		// Precondition: the launching intent carries an ExhibitorObject under "exh". It is kept in
		// a field because openBrowser and sendMail read it later.
		exh = (ExhibitorObject) getIntent().getExtras().get("exh");

		TextView titleView = (TextView)findViewById(R.id.titleTextView);
		titleView.setText(exh.getTitle());	
		
		TextView aboutView = (TextView) findViewById(R.id.info_about_conference2);
		// Newlines become <br/> before HTML parsing, because Html.fromHtml treats a plain line
		// break as whitespace; for example "a\nb" then shows on two lines instead of "a b".
		aboutView.setText(Html.fromHtml(exh.getExtraInfo().replace("\n", "<br/>")));
		
		TextView homepageView = (TextView) findViewById(R.id.info_homepage_link);
		homepageView.setText(exh.getHomepage());
		// An empty homepage hides the whole homepage row rather than showing a blank link; the
		// email row below follows the same rule.
		if(exh.getHomepage().length() == 0){
			LinearLayout homepageLayout = (LinearLayout) findViewById(R.id.homepage_layout);
			homepageLayout.setVisibility(View.GONE);
		}

		TextView emailView = (TextView) findViewById(R.id.info_email_address);
		emailView.setText(exh.getEmail());
		if(exh.getEmail().length() == 0){
			LinearLayout emailLayout = (LinearLayout) findViewById(R.id.email_layout);
			emailLayout.setVisibility(View.GONE);
		}
	
	}

	@Override
	public void onPause(){
		super.onPause();
		Global appState = ((Global)getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume(){
		super.onResume();
		Global appState = ((Global)getApplicationContext());
		long myLatestPause = appState.getLatestPause();
		long diff = System.currentTimeMillis()- myLatestPause;
		// The pause time lives in Global and other screens set it too, so the gap is measured from
		// the last pause of any of them; only a gap longer than the splash time triggers the
		// splash or background refresh.
		if (diff > appState.getSplashTime()) {
			if(appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this,SplashScreen.class );
				intent.putExtra("", "");
				startActivity(intent);
			}else {
				BackgroundThread backgroundThread = new BackgroundThread(this.getBaseContext(), appState);
				backgroundThread.start();
			}
		}
	}

	public void openBrowser(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String page = "";
		if(exh.getHomepage().startsWith("http://") || exh.getHomepage().startsWith("https://")){
			page = exh.getHomepage();
		}else{
			page = "http://" + exh.getHomepage();
		}
		intent.setData(Uri.parse(page));
		startActivity(intent);
		Global appState = ((Global)this.getApplicationContext());
		appState.addEvent(Global.GAClickName.INFO, "openBrowser", exh.getTitle()+"_"+page);
	}

	public void sendMail(View v) {
		// Uri.fromParts builds the mailto URI from the raw address, and ACTION_SENDTO limits the
		// chooser to apps that handle mailto.
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto",exh.getEmail(), null)); 
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, exh.getTitle());
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));
		try {
			// If no app can handle the intent, a toast is shown instead. The event below is logged
			// in both cases.
			startActivity(Intent.createChooser(mailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(InfoInner.this, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
		}
		Global appState = ((Global)this.getApplicationContext());
		appState.addEvent(Global.GAClickName.INFO, "sendMail", exh.getTitle()+"_"+exh.getEmail());
	}


}
