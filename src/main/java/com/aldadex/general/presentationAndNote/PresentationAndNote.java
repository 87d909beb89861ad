/*
 * Shows a presentation PDF beside its notes. onCreate puts a NoteViewFragment, given all of the
 * launching intent's extras, into the note frame, and a PdfFragment, given only the PDF's file
 * name, into the presentation frame. The PdfObject under the "pdf" extra supplies both the local
 * file lookup and that name. onPause stamps the pause time in the shared Global, and onResume
 * compares against it to choose between reshowing the splash screen and starting a background
 * thread.
 */
package com.aldadex.general.presentationAndNote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.FrameLayout;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.PdfFragment;
import com.aldadex.general.global.Global;
import com.aldadex.general.noteView.NoteViewFragment;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;

public class PresentationAndNote extends FragmentActivity {
		
	private Global appState;
	private FrameLayout pdfLayout;
	private FrameLayout noteLayout;
	private PdfObject pdf;
	private NoteViewFragment noteFrag;
	private PdfFragment pdfFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.presentation_note_view);

		appState = (Global) getApplicationContext();

		pdfLayout = (FrameLayout) findViewById(R.id.presentation_note_presentation_layout);
		noteLayout = (FrameLayout) findViewById(R.id.presentation_note_note_layout);

		// Requires a "pdf" extra: a null extras bundle or a wrong type makes this line throw, and
		// getPdfUrl() must be non-null for the name steps below.
		pdf = (PdfObject) getIntent().getExtras().get("pdf");

		noteFrag = new NoteViewFragment();
		noteFrag.setArguments(getIntent().getExtras());

		getSupportFragmentManager().beginTransaction().replace(R.id.presentation_note_note_layout, noteFrag).commit();
		
		//handle pdf
		File presFile = getPresentation();

		Uri uri = Uri.parse(presFile.getAbsolutePath());

		// Rewrites this activity's own intent, so any later getIntent() call sees the local file
		// path as data and ACTION_VIEW as the action instead of the launching values.
		getIntent().setData(uri);
		getIntent().setAction(Intent.ACTION_VIEW);
		
		// Takes the text after the last '/', so a URL ending in /docs/talk.pdf gives talk.pdf; a
		// URL with no '/' is used whole because lastIndexOf returns -1 and -1+1 is 0.
		String name = pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/")+1);
		
		pdfFrag = new PdfFragment();
		Bundle bundle = new Bundle();
		bundle.putString("pdf_file_name", name);
		pdfFrag.setArguments(bundle);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.presentation_note_presentation_layout, pdfFrag).commit();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Global appState = (Global) getApplicationContext();
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        Global appState = (Global) getApplicationContext();
        // Acts only when the app stayed paused longer than the splash time; the project's splash
        // setting then picks between reshowing SplashScreen and running BackgroundThread.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()){
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            }else{
                BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
                t.start();
            }
        }
    }
    
    /**
     * Resolves the PDF's file under the app storage path, using the same last-segment name that
     * onCreate hands to PdfFragment.
     */
    private File getPresentation() {
		return new File(appState.getStoragePath(), pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/")+1));
	}
}
