/*
 * Shows a collapsible list of the presentations attached to a PdfObject or ExhibitorObject taken
 * from the activity's intent. Tapping a row downloads the file, or opens an already downloaded
 * file in a PdfFragment inside the pdf container. The row click listener built in onCreateView
 * chooses between three actions: cancel a running DownloadFile, open the local file, or start a
 * download, asking for a username and password first when the presentation is protected.
 * DownloadFile and DocumentsListAdapter share per-row state through the adapter's progress and
 * barDone arrays, indexed by row position, and through the downloads map keyed by presentation id.
 * Opening a file sets pdfFile and currPresentation and invalidates the options menu, so
 * onCreateOptionsMenu can offer a share action whose intent also copies the file into the public
 * downloads folder.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements the share-target listener so that picking a share target clears shouldShowSplash on
 * whichever of the two slide activities hosts this fragment.
 */
public class DocumentsFragment extends Fragment implements ShareActionProvider.OnShareTargetSelectedListener  {
	
	/**
	 * Argument key; when true, the left, right and bottom margins of the list header are set to
	 * zero.
	 */
	public static final String NO_PADDING = "NO_PADDING";
	/**
	 * At most one of pdf and eo is filled from the intent, with pdf checked first; the listener
	 * and the adapter read eo first when choosing the presentation list.
	 */
	private PdfObject pdf;
	private ExhibitorObject eo;
	private int layoutId;
	private int pdfLayoutId;
	private Global appState;
	private AnimatingRelativeLayout rel;
	private ImageView toggleArrow;
	private LinearLayout toggleLayout;
	private LinearLayout pdfLayout;
	private View.OnClickListener listener;
	private DocumentsListAdapter adapter;
	private View rootView;
	/**
	 * Running and finished download tasks, keyed by presentation id; entries are only added here,
	 * so a later tap finds a finished task and does not treat it as running.
	 */
	private HashMap<String, DownloadFile> downloads;
	/**
	 * pdfFile and currPresentation are set together when a document is opened, and the share item
	 * needs both to be non-null.
	 */
	private File pdfFile;
	private MenuItem shareItem;
	private Presentation currPresentation;
	private ListView list;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Limits the storage permission request made inside getShareIntent to one attempt per fragment
	 * instance.
	 */
	private boolean hasAskedForPermission = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
		// Expects the activity intent to carry extras, with either a "pdf" or an "eo" entry.
		if (getActivity().getIntent().getExtras().get("pdf") != null) {
			pdf = (PdfObject) getActivity().getIntent().getExtras().get("pdf");
		} else if (getActivity().getIntent().getExtras().get("eo") != null){
			eo = (ExhibitorObject) getActivity().getIntent().getExtras().get("eo");
		}
		
		appState = (Global) getActivity().getApplicationContext();
		// Both layout ids must be supplied as fragment arguments: one for the whole view and one
		// for the container that hosts the PdfFragment.
		layoutId = getArguments().getInt("layoutId");
		pdfLayoutId = getArguments().getInt("pdfLayoutId");
		rootView = inflater.inflate(layoutId, container, false);
		
		// If told to have no padding then remove it
		if (getArguments() != null && getArguments().getBoolean(NO_PADDING)) {
			RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.slide_general_options_list_holder_head);
			
