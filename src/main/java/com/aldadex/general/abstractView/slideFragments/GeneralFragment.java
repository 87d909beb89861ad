/*
 * Builds the general tab of a session's detail screen from the PdfObject passed in the hosting
 * activity's intent: title, day and time, room, categories, people, description HTML, a favourite
 * star, an option list and, optionally, the events that belong to this block. onCreateView reads
 * the pdf and the Global application state, then fills each section and hides most of them when
 * their data is empty. fillEvents rebuilds the events list on resume and after a star tap there.
 * ChoiceListAdapter gives each option row a view id equal to its row kind, so the one click
 * listener in onCreateView can dispatch on v.getId(). When the project settings ask for clickable
 * names, people's names become TouchableSpan links that open the author view.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.global.Global.GAClickName;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mentometer.MentometerVote;
import com.aldadex.general.mentometer.MentometerVoteFragment;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.threads.AskModeratorThread;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Reads its session from the activity intent, so a host activity must put a PdfObject under "pdf"
 * before this fragment is shown.
 */
public class GeneralFragment extends Fragment {
	
	/**
	 * SharedPreferences key under which the saved photo URIs are kept, as a Gson-encoded JSON
	 * array of strings.
	 */
	public static final String PHOTO_ARRAY = "photo_array";
	/**
	 * Request code that onActivityResult compares against to know a returned result belongs to a
	 * photo capture.
	 */
	int TAKE_PHOTO_CODE = 10;
	int count;
	/**
	 * Read in onActivityResult when a photo result arrives; its string form is what gets appended
	 * to the stored photo list.
	 */
	Uri outputFileUri;
	/**
	 * Application-wide state, used for favourites, project settings, notes, map lookups and
	 * analytics events.
	 */
	Global appState;
	/**
	 * The session shown by this fragment; most helpers below read it directly instead of taking it
	 * as a parameter.
	 */
	PdfObject pdf;
	private ImageView starButton;
	/**
	 * Kept as a field so its row count can decide whether the contact section is shown.
	 */
	ChoiceListAdapter adapter;
	/**
	 * Shared by the ask-moderator dialog's buttons, which read this field at click time to dismiss
	 * the dialog that showAskModerator created last.
	 */
	private AlertDialog dialog;
	private ScrollView scrollview;

	private ImageView toggleArrow;

	/**
	 * Rebuilt from scratch on each fillEvents call, holding only this block's child events in time
	 * order.
	 */
	private ArrayList<PdfObject> mEventsList;

	/**
	 * Container that fillEvents empties and refills with one inflated program cell per child
	 * event.
	 */
	private LinearLayout mEventsLayout;
	
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
    	View rootView = inflater.inflate(R.layout.slide_abstract_general, container, false);
    	
    	// Throws if the intent has no extras, since getExtras() is dereferenced directly.
    	pdf = ((PdfObject) getActivity().getIntent().getExtras().get("pdf"));
    	appState = (Global)getActivity().getApplicationContext();

    	setHasOptionsMenu(true);
    	
    	// Creates a picFolder directory under the public pictures directory; mkdirs does nothing
    	// when it already exists, so repeated view creation is harmless.
    	final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";
        File folder = new File(dir);
        folder.mkdirs();
    	
