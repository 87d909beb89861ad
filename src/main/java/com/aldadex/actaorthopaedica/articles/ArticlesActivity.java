/*
 * Lists the articles of one issue, or of another list chosen by a ListType extra, with row buttons
 * to fetch, open or cancel a PDF, open the abstract, search Google Scholar, toggle a favorite, and
 * delete a downloaded article in edit mode. onCreate reads the list type and issue, fills the
 * per-row progress arrays, builds the click listeners, may add a sponsor header, and then sets the
 * adapter. The adapter's getView reads the activity's articles, mDownloads, mFavorites, mProgress
 * and inEditMode fields, which the listeners and download callbacks change before asking for a
 * redraw. onPause and onResume record the pause time and, after a long absence, show a splash or
 * start a background thread.
 */
package com.aldadex.actaorthopaedica.articles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.actaorthopaedica.R;
import com.aldadex.actaorthopaedica.Sponsor;
import com.aldadex.actaorthopaedica.allIssues.Article;
import com.aldadex.actaorthopaedica.allIssues.Issue;
import com.aldadex.actaorthopaedica.callback.DownloadCallback;
import com.aldadex.actaorthopaedica.global.ActaGlobal;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;

public class ArticlesActivity extends SlidingMenuActivity {
	private final String TAG = "ArticlesActivity";
	/**
	 * Intent extra keys: onCreate reads LIST_TYPE as a ListType and ISSUE as an Issue.
	 */
	public static final String LIST_TYPE = "LIST_TYPE";
	public static final String ISSUE = "ISSUE";
	public static final String SEARCH_WORD = "SEARCH_WORD";

	private ActaGlobal appState;
	private ListType listType;
	private ListView mListView;
	private ArticlesTableAdapter mAdapter;

	private Issue mIssue;
	/**
	 * The rows that getView indexes by position; a delete replaces it with the current downloads
	 * list.
	 */
	private ArrayList<Article> articles;
	private ArrayList<Article> mDownloads;
	private ArrayList<Article> mFavorites;
	/**
	 * Per-position download state: -1 means no bar, 0 means the download has started with no bytes
	 * yet (indeterminate bar), and a positive value is the bytes written so far.
	 */
	private int[] mProgress;
	/**
	 * Last whole percent seen for each row, so a bar is only redrawn when the percent changes to a
	 * new multiple of 5.
	 */
	private int[] mLastPercent;

