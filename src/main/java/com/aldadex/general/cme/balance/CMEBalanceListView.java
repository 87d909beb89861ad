/*
 * Shows the logged-in CME user's name and total points, then a two-level list of CME projects and
 * the self tests the user has answered in each. onCreate reads the user's answered test ids and
 * answers from the Global application state, parses each project's self-test plist, and groups
 * only the answered tests by project. It sorts those projects by start, newest first, and turns
 * them into GroupItem and ChildItem rows with formatted points, presenter names and answer dates.
 * BalanceAdapter renders the rows into an AnimatedExpandableListView, and group clicks drive its
 * animated expand and collapse. onPause stores a timestamp that onResume compares with the splash
 * time, after refreshing the points total.
 */
package com.aldadex.general.cme.balance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Activity for the CME balance-list-view which displays the users CME balance and self tests
 */
public class CMEBalanceListView extends SlidingMenuActivity {

    private Global appState;
    private TextView cmePoints;
    /**
     * Formats with at most two decimals and no trailing zeros: 3.456 becomes "3.46", 12.5 stays
     * "12.5" and 4.0 becomes "4".
     */
    final DecimalFormat df = new DecimalFormat("#.##");

    /**
     * Checked together with the elapsed pause time in onResume; the splash screen or background
     * thread starts only while this is true.
     */
    public boolean shouldShowSplash = true;

    /**
     * Holds one entry per project with at least one answered test; a project with no answered
     * tests gets no key and so never becomes a group.
     */
    private HashMap<CMEProject,ArrayList<CMESelfTest>> selfTests;
    /**
     * All of the user's answers, scanned by getCMEAnswerFromSelfTestId to find each child's
     * answered date.
     */
    private ArrayList<CMESelfTestAnswer> answered;

    private AnimatedExpandableListView mListView;
    private BalanceAdapter adapter;

