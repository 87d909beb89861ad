/*
 * Shows one list of abstracts (PdfObject items) with sorting, letter or category section headers,
 * a category filter, search results and a favorites star on each row. onCreate reads the list kind
 * from the intent, builds pdfList, sorts it and hands the same list object to
 * AbstractsTableAdapter, which draws each row. sortProgram sorts pdfList in place and rebuilds
 * sectionsPos, the map of row index to header text that getView reads, so it must run before rows
 * are drawn and again after every change to the list. The filter dialog edits mSelected, stores it
 * in appState and calls filterProgram, which replaces pdfList, passes it to the adapter and
 * re-sorts with the current sort.
 */
package com.aldadex.general.abstractView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.CategoryComparator;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.CustomFastScrollView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Activity behind every abstracts-style list; which rows appear depends on listType, and whether
 * it shows search hits depends on isSearching, both settled in onCreate before the list is built.
 */
public class AbstractListView extends SlidingMenuActivity {

    // Layout
    private ImageButton searchButton;
    private TextView titleTextView;
    private TextView sectionHeader;

    // Pdf
    protected ArrayList<PdfObject> pdfList;

    // Adapters
    protected AbstractsTableAdapter adapter;

    // Fast scroll
    private HashMap<Integer, String> sectionsPos;
    private CustomFastScrollView fastScrollView;

    // Buttons
    private int colorButtonSelected;
    private int colorButtonNormal;
    private int colorTextSelected;
    private int colorTextNormal;
    private int colorImageSelected;
    private int colorImageNormal;

    private LinearLayout l1;
    private LinearLayout l2;
    private LinearLayout l3;
    private LinearLayout l4;

    private TextView sortButton1Text;
    private TextView sortButton2Text;
    private TextView sortButton3Text;
    private TextView sortButton4Text;

    private ImageView sortButton1;
    private ImageView sortButton2;
    private ImageView sortButton3;
    private ImageView sortButton4;

    // Sorting
    private Sort mCurrSort;
    /**
     * Ids of the categories chosen in the filter; loaded from appState, edited in place by the
     * filter dialog and read by getView to pick highlight colors.
     */
    private HashSet<Integer> mSelected;
    /**
     * Categories offered in the filter dialog, in dialog row order, so a row index doubles as an
     * index here.
     */
    private ArrayList<Category> mCategories;

    protected ListView listView;

    /**
     * Key used both in the starting intent's extras and in the search app-data bundle.
     */
    public static final String LIST_TYPE = "listType";
    private Global appState;

    protected ListType listType;
    /**
     * True when the activity was started without a LIST_TYPE extra, which onCreate treats as a
     * search launch.
     */
    protected boolean isSearching = false;
    private String mSearchString;
    /** The search's hits, which the filter dialog filters while searching. */
    private ArrayList<PdfObject> mSearchList;

