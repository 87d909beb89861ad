/*
 * Builds the general tab of an author detail screen: it reads the author from the hosting
 * activity's intent and fills in the name, a city/institution line, a photo, an HTML info block
 * and a star toggle that adds or removes the author from favorites kept in the application-wide
 * Global state. When the project settings enable it, fillEvents lists the abstracts naming this
 * author as inflated program cells. That list is rebuilt from scratch on every resume and after
 * every star tap on a cell. Tapping a cell opens the abstract view, and tapping its star toggles
 * the abstract's favorite status. A nested ArrayAdapter renders option rows keyed by integer ids,
 * giving each row its option id as view id so one shared click listener can tell the rows apart.
 */
package com.aldadex.general.authorView.slideFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;

public class AuthorGeneralFragment extends Fragment {
	
	private NameObject no;
	private ChoiceListAdapter adapter;
	private TextView starText;
	private ImageView starButton;
	private RelativeLayout starLayout;
	private ImageView toggleArrow;
	private ScrollView scrollview;
	private Global appState;
	private LinearLayout mEventsLayout;
	private ArrayList<PdfObject> mEventsList;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.slide_author_general, container, false);
		// Precondition: the hosting activity's intent must carry the author under the "no" extra,
		// or the later calls on no fail.
		no = (NameObject) getActivity().getIntent().getExtras().get("no");	
		appState = (Global) getActivity().getApplicationContext();	
		setHasOptionsMenu(true);
		
		TextView nameText = (TextView) rootView.findViewById(R.id.slide_author_general_author_text);
		nameText.setText(no.getFirstLastName());
		
		TextView extraText = (TextView) rootView.findViewById(R.id.slide_author_general_author_extra);
		// Picks the extra line from whichever parts are non-empty, e.g. city "Lund" with an empty
		// institution shows just "Lund". With both empty, the view is removed from layout.
		if (no.getCity().length() > 0 && no.getInstitution().length() > 0) {
			extraText.setText(no.getCity() + ", " + no.getInstitution());
		} else if (no.getCity().length() > 0) {
			extraText.setText(no.getCity());	
		} else if (no.getInstitution().length() > 0) {
			extraText.setText(no.getInstitution());
		} else {
			extraText.setVisibility(View.GONE);
		}
				
		ImageView image = (ImageView) rootView.findViewById(R.id.slide_author_general_author_image);
		if (no.getPhoto().length() == 0) {
			image.setVisibility(View.GONE);
		} else {
			ImageHelper.setImageToViewWithHideIfNotFound(no.getPhoto(), "", image, appState.getDip(150), appState.getDip(150), appState);
		}
				
		starText = (TextView) rootView.findViewById(R.id.slide_author_add_to_event_text);
        starText.setPaintFlags(starText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		starButton = (ImageView) rootView.findViewById(R.id.slide_author_add_to_event_image);
		starLayout = (RelativeLayout) rootView.findViewById(R.id.slide_author_add_to_event_layout);
		if (appState.authorIsInAuthorList(no)) {
			// newDrawable gives this ImageView its own Drawable instance built from the star's
			// shared constant state.
			starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
			starText.setText(getString(R.string.remove_from_my_Event).toUpperCase());
		} else {
			starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
			starText.setText(getString(R.string.add_to_my_event).toUpperCase());
		}
		
		// The UI is flipped from the membership read before the toggle call, so the toggle must
		// stay last or the label would show the old state.
		starLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (appState.authorIsInAuthorList(no)) {
					starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
					starText.setText(getString(R.string.add_to_my_event).toUpperCase());
				} else {
					starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
					starText.setText(getString(R.string.remove_from_my_Event).toUpperCase());
				}
				
				appState.addOrDeleteNameObjectToAuthorFavorites(no);
			}
		});
		
		WebView webView = (WebView) rootView.findViewById(R.id.slide_author_general_web_view);
		System.out.println("Einfo:" + no.geteInfo());
		if (no.geteInfo().length() > 0) {			
			// The author info is HTML, wrapped in a zero-margin body so it lines up with the
			// surrounding views. A null base URL with "about:blank" as history URL loads it as
			// standalone content.
			webView.loadDataWithBaseURL(null, "<body style='margin:0;padding:0;'>" + no.geteInfo() + "</body>", "text/html", "utf-8", "about:blank");
		} else {
			webView.setVisibility(View.GONE);
		}
		
		System.out.println("Events in general tab: " + appState.getSL(appState.getProjectName()).isEventsInGeneral());
		mEventsLayout = (LinearLayout) rootView.findViewById(R.id.slide_author_events_layout);
		if (appState.getSL(appState.getProjectName()).isEventsInGeneral()) {
			fillEvents();
		} else {
			mEventsLayout.setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	/**
	 * Rebuilds the event cells each time the fragment returns, so favorite stars changed elsewhere
	 * are shown. Visibility is not touched here, so a layout hidden in onCreateView stays hidden.
	 */
	public void onResume() {
		fillEvents();
		super.onResume();
	}	
	
	/**
	 * Matches when any name object on the abstract has the same id as this fragment's author; an
	 * abstract with no name objects never matches.
	 */
	private boolean isAuthorEqual(NameObject author, PdfObject pdf) {
		ArrayList<NameObject> names = pdf.getNameObjects();
		for (NameObject n: names) {
			if (n.getId() == no.getId()) {
				return true;
			}
		}
		
		return false;
	}
	
	private void fillEvents() {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// Clearing first lets fillEvents be called repeatedly without duplicating cells.
		mEventsLayout.removeAllViews();
		ArrayList<PdfObject> tempList = appState.getAbstractList(appState.getProjectName());
		mEventsList = new ArrayList<PdfObject>();
		// Day labels indexed by an abstract's scheme detail, used for the cell subtitle below.
		ArrayList<String> days = appState.getDayStringsToSchedule(appState.getProjectName());
		for (PdfObject pdfIn: tempList) {
			if (isAuthorEqual(no, pdfIn)) {
				mEventsList.add(pdfIn);
			}
		}
		
		if (mEventsList.size() > 0) {
	        View.OnClickListener cellOnClick = new View.OnClickListener() {
	        	public void onClick(View v) {
	        		System.out.println("Cell on click");
	        		// The abstract comes from the tag set on the cell under
	        		// R.id.program_cell_title further down.
	        		PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
	        		appState.removeUpdatedFromSchedule(pdf.getId());
	        		// Cells of type "Annat" only clear the updated flag and open nothing.
	        		if (!pdf.getType().equals("Annat")) {
						Intent intent = new Intent(getActivity(), AbstractSlideView.class);
						intent.putExtra("pdf", pdf);
						startActivity(intent);
						appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
	        		}
	        	}
	        };
	        
	        View.OnClickListener starOnClick = new View.OnClickListener() {
	        	public void onClick(View v) {
	        		System.out.println("Cell on click");
	        		PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
	        		appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
	        		// The whole list is rebuilt so every star reflects the new favorite state.
	        		fillEvents();
	        	}
	        };
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			for (int i=0; i < mEventsList.size(); i++) {
				// Inflated without a parent, so the cell has no layout params until addView
				// assigns LinearLayout ones.
				View view = inflater.inflate(R.layout.program_cell, null, false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.program_cell_title);
				holder.subTitle = (TextView) view.findViewById(R.id.program_cell_sub_title);
				holder.headerHolder = (RelativeLayout) view.findViewById(R.id.program_cell_header_holder);
				holder.star = (ImageView) view.findViewById(R.id.program_cell_star);
				holder.colorLayout = (RelativeLayout) view.findViewById(R.id.program_cell_category_color);
	        	
	        	view.setTag(holder);

	        	PdfObject pdf = mEventsList.get(i);
	        	
	        	holder.title.setText(pdf.getTitle());
				// A negative scheme detail means no day, so only the time is shown. Otherwise it
				// indexes days, e.g. detail 1 gives days.get(1) + " " + time, uppercased; it must
				// be below days.size().
				if (pdf.getSchemeDetail() < 0) {
					holder.subTitle.setText(pdf.getTime());
				} else {
					holder.subTitle.setText((days.get(pdf.getSchemeDetail()) + " " +  pdf.getTime()).toUpperCase());
				}
        		
        		if (appState.pdfIsInFavorites(pdf)) {
        			holder.star.setImageDrawable(appState.getStarSelected());
        		} else {
        			holder.star.setImageDrawable(appState.getStar());
        		}
        		
        		// Highlight mode: a color matching the selected categories shows at full alpha. If
        		// that is 0, the first category's color shows at 0.2 alpha, and if that is also 0
        		// the strip goes transparent. Without highlight mode, the selected-category color
        		// shows at 0.8 alpha. setAlpha is called only from Honeycomb on.
        		if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
        			holder.colorLayout.setVisibility(View.VISIBLE);
        			if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
        				int color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstLongTextWithSelected(appState.getSelectedCategoriesLong()));
        				if (color == 0) {
        					color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstLongText());
        					if (color != 0) {
        		        		holder.colorLayout.setBackgroundColor(color);
        		        		if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        		        			holder.colorLayout.setAlpha(0.2f);
        		        		}
        					} else {
        						if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        							holder.colorLayout.setAlpha(0);
        						}
        					}
        				} else {
        	        		holder.colorLayout.setBackgroundColor(color);
        	        		if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	        			holder.colorLayout.setAlpha(1f);
        	        		}
        				}
        			} else {
        				holder.colorLayout.setBackgroundColor(appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstLongTextWithSelected(appState.getSelectedCategoriesLong())));
        				if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        					holder.colorLayout.setAlpha(0.8f);
        				}
        			}
        		} else {
        			holder.colorLayout.setVisibility(View.GONE);
        		}
        		
        		holder.headerHolder.setVisibility(View.GONE);

        		holder.star.setOnClickListener(starOnClick);
        		// The same abstract is tagged on both the star and the cell, since each listener
        		// reads the tag from the view it was attached to.
        		holder.star.setTag(R.id.program_cell_title, pdf);
        		view.setOnClickListener(cellOnClick);
        		view.setTag(R.id.program_cell_title, pdf);
        		mEventsLayout.addView(view);
        		
        		// Adds a 1dp gap below every cell except the last. This must come after addView,
        		// because only then does the view have LinearLayout params to cast and edit.
        		if (i != mEventsList.size() - 1) {
	        		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
	        		params.bottomMargin = appState.getDip(1);
	        		view.setLayoutParams(params);
        		}        		
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button closes the hosting activity.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Its row count comes from ids, not from ArrayAdapter's own items. The constructor adds only
     * ADD_TO_EVENT, so one row is shown unless more ids are added.
     */
    public static class ChoiceListAdapter extends ArrayAdapter<String> {
    	    	
    	static class ViewHolder {
    		ProgressBar progress;
    		TextView title;
    		TextView subTitle;
    		ImageView image;
    	}
    	private LayoutInflater mInflater;
    	private View.OnClickListener listener;
    	private NameObject no;
    	private Drawable noteIcon;
    	private Drawable noteIconSelected;
    	private Drawable mapIcon;
    	private Drawable moderatorIcon;
    	private Drawable shareIcon;
    	private Global appState;
    	/**
    	 * Option ids double as row view ids in getView; HEADER rows get an empty title and keep
    	 * whatever image the recycled view had.
    	 */
    	public static final int ADD_TO_EVENT = 1;
    	public static final int EDIT_NOTE = 2;
    	public static final int SEE_MAP = 3;
    	public static final int ASK_MODERATOR = 4;
    	public static final int SHARE = 5;
    	public static final int HEADER = 0;
    	private ArrayList<Integer> ids;

    	public ChoiceListAdapter(Context context, int textViewResourceId, NameObject no, View.OnClickListener listener) {
			super(context, textViewResourceId);			
			this.no = no;
			this.listener = listener;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = (Global) context.getApplicationContext();
			ids = new ArrayList<Integer>();
			ids.add(ADD_TO_EVENT);
			
			int color = context.getResources().getColor(R.color.starNormal);
			Drawable noteIcon = context.getResources().getDrawable(R.drawable.note_icon);
			// mutate gives this copy its own state, so the color filter tints only this icon and
			// not other drawables loaded from the same resource.
			this.noteIcon = noteIcon.getConstantState().newDrawable().mutate();
			this.noteIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			color = context.getResources().getColor(R.color.starSelected);
			Drawable noteIconSelected = context.getResources().getDrawable(R.drawable.note_icon);
			this.noteIconSelected = noteIconSelected.getConstantState().newDrawable().mutate();
			this.noteIconSelected.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			
			// color is reset to starNormal, and the map, moderator and share icons below all share
			// that tint.
			color = context.getResources().getColor(R.color.starNormal);
			Drawable mapIcon = context.getResources().getDrawable(R.drawable.map_icon);
			this.mapIcon = mapIcon.getConstantState().newDrawable().mutate();
			this.mapIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			
			Drawable moderatorIcon = context.getResources().getDrawable(R.drawable.author_icon);
			this.moderatorIcon = moderatorIcon.getConstantState().newDrawable().mutate();
			this.moderatorIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

			Drawable shareIcon = context.getResources().getDrawable(R.drawable.share_icon);
			this.shareIcon = shareIcon.getConstantState().newDrawable().mutate();
			this.shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

		}
        
        
        public int getCount() {
        	return ids.size();
        }   
        
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		// Recycled rows reuse the holder stored in their tag, so each row's views are looked
    		// up only once.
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
    		
    		String title = "";
    		switch (ids.get(position).intValue()) {
    			case HEADER:
    				break;
    			case ADD_TO_EVENT:
    				if (appState.authorIsInAuthorList(no)) {
    					title = appState.getString(R.string.remove_from_my_Event);
    					// The star state is recomputed on each bind, so after notifyDataSetChanged
    					// the row follows the current favorite membership.
    					holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
    				} else {
    					holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
    					title = appState.getString(R.string.add_to_my_event);
    				}
    				break;
    			case EDIT_NOTE:
    				title = appState.getString(R.string.note_edit);
    				// A non-null note marks the row with the selected-color icon.
    				Note note = appState.getNoteFromNoteListWithNO(no);
	       			 System.out.println("Note: " + note + ", note!=null: " + (note!=null));
					if (note != null) {
						holder.image.setImageDrawable(noteIconSelected);
					} else {
						holder.image.setImageDrawable(noteIcon);
					}
    				break;
    			case SEE_MAP:
    				title = appState.getString(R.string.cell_button_see_map);
    				holder.image.setImageDrawable(mapIcon);
    				break;
    			case ASK_MODERATOR:
    				title = appState.getString(R.string.ask_moderator);
    				holder.image.setImageDrawable(moderatorIcon);
    				break;
    			case SHARE:
    				title = appState.getString(R.string.share);
    				holder.image.setImageDrawable(shareIcon);
    				break;
    		}
    		holder.title.setText(title);    		
    		// Subtitle and progress are hidden on every bind because option rows never use them,
    		// even in recycled views.
    		holder.subTitle.setVisibility(View.GONE);
    		holder.progress.setVisibility(View.GONE);

    		// The shared listener can tell rows apart by view id, which equals the option
    		// constant, e.g. 1 for ADD_TO_EVENT.
    		convertView.setId(ids.get(position).intValue());    		
			convertView.setOnClickListener(listener);

    		return convertView;
    	}
	}
	
	
    /**
     * Holder for program cells in fillEvents, distinct from the adapter's nested holder. It is
     * stored as the cell's untyped tag.
     */
    class ViewHolder {
		TextView title;
		ImageView star;
		TextView subTitle;
		RelativeLayout headerHolder;
		RelativeLayout colorLayout;
	}
}
