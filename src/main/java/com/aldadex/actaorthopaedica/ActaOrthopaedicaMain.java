/*
 * Acts as the launch step: it resets the shared application state, registers the device for GCM
 * push messages unless it is running on an emulator image, and once moves favourites stored in the
 * old PDF list format into Article favourites. It then hands over to the splash screen for the
 * "actaorthopaedica" project and closes itself. All state it touches lives in the application
 * object and its shared preferences, so the one-time migration is guarded by the
 * "fetched_old_acta_favorites" flag written at the end of that block.
 */
package com.aldadex.actaorthopaedica;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.aldadex.actaorthopaedica.allIssues.Article;
import com.aldadex.actaorthopaedica.global.ActaGlobal;
import com.aldadex.general.splashScreen.SplashScreen;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import main.PdfObject;

public class ActaOrthopaedicaMain extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	ActaGlobal appState = (ActaGlobal) getApplicationContext();
    	appState.setInnerProject(null);
    	
		appState.addBecameActive();
    	
        System.out.println("Device: " + Build.PRODUCT);
        // The listed product names are the standard Android emulator images, on which GCM
        // registration is skipped.
        if (!(Build.PRODUCT.equals("sdk_x86") || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("full_x86") || Build.PRODUCT.equals("sdk_phone_x86"))) {
            GCMRegistrar.checkDevice(this); // check if the device can properly run GCM
            GCMRegistrar.checkManifest(this); // to ensure integrity of our manifest file
            final String regId = GCMRegistrar.getRegistrationId(this); // get the registration id from shared preferences
            if (!appState.getSharedPreferences("Push", Context.MODE_PRIVATE).getString("push_id", "").equals("") && regId.equals("")) { // a push id is stored but the GCM registration is missing
                // Drops the stale registration, then waits 10 seconds on a separate thread before
                // registering again, so the sleep does not block onCreate.
                GCMRegistrar.unregister(this);
                Thread t = new Thread() {
                    public void run() {
                        super.run();
                        try {
                            sleep(10000/*10sec*/);
                            GCMRegistrar.register(getBaseContext(), "YOUR_GCM_SENDER_ID"); // server sender id
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.start();
            } else {
                if(regId.equals("")) {
                    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                }
                else {
                    System.out.println("---------Already registered");
                }
            }
        }
    	
    	appState.setLatestPause(System.currentTimeMillis());
    	appState.getSharedPreferences();
    	if (!appState.getSharedPreferences().getBoolean("fetched_old_acta_favorites", false)) {
    		ArrayList<PdfObject> list = appState.getOldFavoritesList();
    		for (PdfObject pdf : list) {
    			Article article = new Article();
    			article.setTitle(pdf.getTitle());
    			article.setAbsUrl(pdf.getAbstractUrl());
    			article.setAuthors(pdf.getAuthors());
    			article.setMeta(pdf.getMeta());
    			article.setPdfSize(pdf.getExpectedSize());
    			article.setPdfUrl(pdf.getPdfUrl());
    			String id;
    			// The id is the last path segment of the PDF URL, e.g. ".../files/12345.pdf" gives
    			// "12345.pdf"; without a URL, the current time in milliseconds is used instead.
    			if (pdf.getPdfUrl() != null && pdf.getPdfUrl().length() > 0)
    				id = pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/") + 1);
    			else
    				id = "" + System.currentTimeMillis();
    			article.setId(id );
    			appState.addToFavorites(article);
    		}
    		// the old list's favorites.txt is the schedule favourites' file now (Global.getFavoritesList)
    		appState.getFile("favorites.txt", appState.getRootProjectName()).delete();
    		// The flag is set only after the loop and the file deletion, so a migration
    		// interrupted before this commit runs again on the next launch.
    		appState.getSharedPreferences().edit().putBoolean("fetched_old_acta_favorites", true).commit();
    	}
    	
		final Intent intent = new Intent(this, SplashScreen.class);
		intent.putExtra("projectName", "actaorthopaedica");
		
		startActivity(intent);
		// finish() removes this activity from the back stack, so pressing Back in the splash flow
		// does not return here.
		finish();
    }
}
