/*
 * Shows a configurable splash screen and then either closes it or moves on to
 * ConferenceHomeActivity. onCreate reads a splash entry from splash.plist, taken from the storage
 * directory first, then from a raw resource, or else from built-in defaults. It paints the
 * background, then places the logo and any tap targets as fractions of the screen size. A timer
 * thread and a loading-dots task both run while the volatile _active flag stays true. Each exit
 * path (timer, tap, or returning from a browser) clears that flag, and tapping or pausing after a
 * browser link also finishes the activity.
 */
package com.aldadex.general.splashScreen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashScreen extends Activity {

    /**
     * Wait time in milliseconds that the timer loop compares against; both launch modes set it to
     * 2000.
     */
    protected int _splashTime;
    private final String TAG = "SplashScreen";
    /**
     * Volatile because the timer thread and the dots task's background thread read it while the UI
     * thread clears it.
     */
    private volatile boolean _active = true;
    private Global appState;
    /**
     * Set to true in onCreate; the timer's auto-advance and proceedButtonOnClick's home launch
     * both check it.
     */
    private boolean proceed;
    /**
     * True when the launch intent carries a projectName extra; only then does leaving the splash
     * start ConferenceHomeActivity.
     */
    private boolean first;
    /**
     * Set once a link has been opened, so the next onPause closes the splash.
     */
    private boolean fromBrowser;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);

        appState = (Global)getApplicationContext();
        // Creates the storage directory so that later lookups under that path have a folder to
        // resolve against.
        new File(appState.getStoragePath()).mkdirs();

        proceed = true;
        Bundle receiveBundle = getIntent().getExtras();
        // getExtras is dereferenced directly, so this activity expects to be started with extras.
        if(receiveBundle.containsKey("projectName")) {
            first = true;
            _splashTime = 2000;
        }
        else {
            first = false;
            _splashTime = 2000;
        }
        System.out.println("_splashTime: " + _splashTime);
        new BackgroundThread(getBaseContext(), appState).start();

        String path = appState.getStoragePath();
        String filename = "splash.plist";
        File plistFile = new File(path, filename);
        PListHandler pHandler = null;
        InputStream rawStream = null;
        // A downloaded plist in storage takes priority; the raw resource is used only when no file
        // exists and a resource id other than 0 is found.
        if(plistFile.exists()) {
            pHandler = new PListHandler(plistFile, appState);
        } else {
            int rawId = appState.getResourceIDFromRaw(filename);
            if(rawId != 0) {
                rawStream = this.getResources().openRawResource(rawId);
                pHandler = new PListHandler(rawStream, appState);
            }
        }

        SplashEntry se;
        // Here pHandler is still null, so the entry is built in code and points at an image named
        // after the iOS name, e.g. splash_<name>.png.
        if(!plistFile.exists() && rawStream == null) {
            se = new SplashEntry(appState);
            se.setFilename("splash_" + appState.getIOSName() + ".png");
        }
        else {
            // Reaching this branch means either the file exists or rawStream was opened, so
            // pHandler was created above.
            se = pHandler.parseSplashConfigList(appState.getProjectName()).getSplash();
            if(se == null) {
                se = new SplashEntry(appState);
                se.setFilename("home_logo.png");
            }
        }

        // set background
        System.out.println("se.getBackgroundStart(): " + se.getBackgroundStart() + ", se.getBackgroundEnd(): " + se.getBackgroundEnd());
        System.out.println("se.getBackground(): " + se.getBackground());
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.RelativeLayoutBackgroundHolder);
        int start;
        int end;
        // The background uses a two-stop gradient if both ends are set, otherwise a single colour
        // on both ends, which gives a flat fill, and otherwise white.
        if(se.getBackgroundStart().length() > 0 && se.getBackgroundEnd().length() > 0) {
            start = Helper.parseColor(se.getBackgroundStart());
            end = Helper.parseColor(se.getBackgroundEnd());
        }
        else if(se.getBackground().length() > 0) {
            start = Helper.parseColor(se.getBackground());
            end = Helper.parseColor(se.getBackground());
        }
        else {
            start = getResources().getColor(R.color.white);
            end = getResources().getColor(R.color.white);
        }
        System.out.println("se.getStart: " + start + ", end: " + end);

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{start, end});
        gd.setCornerRadius(0f);
        int sdk = android.os.Build.VERSION.SDK_INT;
        // setBackground exists only from Jelly Bean (API 16), so older devices go through the
        // deprecated setBackgroundDrawable.
        if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            rl.setBackgroundDrawable(gd);
        } else {
            rl.setBackground(gd);
        }

        System.out.println("back image: " + se.getBackgroundImage());
        // A background image that loads replaces the gradient entirely; if loading returns null,
        // the gradient stays.
        if(se.getBackgroundImage().length() > 0) {
            String image = se.getBackgroundImage();
            Bitmap back = ImageHelper.loadImage(image, "", -1, appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState);
            System.out.println("back bitmap: " + back);
            if(back != null) {
                if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    rl.setBackgroundDrawable(new BitmapDrawable(getResources(), back));
                } else {
                    rl.setBackground(new BitmapDrawable(getResources(), back));
                }
            }
        }

        // check screen
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Getting status bar height
        Resources myResources = appState.getResources();
        DisplayMetrics myMetrics = myResources.getDisplayMetrics();

        // Assumes a 25dp status bar; at density 2.0 this is ceil(50) = 50 pixels taken off the
        // usable height.
        int statusBarHeight = (int) Math.ceil(25 * myMetrics.density);
        int xPixels = dm.widthPixels;
        int yPixels = dm.heightPixels - statusBarHeight;

        ImageView back = (ImageView) findViewById(R.id.RelativeLayoutBackground);
        System.out.println("create splash: " + se.getFilename());

        // Entry width and height are fractions of the screen; for example, 0.5 × 1080 gives a logo
        // 540 pixels wide.
        int widthDec = (int)(xPixels * se.getWidth());
        int heightDec = (int)(yPixels * se.getHeight());

        back.setAdjustViewBounds(true);
        back.getLayoutParams().width = widthDec;
        back.getLayoutParams().height = heightDec;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) back.getLayoutParams();
        // getTop and getLeft give the logo's centre, so half the size is subtracted; with left
        // 0.5, 1080 pixels and width 540, leftMargin = 540 − 270 = 270, which centres it
        // horizontally.
        params.topMargin = (int) (yPixels * se.getTop() - heightDec / 2.0);
        params.leftMargin = (int) (xPixels * se.getLeft() - widthDec / 2.0);
        Log.d(TAG, "onCreate, params.topMargin: " + params.topMargin + ", params.leftMargin: " + params.leftMargin + ", widthDec: " + widthDec + ", heightDec: " + heightDec);
        back.setLayoutParams(params);
        Bitmap bm = ImageHelper.loadImage(se.getFilename(), "", R.drawable.home_logo, widthDec, heightDec, appState);
        Log.d(TAG, "onCreate, image name: " + se.getFilename() + ", bm: " + bm + ", w: " + bm.getWidth() + ", h: " + bm.getHeight());
        back.setImageBitmap(bm);

        // The loading text sits at 80% of the usable height unless a spinner click entry moves it.
        int spinner = (int)(0.8 * yPixels);
        boolean continueExists = false;
        ArrayList<SplashClick> splashClicks = se.getSplashClicks();
        // Ten fixed layout slots, where click entry i is placed in slot i.
        int lls[] = new int[10];
        lls[0] = R.id.LinearLayout01;
        lls[1] = R.id.LinearLayout02;
        lls[2] = R.id.LinearLayout03;
        lls[3] = R.id.LinearLayout04;
        lls[4] = R.id.LinearLayout05;
        lls[5] = R.id.LinearLayout06;
        lls[6] = R.id.LinearLayout07;
        lls[7] = R.id.LinearLayout08;
        lls[8] = R.id.LinearLayout09;
        lls[9] = R.id.LinearLayout10;
        for(int i = 0; i < splashClicks.size(); i++) {
            final SplashClick scl = splashClicks.get(i);
            boolean add = true;
            // Click positions are screen fractions shifted 10 pixels right and 10 up; for example,
            // x = 0.2 on 1080 pixels gives 216 + 10 = 226.
            int x = (int)(scl.getX() * xPixels) + 10;
            int y = (int)(scl.getY() * yPixels) - 10;
            LinearLayout ll = (LinearLayout)findViewById(lls[i]);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(x, y, 0, 0);
            ll.setLayoutParams(layoutParams);
            TextView clickView = new TextView(getBaseContext());
            // A continue entry becomes a bold "Fortsätt >>" label whose colour accepts values with
            // or without a leading '#' ("FF0000" becomes "#FF0000").
            if(scl.getType().equals("continue")) {
                continueExists = true;
                clickView.setText("Forts\u00E4tt >>");
                int color;
                if(se.getColorContinue().length() > 0)
                    color = Color.parseColor(se.getColorContinue().startsWith("#") ? se.getColorContinue() : "#" + se.getColorContinue());
                else
                    color = appState.getResources().getColor(R.color.splashText);
                clickView.setTextColor(color);
                clickView.setTypeface(clickView.getTypeface(), Typeface.BOLD);
                clickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        proceedButtonOnClick(v);
                    }
                });
                // In the projectName launch mode, the continue label is configured but not added,
                // so it never appears.
                if(first) add = false;
            }
            else if(scl.getType().equals("sponsor")) {
                clickView.setBackgroundColor(getResources().getColor(R.color.transparent));
                clickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBrowser(scl.getLink());
                    }
                });
            }
            else if (scl.getType().equals("spinner")) {
                // A spinner entry adds no visible view; it only supplies the vertical offset for
                // the loading text block.
                spinner = y;
            }
            else {
                // Types other than continue and spinner behave like sponsor links: a transparent
                // label that opens its link in a browser.
                clickView.setBackgroundColor(getResources().getColor(R.color.transparent));
                clickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBrowser(scl.getLink());
                    }
                });
            }
            if(add)
                ll.addView(clickView);
        }
        // Without a configured continue entry, and when not in the projectName mode, a default
        // label is anchored at 55% width and 85% height. On a 1080×1800 area it starts at (594,
        // 1530) with a minimum size of 486×270, reaching the bottom-right corner.
        if(!continueExists && !first) {
            int x = (int)(0.55 * xPixels);
            int y = (int)(0.85 * yPixels);
            int width = xPixels - x;
            int height = yPixels - y;
            LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout10);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(x, y, 0, 0);
            ll.setLayoutParams(layoutParams);
            TextView clickView = new TextView(getBaseContext());
            clickView.setBackgroundResource(0);
            clickView.setText("Forts\u00E4tt >>");
            int color;
            if(se.getColorContinue().length() > 0)
                color = Color.parseColor(se.getColorContinue().startsWith("#") ? se.getColorContinue() : "#" + se.getColorContinue());
            else
                color = appState.getResources().getColor(R.color.splashText);
            System.out.println("------------- splashTextColor: " + color + ", colorInPList: " + se.getColorContinue());

            System.out.println("set proceedButtonOnClick");
            clickView.setTextColor(color);
            clickView.setTypeface(clickView.getTypeface(), Typeface.BOLD);
            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceedButtonOnClick(v);
                }
            });
            clickView.setMinimumWidth(width);
            clickView.setMinimumHeight(height);
            ll.addView(clickView);
        }
        TextView tv = (TextView)findViewById(R.id.loadingTextView);
        tv.setTextAppearance(getBaseContext(), R.style.home_medium_text_style);
        loadingTV = (TextView)findViewById(R.id.dots);

        int color;
        // The spinner colour is used for both the dots and the loading text, and tapping the
        // loading text also proceeds.
        if(se.getColorSpinner().length() > 0)
            color = Color.parseColor(se.getColorSpinner().startsWith("#") ? se.getColorSpinner() : "#" + se.getColorSpinner());
        else
            color = appState.getResources().getColor(R.color.splashSpinner);
        loadingTV.setTextColor(color);
        loadingTV.setTypeface(loadingTV.getTypeface(), Typeface.BOLD);

        tv.setTextColor(color);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedButtonOnClick(v);
            }
        });

        // Places the loading block at the spinner offset, centred horizontally.
        LinearLayout lld = (LinearLayout)findViewById(R.id.linearLayoutText);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, spinner, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lld.setLayoutParams(layoutParams);

        // set loading text
        new LoadingDotsTask().execute();

        // wait for the splash time, then continue unless the user already did
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                System.out.println("run()");
                ((Global)getApplicationContext()).setBackgroundThreadRunning(true);
                try {
                    int waited = 0;
                    System.out.println("waited: " + waited + ", splashTime: " + _splashTime + ", _active: " + _active);
                    // waited grows only while still active and the check is <=, so with 2000 ms
                    // the thread sleeps three times, about 3 seconds, before leaving the loop.
                    while(_active && (waited <= _splashTime)) {
                        sleep(1000);
                        System.out.println("waited: " + waited + ", splashTime: " + _splashTime + ", _active: " + _active);
                        if(_active) {
                            waited += 1000;
                        }
                    }
                } catch(InterruptedException e) {
                    System.out.println("InterruptedException");
                    e.printStackTrace();
                }
                finally {
                    System.out.println("finally: " + _active + ", " + proceed);
                    // Auto-advance happens only if nothing cleared _active first, which prevents a
                    // second finish or home launch after a tap or a browser return.
                    if(_active && proceed) {
                        proceedWithoutClick();
                    }
                }
            }
        };
        splashThread.start();

        // Records a splash view under the sponsor name, or "default" when the entry has none,
        // along with an activation event.
        appState.addSplashView(se.getSponsor().length() > 0 ? se.getSponsor() : "default");
        appState.addBecameActive();
    }

    private String dots = "";
    private TextView loadingTV;
    /**
     * Animates the dots under the loading text until _active is cleared, publishing a tick every
     * 500 ms from its background loop.
     */
    private class LoadingDotsTask extends AsyncTask<Object, String, String> {

        @Override
        protected void onProgressUpdate(String... params) {
            System.out.println("onProgressUpdate()");
            // Cycles "" → "." → ".." → "..." → "" on each tick; onProgressUpdate runs on the UI
            // thread, so it may touch loadingTV.
            switch(dots.length()) {
                case 0:
                    dots = ".";
                    break;
                case 1:
                    dots = "..";
                    break;
                case 2:
                    dots = "...";
                    break;
                default:
                    dots = "";
                    break;
            }
            loadingTV.setText(dots);
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(Object... params) {
            // Stops after the next sleep once any exit path clears _active.
            while(_active) {
                System.out.println("doInBackground()");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress("");
            }
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        appState = (Global)getApplicationContext();
        // Stores the pause time in the shared app state on every pause.
        appState.setLatestPause(System.currentTimeMillis());
        System.out.println("onPause()");
        // fromBrowser is set right after the browser is launched, so the pause caused by that
        // launch finishes the splash, and in the projectName mode it opens the home screen.
        if (fromBrowser)
            proceedWithoutClick();
    }

    public void proceedButtonOnClick(View v) {
        System.out.println("proceedButtonOnClick()");
        // Clearing _active stops the timer thread from auto-advancing and ends the dots task.
        _active = false;
        // The home screen is started only in the projectName mode; otherwise the splash just
        // closes, revealing whatever is below it.
        if(first && proceed) {
            Intent intent = new Intent(SplashScreen.this, ConferenceHomeActivity.class);
            startActivity(intent);
        }
        appState = (Global)getApplicationContext();
        appState.setLatestPause(System.currentTimeMillis());
        appState.addEvent(Global.GAClickName.SPLASH, "Skipped Intro", "");
        clearImage();
        finish();
    }
    private void clearImage() {
    }
    /**
     * Only clears _active, which halts the timer and the dots without finishing the activity.
     */
    public void linkButtonOnClick(View v, String link) {
        _active = false;
    }

    public void proceedWithoutClick() {
        System.out.println("proceedWithoutClick()");
        _active = false;
        // Unlike the button path, this checks only first, and it logs no skip event.
        if(first) {
            Intent intent = new Intent(SplashScreen.this, ConferenceHomeActivity.class);
            startActivity(intent);
        }
        appState = (Global)getApplicationContext();
        appState.setLatestPause(System.currentTimeMillis());
        clearImage();
        finish();
    }

    public void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url));
        startActivity(intent);
        fromBrowser = true;
    }
}
