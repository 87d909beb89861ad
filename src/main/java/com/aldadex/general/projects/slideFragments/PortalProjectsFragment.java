/*
 * Lists portal projects in a sticky-header list whose adapters nest as ProjectsTableAdapter inside
 * a TimedUndoAdapter inside a header decorator. Clicks and dismissals use their positions against
 * mAdapter. onResume clears the inner project and reloads the data from Global. A tap then goes
 * one of three ways: edit mode schedules a dismissal, a downloaded project opens through
 * SplashScreen, and any other project starts a DownloadProject task unless one is already running
 * for that name. The task writes its progress into the adapter's active-download map on the main
 * thread. On success it records the project in Global and tells the host activity through
 * OnProjectEventListener.
 */
package com.aldadex.general.projects.slideFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.aldadex.actaorthopaedica.global.ActaGlobal;
import com.aldadex.general.R;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.Project;
import com.aldadex.general.projects.adapter.ProjectsTableAdapter;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.zipper.Decompress;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * A page of the projects portal: all projects of the portal (projects.plist), or with the argument
 * "downloaded_view" the downloaded ones. Tapping a project that is not downloaded downloads its
 * data (servers/<name>/<name>.zip, unpacked into its storage) with the row's progress; tapping a
 * downloaded one opens it on its own home screen. In edit mode (downloaded page) a tap deletes the
 * project after a few seconds in which its row offers undo.
 */
public class PortalProjectsFragment extends Fragment {

	/**
	 * Callbacks to the host activity: onProjectDeleted after rows are removed by a completed
	 * dismissal, and onProjectDownloaded after a download and unzip both succeed.
	 */
	public interface OnProjectEventListener {
		public void onProjectDeleted();
		public void onProjectDownloaded();
	}

	private Global appState;
	private OnProjectEventListener mListener;
	/**
	 * True for the downloaded page; it picks the data source in reloadData and makes the edit
	 * button visible.
	 */
	private boolean mDownloadedView;
	/**
	 * Toggled by the edit button; while true, a row tap schedules deletion instead of opening or
	 * downloading.
	 */
	private boolean mIsInEditMode;
	private ProjectsTableAdapter mAdapter;
	private TimedUndoAdapter mUndoAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement
		// OnProjectEventListener; the listener is used by the dismiss callback and by
		// DownloadProject.onPostExecute.
		mListener = (OnProjectEventListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.portal_projects_fragment, container, false);
		appState = (Global) getActivity().getApplicationContext();
		// Without arguments, or without the flag, the page lists all projects.
		mDownloadedView = getArguments() != null && getArguments().getBoolean("downloaded_view", false);

