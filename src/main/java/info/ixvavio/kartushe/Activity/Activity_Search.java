/*
 * Builds a search screen inside the drawer layout inherited from DrawAllFrag. The user picks a
 * type (service, goods or job), a status, a time range, a title text, a group and a region, and
 * the search button opens Activity_Search_Resualt with those choices as intent extras. onCreate
 * wires the radio buttons to the shared type, status and time fields, reads the starting type and
 * status from the launching intent, and starts background tasks. Region loads the region tree and
 * then starts PShowS to preselect the profile region. Group, GroupGoods or GroupJob loads the
 * group tree for the current type. Each task fills list fields that the two picker dialogs read
 * when they open, and the pickers and the search button stay disabled until their task has
 * finished.
 */
package info.ixvavio.kartushe.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import info.hoang8f.android.segmented.SegmentedGroup;
import info.ixvavio.kartushe.Adapters.ExpandableCheckListAdapter;
import info.ixvavio.kartushe.Adapters.ExpandableListAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.Lib.UserFunctionsJob;
import info.ixvavio.kartushe.Models.ExpandableCheckModels;
import info.ixvavio.kartushe.Models.Yekan;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the listeners set up in onCreate, the two dialogs and the AsyncTask
 * classes. The tasks write the list fields only in onPostExecute, which AsyncTask runs on the main
 * thread, so these lists are read and written on one thread.
 */
public class Activity_Search extends DrawAllFrag {

    RadioButton smTime3, smTime1, smTime2;
    SearchableSpinner spGroup, spRegion;
    ArrayAdapter adapterGroup, adapterGroupSub, adapterRegion, adapterRegionSub;
    List<String> ldGroup = new ArrayList<>();
    List<String> ldGroupId = new ArrayList<>();
    List<String> ldGroupSub = new ArrayList<>();
    List<String> ldGpParent = new ArrayList<>();
    List<String> ldRegion = new ArrayList<>();
    List<String> ldRegionId = new ArrayList<>();
    List<String> ldRegionSub = new ArrayList<>();
    List<String> ldRegParent = new ArrayList<>();
    EditText edtSearchPTitle;
    ImageView imgSearch;
    /**
     * cat_id and catr_id hold the chosen group and region ids sent with the search, with "0" for
     * the catch-all entry. time, status and type start at "3", "0" and "1", and the intent extras
     * and radio listeners overwrite them.
     */
    String cat_id, catr_id, user_id, time = "3", status = "0", type = "1";
    RadioButton all, New, end, buy, sell, rprogress, all2, service, goods, job;
    SessionManager session;
    DatabaseHandler db;
    Dialog dialog_category, dialog_rcategory;
    UserFunctions userFunctions;
    UserFunctionsGoods userFunctionsGoods;
    UserFunctionsJob userFunctionsJob;
    TextView tvCatTitle, tvRegionCatTitle, tvCity, tvProject;
    ExpandableListView expListView, expListViewr;
    ExpandableCheckListAdapter listAdapter;
    ExpandableListAdapter listAdapterr;
    /**
     * Group tree for the category dialog. The first header is the catch-all entry, and
     * listDataChild maps each header object to its children, whose check flags are read by the
     * submit button.
     */
    List<ExpandableCheckModels> listDataHeader = new ArrayList<>();
    HashMap<ExpandableCheckModels, List<ExpandableCheckModels>> listDataChild = new HashMap<>();
    /**
     * Region tree. The header and child structures feed the region dialog by title.
     * listDataHeaderIdR and listDataHeaderTitleR are parallel flat lists of every region id and
     * title, catch-all first, used to resolve a clicked child and to preselect the profile region.
     */
    HashMap<String, List<String>> listDataChildR = new HashMap<>();
    List<String> listDataHeaderR = new ArrayList<>();
    List<String> listDataHeaderTitle = new ArrayList<>();
    List<String> listDataHeaderId = new ArrayList<>();
    List<String> listDataHeaderTitleR = new ArrayList<>();
    List<String> listDataHeaderIdR = new ArrayList<>();
    SegmentedGroup segmented4, segmented5;
    int rsubid;

