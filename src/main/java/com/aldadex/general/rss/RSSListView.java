/*
 * Activity that downloads an RSS feed from a URL passed in its launching intent and lists the
 * feed's items. Clicking a cell opens that item's link in a browser. onCreate binds an adapter to
 * an empty list and starts DownloadRSS, which fills the list off the main thread and, when done,
 * shows the feed title and hands the list to the adapter. onPause and onResume share a pause
 * timestamp through the Global application object. onResume uses it to decide whether to show a
 * splash screen or start a BackgroundThread after a long absence.
 */
package com.aldadex.general.rss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.List;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

public class RSSListView extends Activity {
    private ListView listView;
    private List<RSSItem> list;
    private RSSTableAdapter adapter;
    /**
     * Intent extra key under which the launching intent must carry the feed URL as a string.
     */
    public static final String RSS_URL = "url";

    private TextView titleTextView;
    /**
     * False until the end of the first onResume and reset by cellOnClick, so neither the first
     * display nor a return from an opened link runs the splash check.
     */
    private boolean shouldShowSplash;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_list_view);

        this.listView = (ListView) this.findViewById(R.id.list);
        this.titleTextView = (TextView) findViewById(R.id.titleTextView);
        this.titleTextView.setText("Laddar flöde...");

        this.list = new ArrayList<RSSItem>();
        this.adapter = new RSSTableAdapter(this, R.layout.rss_cell, R.id.title, list);

        this.listView.setAdapter(adapter);

        final String url = this.getIntent().getExtras().getString(RSS_URL);

        DownloadRSS dr = new DownloadRSS();
        dr.execute(url);
    }

    public void cellOnClick(View v) {
        shouldShowSplash = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The clicked view's id is used as the item's index in the list, so each cell must carry
        // its position as its id; items without a link are ignored.
        if (this.list.get(v.getId()).getLink() != null) {
            String page = this.list.get(v.getId()).getLink().toString();
            intent.setData(Uri.parse(page));
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Global appState = ((Global) getApplicationContext());
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        Global appState = ((Global) getApplicationContext());
        long currentTime = System.currentTimeMillis();
        // Splash handling runs only when the time since the last pause exceeds the configured
        // splash time, both in milliseconds; e.g. paused at 1000 and resumed at 7000 with a splash
        // time of 5000 gives 6000 > 5000.
        if (currentTime - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()){
                Intent intent = new Intent(RSSListView.this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            }
            else{
                BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
                t.start();
            }
        }
        shouldShowSplash = true;
    }

    private class DownloadRSS extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            // Shown as the header text: replaced by the feed title on success, or by a fixed
            // fallback message when either catch block runs.
            String title="";

            RSSReader reader = new RSSReader();
            try {
                String uri = sUrl[0];
                RSSFeed feed = reader.load(uri);
                List<RSSItem> tempList = feed.getItems();
                for (int i = 0; i < tempList.size(); i++) {
                    RSSItem item = tempList.get(i);
                    list.add(item);
                }
                title = feed.getTitle();
            } catch (RSSReaderException e) {
                e.printStackTrace();
                title="Ingen anslutning";
                // On failure the field is pointed at a new empty list, so onPostExecute shows no
                // items.
                list = new ArrayList<RSSItem>();
            }
            catch (Exception e){
                title="Ingen anslutning";
                list = new ArrayList<RSSItem>();
            }
            finally {
                // The reader is closed whether loading succeeded or failed.
                reader.close();
            }
            return title;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPreExecute();
            titleTextView.setText(result);
            // The list is handed over again because after a failure the field refers to a list the
            // adapter was not built with.
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }

    }
}