    /**
     * Initiates the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cme_balance_list_view);

        // Getting the corresponding object for the applications state
        getIntent().getExtras();
        // The application object is cast to Global, which supplies the points, answers, projects
        // and presenters used below.
        this.appState = (Global) getApplicationContext();

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        ActionBarHelper.setDropMenu(this);

        setActionBarTitle("");

        CMEUser user = Global.getLoggedInCMEUser();

        TextView username = (TextView) findViewById(R.id.cme_balance_user_name);
        username.setText(user.getFirstName() + " " + user.getLastName());

        cmePoints = (TextView) findViewById(R.id.cme_balance_total_points_text);
        double points = appState.getCMEPoints(user);
        cmePoints.setText(df.format(points) + "p");

        List<GroupItem> items = new ArrayList<>();

        // Getting all answered SelfTestsIDs
        HashSet<Integer> answeredIds = appState.getAnsweredSelfTestsIds(user);
        // The id set gives quick membership tests in the loop below, while this list holds the
        // answer objects needed for the dates.
        answered = appState.getAnsweredSelfTests(user);

        // Getting all CMEProjects
        ArrayList<CMEProject> projects = appState.getCMEProjectsList(user.getClient());
        // Getting all answered CMESelfTests
        selfTests = new HashMap<CMEProject, ArrayList<CMESelfTest>>();
        System.out.println("CME-projects, size: " + projects.size());
        System.out.println("CME, answered: " + answeredIds);

        for (CMEProject proj : projects) {
            // The file name is built from the project id, so project 7 reads
            // "cme_self_tests_7.plist"; a null result skips that project entirely.
            ArrayList<CMESelfTest> list = PlistHelper.parseSelfTestList("cme_self_tests_" + proj.getId() + ".plist", user.getClient(), appState);
            if (list != null) {
                System.out.println("cme_self_tests_" + proj.getId() + ".plist, size: " + list.size());
                for (CMESelfTest st : list) {
                    System.out.println("st: " + st.getId() + ", answered contains: " + answeredIds.contains(st.getId()));
                    // Only answered tests are kept, and the first answered test found for a
                    // project creates that project's list.
                    if (answeredIds.contains(st.getId())) {
                        if (selfTests.containsKey(proj)) {
                            selfTests.get(proj).add(st);
                        } else {
                            selfTests.put(proj, new ArrayList<CMESelfTest>());
                            selfTests.get(proj).add(st);
                        }
                    }
                }
            }
        }

        // Groups come only from the map's keys, and the comparator puts the later start first, so
        // a project starting in March is listed above one starting in January.
        ArrayList<CMEProject> projs = new ArrayList<>(selfTests.keySet());
        Collections.sort(projs, new Comparator<CMEProject>() {
            @Override
            public int compare(CMEProject lhs, CMEProject rhs) {
                return rhs.getStarts().compareTo(lhs.getStarts());
            }
        });

        // Getting all CMEPresenters
        HashMap<Integer, CMEPresenter> presenters = new HashMap<Integer, CMEPresenter>();
        // Presenters are indexed by id for the per-test lookup; a null list leaves the map empty,
        // so every presenter name becomes blank.
        ArrayList<CMEPresenter> presList = appState.getCMEPresentersList(user.getClient());
        if (presList != null) {
            for (CMEPresenter pres : presList) {
                presenters.put(pres.getId(), pres);
            }
        }

        // Adding all items to the list-view
        for (int i = 0; i < projs.size(); i++) {
            CMEProject project = projs.get(i);

            GroupItem item = new GroupItem();
            item.title = project.getTitle();
            item.date = project.getDateSpan();

            // Summed from the raw double points so rounding happens only once: children worth 1.5
            // and 2.25 give 3.75, shown as "3.75p".
            double totPoints = 0.0;
            // Every key of the map was stored together with a list holding at least one test, so
            // this list is not null here.
            ArrayList<CMESelfTest> list = selfTests.get(project);

            for (int j = 0; j < list.size(); j++) {
                CMESelfTest st = list.get(j);
                ChildItem child = new ChildItem();
                child.title = st.getTitle();
                // Formatting and adding the points the user got for this particular self-test
                child.points = df.format(st.getPoints()) + "p";
                // When no presenter matches the test's presenter id, the empty string makes the
                // child's subtitle start with a bare newline.
                if (presenters.get(st.getPresenterId()) != null) {
                    CMEPresenter pres = presenters.get(st.getPresenterId());
                    child.presenter = pres.getFirstName() + " " + pres.getLastName();
                } else {
                    child.presenter = "";
                }
                // The date comes from the first answer with a matching self-test id; this id
                // passed the answeredIds check above, which is what lets the call expect a match.
                child.date = getCMEAnswerFromSelfTestId(st.getId()).getDateStringAnswered();

                // Adding the self-test to the group
                item.items.add(child);

                // Adding the corresponding points to the total points of this project
                totPoints += st.getPoints();
            }

            // Getting and displaying the total points this user has achieved for this CME-Project
            item.points = df.format(totPoints) + "p";
            //Adding the CMEProject to the list of items
            items.add(item);
        }

        adapter = new BalanceAdapter(this);
        // The adapter keeps a reference to this list rather than a copy, and it must be set before
        // the list view is given the adapter, since the counts read it directly.
        adapter.setData(items);

        mListView = (AnimatedExpandableListView) findViewById(R.id.cme_balance_list);
        mListView.setAdapter(adapter);

        // In order to show animations, we need to use a custom click handler  for our ExpandableListView.
        mListView.setGroupIndicator(null);
        // Group clicks are handled here so that expansion goes through the animated calls instead
        // of the list's plain expand and collapse.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // We call collapseGroupWithAnimation(int) and
                // expandGroupWithAnimation(int) to animate group
                // expansion/collapse.
                if (mListView.isGroupExpanded(groupPosition)) {
                    mListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mListView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click, so the default, non-animated toggle does not
                // also run.
                return true;
            }

        });

    }

    /**
     * Getting the first answer given for the self-test with the selfTestId.
     *
     * @param selfTestId The ID of the CMESelfTest we want the answer for.
     *
     * @return The first CMESelfTestAnswer for the selfTest with selfTestId, or null if there is none.
     */
    private CMESelfTestAnswer getCMEAnswerFromSelfTestId(int selfTestId) {
        // A linear scan that returns the first match, so when several answers share one self-test
        // id, only the earliest in the list is used.
        for (CMESelfTestAnswer answer : answered) {
            if (answer.getSelfTestId() == selfTestId) {
                return answer;
            }
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timestamp is read in onResume to measure how long the screen was away.
        this.appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        // This local shadows the field but refers to the same application object.
        final Global appState = (Global) getApplicationContext();

        CMEUser user = Global.getLoggedInCMEUser();
        // Getting and displaying the total points of this user
        DecimalFormat df = new DecimalFormat("#.##");
        double points = appState.getCMEPoints(user);
        // The total is recomputed on every resume, including the first one right after onCreate.
        cmePoints.setText(df.format(points) + "p");


        // Runs only when the time since the last pause exceeds the splash time: with a 60000 ms
        // splash time and a pause 90000 ms ago, it triggers, but after 30000 ms it does not.
        if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {
            shouldShowSplash = true;
            // The project's settings choose between launching SplashScreen and starting a
            // BackgroundThread built with the base context.
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                final Intent intent = new Intent(CMEBalanceListView.this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            }else{
                BackgroundThread t = new BackgroundThread(this.getBaseContext(), appState);
                t.start();
            }
        }
    }

    /**
     * Initiation of the ActionBar.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The empty menu adds no actions of its own, so onOptionsItemSelected only passes items on
        // to the superclass.
        inflater.inflate(R.menu.menu_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Defines what happens when the user presses an item in the ActionBar
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the group row's TextViews in the view tag so recycled rows skip findViewById.
     */
    private static class GroupHolder {
        TextView title;
        TextView points;
        TextView subTitle;
    }

    /**
     * The same caching for child rows, which use a different layout and ids.
     */
    private static class ChildHolder {
        TextView title;
        TextView points;
        TextView subTitle;
    }

    /**
     * Display strings built once in onCreate, so the adapter only copies them into views.
     */
    private static class ChildItem {
        String title;
        String points;
        String presenter;
        String date;
    }

    /**
     * One project row, holding its formatted total and the child rows shown when it is expanded.
     */
    private static class GroupItem {
        String title;
        String points;
        String date;
        List<ChildItem> items = new ArrayList<ChildItem>();
    }

    /**
     * Children are served through getRealChildView and getRealChildrenCount, the hooks the
     * AnimatedExpandableListAdapter base class asks for.
     */
    private class BalanceAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        private List<GroupItem> items;

        public BalanceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<GroupItem> items) {
            this.items = items;
        }

        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The data is built once in onCreate and never reordered in this class, so
            // position-based ids stay stable as hasStableIds claims.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            ChildItem item = getChild(groupPosition, childPosition);
            if (convertView == null) {
                holder = new ChildHolder();
                // Inflated with the parent but not attached, so the list view can add the row
                // itself while the layout parameters still apply.
                convertView = inflater.inflate(R.layout.cme_balance_cell, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.balance_cell_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.balance_cell_sub_title);
                holder.points = (TextView) convertView.findViewById(R.id.balance_cell_points);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.title.setText(item.title);
            // The subtitle is two lines: the presenter name, then the date the test was answered.
            holder.subTitle.setText(item.presenter + "\n" + item.date);
            holder.points.setText(item.points);

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).items.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are simply positions, which follow the fixed order set by the sort in
            // onCreate.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder;
            GroupItem item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.cme_balance_group_cell, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.balance_group_cell_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.balance_group_cell_sub_title);
                holder.points = (TextView) convertView.findViewById(R.id.balance_group_cell_points);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.title.setText(item.title);
            holder.subTitle.setText(item.date);
            // The group's points are underlined through an HTML u tag, which sets them apart from
            // the plain child points.
            holder.points.setText(Html.fromHtml("<u>" + item.points + "</u>"));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report themselves as selectable, though no child click listener is set on
            // the list view.
            return true;
        }
    }



}
