/*
 * Shows an operation's chosen date, a reminder switch and the follow-up activities in one list
 * with sticky section headers, storing the date and the reminder choice in the app's shared
 * preferences under keys built from the config id. onCreate reads an OperationConfig and an info
 * list from the intent extras, builds headerCells (a date row, plus a reminder row once a date is
 * stored) and gives both to OperationTableAdapter. Positions below headerCells.size() are header
 * rows, and the rest map to operations at position minus that size. Picking a date, answering the
 * reminder dialog or flipping the switch writes preferences, reschedules reminders through
 * PatientHelper and calls notifyDataSetChanged, which makes the adapter read everything again from
 * preferences.
 */
package com.aldadex.general.operation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OperationListView extends SlidingMenuActivity {

	/**
	 * Prefixes joined with operationConfig.getId() to form preference keys for each config, so
	 * separate operations keep separate dates and reminder flags; OPERATION_CONFIG is also the
	 * name of the intent extra read in onCreate.
	 */
	public static final String OPERATION_CONFIG = "OPERATION_CONFIG_";
	public static final String OPERATION_DATE = "OPERATION_DATE_";
	public static final String OPERATION_USE_REMINDERS_ = "OPERATION_USE_REMINDERS_";
	public static final String OPERATION_INFO_LIST = "OPERATION_INFO_LIST";
	
	
	private OperationConfig operationConfig;
	private ArrayList<ExhibitorObject> mInfoList;
	/**
	 * Kinds of header row stored in headerCells; the value at a position says which layout and
	 * click action that row gets.
	 */
	private final int HEADER_DATE = 1;
	private final int HEADER_REMINDER = 2;
	private OperationTableAdapter mAdapter;
	private StickyListHeadersListView mListView;
	/**
	 * Ordered header rows shown above the operations; its size is the offset subtracted from a
	 * position to index operations, so it must gain HEADER_REMINDER once a date exists.
	 */
	private ArrayList<Integer> headerCells;
	private Global appState;
	
	/**
	 * Serializes operationConfig, with its dates written as yyyy-MM-dd, before it is saved under
	 * the OPERATION_CONFIG key.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	

	private AlertDialog dialog = null;
	/**
	 * Storage format that produces a fixed 10-character string, the length getOperationDate checks
	 * for; sdfRead below is used only for text shown in cells.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfRead = new SimpleDateFormat("d MMM yyy");



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_list_view);
		
		
		
// initate global appState variable		
		appState = Global.getAppState();
		
// Properly theme the ActionBar/SupportActionBar
		ActionBar actionBar = getSupportActionBar();

		// homeButton to work as a back-button
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
// set the drop menu tab
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle("");

		
		
		
// --- Set up communication when a cell is clicked ---
		View.OnClickListener cellOnClick = new View.OnClickListener() {
			public void onClick(View v) {
// --- Position tag is set in getView of the adapter
				int pos =  (Integer) v.getTag(R.string.position);
				System.out.println("Cell on click: " + pos);
// if we click date cell
				if (pos < headerCells.size() && headerCells.get(pos).intValue() == HEADER_DATE) {
					
					// Date row: the picker opens on the stored date, or on today when none is
					// stored.
					Calendar presetDate = Calendar.getInstance();
					Date opDate = getOperationDate();
					if (opDate != null) presetDate.setTime(opDate);

					DatePickerDialog dia = new DatePickerDialog(OperationListView.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// Read before the new date is saved so the first choice can be told
							// apart from later changes.
							Date lastDate = getOperationDate();
							
							// set the new date
							Calendar cal = Calendar.getInstance();
							cal.set(year, monthOfYear, dayOfMonth);
							// Saved before branching because both branches, and putUseReminders,
							// read the date back from preferences rather than from cal.
							putOperationDate(cal.getTime());
							
// if last date was null, add the reminder row and show dialog asking for using reminders
							if (lastDate == null) {
								// First date: the reminder row is appended after the date row,
								// header count goes from 1 to 2, so every operation row shifts
								// down one position.
								headerCells.add(HEADER_REMINDER);
								mAdapter.notifyDataSetChanged();
								showReminderDialog();
							} else {
// update reminders with new operation date
								putUseReminders(getUseReminders());
								mAdapter.notifyDataSetChanged();
							}
						}
					}, presetDate.get(Calendar.YEAR), presetDate.get(Calendar.MONTH), presetDate.get(Calendar.DAY_OF_MONTH));
					dia.show();
				} else if (pos >= headerCells.size()) {
					// Operation row: with two header rows, position 2 maps to operation 0; the
					// info object is opened only if the operation's info id is found in mInfoList.
					ExhibitorObject eo = getInfoObject(operationConfig.getOperations().get(pos - headerCells.size()).getInfoId());
					System.out.println("eo: " + eo);
					if (eo != null) appState.pushInfoObject(eo, OperationListView.this, false);
				}
			}
		};
		
// Retrive argument passed in when initiating activity
		Bundle receiveBundle = this.getIntent().getExtras();
		// Every preference key, the row count and the click handling read operationConfig, so this
		// intent extra is expected to be present.
		if (receiveBundle != null && receiveBundle.containsKey(OperationListView.OPERATION_CONFIG)) {
			operationConfig = (OperationConfig) receiveBundle.get(OperationListView.OPERATION_CONFIG);
		}
		if (receiveBundle != null && receiveBundle.containsKey("title")) {
			setActionBarTitle(receiveBundle.getString("title"));
		}
		if (receiveBundle != null && receiveBundle.containsKey(OperationListView.OPERATION_INFO_LIST)) {
			// Info objects used for disclosure arrows and taps; when the extra is absent, lookups
			// return false or null and operation taps do nothing.
			mInfoList = (ArrayList<ExhibitorObject>) receiveBundle.get(OperationListView.OPERATION_INFO_LIST);
		}
		
// set date cell
		headerCells = new ArrayList<Integer>();
		// The date row is always first; the reminder row is only shown once a date has been
		// stored.
		headerCells.add(HEADER_DATE);
		if (getOperationDate() != null) headerCells.add(HEADER_REMINDER);

		
		
		mListView = (StickyListHeadersListView) findViewById(R.id.operation_list_view_list);
		// Built with no items; the row count comes from the overridden getCount, not from the
		// ArrayAdapter's own list.
		mAdapter = new OperationTableAdapter(this, R.layout.operation_cell, cellOnClick);
// --- Set up delegate & dataSources for listView ---
		mListView.setAdapter(mAdapter);
	}
	
	
	/**
	 * Shown only after the first date is chosen; each button stores the answer, which also
	 * schedules or removes reminders, then redraws the switch.
	 */
	private void showReminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Påminnelser")
               .setMessage("Vill du använda påminnelser?")
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       System.out.println("User reminders: Yes");
                       // The reminder row was added when the first date was chosen.
            		   putUseReminders(true);
            		   mAdapter.notifyDataSetChanged();
                   }
               })
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       System.out.println("User reminders: No");
                       putUseReminders(false);
            		   mAdapter.notifyDataSetChanged();
                   }
               });
        AlertDialog dia = builder.create();
        dia.show();
	}
	
	/**
	 * commit writes synchronously, so the getOperationDate calls that follow see the new value at
	 * once.
	 */
	private void putOperationDate(Date date) {
		SharedPreferences pref = appState.getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(OperationListView.OPERATION_DATE + operationConfig.getId(), sdf.format(date));
		edit.commit();
	}
	
	/**
	 * Returns null when the key is missing (the "" default has length 0), when the stored text is
	 * not 10 characters, or when parsing fails.
	 */
	private Date getOperationDate() {
		SharedPreferences pref = appState.getSharedPreferences();
		if (pref.getString(OperationListView.OPERATION_DATE + operationConfig.getId(), "").length() == 10) {
			try {
				return sdf.parse(pref.getString(OperationListView.OPERATION_DATE + operationConfig.getId(), ""));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Stores the flag; when true it also stamps the stored date onto operationConfig and saves the
	 * config as JSON. Each operation's reminder is then removed and, when on, added again from the
	 * stored date, so changing the date replaces reminders instead of stacking them.
	 */
	private void putUseReminders(boolean useReminders) {
		SharedPreferences pref = appState.getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(OperationListView.OPERATION_USE_REMINDERS_ + operationConfig.getId(), useReminders);
		edit.commit();
		
// if we are using reminders, set the operation's date here
		if (useReminders) {
			operationConfig.setOperationDate(getOperationDate());
			edit.putString(OperationListView.OPERATION_CONFIG + operationConfig.getId(), gson.toJson(operationConfig));
			edit.commit();
		}
		
// set reminders for current settings
		DateTime date = new DateTime(getOperationDate());
		for (Operation op : operationConfig.getOperations()) {
			if (useReminders) {
				PatientHelper.removeReminder(appState, operationConfig, op);
				PatientHelper.addReminder(date, operationConfig, op, appState);
			} else {
				PatientHelper.removeReminder(appState, operationConfig, op);
			}
		}
		
	}
	
	private boolean getUseReminders() {
		SharedPreferences pref = appState.getSharedPreferences();
		// Defaults to false until the user has answered the dialog or used the switch.
		return pref.getBoolean(OperationListView.OPERATION_USE_REMINDERS_ + operationConfig.getId(), false);
	}
	
	/**
	 * Ids are stored as strings, so the int id is turned into text before comparing.
	 */
	private boolean idIsInInfoList(int id) {
		if (mInfoList != null) {
			for (ExhibitorObject eo : mInfoList) {
				if (eo.getId().equals("" + id)) return true;
			}
		}
		return false;
	}

	private ExhibitorObject getInfoObject(int id) {
		if (mInfoList != null) {
			for (ExhibitorObject eo : mInfoList) {
				if (eo.getId().equals("" + id)) return eo;
			}
		}
		return null;
	}

	@Override
	public void onResume() {
		// Redraws on return so rows reflect any preference changes made while the activity was
		// hidden.
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_empty, menu);

// if the app is using image filtering, set the action button icons accordingly
		ActionBarHelper.setImageFilter(menu, this);

		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Feeds the sticky list from headerCells and operationConfig rather than from ArrayAdapter's
	 * item list; header ids split the rows into a "your operation" section and an activities
	 * section.
	 */
	public class OperationTableAdapter extends ArrayAdapter<Operation> implements StickyListHeadersAdapter {

		private LayoutInflater mInflater;
		private View.OnClickListener mCellOnClick;

		public OperationTableAdapter(Context context, int resource, View.OnClickListener callback) {
			super(context, resource);
			mCellOnClick = callback;

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Also sets the activity's appState field, here from the application context cast to
			// Global.
			appState = (Global) context.getApplicationContext();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			System.out.println("getView(), pos: " + position);
			
// Determine User's Android OS version
			int sdkVersion = Build.VERSION.SDK_INT;

			// date cell, shows the chosen date or a prompt to pick one
			if (position < headerCells.size() && headerCells.get(position).intValue() == HEADER_DATE) {
				final ViewHolder holder;
				if (convertView == null) {
					// Uses the same operation_cell layout as operation rows, which is why both
					// report view type 0 and can reuse each other's ViewHolder.
					convertView = mInflater.inflate(R.layout.operation_cell, parent, false);

					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.operation_cell_title);
					holder.subTitle = (TextView) convertView.findViewById(R.id.operation_cell_sub_title);
					holder.disclosure = (ImageView) convertView.findViewById(R.id.operation_cell_disclosure_arrow);
					holder.date = (TextView) convertView.findViewById(R.id.operation_cell_date);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				String title = operationConfig.getTitle();
				Date date = getOperationDate();
				// date
				if (date != null) {
					holder.date.setText(sdfRead.format(date));
				} else {
					holder.date.setText("Ange datum");
				}
				holder.title.setText(title);
				holder.title.setPadding(0, 0, 0, appState.getDip(10));
				holder.subTitle.setVisibility(View.GONE);
				holder.date.setTextColor(getResources().getColor(R.color.black));
				holder.disclosure.setVisibility(View.INVISIBLE);

				convertView.setOnClickListener(mCellOnClick);
				
			} else if (position < headerCells.size() && headerCells.get(position).intValue() == HEADER_REMINDER) {
				final ReminderHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.operation_reminder_cell, parent, false);
					
					holder = new ReminderHolder();
					holder.title = (TextView) convertView.findViewById(R.id.operation_reminder_cell_title);
					holder.toggle = (Switch) convertView.findViewById(R.id.operation_reminder_cell_toggle);
					convertView.setTag(holder);
				} else {
					holder = (ReminderHolder) convertView.getTag();
				}
								
				// The switch shows the stored flag each time the row is bound.
				boolean useReminders = getUseReminders();
				
				holder.title.setText("Påminnelser");
				holder.toggle.setChecked(useReminders);
				// A new listener is attached at every bind; a change stores the choice,
				// reschedules reminders and redraws.
				holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						putUseReminders(isChecked);
	            		mAdapter.notifyDataSetChanged();
					}
				});
				
				convertView.setOnClickListener(mCellOnClick);
				
// regular cell
			} else {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.operation_cell, parent, false);

					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.operation_cell_title);
					holder.subTitle = (TextView) convertView.findViewById(R.id.operation_cell_sub_title);
					holder.disclosure = (ImageView) convertView.findViewById(R.id.operation_cell_disclosure_arrow);
					holder.date = (TextView) convertView.findViewById(R.id.operation_cell_date);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// date
				Date date = getOperationDate();
				// Header rows come first, so the operation index is the position minus their
				// count.
				Operation op = operationConfig.getOperations().get(position - headerCells.size());
				String title = op.getTitle();
				// date, none for an operation without positive offsets
				holder.date.setText("");
				if (date != null) {
					// Only positive offsets are applied, years then months then days; e.g.
					// monthPlus 3 and dayPlus 0 gives the stored date plus three months in
					// parentheses, and all-zero offsets leave the date blank.
					DateTime activityDate = new DateTime(date.getTime());
					boolean added = false;
					if (op.getYearPlus() > 0) {
						activityDate = activityDate.plusYears(op.getYearPlus());
						added = true;
					}
					if (op.getMonthPlus() > 0) {
						activityDate = activityDate.plusMonths(op.getMonthPlus());
						added = true;
					}
					if (op.getDayPlus() > 0) {
						activityDate = activityDate.plusDays(op.getDayPlus());
						added = true;
					}
					if (added) {
						Date newDate = new Date(activityDate.getMillis());
						holder.date.setText("(" + sdfRead.format(newDate) + ")");
					}
				} else {
					// Without a date the offset itself is shown; each later setText overwrites the
					// earlier one, so yearPlus 1 with dayPlus 1 shows only "+1 dag".
					if (op.getYearPlus() > 0) holder.date.setText("+" + op.getYearPlus() + " år");
					if (op.getMonthPlus() > 0) holder.date.setText("+" + op.getMonthPlus() + " månader");
					if (op.getDayPlus() > 0) holder.date.setText("+" + op.getDayPlus() + (op.getDayPlus() == 1 ? " dag": " dagar"));
				}
				holder.title.setText(title);
				holder.title.setPadding(0, 0, 0, appState.getDip(10));
				holder.subTitle.setVisibility(View.GONE);
				// The arrow is shown under the same condition on which a tap opens an info object,
				// so it marks rows that respond.
				if (op.getInfoId() > 0 && idIsInInfoList(op.getInfoId())) {
					holder.disclosure.setVisibility(View.VISIBLE);
				} else {
					holder.disclosure.setVisibility(View.INVISIBLE);
				}


				convertView.setOnClickListener(mCellOnClick);
			}



