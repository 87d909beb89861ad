/*
 * Adapts a list of projects for a list with sticky headers and swipe-to-undo rows, filling each
 * row through a view holder that is reused across recycled views. Each row shows a title,
 * location, dates and an icon loaded through a shared image loader. It also shows one of three
 * status indicators, picked from the app-wide downloaded list and this adapter's map of downloads
 * in progress. Callers keep that map current through setActiveDownload and removeActiveDownload.
 * Edit mode swaps each icon for a trash image, and removeProject deletes through the app state and
 * reloads the list from it.
 */
package com.aldadex.general.projects.adapter;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.Project;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProjectsTableAdapter extends ArrayAdapter<Project> implements UndoAdapter, StickyListHeadersAdapter
{

	private Global appState;

	/**
	 * Shared by every instance: the short pattern is used for the row's date range and the sticky
	 * header, the long one for the in-row header title.
	 */
	private static final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat mFormatLong = new SimpleDateFormat("d MMM yyyy");

	private ArrayList<Project> mList;
	private final Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Keyed by project name; each value is the progress passed straight to the row's ProgressBar.
	 */
	private HashMap<String, Integer> mActiveDownloads;
	private boolean mIsDownloaded;
	private boolean mIsInEditMode;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;


	public ProjectsTableAdapter(Context context, int layout, int tvResource, List<Project> list, boolean isDownloaded)
	{
		super(context, layout, tvResource, list);
		System.out.println("ProjectsTableAdapter() - mList: "+mList );
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		mList = (ArrayList<Project>) list;
		appState = ((Global)context.getApplicationContext());
		mActiveDownloads = new HashMap<String, Integer>();
		mIsDownloaded = isDownloaded;

		// ImageLoader is a process-wide singleton, so this configuration applies to every user of
		// the loader, not just this adapter.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);

		// With both caches off, every bind reloads the image from its file or URL; EXIF
		// orientation is still applied.
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.build();

	}

	@Override
	public View getView (final int position, View convertView, ViewGroup parent)
	{
		final Project proj = mList.get(position);
		// Looked up again for every row, so a project downloaded elsewhere shows as downloaded on
		// its next bind; contains relies on Project's equals.
		final ArrayList<Project> downloadedProjects = appState.getDownloadedProjectsList(appState.getRootProjectName());
		final ProjectViewHolder holder;

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.project_cell, parent, false);
			holder = new ProjectViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.project_header_title);
			holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.project_header_layout);
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.project_main_layout);
			holder.title = (TextView) convertView.findViewById(R.id.project_title);
			holder.location = (TextView) convertView.findViewById(R.id.project_location);
			holder.dates = (TextView) convertView.findViewById(R.id.project_dates);
			holder.icon = (ImageView) convertView.findViewById(R.id.project_icon);
			holder.downloadArrow = (ImageView) convertView.findViewById(R.id.project_download_arrow);
			holder.disclosureArrow = (ImageView) convertView.findViewById(R.id.project_disclosure_arrow);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.project_progress_bar);
			int color = convertView.getResources().getColor(R.color.disclosure);
			// Multiplying by zero and adding the colour turns every pixel's RGB into the
			// disclosure colour while keeping alpha, so the arrow is tinted solid.
			LightingColorFilter lc = new LightingColorFilter(0x000000, color);

			// Done only when the view is first inflated; a recycled view keeps the tinted arrow
			// from its first bind.
			holder.disclosureArrow.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.icon_arrow_right_trim,30,30));
			holder.disclosureArrow.getDrawable().setColorFilter(lc);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ProjectViewHolder) convertView.getTag();
		}

		System.out.println("proj.starts(): "+proj.getStarts());

		//Set the header title (the date)
		holder.header.setText(proj.getStarts() != null ? mFormatLong.format(proj.getStarts()) : "");

		// The check uses the app's current project name, not this row's project, so every row
		// takes the same branch in a given state.
		if(appState.getSL(appState.getProjectName()).isClinic()) {

			holder.headerLayout.setVisibility(View.GONE);
			holder.dates.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mainLayout.getLayoutParams();
			params.topMargin = appState.getDip(8);
			holder.mainLayout.setLayoutParams(params);
			holder.mainLayout.setPadding(0,0,0,appState.getDip(10));


		}

		//Set the title text
		System.out.println("proj.getLocation(): "+proj.getLocation());
		holder.title.setText(proj.getTitle());
		holder.location.setText(proj.getLocation());
		holder.location.setVisibility(View.VISIBLE);

		//Set the projects dates:
		holder.dates.setText(proj.getEnds() != null ? mFormat.format(proj.getStarts()) + " - " + mFormat.format(proj.getEnds()) : "");

		// set the icon
		System.out.println("Project.logo(): "+proj.getLogo());

		File file = null;



		// Edit mode takes precedence, so the trash image replaces any logo.
		if (mIsInEditMode)
		{
			holder.icon.setVisibility(View.VISIBLE);
			mImageLoader.displayImage("drawable://" + R.drawable.ic_trash_icon, holder.icon, mOptions);
		}
		else if (proj.getLogo().length() > 0)
		{
			holder.icon.setVisibility(View.VISIBLE);

			try
			{
				// A local file that is missing leaves the remote URL below to be used instead.
				file = appState.getFile(proj.getLogo());
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

			// A logo present on disk is preferred; otherwise the URL is built from the project
			// name followed by the logo path.
			if (file != null && file.exists())
			{
				mImageLoader.displayImage("file://" + file.getAbsolutePath(), holder.icon, mOptions);
			}
			else
			{

				String iconUrl = "http://www.projects-host.example/servers/"+proj.getName() + proj.getLogo();
				System.out.println("icon url: "+iconUrl);
				mImageLoader.displayImage(iconUrl, holder.icon, mOptions);
			}
		}
		else
		{
			holder.icon.setVisibility(View.GONE);
		}

		// Priority is downloaded, then downloading, then not yet downloaded; exactly one of the
		// three indicators ends up visible.
		if (downloadedProjects.contains(proj))
		{
			holder.progressBar.setVisibility(View.GONE);
			holder.downloadArrow.setVisibility(View.GONE);
			holder.disclosureArrow.setVisibility(View.VISIBLE);
		}
		else if (mActiveDownloads.containsKey(proj.getName()))
		{
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.downloadArrow.setVisibility(View.GONE);
			holder.disclosureArrow.setVisibility(View.GONE);

			// The containsKey check above guarantees an entry, so unboxing the value cannot hit
			// null.
			holder.progressBar.setProgress(mActiveDownloads.get(proj.getName()));
		}
		else
		{
			holder.progressBar.setVisibility(View.GONE);
			holder.downloadArrow.setVisibility(View.VISIBLE);
			holder.disclosureArrow.setVisibility(View.GONE);
		}

			// Lets the row's position be read back from the view itself.
			convertView.setId(position);

		return convertView;
	}

	static class ProjectViewHolder
	{
		TextView header;
		RelativeLayout headerLayout;
		RelativeLayout mainLayout;
		TextView title;
		TextView location;
		TextView dates;
		ImageView icon;
		ProgressBar progressBar;
		ImageView downloadArrow;
		ImageView disclosureArrow;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged for the progress to
	 * appear.
	 */
	public void setActiveDownload(String projectName, int progress)
	{
		mActiveDownloads.put(projectName, progress);
	}

	/**
	 * Returns the live map, so changes made through it affect what getView shows.
	 */
	public HashMap<String, Integer> getActiveDownloads()
	{
		return mActiveDownloads;
	}

	public void removeActiveDownload(String projectName)
	{
		mActiveDownloads.remove(projectName);
	}

	/**
	 * After this the adapter shows the app's downloaded list, whichever list it was built with.
	 */
	public void removeProject(int position)
	{

		appState.removeDownloadedProjectFromList(mList.get(position).getName());
		mList = appState.getDownloadedProjectsList(appState.getRootProjectName());
		notifyDataSetChanged();

	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do that.
	 */
	public void setData(ArrayList<Project> list)
	{
		mList = list;
	}

	/**
	 * getItem and getCount read mList rather than the list handed to the superclass, so setData
	 * and removeProject change what the list shows.
	 */
	@Override
	public Project getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@NonNull
	@Override
	public View getUndoView(int position, View convertView, @NonNull ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = LayoutInflater.from(getContext()).inflate(R.layout.undo_row, parent, false);
		}
		return view;
	}

	@NonNull
	@Override
	public View getUndoClickView(@NonNull View view)
	{
		return view.findViewById(R.id.undo_row_undobutton);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{

		TextView textView = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header, parent, false);
			textView = (TextView) convertView;
		}
		else
		{
			textView = (TextView) convertView;
		}
		// The sticky header uses the short date format, unlike the long format in the row's own
		// header.
		final Project proj = mList.get(position);

		textView.setText(proj.getStarts() != null ? mFormat.format(proj.getStarts()) : "");

		return textView;
	}

	/**
	 * Every position gets its own id, so no rows share a header.
	 */
	@Override
	public long getHeaderId(int position)
	{
		return position;
	}


	public void setIsInEditMode(boolean isInEditMode)
	{
		mIsInEditMode = isInEditMode;
	}

}