		// Filled by reloadData in onResume, once the portal's own project is the current one.
		mAdapter = new ProjectsTableAdapter(getActivity(), R.layout.project_cell, R.id.project_title, new ArrayList<Project>(), mDownloadedView);
		mUndoAdapter = new TimedUndoAdapter(mAdapter, getActivity(), new OnDismissCallback() {
			@Override
			public void onDismiss(ViewGroup listView, int[] positions) {
				// Walking the array backwards removes later positions first when the positions
				// ascend, e.g. {2, 5} removes 5 and then 2, so the first removal does not shift
				// the index still waiting.
				for (int i = positions.length - 1; i >= 0; i--) {
					mAdapter.removeProject(positions[i]);
				}
				mListener.onProjectDeleted();
			}
		}) {
			// The sticky list holds each row in a WrapperView (with its header); the row of this
			// adapter is the WrapperView's item.
			@Override
			public View getPrimaryView(View view) {
				return super.getPrimaryView(view instanceof WrapperView ? ((WrapperView) view).getItem() : view);
			}

			@Override
			public View getUndoView(View view) {
				return super.getUndoView(view instanceof WrapperView ? ((WrapperView) view).getItem() : view);
			}
		};
		StickyListHeadersListView list = (StickyListHeadersListView) view.findViewById(R.id.portal_projects_list);
		StickyListHeadersAdapterDecorator decorator = new StickyListHeadersAdapterDecorator(mUndoAdapter);
		decorator.setStickyListHeadersListView(list);
		list.setAdapter(decorator);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Project proj = mAdapter.getItem(position);
				// In edit mode the project is not removed here; removal happens only when the
				// dismiss callback runs.
				if (mIsInEditMode) {
					mUndoAdapter.dismiss(position);
				} else if (appState.getDownloadedProjectsList(appState.getRootProjectName()).contains(proj)) {
					((ActaGlobal) appState).setInnerProject(proj);
					Intent intent = new Intent(getActivity(), SplashScreen.class);
					intent.putExtra("projectName", proj.getName());
					startActivity(intent);
				} else if (!mAdapter.getActiveDownloads().containsKey(proj.getName())) {
					new DownloadProject(proj).execute();
				}
			}
		});

		final Button edit = (Button) view.findViewById(R.id.portal_projects_edit);
		edit.setVisibility(mDownloadedView ? View.VISIBLE : View.GONE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag, the button label and the adapter's edit mode are changed together; the
				// refresh redraws the rows in their new mode.
				mIsInEditMode = !mIsInEditMode;
				edit.setText(mIsInEditMode ? R.string.done : R.string.edit);
				mAdapter.setIsInEditMode(mIsInEditMode);
				mAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The portal lists the projects of the app's own project.
		((ActaGlobal) appState).setInnerProject(null);
		reloadData();
	}

	public void reloadData() {
		// The downloaded page lists only the root project's downloaded projects, and the other
		// page lists every project from Global.
		mAdapter.setData(mDownloadedView ? appState.getDownloadedProjectsList(appState.getRootProjectName()) : appState.getProjectsList());
		mAdapter.notifyDataSetChanged();
	}

	/** Downloads a project's zip into its storage and unpacks it there; the progress shows in the project's row. */
	private class DownloadProject extends AsyncTask<Void, Integer, Boolean> {
		private Project proj;

		public DownloadProject(Project proj) {
			this.proj = proj;
		}

		@Override
		protected void onPreExecute() {
			// Registering the download at 0 before the background work starts shows a progress row
			// at once and makes further taps on it fall through in onItemClick.
			mAdapter.setActiveDownload(proj.getName(), 0);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String zipName = proj.getName() + ".zip";
			// The result sits in a one-element array so the anonymous Callback below can set it.
			final boolean[] unzipped = new boolean[1];
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet("http://www.projects-host.example/servers/" + proj.getName() + "/" + zipName));
				if (response.getStatusLine().getStatusCode() != 200) {
					// A non-200 status fails before any file is opened.
					return false;
				}
				HttpEntity entity = response.getEntity();
				long total = entity.getContentLength();
				InputStream in = entity.getContent();
				// The zip is written into the project's own storage, where Decompress reads it
				// back through getFile.
				FileOutputStream out = appState.getFileOutputStream(zipName, proj.getName());
				byte[] buffer = new byte[4096];
				long written = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					written += read;
					// The percentage comes from bytes written over content length, e.g. 2048 of
					// 8192 bytes gives 25.
					publishProgress((int) (written * 100 / total));
				}
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// run() is called directly rather than start(), so unzipping happens on this
			// background thread and the callback has set unzipped[0] before the return below;
			// deleteZip is true and flatten is false, so folders are kept and the zip is removed.
			new Decompress(appState.getFile(zipName, proj.getName()).getAbsolutePath(), appState.getStoragePath(proj.getName()) + "/", appState, true, false, new Callback() {
				public void onUpdate(String result) {
				}

				public void onUpdate(String[] result) {
				}

				public void onUpdate(boolean success) {
					unzipped[0] = success;
				}
			}).run();
			return unzipped[0];
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mAdapter.setActiveDownload(proj.getName(), progress[0]);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The entry is removed whatever the outcome, so the row stops showing progress and can
			// be tapped again.
			mAdapter.removeActiveDownload(proj.getName());
			if (success) {
				appState.addDownloadedProjectToList(proj);
				mListener.onProjectDownloaded();
			} else {
				Toast.makeText(appState, R.string.projects_download_failed, Toast.LENGTH_LONG).show();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