			if (rl != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
	     		lp.leftMargin = 0;
	     		lp.rightMargin = 0;
	     		lp.bottomMargin = 0;
	     		rl.setLayoutParams(lp);
			}
		}
		
	    pdfLayout = (LinearLayout) rootView.findViewById(pdfLayoutId);
		// The pdf container stays hidden until a document is opened.
		pdfLayout.setVisibility(LinearLayout.GONE);
		
		System.out.println("pdfLayoutId: " + pdfLayoutId + "layoutId: " + layoutId );

		// Keeps an existing map when the view is rebuilt on the same instance, so downloads still
		// running can be found and cancelled.
		if (downloads == null) {
			downloads = new HashMap<String, DownloadFile>();
		}
		// Cleared so the share item stays hidden until a document is opened in this view.
		pdfFile = null;
		currPresentation = null;
		
		listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Presentation pres = null;
				// The view id is the row position set in getView, so it indexes the same
				// presentation list the adapter draws from.
				if (eo != null) {
					pres = eo.getPresentations().get(v.getId());
				} else {
					pres = pdf.getPresentations().get(v.getId());
				}
				
				final int id = v.getId();
				
				System.out.println("Pres: " + pres.getName() + " - " + pres.getFilename());

				File presFile = appState.getPresentation(pres);

				// If downloading file cancel it
				System.out.println("downloads.containsKey(): " + downloads.containsKey(pres.getId()));
				if (downloads.containsKey(pres.getId())) {
					System.out.println("" + downloads.get(pres.getId()).getStatus());
				}

				// A tap on a presentation whose task is still running cancels it with
				// interruption, deletes the partial file, and sets progress to -1 so the row
				// returns to its idle look.
				if (downloads.containsKey(pres.getId()) && downloads.get(pres.getId()).getStatus() == AsyncTask.Status.RUNNING) {
					 
					downloads.get(pres.getId()).cancel(true);
					presFile.delete();
					adapter.progress[v.getId()] = -1;
					adapter.notifyDataSetChanged();
				}  else if (presFile != null && presFile.exists() && presFile.isFile()) {
					
					// If the file was already downloaded open it
					pdfFile = presFile;
					currPresentation = pres;
					// Rebuilds the options menu so the share item can appear for the newly opened
					// document.
					getActivity().supportInvalidateOptionsMenu();
			    	// The activity intent is rewritten to view the file's path; the PdfFragment
			    	// itself receives only the file name through its arguments.
			    	Uri uri = Uri.parse(presFile.getAbsolutePath());
					getActivity().getIntent().setData(uri);
					getActivity().getIntent().setAction(Intent.ACTION_VIEW);
					
					// Collapses the list, resets the arrow and shows the pdf container before the
					// fragment is placed in it.
					rel.hide();
					toggleArrow = (ImageView) rootView.findViewById(R.id.slide_general_options_arrow);
					toggleArrow.setImageResource(R.drawable.arrow);
					pdfLayout.setVisibility(LinearLayout.VISIBLE);

					PdfFragment frag = new PdfFragment();
					Bundle bundle = new Bundle();
					bundle.putString("pdf_file_name", presFile.getName());
					frag.setArguments(bundle);
					System.out.println("pdfLayoutId: " + pdfLayoutId);
					// replace, not add, so a newly opened document takes the place of the one
					// shown before.
					getActivity().getSupportFragmentManager().beginTransaction()
						.replace(pdfLayoutId, frag)
					.commit();
				} else {
					
					// Else start downloading the pdf
					System.out.println("Download: " + pres.getFilename());
					SharedPreferences preferences = appState.getSharedPreferences();
					// Defaults to "-1" when nothing is saved, so the check below fails unless
					// credentials were stored earlier.
					String user = preferences.getString("conf_username", -1 + "");
					String pass = preferences.getString("conf_password", -1 + "");
					
					// If password is required to download this document
					if (pres.isPasswordProtected() && !(user.equals(appState.getSL(appState.getProjectName()).getUsername())
													&& pass.equals(appState.getSL(appState.getProjectName()).getPassword()))) {
						final SharedPreferences tempPresFinal = preferences;
						final Presentation pres2 = pres;
						Callback callback = new Callback() {

							@Override
							public void onUpdate(boolean access) {
								
								if (access) {
									SharedPreferences.Editor edit = tempPresFinal.edit();
									edit.putString("conf_username", appState.getSL(appState.getProjectName()).getUsername());
									edit.putString("conf_password", appState.getSL(appState.getProjectName()).getPassword());
									edit.commit();
									
									// Uses the row position captured in id. The task is recorded
									// so that a second tap on this row cancels it.
									DownloadFile df = new DownloadFile(id, pres2, adapter);
									df.execute();
									downloads.put(pres2.getId(), df);
									
								} else {
									Toast.makeText(getActivity(), getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onUpdate(String data) {
								// Not using
							}

							@Override
							public void onUpdate(String[] data) {
								// Not using
							}
						};
						
						promptPassword(callback);
						
					} else {
						DownloadFile df = new DownloadFile(v.getId(), pres, adapter);
						df.execute();
						downloads.put(pres.getId(), df);
					}
				}
				// Re-measures the list height after a row changed state, since the list is sized
				// to its children.
				Utility.setListViewHeightBasedOnChildren(list);
			}	
		};
		
		list = (ListView) rootView.findViewById(R.id.slide_general_options_list);
		// The adapter is handed pdf but takes its rows from eo when eo is set.
		adapter = new DocumentsListAdapter(getActivity(), R.layout.slide_option_cell, pdf, listener);
		list.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(list);
		
		rel = (AnimatingRelativeLayout) rootView.findViewById(R.id.slide_general_options_list_holder);
		// The list starts collapsed; tapping the header toggles it and swaps the arrow icon.
		rel.hide();
		
		toggleArrow = (ImageView) rootView.findViewById(R.id.slide_general_options_arrow);
		toggleLayout = (LinearLayout) rootView.findViewById(R.id.slide_general_options_layout);
		toggleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rel.isVisible()) {
					rel.hide();
					toggleArrow.setImageResource(R.drawable.arrow);	
				} else {
					rel.show();
					toggleArrow.setImageResource(R.drawable.arrow_open);
				}
			}
		});		
		
		return rootView;
	}
	
	/**
	 * Builds a dialog with username and password fields. OK compares both fields with the getSL
	 * credentials for the project and calls onUpdate(true) or onUpdate(false). Cancel does
	 * nothing, so the callback is not called at all.
	 */
	private void promptPassword(final Callback callback) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getString(R.string.password));

		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(llParams);

		final EditText userInput = new EditText(getActivity());
		userInput.setHint(getString(R.string.username));

		final EditText passInput = new EditText(getActivity());
		passInput.setHint(getString(R.string.password));

		ll.addView(userInput);
		ll.addView(passInput);

		alert.setView(ll);

		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 

				// Concatenating with "" turns the Editable into a String for the equality check.
				String user = "" + userInput.getText();
				String pass = "" + passInput.getText();
								
				if (user.equals(appState.getSL(appState.getProjectName()).getUsername()) && pass.equals(appState.getSL(appState.getProjectName()).getPassword())) {
					callback.onUpdate(true);
				} else {
					callback.onUpdate(false);
				}
			}
		});

		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		alert.show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
	    Log.d(getClass().toString(), "onCreateOptionsMenu()");
	    // Clears items added by others before inflating, so the documents menu items are not
	    // duplicated.
	    menu.clear();
	    inflater.inflate(R.menu.menu_documents, menu);
		ActionBarHelper.setImageFilter(menu, getActivity());

		shareItem = menu.findItem(R.id.action_send_document);
		
		System.out.println("currPresentation: " + currPresentation);
		// The share item is shown only when a document is open and its presentation is printable;
		// otherwise it stays hidden.
		if (currPresentation != null && pdfFile != null && currPresentation.isPrintable()) {
			shareItem.setVisible(true);
			mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
			// getShareIntent also copies the file into the public downloads folder and may request
			// storage permission as a side effect.
			mShareActionProvider.setShareIntent(getShareIntent(false));
			mShareActionProvider.setOnShareTargetSelectedListener(this);
		} else {
			shareItem.setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("onOptionsItemSelected()");
		boolean ret = true;
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			getActivity().finish();
			ret = true;
		} else {
			if (item.getItemId() == R.id.action_send_document) {
				SlidingMenuActivity act = ((SlidingMenuActivity) getActivity());
				// Without write permission the request is made here, and on grant getShareIntent
				// runs again only for its copy step; the intent it returns is not used.
				if (!act.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					act.requestPerms(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100, new PermissionCallback() {
						
						@Override
						public void permissionGranted() {
				        	getShareIntent(true);
						}

						@Override
						public void permissionNotGranted() {
							
						}
					});
				}
				System.out.println("Share notes");
		        // Clears the host activity's shouldShowSplash flag, as onShareTargetSelected does.
		        if (getActivity() instanceof AbstractSlideView) {
		        	((AbstractSlideView) getActivity()).shouldShowSplash = false;
		        } else if (getActivity() instanceof ExhibitorSlideView) {
		        	((ExhibitorSlideView) getActivity()).shouldShowSplash = false;
		        }
			}
	        // Fragment's default handler returns false, so the share item is reported as not
	        // consumed here.
	        ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	/**
	 * Builds an ACTION_SEND intent of type application/pdf with the pdf or exhibitor title as
	 * subject. The stream is a FileProvider content URI, and read access is granted to the
	 * receiver. It also copies pdfFile into the public Downloads folder. Without write permission
	 * the share item is hidden and permission is requested once: a grant shows the item and copies
	 * the file, a refusal keeps the item hidden.
	 */
	private Intent getShareIntent(boolean withCreate) {
		System.out.println("getShareIntent()");
		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("application/pdf");
		System.out.println("pdf: " + pdf);
		if (pdf != null) {
			i.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());
		} else if (eo != null) {
			i.putExtra(Intent.EXTRA_SUBJECT, eo.getTitle());
		}

		// The authority is the package name plus ".files"; getUriForFile throws
		// IllegalArgumentException if pdfFile lies outside the paths configured for that
		// authority.
		i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile));
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// Copy the file to the download directory
		File appDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		appDirectory.mkdirs();
		// The copy keeps the private file's name, so opening the same document again overwrites
		// the earlier copy.
		final File cacheFile = new File(appDirectory, pdfFile.getName());
		SlidingMenuActivity act = ((SlidingMenuActivity) getActivity());
		if (!act.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			shareItem.setVisible(false);
			if (!hasAskedForPermission) {
				hasAskedForPermission = true;
				act.requestPerms(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100, new PermissionCallback() {
							
							@Override
							public void permissionGranted() {
								shareItem.setVisible(true);
								try {
						        	// Deleting first lets createNewFile create a fresh empty file,
						        	// because createNewFile returns false when the file already
						        	// exists.
						        	cacheFile.delete();
									cacheFile.createNewFile();
									FileInputStream fis = appState.getFileInputStream(pdfFile.getName());
						        	System.out.println("appState.getFileInputStream(): " + appState.getStoragePath() + "/" + pdfFile.getName());
									FileOutputStream fos = new FileOutputStream(cacheFile);
									appState.copyFile(fis, fos);
									
									System.out.println("cacheFile.exists(): " + cacheFile.exists());
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
							
							@Override
							public void permissionNotGranted() {
								shareItem.setVisible(false);
							}
						});
			}
		} else {
			shareItem.setVisible(true);
			try {
	        	cacheFile.delete();
				cacheFile.createNewFile();
				FileInputStream fis = appState.getFileInputStream(pdfFile.getName());
	        	System.out.println("appState.getFileInputStream(): " + appState.getStoragePath() + "/" + pdfFile.getName());
				FileOutputStream fos = new FileOutputStream(cacheFile);
				appState.copyFile(fis, fos);
				
				System.out.println("cacheFile.exists(): " + cacheFile.exists());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return i;
}
	
	@Override
	public boolean onShareTargetSelected(ShareActionProvider source,
			Intent intent) {
		
        // Clears the same splash flag as the menu handler when the user picks an app from the
        // share list.
        if (getActivity() instanceof AbstractSlideView) {
        	((AbstractSlideView) getActivity()).shouldShowSplash = false;
        } else if (getActivity() instanceof ExhibitorSlideView) {
        	((ExhibitorSlideView) getActivity()).shouldShowSplash = false;
        }
		return false;
	}

	/**
	 * Downloads one presentation into app storage for list row pos. It reports failure by
	 * publishing the progress value -1337, which onProgressUpdate checks for on the UI thread.
	 */
	public class DownloadFile extends AsyncTask<String, Integer, String> {
		private int pos;
		private Presentation pres;
		private DocumentsListAdapter adapter;

		public DownloadFile(int pos, Presentation pres, DocumentsListAdapter adapter) {
			this.pos = pos;
			this.pres = pres;
			this.adapter = adapter;
		}

		@Override
		protected String doInBackground(String... sUrl) {

			try {		    	
					HttpClient client = new DefaultHttpClient();
					// The address is built from the project_name string resource and the
					// presentation's filename.
					String url = "http://www.downloads.example/servers/" + getString(R.string.project_name) + "/" + pres.getFilename();
					System.out.println("URL: " + url);
					HttpPost request = new HttpPost(url);
					request.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");

					try {
						HttpResponse response = client.execute(request);
						StatusLine status = response.getStatusLine();
						// Only status 200 counts as success; any other code is reported as a
						// failure.
						if (status.getStatusCode() == 200) {
					    	InputStream in = response.getEntity().getContent();
					    	// Saves under the last path segment of the filename, e.g.
					    	// "docs/2/a.pdf" becomes "a.pdf", since lastIndexOf("/") + 1 is the
					    	// index just past the final slash; a name without a slash is kept
					    	// whole.
					    	OutputStream output = appState.getFileOutputStream(pres.getFilename().substring(pres.getFilename().lastIndexOf("/") + 1));
					    	long total = 0;
					    	int count;
					    	// getContentLength returns a negative value when the length is
					    	// unknown, and then no percentage is published.
					    	long fileLength = response.getEntity().getContentLength();
					    	byte data[] = new byte[1024];
					    	// Stops at the end of the stream or as soon as the task is cancelled.
					    	while ((count = in.read(data)) != -1 && !isCancelled()) {
			                    total += count;
			                    // publishing the progress, when the length is known
			                    if (fileLength > 0)
			                    	publishProgress((int)(total * 100 / fileLength));
					    		output.write(data, 0, count);
						    }
					    	output.flush();
					    	output.close();
					    	in.close();
					    	// A cancelled download leaves no part behind
					    	if (isCancelled()) {
					    		appState.getPresentation(pres).delete();
					    	}
					    	// A cancelled task gets onCancelled instead of onPostExecute, so this
					    	// "ok" does not mark a cancelled row as done.
					    	return "ok";
						} else {
							publishProgress(-1337);
						}

					} catch (IOException e) {
						System.out.println(" - Conection " + e.getMessage());
						publishProgress(-1337);
					} catch (ArrayIndexOutOfBoundsException e) {
						System.out.println(" - Conection");
						publishProgress(-1337);
					}
			} catch (Exception e) {
				publishProgress(-1337);
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// A progress of 0 makes getView show the bar and the "click to cancel" text for this
			// row.
			adapter.progress[pos] = 0;
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPreExecute();
			System.out.println("Done downloading");
			// Only a document that arrived whole is done and goes to My documents
			if ("ok".equals(result)) {
				adapter.barDone[pos] = true;
				appState.addToMyDocumentsList(pres);
			}
			// Redraws rows after both success and failure, so the icon and text follow the new
			// file state.
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// On the failure signal, the row is reset to idle with -1 and the file at the
			// presentation's storage path is deleted.
			if (progress[0] == -1337) {
				Toast.makeText(getActivity(), "Wasn't able to download pdf. Do you have internet connection?", Toast.LENGTH_LONG).show();
				adapter.progress[pos] = -1;
				appState.getPresentation(pres).delete();
			} else {
				
				// Updates the bar directly only when the row is on screen. The child index is
				// relative to the first visible row: with first visible 3 and pos 5, child 2 is
				// updated.
				if (list.getFirstVisiblePosition() <= pos && list.getLastVisiblePosition() >= pos) {
					int childIndex = pos - list.getFirstVisiblePosition();
					ProgressBar pb = (ProgressBar) list.getChildAt(childIndex).findViewById(R.id.progressBar);
					pb.setProgress(progress[0]);	
				}
			}
		}
	}
	
	/**
	 * Draws each presentation row. progress holds -1 for an idle row and 0 or more once a download
	 * starts, and barDone marks a download that finished whole.
	 */
	public class DocumentsListAdapter extends ArrayAdapter<String> {

		private PdfObject pdf;
		private View.OnClickListener listener;
		private ArrayList<Presentation> presentations;
		private int[] progress;
		private boolean[] barDone;
		private LayoutInflater mInflater;
		private Global appState;

		public DocumentsListAdapter(Context context, int resource, PdfObject pdf, View.OnClickListener listener) {
			// No items are passed to ArrayAdapter; getCount and getView use presentations instead.
			super(context, resource);

			this.pdf = pdf;
			this.listener = listener;
			if (eo != null) {
				this.presentations = eo.getPresentations();
			} else {
				this.presentations = pdf.getPresentations();
			}
			// Both arrays are sized to the presentation list at construction and indexed by row
			// position.
			this.progress = new int[presentations.size()];
			this.barDone = new boolean[presentations.size()];
			// -1 marks every row as not downloading.
			for (int i = 0 ; i < progress.length; i++) {
				progress[i] = -1;
			}
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.appState = (Global) context.getApplicationContext();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}		
			
			Presentation pres = presentations.get(position);
			holder.title.setText(pres.getName());
			File presFile = appState.getPresentation(pres);

			// A row with a download in progress shows the bar and the cancel hint. A row with a
			// file already present hides both. A row without a file also hides both.
			if (progress[position] >= 0 && barDone[position] == false) {
				holder.progress.setVisibility(ProgressBar.VISIBLE);
				holder.subTitle.setVisibility(TextView.VISIBLE);
				holder.subTitle.setText("click to cancel");
			} else if (presFile != null && presFile.isFile()) {
				holder.subTitle.setText("click to open");
				holder.progress.setVisibility(ProgressBar.GONE);
				holder.subTitle.setVisibility(TextView.GONE);
			} else {
				holder.progress.setVisibility(ProgressBar.GONE);
				holder.subTitle.setVisibility(TextView.GONE);
			}	
			
			// The document icon needs an existing file and no download in progress: progress -1
			// (idle) or 0 (just started) passes the check, as does a finished bar. Any other case
			// shows the download arrow.
			if (presFile != null && presFile.isFile() && (progress[position] <= 0 || barDone[position])) {
				holder.image.setImageDrawable(appState.getResources().getDrawable(R.drawable.document_icon));
			} else {
				holder.image.setImageDrawable(appState.getResources().getDrawable(R.drawable.download_arrow));
			}

			// The row id is the position, used by the click listener to find the presentation
			convertView.setId(position);
			convertView.setOnClickListener(listener );
			return convertView;
		}

		@Override
		public int getCount() {
			// The count comes from the presentation list, not from ArrayAdapter's empty item list.
			return presentations.size();
		}

		/**
		 * Caches the four child views of a recycled row so findViewById runs only when the row is
		 * first inflated.
		 */
		private class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView image;
			ProgressBar progress;
		}
	}

}
