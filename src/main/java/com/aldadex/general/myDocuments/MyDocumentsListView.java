/*
 * Lists the documents in Global's my-documents list and opens the tapped one as a PDF from app
 * storage. onCreate takes the list reference once and gives a click listener to the adapter. The
 * adapter draws rows straight from that same list object rather than from ArrayAdapter's own
 * storage, so rows follow changes made to it. Each row carries its Presentation as a keyed tag,
 * which the listener reads back on a tap.
 */
package com.aldadex.general.myDocuments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.io.File;
import java.util.ArrayList;

public class MyDocumentsListView extends SlidingMenuActivity {

    public static final String LIST_TYPE = "listType";
    static final int REQUEST_TAKE_PHOTO = 1;

    private Global appState;

    protected ListView mListView;
    private MyDocumentsTableAdapter mAdapter;

    /**
     * The same list object Global returns, read by index in the adapter.
     */
    private ArrayList<Presentation> mList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_documents);

        Bundle receiveBundle = getIntent().getExtras();
        appState = (Global)getApplicationContext();

        final ActionBar actionBar = getSupportActionBar();

        getIntent().setAction(Intent.ACTION_VIEW);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);
        setActionBarTitle("");

        mList = appState.getMyDocumentsList();

        mListView = (ListView) findViewById(R.id.documents_list_view);

        View.OnClickListener ocl = new View.OnClickListener() {
            public void onClick(View v) {
                // getView stores the row's Presentation under this id, because the default tag
                // already holds the ViewHolder.
                Presentation pres = (Presentation)v.getTag(R.id.program_cell_title);
                System.out.println("Presentation: " + pres.getName());

                // Keeps only the last path segment, so "docs/report.pdf" becomes "report.pdf". A
                // name with no "/" gives -1 + 1 = 0 and is kept whole.
                String filename = pres.getFilename().substring(pres.getFilename().lastIndexOf("/")+1);

                // The file is looked up in app storage whatever directory the stored filename
                // named.
                File pdfFile = new File(appState.getStoragePath(), filename);
                appState.openPDF(pdfFile, MyDocumentsListView.this);
            }
        };

        // The adapter is built with no items, since getCount and getView read mList instead.
        mAdapter = new MyDocumentsTableAdapter(this, R.id.photo, ocl);
        mListView.setAdapter(mAdapter);
    }

    public void onPause() {
        super.onPause();
        // Records the pause time on Global. MovementCredentialsActivity.onResume compares against
        // this value.
        appState.setLatestPause(System.currentTimeMillis());
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_empty, menu);
        ActionBarHelper.setImageFilter(menu, this);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The take-photo item is consumed without any action.
        if(item.getItemId() == R.id.action_take_photo) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class MyDocumentsTableAdapter extends ArrayAdapter<Presentation> {
        private LayoutInflater mInflater;
        private View.OnClickListener mCellOnClick;

        public MyDocumentsTableAdapter(Context context, int resource, View.OnClickListener cellOnClick) {
            super(context, resource);
            mCellOnClick = cellOnClick;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Assigns the outer activity's appState field, the same application object onCreate
            // set.
            appState = (Global)context.getApplicationContext();
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and then recycled, with the holder caching the image and text
            // views in the default tag.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.my_event_cell, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.my_event_cell_picture);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else holder = (ViewHolder)convertView.getTag();

            Presentation pres = mList.get(position);

            holder.text.setText(pres.getName());
            // Every row shows the same 40 dp document icon.
            ImageHelper.setImageToView("icon_document.png", "", holder.image, appState.getDip(40), appState.getDip(40), R.drawable.icon_document, false, appState);

            // The listener and the Presentation tag are set again on every bind, because a
            // recycled row may have shown a different item.
            convertView.setOnClickListener(mCellOnClick);
            convertView.setTag(R.id.program_cell_title, pres);

            return convertView;
        }

        @Override
        public int getCount() {
            // The size comes from mList, so that list must be non-null whenever the ListView asks.
            return mList.size();
        }

        class ViewHolder {
            ImageView image;
            TextView text;
        }
    }
}