    /**
     * Opens the multi-select group dialog. Checked children are joined into cat_id and their
     * titles into tvCatTitle, and the dialog stays open while nothing is checked.
     */
    private void Dialog_category() {
        dialog_category.setContentView(R.layout.dialog_category_submit);
        dialog_category.setCancelable(true);

        // The window size is set after setContentView so the dialog fills the screen instead of
        // wrapping its content.
        dialog_category.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        expListView = (ExpandableListView) dialog_category.findViewById(R.id.lvExp);

        Yekan tvSubmit=(Yekan)dialog_category.findViewById(R.id.tvSubmit);

        // A new adapter is built on every open because the group tasks replace listDataHeader and
        // listDataChild with new objects. An adapter kept from an earlier open would still show
        // the old type's groups.
        listAdapter = new ExpandableCheckListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects every checked child across all headers, in header order and then child
                // order. The catch-all header's child list holds that same entry, so checking it
                // adds id "0".
                ArrayList<String> cat = new ArrayList<>();
                ArrayList<String> catName = new ArrayList<>();
                for (int i = 0; i < listDataHeader.size(); i++) {
                    for (int j = 0; j < listDataChild.get(listDataHeader.get(i)).size(); j++) {
                        if (listDataChild.get(listDataHeader.get(i)).get(j).check) {
                            cat.add(listDataChild.get(listDataHeader.get(i)).get(j).id);
                            catName.add(listDataChild.get(listDataHeader.get(i)).get(j).title);
                        }
                    }
                }
                // With nothing checked, a toast asks for a choice, cat_id and the label keep their
                // old values, and the dialog stays open.
                if (cat.size() == 0) {
                    userFunctions.toast("لطفا گروه مورد نظر خود را انتخاب نمایید");
                } else {
                    tvCatTitle.setText(TextUtils.join(",", catName));
                    // Several checked ids are sent as one comma list. For example, children with
                    // ids 12 and 15 give cat_id "12,15" and a label of both titles joined by a
                    // comma. A single pick gives its id alone.
                    if(cat.size()>1) {
                        cat_id = TextUtils.join(",", cat);
                    }else {
                        cat_id = cat.get(0);
                    }
                    dialog_category.dismiss();
                }
            }
        });

        // Child click listener: refresh check state
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Redraws the rows so each child's check state is shown again after a click.
                // Returning false reports the click as not consumed.
                listAdapter.notifyDataSetChanged();
                return false;
            }
        });
        dialog_category.show();
    }

    /**
     * Opens the single-choice region dialog. A child click sets the label and catr_id and closes
     * the dialog. The adapter is rebuilt on each open because Region replaces the header and child
     * objects.
     */
    private void Dialog_rcategory() {
        dialog_rcategory.setContentView(R.layout.dialog_category);
        dialog_rcategory.setCancelable(true);

        dialog_rcategory.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        expListViewr = (ExpandableListView) dialog_rcategory.findViewById(R.id.lvExp);

        // The adapter takes the header and child fields as they are at open time, so it shows
        // whatever Region last built.
        listAdapterr = new ExpandableListAdapter(this, listDataHeaderR, listDataChildR);
        expListViewr.setAdapter(listAdapterr);

        expListViewr.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Region children hold only titles, so the id is taken from the flat id list
                // built in Region, which holds the children group after group (titles may
                // repeat). The catch-all entry is flat index 0 and gives id "0".
                tvRegionCatTitle.setText(listDataChildR.get(listDataHeaderR.get(groupPosition)).get(childPosition));
                catr_id = listDataHeaderIdR.get(listAdapterr.flatChildPosition(groupPosition, childPosition));
                dialog_rcategory.dismiss();
                return false;
            }
        });
        dialog_rcategory.show();
    }

    @Override
    protected void onResume() {
        // Pending notifications are cleared each time the screen comes to the front, before the
        // base class resumes.
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflating with no parent and without attaching leaves the view free to be added to the
        // drawer below.
        View contentView = inflater.inflate(R.layout.layout_search, null, false);
        // The search layout goes into the drawer layout at index 0, which places it behind the
        // drawer's later children.
        drawerLayout.addView(contentView, 0);

        userFunctions = new UserFunctions(this);
        MyApplication.currentActivity = this;
        userFunctionsGoods = new UserFunctionsGoods(this);
        userFunctionsJob = new UserFunctionsJob(this);

        dialog_category = new Dialog(this, R.style.ProgressDialog);
        tvCatTitle = (TextView) findViewById(R.id.tvCatTitle);
        // The group picker stays disabled until a group task has run. Before that, listDataHeader
        // is empty and there would be nothing to pick.
        tvCatTitle.setEnabled(false);
        tvCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_category();
            }
        });

        dialog_rcategory = new Dialog(this, R.style.ProgressDialog);
        tvRegionCatTitle = (TextView) findViewById(R.id.tvRegionCatTitle);
        // Same guard for the region picker, which Region enables once it has finished.
        tvRegionCatTitle.setEnabled(false);
        tvRegionCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_rcategory();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        spGroup = (SearchableSpinner) findViewById(R.id.spSearch);
        spRegion = (SearchableSpinner) findViewById(R.id.spRegion);
        spGroup.setTitle("گروه");
        spRegion.setTitle("شهر");
        spRegion.setPositiveButton("تایید");
        spGroup.setPositiveButton("تایید");

        tvCity = (TextView) findViewById(R.id.tvCity);
        tvProject = (TextView) findViewById(R.id.tvProject);
        segmented4 = (SegmentedGroup) findViewById(R.id.segmented4);
        segmented5 = (SegmentedGroup) findViewById(R.id.segmented5);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without extras, status stays "0" and type stays "1", so the screen opens on service with
        // the all status.
        Intent intent = getIntent();
        Bundle extera = intent.getExtras();
        if (extera != null) {
            // Bundle.getString returns null for a missing key. A null or unknown type matches none
            // of the branches below, so no group list is fetched and imgSearch stays disabled.
            // Activity_Main's codes (0 new, 1 in progress, 2 completed) are one below this
            // screen's (0 all, 1 new, 2 in progress, 3 finished).
            status = String.valueOf(Integer.parseInt(extera.getString("status", "-1")) + 1);
            type = extera.getString("type");
        }

        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);

        tvTitle.setText("جستجو");

        smTime3 = (RadioButton) findViewById(R.id.smTime3);
        smTime1 = (RadioButton) findViewById(R.id.smTime1);
        smTime2 = (RadioButton) findViewById(R.id.smTime2);
        service = (RadioButton) findViewById(R.id.service);
        goods = (RadioButton) findViewById(R.id.goods);
        job = (RadioButton) findViewById(R.id.job);
        all = (RadioButton) findViewById(R.id.all);
        New = (RadioButton) findViewById(R.id.New);
        rprogress = (RadioButton) findViewById(R.id.rprogress);
        end = (RadioButton) findViewById(R.id.end);
        all2 = (RadioButton) findViewById(R.id.all2);
        buy = (RadioButton) findViewById(R.id.buy);
        sell = (RadioButton) findViewById(R.id.sell);

        // The matching status button is checked before any listener is attached, so no listener
        // runs here. status already holds the value taken from the intent.
        if ("1".equals(status)) New.setChecked(true);
        else if ("2".equals(status)) rprogress.setChecked(true);
        else if ("3".equals(status)) end.setChecked(true);

        // Both status button sets write the same field. A type switch sets it from the segment
        // that type shows, so the value sent is always the one on screen.
        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    status = "0";
                }
            }
        });

        New.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    status = "1";
                }
            }
        });

        rprogress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    status = "2";
                }
            }
        });

        all2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    status = "0";
                }
            }
        });

        buy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    status = "1";
                }
            }
        });

        sell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    status = "2";
                }
            }
        });

        end.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    status = "3";
                }
            }
        });

        // Switching type reloads the group list for that type. Job hides the region picker and the
        // status segments, and a job search sends neither (see imgSearch).
        service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    type = "1";
                    status = New.isChecked() ? "1" : rprogress.isChecked() ? "2" : end.isChecked() ? "3" : "0";
                    if (userFunctions.isConnectingToInternet()) {
                        new Group().execute();
                    }
                    spRegion.setVisibility(View.GONE);
                    tvCity.setVisibility(View.VISIBLE);
                    tvRegionCatTitle.setVisibility(View.VISIBLE);
                    tvProject.setVisibility(View.VISIBLE);
                    segmented4.setVisibility(View.VISIBLE);
                    segmented5.setVisibility(View.GONE);
                }
            }
        });

        goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    type = "2";
                    status = buy.isChecked() ? "1" : sell.isChecked() ? "2" : "0";
                    if (userFunctions.isConnectingToInternet()) {
                        new GroupGoods().execute();
                    }
                    spRegion.setVisibility(View.GONE);
                    tvCity.setVisibility(View.VISIBLE);
                    tvRegionCatTitle.setVisibility(View.VISIBLE);
                    tvProject.setVisibility(View.VISIBLE);
                    segmented4.setVisibility(View.GONE);
                    segmented5.setVisibility(View.VISIBLE);
                }
            }
        });

        job.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    type = "3";
                    spRegion.setVisibility(View.GONE);
                    tvCity.setVisibility(View.GONE);
                    tvRegionCatTitle.setVisibility(View.GONE);
                    tvProject.setVisibility(View.GONE);
                    segmented4.setVisibility(View.GONE);
                    segmented5.setVisibility(View.GONE);
                    if (userFunctions.isConnectingToInternet()) {
                        new GroupJob().execute();
                    }
                }
            }
        });

        // The time buttons map in reverse of their names: smTime1 gives "3", smTime2 "2" and
        // smTime3 "1". The field's starting value "3" equals smTime1's.
        smTime1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    time = "3";
                }
            }
        });

        smTime2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    time = "2";
                }
            }
        });

        smTime3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    time = "1";
                }
            }
        });

        edtSearchPTitle = (EditText) findViewById(R.id.edtSearchPTitle);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);

        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // user_id is set only for a logged-in user, from the stored person_username, and is later
        // passed to PShowS. Otherwise it stays null.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            user_id = user.get("person_username");
        }

        adapterRegion = new ArrayAdapter<String>(this, R.layout.item_spinner, ldRegion);
        adapterRegion.setDropDownViewResource(R.layout.item_dropdown_spinner);

        adapterGroup = new ArrayAdapter<String>(this, R.layout.item_spinner, ldGroup);
        adapterGroup.setDropDownViewResource(R.layout.item_dropdown_spinner);

        ldRegion.add("همه");
        ldRegionId.add("0");

        // Without a connection Region is not started, so the region picker stays disabled and
        // catr_id stays unset.
        if (userFunctions.isConnectingToInternet()) {
            new Region().execute();
        }

        // The search button is enabled only by a group task's onPostExecute, so it stays disabled
        // while offline.
        imgSearch.setEnabled(false);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a job search, region and status are forced to "0" whatever the fields hold.
                // group is the comma list or single id from the category dialog, or "0" for the
                // catch-all.
                Intent intent = new Intent(Activity_Search.this, Activity_Search_Resualt.class);
                intent.putExtra("title", edtSearchPTitle.getText().toString());
                intent.putExtra("region", "3".equals(type) ? "0" : catr_id);
                intent.putExtra("group", cat_id);
                intent.putExtra("time", time);
                intent.putExtra("status", "3".equals(type) ? "0" : status);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        // Applies the starting type. Each branch sets the same buttons, visibility and group task
        // as the type listeners above, so the first screen matches what switching to that type
        // would show.
        if ("1".equals(type)) {
            service.setChecked(true);
            goods.setChecked(false);
            job.setChecked(false);
            type = "1";
            if (userFunctions.isConnectingToInternet()) {
                new Group().execute();
            }
            spRegion.setVisibility(View.GONE);
            tvCity.setVisibility(View.VISIBLE);
            tvRegionCatTitle.setVisibility(View.VISIBLE);
            tvProject.setVisibility(View.VISIBLE);
            segmented4.setVisibility(View.VISIBLE);
            segmented5.setVisibility(View.GONE);
        } else if ("2".equals(type)) {
            service.setChecked(false);
            goods.setChecked(true);
            job.setChecked(false);
            type = "2";
            if (userFunctions.isConnectingToInternet()) {
                new GroupGoods().execute();
            }
            spRegion.setVisibility(View.GONE);
            tvCity.setVisibility(View.VISIBLE);
            tvRegionCatTitle.setVisibility(View.VISIBLE);
            tvProject.setVisibility(View.VISIBLE);
            segmented4.setVisibility(View.GONE);
            segmented5.setVisibility(View.VISIBLE);
        } else if ("3".equals(type)) {
            service.setChecked(false);
            goods.setChecked(false);
            job.setChecked(true);
            type = "3";
            spRegion.setVisibility(View.GONE);
            tvCity.setVisibility(View.GONE);
            tvRegionCatTitle.setVisibility(View.GONE);
            tvProject.setVisibility(View.GONE);
            segmented4.setVisibility(View.GONE);
            segmented5.setVisibility(View.GONE);
            if (userFunctions.isConnectingToInternet()) {
                new GroupJob().execute();
            }
        }

    }

    /**
     * Loads the region tree. In onPostExecute it rebuilds the dialog data and flat id lists,
     * resets the region to the catch-all, and then starts PShowS.
     */
    private class Region extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // Any exception from the request is printed and null is returned. onPostExecute
                // then skips the rebuild but still enables the picker.
                json = userFunctions.Region();
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // The picker is disabled while the lists are rebuilt. A JSONException part way
                    // through jumps past the enabling line, leaving it disabled.
                    tvRegionCatTitle.setEnabled(false);
                    JSONArray list = json.getJSONArray("list");
                    listDataHeaderR = new ArrayList<>();
                    listDataChildR = new HashMap<>();
                    listDataHeaderR.clear();
                    listDataChildR.clear();
                    listDataHeaderIdR.clear();
                    listDataHeaderTitleR.clear();
                    List<String> all = new ArrayList<String>();

                    all.add("همه");
                    listDataHeaderR.add("همه");
                    // The catch-all gets id "0" at flat index 0, so the flat id list runs one
                    // ahead of the real regions. For groups A with children ids 5 and 7 and B with
                    // child 9, the ids are "0", "5", "7", "9".
                    listDataHeaderIdR.add("0");
                    listDataHeaderTitleR.add("همه");
                    listDataChildR.put(listDataHeaderR.get(0), all); // Header, Child data
                    tvRegionCatTitle.setText("همه");
                    // The selection is reset to the catch-all before PShowS, which may replace it
                    // with the profile region.
                    catr_id = "0";

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        // isNull is true for a missing key or a JSON null, so a group without
                        // childs gets no header and adds nothing to the flat lists.
                        if (!obj.isNull("childs")) {
                            listDataHeaderR.add(obj.getString("title"));
                            List<String> child = new ArrayList<String>();
                            JSONArray list2 = obj.getJSONArray("childs");
                            for (int j = 0; j < list2.length(); j++) {
                                JSONObject obj2 = list2.getJSONObject(j);
                                child.add(obj2.getString("title"));
                                // Ids and titles are appended in the same order as the children,
                                // which keeps the two flat lists parallel by index.
                                listDataHeaderIdR.add(obj2.getString("id"));
                                listDataHeaderTitleR.add(obj2.getString("title"));
                            }
                            // Children are keyed by the header title just added. Two groups with
                            // the same title share one key, and the later group's children replace
                            // the earlier ones.
                            listDataChildR.put(listDataHeaderR.get(listDataHeaderR.size() - 1), child); // Header, Child data
                        }

                    }
                }
                tvRegionCatTitle.setEnabled(true);
                // PShowS is started only here, after listDataHeaderIdR is filled, because it
                // matches the profile region against that list.
                new PShowS().execute(user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Preselects the region stored in the user's profile
    private class PShowS extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ProfileServiceMan(args[0]);
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // The profile's region id is compared with each flat id. For flat ids "0",
                    // "5", "7", "9" and region "7", index 2 matches, so catr_id becomes "7" and
                    // the label shows that index's title.
                    JSONObject obj = json.getJSONObject("list");
                    if (listDataHeaderIdR.size() > 0) {
                        for (int i = 0; i < listDataHeaderIdR.size(); i++) {
                            // The loop does not stop at a match, so the last matching index sets
                            // the label. When no id matches, the catch-all set by Region stays.
                            if (obj.getString("region").equals(listDataHeaderIdR.get(i))) {
                                catr_id = obj.getString("region");
                                tvRegionCatTitle.setText(listDataHeaderTitleR.get(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the job groups. Same structure as Group, the catch-all entry checked.
     */
    private class GroupJob extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // Requests the job group tree. An exception yields null, and onPostExecute then
                // leaves the previous type's lists in place.
                json = userFunctionsJob.Group();
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // Rebuilding resets cat_id to "0" and the label to the catch-all, so a group
                    // chosen under another type is never carried over.
                    tvCatTitle.setEnabled(false);
                    JSONArray list = json.getJSONArray("list");
                    listDataHeader = new ArrayList<>();
                    listDataChild = new HashMap<>();
                    listDataHeader.clear();
                    listDataChild.clear();
                    List<ExpandableCheckModels> all = new ArrayList<>();
                    ExpandableCheckModels ex = new ExpandableCheckModels();
                    ex.title = "همه";
                    ex.id = "0";
                    ex.check = true;
                    all.add(ex);
                    listDataHeader.add(ex);
                    listDataChild.put(listDataHeader.get(0), all); // Header, Child data
                    tvCatTitle.setText("همه");
                    cat_id = "0";
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        if (!obj.isNull("childs")) {
                            ExpandableCheckModels ex3 = new ExpandableCheckModels();
                            ex3.title = obj.getString("title");
                            listDataHeader.add(ex3);
                            List<ExpandableCheckModels> child = new ArrayList<>();
                            JSONArray list2 = obj.getJSONArray("childs");
                            for (int j = 0; j < list2.length(); j++) {
                                JSONObject obj2 = list2.getJSONObject(j);
                                ExpandableCheckModels ex2 = new ExpandableCheckModels();
                                ex2.title = obj2.getString("title");
                                ex2.id = obj2.getString("id");
                                child.add(ex2);
                            }
                            listDataChild.put(listDataHeader.get(listDataHeader.size() - 1), child);
                        }

                    }
                }
                // The search button and group picker are enabled even when json was null. A
                // JSONException skips both lines and leaves them disabled.
                imgSearch.setEnabled(true);
                tvCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the goods groups. Same structure as Group, the catch-all entry checked.
     */
    private class GroupGoods extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // Requests the goods group tree. A failure gives null, which leaves the lists
                // untouched.
                json = userFunctionsGoods.Group();
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    tvCatTitle.setEnabled(false);
                    JSONArray list = json.getJSONArray("list");
                    listDataHeader = new ArrayList<>();
                    listDataChild = new HashMap<>();
                    listDataHeader.clear();
                    listDataChild.clear();
                    List<ExpandableCheckModels> all = new ArrayList<>();
                    ExpandableCheckModels ex = new ExpandableCheckModels();
                    ex.title = "همه";
                    ex.id = "0";
                    ex.check = true;
                    all.add(ex);
                    listDataHeader.add(ex);
                    listDataChild.put(listDataHeader.get(0), all); // Header, Child data
                    tvCatTitle.setText("همه");
                    cat_id = "0";
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        if (!obj.isNull("childs")) {
                            ExpandableCheckModels ex3 = new ExpandableCheckModels();
                            ex3.title = obj.getString("title");
                            listDataHeader.add(ex3);
                            List<ExpandableCheckModels> child = new ArrayList<>();
                            JSONArray list2 = obj.getJSONArray("childs");
                            for (int j = 0; j < list2.length(); j++) {
                                JSONObject obj2 = list2.getJSONObject(j);
                                ExpandableCheckModels ex2 = new ExpandableCheckModels();
                                ex2.title = obj2.getString("title");
                                ex2.id = obj2.getString("id");
                                child.add(ex2);
                            }
                            listDataChild.put(listDataHeader.get(listDataHeader.size() - 1), child);
                        }

                    }
                }
                // Enabling happens only after the lists are rebuilt or skipped, so the category
                // dialog cannot open on half-built data.
                imgSearch.setEnabled(true);
                tvCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the service group tree into listDataHeader and listDataChild for the category dialog.
     * The service type listener and onCreate start it.
     */
    private class Group extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // Exceptions are printed and turned into null, so the UI thread never sees the
                // request's error.
                json = userFunctions.Group();
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    tvCatTitle.setEnabled(false);
                    JSONArray list = json.getJSONArray("list");
                    // New objects replace the old ones rather than being cleared in place.
                    // Dialog_category builds its adapter at open time, so it reads these new
                    // lists.
                    listDataHeader = new ArrayList<>();
                    listDataChild = new HashMap<>();
                    listDataHeader.clear();
                    listDataChild.clear();
                    List<ExpandableCheckModels> all = new ArrayList<>();
                    ExpandableCheckModels ex = new ExpandableCheckModels();
                    ex.title = "همه";
                    ex.id = "0";
                    // Every type's list starts with the catch-all entry checked.
                    ex.check = true;
                    all.add(ex);
                    listDataHeader.add(ex);
                    listDataChild.put(listDataHeader.get(0), all); // Header, Child data
                    tvCatTitle.setText("همه");
                    cat_id = "0";
                    // Headers are made only for groups that have childs. Each header gets a title
                    // but no id, so only child entries can supply ids to the submit button.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        if (!obj.isNull("childs")) {
                            ExpandableCheckModels ex3 = new ExpandableCheckModels();
                            ex3.title = obj.getString("title");
                            listDataHeader.add(ex3);
                            List<ExpandableCheckModels> child = new ArrayList<>();
                            JSONArray list2 = obj.getJSONArray("childs");
                            for (int j = 0; j < list2.length(); j++) {
                                JSONObject obj2 = list2.getJSONObject(j);
                                ExpandableCheckModels ex2 = new ExpandableCheckModels();
                                ex2.title = obj2.getString("title");
                                ex2.id = obj2.getString("id");
                                child.add(ex2);
                            }
                            // The header object just added is the key, so each header in
                            // listDataHeader has a child list and the submit loop's lookup finds
                            // one.
                            listDataChild.put(listDataHeader.get(listDataHeader.size() - 1), child);
                        }

                    }
                }
                // Run after the rebuild or after a null response, this makes the search button
                // usable once the first group load has returned.
                imgSearch.setEnabled(true);
                tvCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