    /**
     * Builds the list once per creation: it settles listType and the search query, selects rows by
     * type, sorts by title, then creates the adapter; adapter is still null during the first sort,
     * so that sort skips its notify.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abstracts_main);
        appState = (Global) getApplicationContext();
        Bundle b = getIntent().getExtras();
        // Is null when the activity is opened as a search result, which sends control into the
        // branch below.
        listType = (ListType) b.get(LIST_TYPE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);
        setActionBarTitle("");

        mSelected = appState
                .getSelectedCategoriesIdNew(appState.getProjectName());
        // Filled from getCategoriesWithoutNotSpec; this is the full set of choices the filter
        // dialog offers.
        mCategories = appState.getSL(appState.getProjectName())
                .getCategoriesWithoutNotSpec();

        fastScrollView = (CustomFastScrollView) this.findViewById(R.id.fast_scroll_view);
        titleTextView = (TextView) this.findViewById(R.id.titleTextView);
        sectionHeader = (TextView) this.findViewById(R.id.section_header);
        if (listType == ListType.SCHEDULE || listType == ListType.ABSTRACTS
                || listType == ListType.AUTHORS)
            sectionHeader.setText("");

        
        colorImageSelected = getResources().getColor(R.color.tabImageSelected);
        colorImageNormal = getResources().getColor(R.color.tabImageNormal);
        colorButtonSelected = getResources().getColor(
                R.color.tabButtonSelected);
        colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
        colorTextSelected = getResources().getColor(R.color.tabTextSelected);
        colorTextNormal = getResources().getColor(R.color.tabTextNormal);

        searchButton = (ImageButton) findViewById(R.id.searchButton);
        // Multiplying each color channel by 0 and adding white draws the magnifier icon solid
        // white while keeping its transparency.
        LightingColorFilter lcf = new LightingColorFilter(
                0, android.graphics.Color.WHITE);
        Drawable magnifying = appState
                .setDrawableNavBarResource(R.drawable.magnifier_icon);
        magnifying.setColorFilter(lcf);
        searchButton.setImageDrawable(magnifying);

        // Lets a search started from this screen come back as an ABSTRACTS list when its result
        // intent carries no LIST_TYPE.
        appState.setSearchType(ListType.ABSTRACTS);
        if (listType == ListType.ABSTRACTS_FAVORITES)
            searchButton.setVisibility(View.INVISIBLE);
        
        // Search launch: the list kind is taken from the SearchManager app data, then from the
        // plain extras, then from the search type stored in appState.
        if (listType == null) {
            Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
            if (appData == null)
                appData = b;
            if (appData != null && appData.containsKey(LIST_TYPE)){
                listType = (ListType) appData.getSerializable(LIST_TYPE);
            } else
                listType = ((Global) getApplicationContext()).getSearchType();
            isSearching = true;
            Intent intent = getIntent();
            // The query comes from a standard ACTION_SEARCH intent; otherwise it falls back to a
            // "searchString" entry in the app data.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                mSearchString = intent.getStringExtra(SearchManager.QUERY);
            }
            if (mSearchString == null)
                mSearchString = appData.getString("searchString");
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtonOnClick(v);
            }
        });
        // A second search is not offered while results are showing.
        if (isSearching)
            searchButton.setVisibility(View.INVISIBLE);
        
        appState.getSelectedCategoriesIdNew(appState.getProjectName());
        // Full abstract list of the current project; the switch below chooses which of its items,
        // or the favorites, become pdfList.
        ArrayList<PdfObject> tempList = appState.getAbstractList(appState.getProjectName());
        pdfList = new ArrayList<PdfObject>();
        switch (listType) {
        case ABSTRACTS:
            // A hit is an approved abstract whose title or last-first author string contains the
            // query, ignoring case; for example, query "ann" matches a title "Annual Report".
            if (isSearching){
                for (PdfObject pdf : tempList){
                    // Check if it has been approved
                    if (pdf.isAbstractApproved()){
                        if (pdf.getTitle().toLowerCase().contains(mSearchString.toLowerCase())
                                || pdf.getAuthorLastFirst().toLowerCase().contains(mSearchString.toLowerCase()))
                            pdfList.add(pdf);
                    }
                }
                // Keeps the hits so that the filter dialog can narrow them instead of the full
                // list while searching.
                mSearchList = pdfList;
            } else {
                // filterProgram assigns pdfList itself; with adapter still null it does not sort
                // or notify here, and the sort below covers that.
                if (appState.getSL(appState.getProjectName()).isUseFilter())
                    filterProgram(tempList);
                else
                    for (PdfObject pdf : tempList){
                        // Check if it has been approved
                        if (pdf.isAbstractApproved()){
                            pdfList.add(pdf);
                        }
                    }
            }
            break;
        case ABSTRACTS_FAVORITES:
            for (PdfObject pdf : appState.getFavoritesList()){
                // Check if it has been approved
                if (pdf.isAbstractApproved()){
                    pdfList.add(pdf);
                }
            }
            break;
        default:
            // Other list kinds show the project list as given, with no approval check, and share
            // that same list object.
            pdfList = tempList;
            break;
        }
        
        // Must run before the adapter exists and draws, because getView reads sectionsPos and
        // onCreateOptionsMenu reads mCurrSort.
        sortProgram(Sort.TITLE);
        
        // The tapped row's PdfObject is read from the keyed tag that getView sets on each row.
        View.OnClickListener cellOnClick = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                System.out.println("Cell on click");
                PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
                appState.removeUpdatedFromSchedule(pdf.getId());
                // Items of type "Annat" open nothing; other items open the slide view and log a
                // click event.
                if (!pdf.getType().equals("Annat")) {
                    Intent intent = new Intent(AbstractListView.this, AbstractSlideView.class);
                    intent.putExtra("pdf", pdf);
                    intent.putExtra("from_abstract",true);
                    startActivity(intent);
                    appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick",
                            pdf.getTitle());
                }
            }
        };
        
        // Toggles favorite state, then notifies so every visible star is redrawn from appState.
        View.OnClickListener starOnClick = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                System.out.println("Cell on click");
                PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
                appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
                adapter.notifyDataSetChanged();
            }
        };
        
        listView = (ListView) this.findViewById(R.id.slide_abstract_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // The adapter keeps this same list object, so in-place sorting shows up on the next
        // notify, while a replacement list has to be passed through setData.
        adapter = new AbstractsTableAdapter(this, R.layout.program_cell, pdfList, cellOnClick, starOnClick);
        listView.setAdapter(adapter);
    }


    /**
     * The pause time stored here is what onResume measures the time away against.
     */
    @Override
    public void onPause() {
        super.onPause();
        Global globalState = (Global) getApplicationContext();
        globalState.setLatestPause(System.currentTimeMillis());
    }