    	// Photo counter persisted under "photo_count", starting at 0 when nothing has been stored
    	// yet.
    	count = appState.getSharedPreferences().getInt("photo_count", 0);
    	// Single listener for all option rows; ChoiceListAdapter sets each row's id to its row
    	// kind, which is why the switch below matches on the view id.
    	OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				int id = v.getId();
				switch (id) {
					case ChoiceListAdapter.SHARE:
						Utility.shareAbstract(pdf, getActivity(), appState);
						appState.addEvent(GAClickName.ABSTRACT, "options button share", pdf.getTitle());
						break;
					case ChoiceListAdapter.MENTOMETER:
						showMentometer();
						break;
					case ChoiceListAdapter.ASK_MODERATOR:
						showAskModerator();
						break;
					case ChoiceListAdapter.SEE_MAP:
							Intent intent = new Intent(getActivity(), MapMain.class);
							MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName());
							intent.putExtra("map_object", mo);
							intent.putExtra("room", pdf.getRoomId());
							System.out.println("seeMapOnClick() - Schedule. MO: " + mo + ", roomId: " + pdf.getRoomId());
							startActivity(intent);
							appState.addEvent(GAClickName.ABSTRACT, "options button map", pdf.getTitle());
						break;
					case ChoiceListAdapter.ADD_TO_EVENT:
						// Toggles by the current favourite state: a favourite is removed with its
						// comment and the shared star is tinted normal; otherwise the add dialog
						// opens and the star is tinted selected.
						if (appState.pdfIsInFavorites(pdf)) {
							Utility.removeEventWithComment(pdf, getActivity(), appState);
							appState.getStarSelected().setColorFilter(getResources().getColor(R.color.starNormal), Mode.SRC_ATOP);
							appState.addEvent(GAClickName.ABSTRACT, "options button remove from my event", pdf.getTitle());
						}
						else {
							Utility.showMyEventDialog(getActivity(), appState, pdf, "options button add to my events");
							appState.getStarSelected().setColorFilter(getResources().getColor(R.color.starSelected), Mode.SRC_ATOP);
						}		
						break;
					case ChoiceListAdapter.EDIT_NOTE:
						// An existing note for this session is opened for editing; without one the
						// dialog is opened for the session so a new note can be created.
						Note note = appState.getNoteFromNoteListWithPdf(pdf);
						if(note != null)
							Utility.showNoteDialog(getActivity(), appState, note);
						else
							Utility.showNoteDialog(getActivity(), appState, pdf);
						appState.addEvent(GAClickName.ABSTRACT, "options button edit note", pdf.getTitle());
						break;
					case ChoiceListAdapter.URL:
						// URL rows carry their LongShortCombo in this tag, set by
						// ChoiceListAdapter.getView.
						LongShortCombo ls = (LongShortCombo)v.getTag(R.string.my_event);
						String urlLong = "";
						// The long form is preferred; the short form is used only when the long
						// one is empty.
						if (ls.getLongStr().length() > 0) {
							urlLong = ls.getLongStr();
						} else {
							urlLong = ls.getShortStr();
						}
						if (!urlLong.startsWith("http") && !urlLong.contains("@") && !urlLong.contains("tel:")) {
							urlLong = "http://" + urlLong;
						}
						appState.website(urlLong, getActivity());
						appState.addEvent(GAClickName.ABSTRACT, "options button URL", urlLong);
						break;
				}

			}
		};

    	ListView list = (ListView)rootView.findViewById(R.id.slide_general_contact_list);
    	adapter = new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, pdf, null, listener);
    	list.setAdapter(adapter);
    	Utility.setListViewHeightBasedOnChildren(list);

    	RelativeLayout contactHolder = (RelativeLayout)rootView.findViewById(R.id.slide_general_contact_layout);
    	// The whole contact section is hidden when the adapter produced no rows, instead of
    	// showing an empty list.
    	if (adapter.getCount() == 0) {
    		contactHolder.setVisibility(View.GONE);
    	} else {
    		contactHolder.setVisibility(View.VISIBLE);
    	}

    	scrollview = (ScrollView)rootView.findViewById(R.id.slide_general_scroll_view);
    	TextView title = (TextView)rootView.findViewById(R.id.slide_general_title_text);
    	title.setText(pdf.getTitle());

    	TextView authors = (TextView)rootView.findViewById(R.id.slide_general_author_text);
    	TextView moderators = (TextView)rootView.findViewById(R.id.slide_general_moderator_text);
    	TextView subjects = (TextView)rootView.findViewById(R.id.slide_general_subjects_text);

    	System.out.println("isClickOnAuthors: " + appState.getSL(appState.getProjectName()).isClickableNameObjects());
    	// Two display modes: linked names built from spans, or plain text from the session's own
    	// string getters.
    	if (appState.getSL(appState.getProjectName()).isClickableNameObjects()) {
    		// LinkMovementMethod is what makes the ClickableSpan names inside these TextViews
    		// react to taps.
    		authors.setMovementMethod(LinkMovementMethod.getInstance());
    		subjects.setMovementMethod(LinkMovementMethod.getInstance());
    		moderators.setMovementMethod(LinkMovementMethod.getInstance());

    		SpannableStringBuilder sbAuthors = getAuthorsAndCoAuthorsClickable();
    		// Each people section is hidden when its builder returns nothing, so no empty labels
    		// remain on screen.
    		if (sbAuthors.length() > 0) {
    			authors.setText(sbAuthors);
    		} else {
    			authors.setVisibility(View.GONE);
    		}
    		SpannableStringBuilder sbModerators = getModeratorsClickable();
    		if (sbModerators.length() > 0) {
    			moderators.setText(sbModerators);
    		} else {
    			moderators.setVisibility(View.GONE);
    		}

    		SpannableStringBuilder sbSubjects = getSubjectInfoClickable();
    		if (sbSubjects.length() > 0) {
    			subjects.setText(sbSubjects);
    		} else {
    			subjects.setVisibility(View.GONE);
    		}

        	WebView web = (WebView) rootView.findViewById(R.id.slide_general_web_view);
        	// Newlines are turned into <br> because HTML collapses plain line breaks.
        	final String eInfo = pdf.geteInfo().replace("\n", "<br>");
        	if (eInfo.length() > 0) {
                // With a null base URL and "about:blank" as history URL, the text is rendered as a
                // standalone HTML page with zero body margin.
                web.loadDataWithBaseURL(null, "<body style=\"margin: 0px;\">"+eInfo+"</body>", "text/html", "utf-8", "about:blank");
        	} else {
        		web.setVisibility(View.GONE);
        	}
    	} 
    	else {
    		// Subject grouping only exists in clickable mode, so the subjects view is always
    		// hidden here.
    		subjects.setVisibility(View.GONE);

			final String auth = pdf.getAuthorsAndCoAuthors();
    		System.out.println("Authors: " + pdf.getAuthorsAndCoAuthors());
			if (auth.length() > 0) {
				authors.setVisibility(View.VISIBLE);
				authors.setText(auth);
    		} else {
    			authors.setVisibility(View.GONE);
    		}

	    	System.out.println("Moderators: " + pdf.getAuthorsAndCoAuthors());
			final String mod = pdf.getModeratorFirstLast();
			if (mod.length() > 0) {
				moderators.setVisibility(View.VISIBLE);
				// The label switches to the plural string when the session has more than one
				// moderator.
				if(pdf.getModeratorsArray().size() > 1)
					moderators.setText(Html.fromHtml("<b>" + getString(R.string.moderators) + "</b> " + mod));
				else
					moderators.setText(Html.fromHtml("<b>" + getString(R.string.moderator) + "</b> " + mod));
	    	} else {
	    		moderators.setVisibility(View.GONE);
	    	}

	    	WebView web = (WebView) rootView.findViewById(R.id.slide_general_web_view);
	    	String text = "";
	    	// Session info and extra info are joined with a blank line; for example, session info
	    	// "A" and extra info "B" give "A<br><br>B", and either one alone is shown without the
	    	// separator.
	    	String sessionInfo = pdf.getSessionInfo(true);

	    	if (sessionInfo.length() > 0) {
	    		text = sessionInfo;
	    	}
	    	String eInfo = pdf.geteInfo().replace("\n", "<br>");
	    	if (eInfo.length() > 0) {
	    		if (sessionInfo.length() > 0) {
	    			text += "<br><br>";
	    		}
	    		text += eInfo;
	    	}
	    	System.out.println("eInfo: " + text);
	    	if (text.length() > 0) {
                web.loadDataWithBaseURL(null, "<body style=\"margin: 0px;\">"+text+"</body>", "text/html", "utf-8", "about:blank");
	    	} else {
        		web.setVisibility(View.GONE);
        	}
    	}

    	starButton = (ImageView)rootView.findViewById(R.id.slide_general_add_to_event_image);
    	// Each view gets its own drawable from the constant state, so this view has its own
    	// instance rather than the one held in appState.
    	if (appState.pdfIsInFavorites(pdf)) {
    		starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
		} else {
			starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
		}
    	starButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is chosen from the state before the toggle below: a current favourite
				// shows the plain star because the following call removes it.
				if (appState.pdfIsInFavorites(pdf)) {
					starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
				}
				else {
					starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
				}			
				appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
			}
		});

    	TextView timeText = (TextView)rootView.findViewById(R.id.slide_general_time_text);
    	// A negative scheme detail means no day is known and only the time is shown; otherwise it
    	// indexes the project's day list, so index 1 shows the second day string followed by the
    	// time, uppercased.
    	if (pdf.getSchemeDetail() < 0) {
    		timeText.setText(pdf.getTime().toUpperCase());
    	} else {
    		ArrayList<String> days = appState.getDayStringsToSchedule(appState.getProjectName());
    		timeText.setText((days.get(pdf.getSchemeDetail()) + " " + pdf.getTime()).toUpperCase());
    	}

    	RelativeLayout mapLayout = (RelativeLayout)rootView.findViewById(R.id.slide_general_map_layout);
    	TextView mapText = (TextView)rootView.findViewById(R.id.slide_general_map_text);
    	// A room name of "#" marks a session without a room, and the map row is hidden.
    	if (!pdf.getRoomName().equals("#")) { 
    		mapText.setText(pdf.getRoomName().toUpperCase());
    		mapLayout.setVisibility(View.VISIBLE);
    		// Only rooms known to the map get an underline and a click that opens MapMain centred
    		// on that room; other rooms are shown as plain text.
    		if (appState.getMapRoomIds().contains(pdf.getRoomId())) {
    			mapText.setPaintFlags(mapText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    			mapLayout.setOnClickListener(new OnClickListener() {

					@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MapMain.class);
					MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName());
					intent.putExtra("map_object", mo);
					intent.putExtra("room", pdf.getRoomId());
					System.out.println("seeMapOnClick() - Schedule. MO: " + mo + ", roomId: " + pdf.getRoomId());
					startActivity(intent);
				}
			});
    		}
    	} 
    	else {
    		mapLayout.setVisibility(View.GONE);    		
    	}

    	RelativeLayout categoryLayout = (RelativeLayout)rootView.findViewById(R.id.slide_general_category_layout);
    	TextView categoryText = (TextView)rootView.findViewById(R.id.slide_general_category_text);
    	// Category names are uppercased and joined with ", ", with no separator after the last;
    	// categories "a" and "b" give "A, B".
    	if (pdf.getCategories().size() > 0) {
			String cText = "";
			for (int i = 0; i < pdf.getCategories().size(); i++) {
				cText += pdf.getCategories().get(i).getName().toUpperCase();
				if (i != pdf.getCategories().size() - 1) {
					cText += ", ";
				}
			}
			categoryLayout.setVisibility(View.VISIBLE);
			categoryText.setText(cText);
    	} 
    	else {
    		categoryLayout.setVisibility(View.GONE);
    		// The text is also cleared, so no stale value remains in the hidden view.
    		categoryText.setText("");
    	}
        
        System.out.println("Events in general tab: " + appState.getSL(appState.getProjectName()).isEventsInGeneral());
        mEventsLayout = (LinearLayout)rootView.findViewById(R.id.slide_general_events_layout);
        // The events section is filled only when the project enables events in the general tab.
        if (appState.getSL(appState.getProjectName()).isEventsInGeneral()) {
        	fillEvents();
        } else {
        	mEventsLayout.setVisibility(View.GONE);
        }
        
		return rootView;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}


	/**
	 * Runs before super.onResume so the rows reflect the current favourites and schedule data each
	 * time the fragment comes back to the foreground.
	 */
	@Override
	public void onResume() {
		// Refill the events list.
		fillEvents();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
    	 // Only a successful result for the photo request code is stored; cancelled captures and
    	 // other request codes are ignored.
    	 if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
    		 System.out.println("Picture saved");
    		 SharedPreferences sp = appState.getSharedPreferences();
    		 ArrayList<String> list = new ArrayList<String>();
    		 // The stored array is decoded first and the new URI appended, so earlier photos are
    		 // kept; with no stored key the list starts empty.
    		 if(sp.contains(PHOTO_ARRAY)) {
	    		 String[] images = new Gson().fromJson(sp.getString(PHOTO_ARRAY, ""), String[].class);
	    		 list = new ArrayList<String>(Arrays.asList(images));
    		 }
    		 list.add(outputFileUri.toString());
    		 Editor editor = sp.edit();
    		 editor.putString(PHOTO_ARRAY, new Gson().toJson(list.toArray()));
    		 // commit writes synchronously, so the list is persisted before this method returns.
    		 editor.commit();
    	 }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    	// Clearing first drops items added by the activity or other fragments before the empty
    	// menu is inflated.
    	menu.clear();
        Log.d(getClass().toString(), "onCreateOptionsMenu()");
        inflater.inflate(R.menu.menu_empty, menu);
        
        ActionBarHelper.setImageFilter(menu, getActivity());
    }
    
    /**
     * Collects the sessions whose block id equals this session's id, skips those whose short type
     * is "BLOCK", sorts them with TimeComparator and inflates one program cell for each.
     */
    private void fillEvents() {
    	int sdk = android.os.Build.VERSION.SDK_INT;
    	
    	// All old rows are removed first, since this method also runs on every resume and after
    	// each star tap.
    	mEventsLayout.removeAllViews();
    	ArrayList<PdfObject> tempList = appState.getAbstractList(appState.getProjectName());
    	mEventsList = new ArrayList<PdfObject>();
    	for (PdfObject pdfIn : tempList) {
			System.out.println("pdf.getId(): " + pdf.getId() + ", pdfIn.getBlockId(): " + pdfIn.getBlockId()); 
			if (pdf.getId() == pdfIn.getBlockId()) {
				if (!pdfIn.getTypeShort().equals("BLOCK")) { // Don't add blocks. 
    				mEventsList.add(pdfIn);
				}
    		}
    	}
    	Collections.sort(mEventsList, new TimeComparator());

    	if (mEventsList.size() > 0) {
    		// Opening a cell first clears its updated mark in the schedule; sessions of type
    		// "Annat" only get the mark cleared and open no detail view.
    		OnClickListener cellOnClick = new OnClickListener() {
    			@Override
    			public void onClick(final View v) {
    				System.out.println("Cell on click");
    				final PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
    				appState.removeUpdatedFromSchedule(pdf.getId());
    				if (!pdf.getType().equals("Annat")) {
    					Intent intent = new Intent(getActivity(), AbstractSlideView.class);
    					intent.putExtra("pdf", pdf);
    					startActivity(intent);
    					appState.addEvent(GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
    				}
    			}
    		};

    		// Toggles the favourite and then rebuilds the whole list so every star reflects the
    		// new state.
    		OnClickListener starOnClick = new OnClickListener() {
    			@Override
    			public void onClick(final View v) {
    				System.out.println("Cell on click");
    				final PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
    				appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
    				fillEvents();
    			}
    		};

    		LayoutInflater inflater = getActivity().getLayoutInflater();
    		for (int i = 0; i < mEventsList.size(); i++) {
    			View view = inflater.inflate(R.layout.program_cell, null, false);

    			ViewHolder holder = new ViewHolder();
    			holder.title = (TextView)view.findViewById(R.id.program_cell_title);
    			holder.subTitle = (TextView)view.findViewById(R.id.program_cell_sub_title);
    			holder.headerHolder = (RelativeLayout)view.findViewById(R.id.program_cell_header_holder);
    			holder.star = (ImageView)view.findViewById(R.id.program_cell_star);
    			holder.colorLayout = (RelativeLayout)view.findViewById(R.id.program_cell_category_color);
    			view.setTag(holder);
    			final PdfObject pdf = mEventsList.get(i);
    			holder.title.setText(pdf.getTitle());

    			// The subtitle is the time, followed by ", " and the people when any are listed,
    			// kept to one line.
    			String subTitle = pdf.getTime();
    			String authors = pdf.getAllPeople();
    			if (authors.length() > 0) {
    				subTitle += ", " + authors;
    			}
    			holder.subTitle.setMaxLines(1);
    			holder.subTitle.setText(subTitle);

    			if (appState.pdfIsInFavorites(pdf)) {
    				holder.star.setImageDrawable(appState.getStarSelected());
    			} else {
    				holder.star.setImageDrawable(appState.getStar());
    			}

    			// Colour strip rules, with 0 meaning no colour found. In highlight mode a selected
    			// category's colour is drawn at full alpha; otherwise the first category's colour
    			// is drawn at 0.2, or alpha 0 when it has none. Without highlight mode the
    			// selected-category colour is drawn at 0.8.
    			if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
    				holder.colorLayout.setVisibility(View.VISIBLE);
    				if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
    					int color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstLongTextWithSelected(appState.getSelectedCategoriesLong()));
    					if (color == 0) {
    						color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstLongText());
    						if (color != 0) {
    							holder.colorLayout.setBackgroundColor(color);
    							// setAlpha is only called on Honeycomb and later, where
    							// View.setAlpha exists; older devices keep full opacity.
    							if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    								holder.colorLayout.setAlpha(0.2f);		
    							}
    						} else {
    	    					if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    	    						holder.colorLayout.setAlpha(0.0f);
    	    					}
    						}
    					} else {
    						holder.colorLayout.setBackgroundColor(color);
    						if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    							holder.colorLayout.setAlpha(1.0f);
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

    			// Cells in this list never show a section header.
    			holder.headerHolder.setVisibility(View.GONE);
    			holder.star.setOnClickListener(starOnClick);
    			// The session is stored under the title id on both the star and the cell, and the
    			// click listeners read it back from there.
    			holder.star.setTag(R.id.program_cell_title, pdf);
    			view.setOnClickListener(cellOnClick);
    			view.setTag(R.id.program_cell_title, pdf);


    			mEventsLayout.addView(view);
    			// After addView the cell has LinearLayout parameters to cast, even though it was
    			// inflated without a parent; every cell except the last gets a bottom margin of
    			// one dip as a separator.
    			if (i != mEventsList.size() - 1) {
    				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
    				params.bottomMargin = ((Global) getActivity().getApplicationContext()).getDip(1);
    				view.setLayoutParams(params);
    			}
    		}
    	}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean r;
    	// The action bar's home button closes the hosting activity; every other item goes to the
    	// default handling.
    	if (item.getItemId() == android.R.id.home) {
    		getActivity().finish();
    		r = true;
    	} else {
    		r = super.onOptionsItemSelected(item);
    	}
    	return r;
    }

    /**
     * Inner, not static, so a click can reach getActivity and appState. It is abstract, which is
     * why it is created below as an empty anonymous subclass. The tag must be set before the span
     * can be clicked, because onClick reads it without a null check.
     */
    public abstract class TouchableSpan extends ClickableSpan {
        private NameObject mNo;
        
        public void setTag(NameObject no) {
        	mNo = no;
        }

        public NameObject getTag() {
        	return mNo;
        }
        
        @Override
        public void onClick(View widget) {
			// Opens the person's detail screen with the tagged NameObject and logs a speaker click
			// under that person's name.
			Intent intent = new Intent(getActivity(), AuthorSlideView.class);
			intent.putExtra("no", mNo);
			appState.addEvent(GAClickName.SPEAKER, "cellOnClick", mNo.getFirstLastName());
			startActivity(intent);
        }
      }

    

	/**
	 * Joins authors and co-authors into comma-separated clickable names. Holders whose ids do not
	 * resolve to a NameObject are dropped.
	 */
	private SpannableStringBuilder getAuthorsAndCoAuthorsClickable() {
		SpannableStringBuilder sb = new SpannableStringBuilder();

		System.out.println("authorsArray: " + pdf.getAuthorsArray());
		ArrayList<NameHolder> authorsHolderArray = new ArrayList<NameHolder>(pdf.getAuthorsArray());
		authorsHolderArray.addAll(pdf.getCoAuthorsArray());
		ArrayList<NameObject> authorsArray = new ArrayList<NameObject>();
		for(NameHolder nh : authorsHolderArray) {
			NameObject no = Helper.getNameObjectWithId(nh.getId());
			if(no != null) {
				authorsArray.add(no);
			}
		}
		System.out.println("curr: " + sb.toString());
		System.out.println("authorsArray: " + authorsArray);

		if (authorsArray != null && authorsArray.size() > 0) {
			for (int i = 0; i < authorsArray.size(); i++) {
				final NameObject no = authorsArray.get(i);
				// Names missing a first or last name are skipped too, so a skipped entry can leave
				// a trailing separator.
				if (no.getSubject().length() == 0) { // With subjects, only subjects are displayed.
					if (no.getFirstName().length() != 0 && no.getLastName().length() != 0) {
						TouchableSpan clickable = new TouchableSpan() {};
						clickable.setTag(no);
						SpannableString f = new SpannableString(no.getFirstName() + " " + no.getLastName());
						f.setSpan(clickable, 0, f.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.append(f);
						if (i != authorsArray.size() - 1) {
							sb.append(", ");
						}
					}
				}
			}
		}

		// A skipped last author leaves a ", " behind, which is dropped
		String ret = sb.toString().trim();
		if (ret.endsWith(",")) {
			// After trim, the comma sits at the last index of ret; deleting from there to the end
			// of the builder also removes the trailing space that trim dropped.
			sb.delete(ret.length() - 1, sb.length());
		}
		return sb;
	}
    
    /**
     * Puts a bold label in front of the moderators, singular for one and plural for more, then
     * adds comma-separated clickable names; with no moderators the result is empty and the caller
     * hides the view.
     */
    private SpannableStringBuilder getModeratorsClickable() {
    	SpannableStringBuilder sb = new SpannableStringBuilder();

    	if(pdf.getModeratorsArray() != null) {
    		ArrayList<NameObject> moderatorsArray = Helper.convertHolderToNameObjectsArray(pdf.getModeratorsArray());
    		if(moderatorsArray.size() > 1)
    			sb.append(Html.fromHtml("<b>" + getString(R.string.moderators) + "</b> "));
    		else if(moderatorsArray.size() == 1)
    			sb.append(Html.fromHtml("<b>" + getString(R.string.moderator) + "</b> "));
    		
    		for (int i = 0; i < moderatorsArray.size(); i++) {
    			final NameObject no = moderatorsArray.get(i);
    			TouchableSpan clickable = new TouchableSpan() {};
    			clickable.setTag(no);
    			SpannableString f = new SpannableString(no.getFirstName() + " " + no.getLastName());
    			f.setSpan(clickable, 0, f.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			sb.append(f);
    			if (i != moderatorsArray.size() - 1) {
    				sb.append(", ");
    			}
    		}
    	}
    	return sb;
    }

    /**
     * Groups authors that have a subject under that subject. Only consecutive authors with equal
     * subjects share a group: subjects A, A, B give "A", a line break, "name1; name2", a blank
     * line, "B", a line break, "name3". Authors without a subject are left out.
     */
    private SpannableStringBuilder getSubjectInfoClickable() {
    	SpannableStringBuilder sb = new SpannableStringBuilder();
    	String lastSubject = "";


    	ArrayList<NameObject> authorsArray = Helper.convertHolderToNameObjectsArray(pdf.getAuthorsArray());
    	for (int i = 0; i < authorsArray.size(); i++) {
    		final NameObject no = authorsArray.get(i);
    		if(no.getSubject().length() != 0) {
    			if (no.getSubject().equals(lastSubject)) {
    				TouchableSpan clickable = new TouchableSpan() {};
    				clickable.setTag(no);
    				SpannableString f = new SpannableString(no.getFirstLastCityInstitution());
    				f.setSpan(clickable, 0, f.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    				sb.append("; ").append(f);
    			} else {
    				// A blank line is added only between groups, never before the first.
    				if (lastSubject.length() > 0) {
    					sb.append("\n\n");
    				}
    				sb.append(no.getSubject() + "\n");
    				TouchableSpan clickable = new TouchableSpan() {};
    				clickable.setTag(no);
    				SpannableString f = new SpannableString(no.getFirstLastCityInstitution());
    				f.setSpan(clickable, 0, f.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    				sb.append(f);
    			}
    			lastSubject = no.getSubject();
    		}
    	}

    	return sb;
    }

    /***************************************************************************
	 * ChoiceListAdapter. *
	 **************************************************************************/

    public static class ChoiceListAdapter extends ArrayAdapter<String> {

    	/**
    	 * Row kinds. Each value is both the key that getView switches on and the view id that the
    	 * fragment's click listener dispatches on, so the values must stay distinct.
    	 */
    	public static final int HEADER = 0;
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int MENTOMETER = 5;
		public static final int TAKE_PICTURE = 6;
		public static final int SHARE = 7;

    	public static final int URL = 8;

    	private Global appState;
    	private PdfObject pdf;
    	/**
    	 * One entry per row in display order. URL entries are always added last, which the
    	 * position arithmetic in getView relies on.
    	 */
    	private ArrayList<Integer> ids;
    	private LayoutInflater mInflater;
    	private OnClickListener listener;

    	private Drawable noteIcon;
    	private Drawable noteIconSelected;
    	private Drawable mapIcon;
    	private Drawable moderatorIcon;
    	private Drawable shareIcon;
    	private Drawable wwwIcon;
    	private Drawable mailIcon;
    	private Drawable telIcon;
		private Drawable cameraIcon;
		private Drawable mentometerIcon;
		private ExhibitorObject eo;

    	/**
    	 * Row list: ask-moderator when both the session and the project enable it, mentometer when
    	 * the project enables it, then one URL row per session URL. Without a session, it gets one
    	 * URL row per exhibitor contact.
    	 */
    	public ChoiceListAdapter(Context context, int resource, PdfObject pdf, ExhibitorObject eo, OnClickListener listener) {
    		super(context, resource);
    		this.pdf = pdf;
    		this.eo = eo;
    		this.listener = listener;
    		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		appState = (Global)context.getApplicationContext();

    		ids = new ArrayList<Integer>();
    		if (pdf != null) {
	    		System.out.println("CL: " + appState.getSL(appState.getProjectName()).isUseAskModerator() + ", pdf: " + pdf.isAskModerator());
	    		if (pdf.isAskModerator() && appState.getSL(appState.getProjectName()).isUseAskModerator()) {
	    			ids.add(ASK_MODERATOR);
	    		}
	    		if(appState.getSL(appState.getProjectName()).isUseMentometer()) {
	    			ids.add(MENTOMETER);
	    		}
	    		
	    		if (pdf.getUrls().size() > 0) {
	    			for (int i = 0; i < pdf.getUrls().size(); i++) {
	    				ids.add(URL);
	    			}
	    		} 
    		} else {
    			if(eo != null && eo.getContactArray().size() > 0) {
    				for (int i = 0; i < eo.getContactArray().size(); i++) {
    					ids.add(URL);
	    			}
    			}
    		}
    		
    		int color = context.getResources().getColor(R.color.starNormal);
    		// The note and map icons are mutated before tinting, so their colour filters stay on
    		// their own drawable state instead of the state shared through the constant state.
    		noteIcon = context.getResources().getDrawable(R.drawable.icon_note).getConstantState().newDrawable().mutate();
    		noteIcon.setColorFilter(color, Mode.SRC_ATOP);

    		color = context.getResources().getColor(R.color.starSelected); 
    		noteIconSelected = context.getResources().getDrawable(R.drawable.icon_note).getConstantState().newDrawable().mutate();
    		noteIconSelected.setColorFilter(color, Mode.SRC_ATOP);

    		color = context.getResources().getColor(R.color.starNormal);
    		mapIcon = context.getResources().getDrawable(R.drawable.icon_map).getConstantState().newDrawable().mutate();
    		mapIcon.setColorFilter(color, Mode.SRC_ATOP);

    		moderatorIcon = context.getResources().getDrawable(R.drawable.icon_mic).getConstantState().newDrawable();
    		moderatorIcon.setColorFilter(color, Mode.SRC_ATOP);

    		shareIcon = context.getResources().getDrawable(R.drawable.icon_share).getConstantState().newDrawable();
    		shareIcon.setColorFilter(color, Mode.SRC_ATOP);

    		wwwIcon = context.getResources().getDrawable(R.drawable.icon_web).getConstantState().newDrawable();
    		wwwIcon.setColorFilter(color, Mode.SRC_ATOP);

    		mailIcon = context.getResources().getDrawable(R.drawable.icon_at).getConstantState().newDrawable();
    		mailIcon.setColorFilter(color, Mode.SRC_ATOP);

    		telIcon = context.getResources().getDrawable(R.drawable.icon_phone).getConstantState().newDrawable();
    		telIcon.setColorFilter(color, Mode.SRC_ATOP);

    		cameraIcon = context.getResources().getDrawable(R.drawable.icon_camera).getConstantState().newDrawable();
    		cameraIcon.setColorFilter(color, Mode.SRC_ATOP);

    		mentometerIcon = context.getResources().getDrawable(R.drawable.icon_bar_chart).getConstantState().newDrawable();
    		mentometerIcon.setColorFilter(color, Mode.SRC_ATOP);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;

    		// Standard view recycling: a new cell and holder are built only when no recycled view
    		// is passed in.
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);
    			holder = new ViewHolder();
    			holder.title = (TextView)convertView.findViewById(R.id.slide_option_cell_title);
    			holder.subTitle = (TextView)convertView.findViewById(R.id.slide_option_cell_sub_title);
    			holder.image = (ImageView)convertView.findViewById(R.id.slide_option_cell_image);
    			holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar);
    			holder.divider = (LinearLayout)convertView.findViewById(R.id.slide_option_cell_divider);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder)convertView.getTag();
    		}
    		
    		String title = "";

    		// A HEADER row, or any kind with no case, ends up with an empty title and keeps
    		// whatever image the recycled view had.
    		switch (ids.get(position)) {
    			case HEADER:
    				break;
    			case ADD_TO_EVENT:
    				if (appState.pdfIsInFavorites(pdf)) {
    	    			title = appState.getString(R.string.remove_from_my_Event);
    	    			holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
    	    		} else {
    	    			holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
    	    			title = appState.getString(R.string.add_to_my_event);
    	    		}
    				break;
    			case EDIT_NOTE:
    	    		title = appState.getString(R.string.note_edit);
    	    		final Note note = appState.getNoteFromNoteListWithPdf(pdf);
    	    		System.out.println("Note: " + note + ", note!=null: " + (note != null));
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
    			case MENTOMETER:
    				title = "Mentometer";
    				holder.image.setImageDrawable(mentometerIcon);
    				break;
    			case TAKE_PICTURE:
    				title = appState.getString(R.string.take_picture);
					holder.image.setImageDrawable(cameraIcon);
    				break;
    			case SHARE:
    				title = appState.getString(R.string.share);
    	    		holder.image.setImageDrawable(shareIcon);
    				break;
				case URL:
					LongShortCombo ls = null;
					int urlPos;
					if(pdf != null) {
						// Maps the row position to an index among the trailing URL rows. With ids
						// [ASK_MODERATOR, MENTOMETER, URL, URL, URL] and 3 URLs, position 2 gives
						// 3 - (5 - 2) = 0 and position 4 gives 2.
						urlPos = pdf.getUrls().size() - (ids.size() - position);
						ls = pdf.getUrls().get(urlPos);
					}
					else if(eo != null) {
						urlPos = eo.getContactArray().size() - (ids.size() - position);
						ls = eo.getContactArray().get(urlPos);
					}
					
					title = ls.getShortStr();
		    		// The icon is picked from the long form: "tel:" gets the phone icon, a value
		    		// containing "@" gets the mail icon, anything else gets the web icon.
		    		if (ls.getLongStr().startsWith("tel:")) {
		    			holder.image.setImageDrawable(telIcon);
		    		} else if (ls.getLongStr().contains("@")) {
		    			holder.image.setImageDrawable(mailIcon);
		    		} else {
		    			holder.image.setImageDrawable(wwwIcon);
		    		}

					// The fragment's URL click case reads the selected link back from this tag.
					convertView.setTag(R.string.my_event, ls);
	    			break;
    			}

    		holder.title.setText(title);
    		holder.subTitle.setVisibility(View.GONE);
    		holder.progress.setVisibility(View.GONE);
    		holder.divider.setVisibility(View.GONE);
    		
    		// Every row title is underlined to mark it as tappable.
    		holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    		// Setting the view id to the row kind is what lets the shared listener tell rows apart
    		// without knowing their positions.
    		convertView.setId(ids.get(position));
    		convertView.setOnClickListener(listener);

    		return convertView;
    	}
    	
    	@Override
    	public int getCount() {
    		// The count comes from ids, not from the ArrayAdapter's own items, which are never
    		// added.
    		return ids.size();
    	}

    	/**
    	 * Holder for option rows, cached in each cell's tag so recycled views skip repeated
    	 * findViewById calls.
    	 */
    	static class ViewHolder {
    		TextView title;
    		TextView subTitle;
    		ImageView image;
    		ProgressBar progress;
    		LinearLayout divider;
    	}
    }
    
    /**
     * Holder for the program cells built in fillEvents. These cells are not recycled, so it is
     * only stored on each cell's tag.
     */
    class ViewHolder {
    	TextView title;
    	TextView subTitle;
    	RelativeLayout headerHolder;
    	ImageView star;
        RelativeLayout colorLayout;
    }
    
    /**************************************************************************
	 * Dialogs. *
	 *************************************************************************/
    
    final void showAskModerator() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ask_moderator, null);
		// Sets a minimum width of 400 pixels on the dialog content.
		view.setMinimumWidth(400);

		final EditText username = (EditText)view.findViewById(R.id.dialog_ask_moderator_edit_username);
		final EditText question = (EditText)view.findViewById(R.id.dialog_ask_moderator_edit_question);

		final Button sendButton = (Button)view.findViewById(R.id.dialog_ask_moderator_send);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Username: " + username.getText() + ", question: " + question.getText());
				// The activity is kept, as the fragment may be gone when the send ends
				final Activity activity = getActivity();
				Callback callback = new Callback() {
					@Override
					public void onUpdate(String data) {}
					@Override
					public void onUpdate(String[] data) {}
					@Override
					public void onUpdate(boolean success) {
						if (success) {
							System.out.println("Success");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
							       Toast.makeText(activity, activity.getString(R.string.send_successful), Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, activity.getString(R.string.send_unsuccessful), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				};
				// The question is sent on a separate thread with the session id as a string. The
				// callback may run off the UI thread, so the toasts are posted through
				// runOnUiThread.
				new AskModeratorThread(username.getText().toString(), question.getText().toString(), pdf.getId() + "", callback, appState).start();
				// The dialog closes right after the send starts; the outcome is shown later only
				// as a toast.
				dialog.dismiss();
			}
		});

		final Button dismissButton = (Button)view.findViewById(R.id.dialog_ask_moderator_cancel);
		dismissButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});



		// The dialog is assigned to the field before show, so the button listeners above dismiss
		// this instance.
		dialog = builder.create();
		// The custom view is set with zero spacing on all four sides.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
    
    final void showMentometer() {    	
    	double inches = appState.getScreenInches(getActivity());
    	System.out.println("showMentometer(), inches: " + inches);
    	// Screens of 7 inches or more show the vote as a dialog fragment, so 10.1 inches gives a
    	// dialog; smaller screens, such as 5.0 inches, open a full MentometerVote activity with
    	// the session id.
    	if(inches >= 7.0)
    	{
    	    DialogFragment newFragment = MentometerVoteFragment.newInstance(pdf.getId());
    	    newFragment.show(getFragmentManager(), "dialog");
    	}
    	else {    		
	    	Intent intent = new Intent(getActivity(), MentometerVote.class);
	    	intent.putExtra(MentometerVote.ID, pdf.getId());
	    	startActivity(intent);
    	}
    }
}