// --- Set a position tag for the view ---
			convertView.setTag(R.string.position, position);

			return convertView;

		}

		class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView disclosure;
			TextView date;
		}

		@Override
		public int getViewTypeCount() {
			// Two layouts: operation_cell for the date and operation rows, and
			// operation_reminder_cell for the reminder row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 only for the reminder row; the date row and all operation rows share type
			// 0.
			return (position < headerCells.size() && headerCells.get(position).intValue() == HEADER_DATE ? 0 : (position < headerCells.size() && headerCells.get(position).intValue() == HEADER_REMINDER ? 1 : 0));
		}

		@Override
		public int getCount() {
			// E.g. a stored date gives two header rows, and with four operations the list has 6
			// rows.
			return headerCells.size() + operationConfig.getOperations().size();
		}

		class HeaderViewHolder {
			TextView text;
		}
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;

			if (convertView == null) {
				holder = new HeaderViewHolder();

				convertView = mInflater.inflate(R.layout.operation_header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.operation_header_title);

				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			if (position < headerCells.size()) {
				// Every header row falls under this title, the operations under the second.
				holder.text.setText("Din operation");
			} else {
				holder.text.setText("Aktiviteter");
			}
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Two ids, matching the two titles in getHeaderView, so the list draws one sticky
			// header for each group.
			return position < headerCells.size() ? 0: 1;
		}
		
		
		class ReminderHolder {
			TextView title;
			Switch toggle;
		}

	}

}