    /**
     * Refreshes rows, since favorites can change on other screens, then, if the time away exceeds
     * getSplashTime (both in milliseconds, e.g. 90000 ms away against 60000), shows the splash
     * screen or starts a background thread instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        if (System.currentTimeMillis() - appState.getLatestPause() > appState
                .getSplashTime()) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(), appState);
                backgroundThread.start();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_abstract_list, menu);
        ActionBarHelper.setImageFilter(menu, this);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // The filter group appears only when the project uses a filter and the list is not
        // favorites.
        Menu sort = menu.findItem(R.id.action_sort).getSubMenu();
        if (appState.getSL(appState.getProjectName()).isUseFilter() 
                && listType != ListType.ABSTRACTS_FAVORITES){
            System.out.println("cat - show filter");
            sort.setGroupVisible(R.id.filter_group, true);
        } else {
            System.out.println("cat - hide filter");
            sort.setGroupVisible(R.id.filter_group, false);
        }
        System.out.println("onCreateOptionsMenu(): " + listType);
        // Favorites lists also lose the filter title and action, not just the group.
        if (listType == ListType.ABSTRACTS_FAVORITES){
            sort.setGroupVisible(R.id.filter_group, false);
            menu.findItem(R.id.filter_title).setVisible(false);
            menu.findItem(R.id.action_filter).setVisible(false);
        }

        // mCurrSort is non-null here because onCreate already called sortProgram.
        switch (mCurrSort) {
        case TITLE:
            menu.findItem(R.id.sort_title).setChecked(true);
            break;
        case AUTHOR:
            menu.findItem(R.id.sort_author).setChecked(true);
            break;
        case CATEGORY:
            menu.findItem(R.id.sort_category).setChecked(true);
            break;
        default:
            break;
        }


        if (!appState.getSL(appState.getProjectName()).isUseCategoryButton()){
            menu.findItem(R.id.sort_category).setVisible(false);
            System.out.println("setting cat sort to hidden");
        }

        System.out.println("catButton: "
                + appState.getSL(appState.getProjectName()).isUseCategoryButton()
                + ", filter: "
                + appState.getSL(appState.getProjectName()).isUseFilter());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        } else if (item.getItemId() == R.id.sort_title) {
            item.setChecked(true);
            sortProgram(Sort.TITLE);
        } else if (item.getItemId() == R.id.sort_author) {
            item.setChecked(true);
            sortProgram(Sort.AUTHOR);
        } else if (item.getItemId() == R.id.sort_category) {
            item.setChecked(true);
            sortProgram(Sort.CATEGORY);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts pdfList in place, then walks it once and records a header at each index whose key
     * differs from the previous row's; for example, titles "Apple", "Avocado", "Banana" sorted by
     * title give sectionsPos {0: "A", 2: "B"}.
     */
    public void sortProgram(final Sort sort) {
        mCurrSort = sort;
        sectionsPos = new HashMap<Integer, String>();

        switch (sort) {
        case TITLE:
            Collections.sort(pdfList, new TitleComparator());
            break;
        case AUTHOR:
            // Compares only the first letter of the first author's first name, ignoring case, with
            // "#" for items without authors; Collections.sort is stable, so items with the same
            // letter keep their previous relative order.
            Collections.sort(pdfList, new Comparator<PdfObject>() {
                @Override
                public int compare(PdfObject lhs, PdfObject rhs) {
                    ArrayList<NameObject> lhsList = Helper
                            .convertHolderToNameObjectsArray(lhs
                                    .getAuthorsArray());
                    ArrayList<NameObject> rhsList = Helper
                            .convertHolderToNameObjectsArray(rhs
                                    .getAuthorsArray());
                    String lhsString, rhsString;
                    if (lhsList.size() > 0)
                        lhsString = lhsList.get(0).getFirstName().substring(0, 1);
                    else
                        lhsString = "#";
                    if (rhsList.size() > 0)
                        rhsString = rhsList.get(0).getFirstName().substring(0, 1);
                    else
                        rhsString = "#";
                    return lhsString.compareToIgnoreCase(rhsString);
                }
            });
            break;
        case CATEGORY:
            Collections.sort(pdfList, new CategoryComparator());
            break;
        default:
            break;
        }

        // Starts as a long literal, so the one-letter keys of title and author sorting cannot
        // match it and row 0 gets a header in those modes.
        String lastKey = "98gkmn23ndpodsnwert234dsf23nsdfm,nioulj";
        for (int i = 0; i < pdfList.size(); i++) {
            PdfObject pdf = pdfList.get(i);
            String key = "";
            switch (sort) {
            case TITLE:
                // Keys are compared with equals, which is case-sensitive, so adjacent titles
                // starting "a" and "A" get separate headers.
                key = pdf.getTitle().substring(0, 1);
                break;
            case AUTHOR:
                ArrayList<NameObject> list = Helper.convertHolderToNameObjectsArray(pdf
                        .getAuthorsArray());
                if (list.size() > 0)
                    key = list.get(0).getFirstName().substring(0, 1);
                else
                    key = "#";
                break;
            case CATEGORY:
                // The header is the name of the item's first category, or "#" when it has none.
                if (pdf.getCategories().size() > 0)
                    key = pdf.getCategories().get(0).getName();
                else
                    key = "#";
                break;
            default:
                break;
            }
            // add view that is headline
            if (!key.equals(lastKey))
                sectionsPos.put(i, key);
            lastKey = key;
        }
        // Skipped during onCreate, where the adapter does not exist yet.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Keeps approved items that have at least one selected category and makes them the new
     * pdfList; once the adapter exists, the new list is handed to it and re-sorted with the
     * current sort, whose notify redraws the rows.
     */
    public void filterProgram(ArrayList<PdfObject> oldList) {
        System.out.println("filterProgram - oldList: " + oldList.size());
        ArrayList<PdfObject> newList = new ArrayList<PdfObject>();
        HashSet<Integer> filter = appState.getSelectedCategoriesIdNew(appState
                .getProjectName());

        for (PdfObject pdf : oldList) {
            // Check if it has been approved
            if (pdf.isAbstractApproved()){
                boolean add = pdfToFilter(filter, pdf);
                if (add)
                    newList.add(pdf);
            }
        }
        pdfList = newList;
        System.out.println("filterProgram - newList: " + newList.size());
        if (adapter != null) {
            // Without this the adapter would keep drawing the previous list object, since pdfList
            // now points elsewhere.
            adapter.setData(pdfList);
            sortProgram(mCurrSort);
        }
    }

    /**
     * Returns true at the first category of the item whose id is in the filter; an item with no
     * categories returns false. For example, filter {3, 7} and category ids [5, 7] give true at
     * the second category.
     */
    private boolean pdfToFilter(HashSet<Integer> filter, PdfObject pdf) {
        System.out.println("pdfToFilter: " + String.valueOf(filter) + ", "
                + pdf.getCategories().size());
        boolean add = false;
        ArrayList<Category> list = pdf.getCategories();
        for (int i = 0; i < list.size(); i++) {
            Category cat = list.get(i);
            System.out.println("cat: " + cat.getId()
                    + ", " + filter.contains(cat.getId()));
            if (filter.contains(cat.getId())) {
                add = true;
                break;
            }
        }
        return add;
    }

    /**
     * Opens the system search UI; the search type set in onCreate decides which list its results
     * open as.
     */
    private void searchButtonOnClick(View v) {
        onSearchRequested();
    }

    /**
     * Expects the view's plain tag to be an Integer index into pdfList and its R.string.selected
     * tag to be 0 or 1; it toggles the favorite, then flips that flag and the star background
     * together.
     */
    public void favoritesOnClick(View v) {
        // use tag to get pdf
        appState.addOrDeletePdfToFavorites(pdfList.get((Integer) v.getTag()),
                appState.getProjectName());

        // change star picture
        Object t = v.getTag(R.string.selected);
        if (((Integer) t).intValue() == 0) {
            v.setTag(R.string.selected, 1);
            v.setBackgroundDrawable(appState.getStarSelected());
        } else {
            v.setTag(R.string.selected, 0);
            v.setBackgroundDrawable(appState.getStar());
        }
    }

    @SuppressWarnings("unused")
    private boolean writeSelectedCategories(HashSet<String> selected) {
        try {

            String fileName = "selectedCategories.txt";
            ObjectOutputStream oos;
            try {
                FileOutputStream fos = appState.getFileOutputStream(fileName);
                oos = new ObjectOutputStream(fos); // create object stream
                                                    // from file stream
            } catch (IOException e1) {
                e1.printStackTrace();
                return true;
            }

            try {
                oos.writeObject(selected);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the view id as the index into pdfList; "BLOCK" items open OralMain, other items not of
     * type "Annat" open the slide view, and the click is logged before the type check.
     */
    public void cellOnClick(View v) {
        PdfObject pdf = pdfList.get(v.getId());
        appState.removeUpdatedFromSchedule(pdf.getId());
        appState.addEvent(Global.GAClickName.ABSTRACTS, "cellOnClick", pdf.getTitle());
        if (!pdf.getType().equals("Annat")) {
            if (pdf.getType().equals("BLOCK")) {
                Intent intent = new Intent(this, OralMain.class);
                intent.putExtra("pdf", pdf);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AbstractSlideView.class);
                intent.putExtra("pdf", pdf);
                intent.putExtra("from_abstract", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Check marks start from the stored selection. Taps edit mSelected directly, and OK stores it
     * and refilters the list, or the search's hits while searching.
     */
    public void showFilterDialog() {
        // Reloaded on each opening, so the check marks start from what appState returns at that
        // moment.
        mSelected = appState.getSelectedCategoriesIdNew(appState
                .getProjectName());
        // cs and checked are index-aligned with mCategories, which keeps each dialog row, its flag
        // and its category id in step.
        CharSequence[] cs = new CharSequence[mCategories.size()];
        final boolean[] checked = new boolean[cs.length];

        for (int i = 0; i < mCategories.size(); i++) {
            Category cat = mCategories.get(i);
            System.out.println("cat, id: " + cat.getId() + ", name: "
                    + cat.getName());
            cs[i] = cat.getName();
            if (mSelected.contains(cat.getId()))
                checked[i] = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.filter)
                .setMultiChoiceItems(cs, checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                    boolean isChecked) {
                                // which is the tapped row, and therefore the index into
                                // mCategories.
                                int id = mCategories.get(which).getId();
                                if (isChecked) {
                                    // If user checked an item, add it to selected items
                                    System.out.println("add selected: "
                                            + mCategories.get(which).getId());
                                    mSelected.add(id);
                                } else if (mSelected.contains(id)) {
                                    // Else, if the item is already in the array, remove it
                                    mSelected.remove(id);
                                }
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                System.out.println("set Selected: "
                                        + String.valueOf(mSelected));
                                // An empty selection is refused with a toast, and nothing is
                                // stored or refiltered; a non-empty one is stored, then the list
                                // is rebuilt.
                                if (mSelected.size() > 0) {
                                    appState.setSelectedCategoriesId(mSelected);
                                    // While searching, the saved hits are refiltered, so the
                                    // result stays within the search; otherwise the project's full
                                    // abstract list is used.
                                    filterProgram(isSearching ? mSearchList : appState
                                            .getAbstractList(appState.getProjectName()));
                                } else
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.choose_category_info_choose_at_least_one), Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNeutralButton(R.string.mark_all_none, null)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id) {

                    }
                });
        final AlertDialog alertDialog = builder.create();
        // AlertDialog.getButton returns a button only after the dialog has been shown, hence the
        // handler is attached here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                Button b = alertDialog
                        .getButton(AlertDialog.BUTTON_NEUTRAL);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ListView dialogList = ((AlertDialog) dialog)
                                .getListView();
                        System.out.println("Button neutral: "
                                + dialogList.getCount());
                        // Uncheck all if any item is checked, otherwise check all
                        boolean all = false;
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                all = true;
                                break;
                            }
                        }
                        // Updates the array, the visible check marks and mSelected together, so OK
                        // stores exactly what is shown.
                        for (int i = 0; i < dialogList.getCount(); i++) {
                            checked[i] = !all;
                            dialogList.setItemChecked(i, !all);
                            int id = mCategories.get(i).getId();
                            if (!all) {
                                System.out.println("add selected: " + id);
                                mSelected.add(id);
                            } else if (mSelected.contains(id)) {
                                mSelected.remove(id);
                            }
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Row adapter whose data is its own mList rather than ArrayAdapter storage, since super gets
     * no items; getCount and getView both read mList, and sectionsPos and mSelected come from the
     * enclosing activity.
     */
    public class AbstractsTableAdapter extends
            ArrayAdapter<HomeButton> {

        private LayoutInflater mInflater;
        private ArrayList<PdfObject> mList;
        private View.OnClickListener mCellOnClick;
        private View.OnClickListener mStarOnClick;

        public AbstractsTableAdapter(Context context, int resource, ArrayList<PdfObject> list,
                View.OnClickListener cellOnClick, View.OnClickListener starOnClick) {
            super(context, resource);
            mList = list;
            mCellOnClick = cellOnClick;
            mStarOnClick = starOnClick;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appState = (Global) context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Only swaps the list; the caller must notify afterwards, which filterProgram does through
         * sortProgram.
         */
        public void setData(ArrayList<PdfObject> list) {
            mList = list;
        }

        /**
         * Cached in the row's plain tag so each inflated row looks up its child views once.
         */
        class ViewHolder {
            TextView title;
            TextView subTitle;
            ImageView star;
            ImageView disclosure;
            RelativeLayout colorLayout;
            TextView header;
            RelativeLayout headerHolder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int sdk = Build.VERSION.SDK_INT;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.program_cell, parent,
                        false);
                holder = new ViewHolder();

                holder.title = (TextView) convertView
                        .findViewById(R.id.program_cell_title);
                holder.subTitle = (TextView) convertView
                        .findViewById(R.id.program_cell_sub_title);

                holder.header = (TextView) convertView
                        .findViewById(R.id.program_cell_header_text);
                holder.headerHolder = (RelativeLayout) convertView
                        .findViewById(R.id.program_cell_header_holder);
                holder.star = (ImageView) convertView
                        .findViewById(R.id.program_cell_star);
                holder.disclosure = (ImageView) convertView
                        .findViewById(R.id.program_cell_disclosure_arrow);
                holder.colorLayout = (RelativeLayout) convertView
                        .findViewById(R.id.program_cell_category_color);
                // The holder uses the plain tag, while the PdfObject below uses the keyed tag, so
                // both can live on the same view.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PdfObject pdf = mList.get(position);

            holder.title.setText(pdf.getTitle());
            // An author string of "#" hides the subtitle, and the title gets top and bottom
            // padding in its place.
            if (pdf.getAuthorFirstLast().equals("#")) {
                holder.subTitle.setText("");
                holder.subTitle.setVisibility(View.GONE);
                holder.title.setPadding(0, appState.getDip(10), 0,
                        appState.getDip(20));
            } else {
                holder.subTitle.setText(pdf.getAuthorFirstLast());
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.title.setPadding(0, 0, 0, 0);
            }
            if (appState.pdfIsInFavorites(pdf))
                holder.star.setImageDrawable(appState.getStarSelected());
            else
                holder.star.setImageDrawable(appState.getStar());

            if (pdf.getTypeShort().equals("Annat"))
                holder.disclosure.setVisibility(View.INVISIBLE);
            else
                holder.disclosure.setVisibility(View.VISIBLE);

            
            // Set category color
            if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
                holder.colorLayout.setVisibility(View.VISIBLE);
                System.out.println("isUseCategoryColors: true");
                if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()){
                    int color = appState.getSL(appState.getProjectName()).getCategoryColor(
                            pdf.getCategoryFirstIdWithSelected(mSelected));
                    
                    if (color == 0){
                        color = appState.getSL(appState.getProjectName()).getCategoryColor(
                                pdf.getCategoryFirstId());
                        if (color != 0){
                            holder.colorLayout.setBackgroundColor(color);
                            if (sdk >= Build.VERSION_CODES.HONEYCOMB)
                                holder.colorLayout.setAlpha(0.2f);
                        } else {
                            if (sdk >= Build.VERSION_CODES.HONEYCOMB)
                                holder.colorLayout.setAlpha(0.0f);
                        }
                    } else {
                        holder.colorLayout.setBackgroundColor(color);
                        if (sdk >= Build.VERSION_CODES.HONEYCOMB)
                            holder.colorLayout.setAlpha(1.0f);
                    }
                } else {
                    // Outside highlight mode, the color of the first selected category is drawn at
                    // 0.8 alpha.
                    int color = appState.getSL(appState.getProjectName()).getCategoryColor(
                            pdf.getCategoryFirstIdWithSelected(mSelected));
                    System.out.println("Color: " + color);
                    holder.colorLayout.setBackgroundColor(color);
                    if (sdk >= Build.VERSION_CODES.HONEYCOMB)
                        holder.colorLayout.setAlpha(0.8f);
                }
            } else
                holder.colorLayout.setVisibility(View.GONE);

            // A header is shown only at the indexes sortProgram recorded where a new key begins.
            if (sectionsPos.keySet().contains(position)) {
                holder.headerHolder.setVisibility(View.VISIBLE);
                holder.header.setText(sectionsPos.get(position));
            } else
                holder.headerHolder.setVisibility(View.GONE);

            // Both listeners read the item from this keyed tag, so it is reset on every bind to
            // match the current position.
            holder.star.setOnClickListener(mStarOnClick);
            holder.star.setTag(R.id.program_cell_title, pdf);
            convertView.setOnClickListener(mCellOnClick);
            convertView.setTag(R.id.program_cell_title, pdf);
            return convertView;
        }
    }
}
