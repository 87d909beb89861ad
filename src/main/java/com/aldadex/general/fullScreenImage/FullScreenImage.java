/*
 * Shows one image in a zoomable full-screen view and takes its location from the launching intent.
 * IMAGE_PATH names a file that ImageHelper resolves against storage and drawables, while
 * IMAGE_PATH_FULL is used as an absolute file path; IMAGE_PATH wins when both are present. The
 * home button closes the screen. Pause and resume use the same splash-or-background-thread timing
 * as the form screen, through the latest pause time kept in Global.
 */
package com.aldadex.general.fullScreenImage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.zoomView.ZoomView;

public class FullScreenImage extends SlidingMenuActivity {
    
    private ZoomView zoomView;
    private Global appState;
    
    /**
     * Intent extra keys: one for a storage or resource image name, one for an absolute file path.
     */
    public static final String IMAGE_PATH = "image_path";
    public static final String IMAGE_PATH_FULL = "image_path_full";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image);
        appState = (Global) getApplicationContext();
        ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);
        setActionBarTitle("");
        
        zoomView = (ZoomView) findViewById(R.id.zoom_view);
        zoomView.setMaxZoom(5f);
        
        Intent intent = getIntent();
        // With neither extra set, path stays empty and the name-based branch below receives it.
        String path = "";
        boolean isFullPath = false;
        
        if (intent.getStringExtra(IMAGE_PATH) != null) {
            path = intent.getStringExtra(IMAGE_PATH);
        } else if (intent.getStringExtra(IMAGE_PATH_FULL) != null) {
            path = intent.getStringExtra(IMAGE_PATH_FULL);
            isFullPath = true;
        }
        
        ImageView view = (ImageView) findViewById(R.id.fullImage);

        System.out.println("Image: " + path + ", full: " + isFullPath);
        
        // The screen size is the decode target. The name-based call passes no backup image, backup
        // drawable 0 and no hiding, so when nothing is found the view stays visible but unchanged.
        if (isFullPath)
            ImageHelper.setImageToViewWithFullPath(path, view, appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState);
        else 
            ImageHelper.setImageToView(path, "", view, appState.getScreenPixelsX(), appState.getScreenPixelsY(), 0, false, appState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;

        // Up/home finishes the activity; every other item goes to the superclass, and its answer
        // is returned.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }

        return retVal;
    }
    
    @Override
	public void onPause() {
		super.onPause();

		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Shadows the field with the same application object.
		Global appState = (Global) getApplicationContext();
		
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()) {
			
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent i = new Intent(this, SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			} else {

				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
			

		}
	}
}