	private boolean inEditMode;
	private Sponsor sponsor;
	private BitmapDrawable mTrashIcon;
	/**
	 * Set to false just before a PDF opens so that returning from the viewer does not trigger the
	 * splash check; onResume sets it back to true.
	 */
	private boolean shouldShowSplash = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.articles_list_view);
		appState = (ActaGlobal) getApplicationContext();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		
		Bundle receiveBundle = getIntent().getExtras(); 
		// When the extra is absent listType stays null, so no ListType check matches: no sort, no
		// trash icon and no edit menu.
		if (receiveBundle != null && receiveBundle.containsKey(LIST_TYPE))
			listType = (ListType) receiveBundle.get(LIST_TYPE);

		mIssue = (Issue) receiveBundle.get(ISSUE);
				
		articles = mIssue.getArticles();
		// Both arrays are sized once from the issue's article count; each position indexes a row.
		mProgress = new int[mIssue.getArticles().size()];
		mLastPercent = new int[mProgress.length];
		// Starting at -1 keeps every progress bar hidden until a download begins.
		for (int i = 0; i < mProgress.length; i++) {
			mProgress[i] = -1;
			mLastPercent[i] = -1;
		}
		// Only a single issue's list is sorted, using AlphaNumericSort.
		if (listType == ListType.ISSUE) {
			Collections.sort(articles, new AlphaNumericSort());
		}
		// Snapshots that getView reads; they are fetched again after a star toggle and after a
		// finished download.
		mFavorites = appState.getFavorites();
		mDownloads = appState.getDownloads();

		// The three branches match the labels getView sets: Open when downloaded, Cancel while
		// downloading, otherwise Get PDF.
		OnClickListener pdfOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("PDF on click");

				final Article art = (Article) v.getTag();
				// getView stores the row position as a second tag under the article_cell_meta key.
				final int position = (Integer) v.getTag(R.id.article_cell_meta);
				Log.d(TAG, "onClick, position: " + position);

				if (mDownloads.contains(art)) {
					// Opening the saved file needs external storage write permission; if it is
					// refused, nothing happens.
					if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionCallback() {
							@Override
							public void permissionGranted() {
								try {
									Log.d(TAG, "PDF opened: " + art.getTitle());
									appState.addEvent(Global.GAClickName.ACTA, "PDF opened", art.getTitle());
									// Stops the next onResume from running the splash check when
									// the user comes back from the PDF viewer.
									shouldShowSplash = false;
									File file = appState.getFile(art.getId() + ".pdf");
									appState.openPDF(file, ArticlesActivity.this);
								}  catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void permissionNotGranted() {

							}
						});
					} else {
						try {
							Log.d(TAG, "PDF opened: " + art.getTitle());
							appState.addEvent(Global.GAClickName.ACTA, "PDF opened", art.getTitle());
							shouldShowSplash = false;
							File file = appState.getFile(art.getId() + ".pdf");
							appState.openPDF(file, ArticlesActivity.this);
						}  catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else if (appState.isDownloading(art.getId())) {
					appState.cancelDownload(art.getId());
				} else {
					// 0 gives the row an indeterminate bar until the first progress arrives, and
					// -1 in mLastPercent lets the first multiple of 5 trigger a redraw.
					mProgress[position] = 0;
					mLastPercent[position] = -1;
					mAdapter.notifyDataSetChanged();

					DownloadCallback dc = new DownloadCallback() {
						@Override
						public void onSucces(int statusCode, Header[] headers, byte[] bytes) {
							mProgress[position] = -1;
							// Fetching the downloads again lets the redrawn row read Open.
							mDownloads = appState.getDownloads();
							if (isCellVisible(position)) {
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							// Stores raw bytes; getView uses them as progress against a maximum of
							// the article's PDF size.
							mProgress[position] = bytesWritten;
							double totSize = art.getPdfSize();
							// The percent uses the article's stored PDF size, not totalSize:
							// 512000 bytes of 2048000 gives 25.
							int percent = (int) ((bytesWritten * 1.0 / totSize * 1.0) * 100);

							Log.d(TAG, "onProgress, position: " + position + ", shouldRefresh: " + ((mLastPercent[position] != percent) && ((percent % 5) == 0)) + ", percent: " + percent + ", mLastPercent: " + mLastPercent[position]);

							// Redraws only a visible row whose percent has just reached a new
							// multiple of 5, for example 24 to 25 but not 25 to 26, and updates
							// the bar directly instead of calling notifyDataSetChanged for every
							// chunk.
							if (isCellVisible(position) && (mLastPercent[position] != percent) && ((percent % 5) == 0)) {
								int start = mListView.getFirstVisiblePosition();
								// the sponsor header, when present, shifts the child index by one
								Log.d(TAG, "onClick, getChildAt: " + (position - start + (sponsor != null ? 1 : 0)) + ", start: " + start);
								View view = mListView.getChildAt(position - start  + (sponsor != null ? 1 : 0));
								// Passing the on-screen child as convertView makes getView rebind
								// that view, so the bar found is the one being displayed.
								ProgressBar bar = (ProgressBar) mAdapter.getView(position, view, mListView).findViewById(R.id.article_cell_progress);
								bar.setProgress(bytesWritten);
							}

							// Saved even when the row is off screen, so the next check compares
							// against the latest percent.
							mLastPercent[position] = percent;
						}

						@Override
						public void onFail(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
							// Failure or cancellation returns the row to -1, which hides its bar
							// on the next redraw.
							mProgress[position] = -1;
							if (isCellVisible(position)) {
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onCancel() {
							mProgress[position] = -1;
							if (isCellVisible(position)) {
								mAdapter.notifyDataSetChanged();
							}
						}
					};
					appState.download(dc, art.getId(), art.getPdfUrl(), art);
				}
			}

		};
		// Opens the article's abstract URL in the app's browser and logs the event.
		OnClickListener abstractOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("Abstract on click");
				Article art = (Article) v.getTag();
				appState.addEvent(Global.GAClickName.ACTA, "Abstract opened" , art.getTitle());
				appState.openBrowser(art.getAbsUrl(), art.getTitle(), ArticlesActivity.this);
			}

		};
		// Builds a Google Scholar query from the part of the PDF URL after "/pdfplus/", or else
		// after "/pdf/". For example, ".../pdf/10.1000/xyz?ai=1" gives "10.1000/xyz?ai=1", and the
		// "?ai" tail is then cut, leaving q=10.1000/xyz.
		OnClickListener infoOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("Info on click");

				Article art = (Article) v.getTag();
				String scholarUrl = "http://scholar.google.com/scholar?hl=en&q=";
				String pdfUrl = art.getPdfUrl();
				if (pdfUrl.contains("/pdfplus/")) {
					scholarUrl += pdfUrl.substring(pdfUrl.indexOf("/pdfplus/") + "/pdfplus/".length());
				} else {
					// If "/pdf/" is also absent, indexOf returns -1, so the query starts at the
					// URL's fifth character (-1 + 5 = 4).
					scholarUrl += pdfUrl.substring(pdfUrl.indexOf("/pdf/") + "/pdf/".length());
				}
				if (scholarUrl.contains("?ai")) {
					scholarUrl = scholarUrl.substring(0, scholarUrl.lastIndexOf("?ai"));
				}
				scholarUrl += "&btnG=Search&as_sdt=0%2C5&as_ylo=&as_vis=0";

				appState.openBrowser(scholarUrl, art.getTitle(), ArticlesActivity.this);
			}

		};
		// Toggles the favorite, fetches the favorites again and redraws the list so the star image
		// follows.
		OnClickListener starOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				Article art = (Article) v.getTag();
				System.out.println("Star on click, isInFavorites: " + appState.isInFavorites(art));
				if (appState.isInFavorites(art)) {
					appState.removeFromFavorites(art.getId());
				} else {
					appState.addToFavorites(art);
				}
				mFavorites = appState.getFavorites();
				mAdapter.notifyDataSetChanged();
			}

		};
		// Slides the row out and only removes the download once the animation ends, so the row is
		// not rebuilt while it is moving.
		OnClickListener deleteOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				final Article art = (Article) v.getTag();
				final int position = (Integer) v.getTag(R.id.article_cell_meta);
				
				System.out.println("Delete on click()"); 
		    
				Animation animation = AnimationUtils.loadAnimation(ArticlesActivity.this, android.R.anim.slide_out_right);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						appState.removeFromDownloads(art.getId());
						// Replacing the issue's articles with the current downloads shrinks both
						// getCount, which reads mIssue, and the articles field used by getView.
						mIssue.setArticles(appState.getDownloads());
						articles = mIssue.getArticles();
						mAdapter.notifyDataSetChanged();
					}
				});
				
				// The delete holder's parent is the row layout, so the whole row slides out.
				RelativeLayout parent = (RelativeLayout)v.getParent();
				parent.startAnimation(animation);
			}

		};
		// The trash icon is built only for the downloads list, the only list where getView shows
		// delete holders.
		if (listType == ListType.DOWNLOADS) {
			Bitmap temp = ImageHelper.loadImage("", "", R.drawable.icon_trash, appState.getDip(35), appState.getDip(35), appState);
			mTrashIcon = new BitmapDrawable(getResources(), temp);
			int color = getResources().getColor(R.color.white);
			// A multiply of 0 plus an add of white turns every pixel white and keeps its alpha.
			LightingColorFilter lc = new LightingColorFilter(0, color);
			mTrashIcon.setColorFilter(lc);
		}
		
		mListView = (ListView) findViewById(R.id.articles_list_view_list);
		// The header is added before setAdapter, because older ListView versions require headers
		// to be added before the adapter is set.
		insertSponsor();

		// The adapter starts with no items of its own; getCount and getView read the activity's
		// fields instead.
		mAdapter = new ArticlesTableAdapter(ArticlesActivity.this, R.layout.article_cell, pdfOnClick, abstractOnClick, infoOnClick, starOnClick, deleteOnClick);
		mListView.setAdapter(mAdapter);

	}
	
	public enum ListType {
		ISSUE,
		DOWNLOADS,
		FAVORITES,
		CURRENT_ISSUE,
		EARLY_ONLINE,
		SEARCH
	}


	/**
	 * ListView positions include header rows, so the header count is added first: with a sponsor
	 * header, article 3 is list position 4.
	 */
	private boolean isCellVisible(int position) {
		int p = position + mListView.getHeaderViewsCount();
		return (p >= mListView.getFirstVisiblePosition() && p <= mListView.getLastVisiblePosition());
	}

	/**
	 * Runs only while the list has no header, so a sponsor is added at most once. It logs a View
	 * event under the sponsor's title, or its id when the title is empty.
	 */
	private void insertSponsor() {
		if (mListView.getHeaderViewsCount() == 0) {
			sponsor = appState.getTodaySponsor();
			Log.d(TAG, "insertSponsor: " + sponsor);
			if (sponsor != null) {
				appState.addEvent(Global.GAClickName.SPONSOR, "View", sponsor.getTitle().length() > 0 ? sponsor.getTitle() : "" + sponsor.getId());
				Log.d(TAG, "sponsor.image: " + sponsor.getForegroundImageName());
				LayoutInflater inflater = getLayoutInflater();
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.sponsor_cell, mListView, false);
				// Passing false for isSelectable means tapping the header does not select a list
				// item.
				mListView.addHeaderView(header, null, false);

				ImageView image = (ImageView) header.findViewById(R.id.sponsor_cell_image);
				final RelativeLayout back = (RelativeLayout) header.findViewById(R.id.sponsor_cell_holder);
				
				// An empty image name means no foreground image; the image is sized to the screen
				// width and 100dp high.
				if (sponsor.getForegroundImageName().length() > 0) {
					Log.d(TAG, "insertSponsor, image: " + sponsor.getForegroundImageName());
					try {
						File f = appState.getFile(sponsor.getForegroundImageName());
						Log.d(TAG, "insertSponsor, image.exists(): " + f.exists());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					ImageHelper.setImageToView(sponsor.getForegroundImageName(), "", image, appState.getScreenPixelsX(), appState.getDip(100), -1, false, appState);
				}
				if (sponsor.getBackgroundImageName().length() > 0) {
					back.setBackgroundDrawable(new BitmapDrawable(ImageHelper.loadImage(sponsor.getBackgroundImageName(), "", appState.getDip(100), appState.getScreenPixelsY(), appState)));
				}
				if (sponsor.getInfoObject() != null) {
					back.setTag(sponsor.getInfoObject());
					// Tapping the banner logs a Click event and opens the sponsor's info object
					// stored as the view's tag.
					back.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							appState.addEvent(Global.GAClickName.SPONSOR, "Click", sponsor.getTitle().length() > 0 ? sponsor.getTitle() : "" + sponsor.getId());
							ExhibitorObject info = (ExhibitorObject) v.getTag();
							appState.pushInfoObject(info, ArticlesActivity.this, false);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Rebinds a single on-screen row in place by passing its current child to the adapter as
	 * convertView, without redrawing the whole list.
	 */
	private void updateRow(int position) {
	    int start = mListView.getFirstVisiblePosition();
	    for (int i = start, j = mListView.getLastVisiblePosition(); i <= j; i++) {
	        if (position == i) {
	            View view = mListView.getChildAt(i - start);
	            mListView.getAdapter().getView(i, view, mListView);
	            return;
	        }
		}
	}

	/**
	 * ArrayAdapter that renders article rows; getCount is overridden because no items are passed
	 * to the superclass.
	 */
	public class ArticlesTableAdapter extends ArrayAdapter<Article> {
		private OnClickListener mPdfOnClick;
		private OnClickListener mAbstractOnClick;
		private OnClickListener mInfoOnClick;
		private OnClickListener mStarOnClick;
		private OnClickListener mDeleteOnClick;
		private LayoutInflater mInflater;
		/**
		 * Caches the row's view lookups in the row's tag, so a recycled row skips findViewById.
		 */
		class ViewHolder {
			TextView title;
			TextView authors;
			TextView meta;
			ImageView info;
			ImageView star;
			Button buttonAbstract;
			Button buttonPdf;
			ProgressBar progress;
			RelativeLayout deleteHolder;
			ImageView delete;
		}

		public ArticlesTableAdapter(Context context, int textViewResourceId, OnClickListener pdfOnClick, OnClickListener abstractOnClick, OnClickListener infoOnClick, OnClickListener starOnClick, OnClickListener deleteOnClick) {
			super(context, textViewResourceId);
			
			mPdfOnClick = pdfOnClick;
			mAbstractOnClick = abstractOnClick;
			mInfoOnClick = infoOnClick;
			mStarOnClick = starOnClick;
			mDeleteOnClick = deleteOnClick;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The adapter has no appState field of its own, so this assigns the activity's field
			// again.
			appState = (ActaGlobal)context.getApplicationContext();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Log.d(TAG, "getView: position: " + position); 
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.article_cell, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.article_cell_title);
				holder.authors = (TextView)convertView.findViewById(R.id.article_cell_authors);
				holder.meta = (TextView)convertView.findViewById(R.id.article_cell_meta);
				holder.info = (ImageView) convertView.findViewById(R.id.article_cell_button_info);
				holder.star = (ImageView) convertView.findViewById(R.id.article_cell_button_star);
				holder.buttonAbstract = (Button) convertView.findViewById(R.id.article_cell_button_abstract);
				holder.buttonPdf = (Button) convertView.findViewById(R.id.article_cell_button_pdf);
				holder.progress = (ProgressBar)convertView.findViewById(R.id.article_cell_progress);
				holder.deleteHolder = (RelativeLayout) convertView.findViewById(R.id.article_cell_delete_holder);
				holder.delete = (ImageView)convertView.findViewById(R.id.article_cell_image_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Positions here exclude the sponsor header, so they index articles directly.
			Article article = articles.get(position);
			holder.title.setText(article.getTitle());
			holder.authors.setText(article.getAuthors());
			holder.meta.setText(article.getMeta());
			
			ImageHelper.setImageToView("", "", holder.info, appState.getDip(30), appState.getDip(30), R.drawable.icon_info, false, appState);

			// A downloaded article shows Open even if isDownloading would also be true, because
			// that check comes first.
			if (mDownloads.contains(article)) {
				holder.buttonPdf.setText("Open");
			} else if (appState.isDownloading(article.getId())) {
				holder.buttonPdf.setText("Cancel");
			} else {
				holder.buttonPdf.setText("Get PDF");
			}
			if (mFavorites.contains(article)) {
				holder.star.setImageDrawable(appState.getStarSelected());
			} else {
				holder.star.setImageDrawable(appState.getStar());
			}

			// Progress above 0 shows a determinate bar, 0 shows an indeterminate one, and -1 hides
			// it.
			if (mProgress[position] > 0) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setIndeterminate(false);
				holder.progress.setMax(article.getPdfSize());
				holder.progress.setProgress(mProgress[position]);
			} else if (mProgress[position] == 0) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setIndeterminate(true);
				holder.progress.setProgress(0);
			} else {
				holder.progress.setVisibility(View.GONE);
				holder.progress.setIndeterminate(true);
				holder.progress.setProgress(0);
			}
			
			// Delete holders appear only in the downloads list while edit mode is on.
			if (listType == ListType.DOWNLOADS && inEditMode) {
				holder.deleteHolder.setVisibility(View.VISIBLE);
				holder.delete.setImageDrawable(mTrashIcon);
			} else {
				holder.deleteHolder.setVisibility(View.GONE);
			}
			 
			// Listeners and tags are set on every bind, because a recycled row still carries the
			// previous row's article and position; the PDF and delete handlers read the position
			// back from the article_cell_meta tag.
			holder.buttonPdf.setOnClickListener(mPdfOnClick);
			holder.buttonAbstract.setOnClickListener(mAbstractOnClick);
			holder.info.setOnClickListener(mInfoOnClick);
			holder.star.setOnClickListener(mStarOnClick);
			holder.deleteHolder.setOnClickListener(mDeleteOnClick);
			holder.buttonPdf.setTag(article);
			holder.buttonPdf.setTag(R.id.article_cell_meta, position);
			holder.buttonAbstract.setTag(article);
			holder.info.setTag(article);
			holder.star.setTag(article);
			holder.deleteHolder.setTag(article);
			holder.deleteHolder.setTag(R.id.article_cell_meta, position);

			return convertView;
		}	

		
		@Override
		public int getCount() {
			// The count follows the issue's current article list, so replacing that list on delete
			// changes how many rows are shown.
			return mIssue.getArticles().size();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit menu is inflated only for the downloads list.
		if (listType == ListType.DOWNLOADS) {
			getMenuInflater().inflate(R.menu.articles_menu, menu);
			ActionBarHelper.setImageFilter(menu, this);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBool = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_articles_change) {
			// Redrawing shows or hides the delete holders, and the menu item's title switches
			// between Done and Edit.
			inEditMode = !inEditMode;
			mAdapter.notifyDataSetChanged();
			if (inEditMode) {
				item.setTitle("Done");
			} else {
				item.setTitle("Edit");
			}
			
		} else {
			returnBool = super.onOptionsItemSelected(item);
		}

		return returnBool;
	}
	
	/**
	 * Returns null for a position outside the visible range; otherwise it returns the bar of a row
	 * newly built by getView with no convertView.
	 */
	private ProgressBar getProgressBar(int position) {
		ProgressBar progress = null;
	    int start = mListView.getFirstVisiblePosition();
	    int end = mListView.getLastVisiblePosition();
	    if (position >= start && position <= end) {
	        progress = (ProgressBar) this.mAdapter.getView(position, null, null).findViewById(R.id.article_cell_progress);
	    }
	    return progress;
	}
	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global)getApplicationContext(); 
		// The pause time in milliseconds is what onResume measures the absence against.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		final Global appState = (Global) getApplicationContext();
		// Runs only when the time away exceeds the splash time; for example, with a splash time of
		// 300000 ms, an absence of 400000 ms qualifies.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (shouldShowSplash) {
				// Project settings decide whether to start the splash screen or a
				// BackgroundThread.
				if (appState.getSL(appState.getProjectName()).isUseSplash()) {
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else {
					BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
					t.start();
				}
			}
		}
		// Reset here so that only the resume right after opening a PDF skips the check.
		shouldShowSplash = true;
	}
}
