/*
 * Shows the current user's panel of services, goods and job requests in three tabs, each split
 * into new, in-progress, ended and not-ended lists, and fills those lists from JSON returned by
 * the UserFunctions helpers on AsyncTasks. The intent extra "usc" picks the mode once in onCreate:
 * "1" builds service-man adapters, loads all three tabs with fixed arguments and adds scroll
 * paging, while any other value, null included, builds customer adapters and loads without paging.
 * Every adapter wraps a static list on MyApplication, so each task adds rows there and then
 * notifies the matching adapter field. The field checkTab, set by the three tab handlers, tells
 * the status-header handlers which tab's lists to show and which task to rerun; usc and uid are
 * fixed in onCreate before any handler or task uses them.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.ixvavio.kartushe.Adapters.PanelECustomerAdapter;
import info.ixvavio.kartushe.Adapters.PanelEGoodsCustomerAdapter;
import info.ixvavio.kartushe.Adapters.PanelEGoodsNotEndAdapter;
import info.ixvavio.kartushe.Adapters.PanelEJobNotEndAdapter;
import info.ixvavio.kartushe.Adapters.PanelENotEndAdapter;
import info.ixvavio.kartushe.Adapters.PanelEndAdapter;
import info.ixvavio.kartushe.Adapters.PanelGoodsEndAdapter;
import info.ixvavio.kartushe.Adapters.PanelGoodsNewAdapter;
import info.ixvavio.kartushe.Adapters.PanelGoodsProgressAdapter;
import info.ixvavio.kartushe.Adapters.PanelJobNewAdapter;
import info.ixvavio.kartushe.Adapters.PanelNewAdapter;
import info.ixvavio.kartushe.Adapters.PanelPCustomerAdapter;
import info.ixvavio.kartushe.Adapters.PanelPGoodsCustomerAdapter;
import info.ixvavio.kartushe.Adapters.PanelProgressAdapter;
import info.ixvavio.kartushe.Adapters.SearchResualtAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.Lib.UserFunctionsJob;
import info.ixvavio.kartushe.Models.PanelEndModal;
import info.ixvavio.kartushe.Models.PanelNewModal;
import info.ixvavio.kartushe.Models.PanelNotEndModal;
import info.ixvavio.kartushe.Models.PanelProgressModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;
import info.ixvavio.kartushe.helper.EndlessScrollListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DrawAllFrag, whose drawerLayout receives this screen's inflated layout in onCreate;
 * every view lookup here happens after that insertion, so the ids come from layout_smpanel or from
 * views DrawAllFrag already holds.
 */
public class Activity_ServiceManPanel extends DrawAllFrag {
    /**
     * Service-tab lists, one per status; the header handlers show one of them and set the other
     * three GONE, so exactly one is visible after any header tap while checkTab is "0".
     */
    private ListView lvNew, lvProg, lvEndProg, lvNotEndProg;
    /**
     * Lists for the llTabKala tab, filled by the goods tasks through userFunctionsGoods; they
     * mirror the service lists status for status.
     */
    private ListView lvKalaNew, lvKalaProg, lvKalaEndProg, lvKalaNotEndProg;
    /**
     * Lists for the llTabAmadebKhedmat tab, filled by the job tasks; jobs have only a new and a
     * not-ended list, so the progress and completed headers have no job branch.
     */
    private ListView lvJobNew, lvJobNotEndProg;
    /**
     * Raw ArrayAdapter fields, so each branch of onCreate can store a different adapter class in
     * the same field. The field PanelENotEndAdapter has the same name as an adapter class; in the
     * new expression in onCreate the name resolves to the class, and everywhere else to this
     * field. In mode "1" that field is never assigned and stays null.
     */
    private ArrayAdapter NewAdapter, EndAdapter, PanelENotEndAdapter, Progressadapter;
    /**
     * Goods adapters; kalaPanelENotEndAdapter is only created in customer mode, and only the
     * customer goods task uses it.
     */
    private ArrayAdapter kalaNewAdapter, kalaEndAdapter, kalaPanelENotEndAdapter, kalaProgressadapter;
    /**
     * Job adapters; JobPanelENotEndAdapter is only created in customer mode, where
     * CustomerPanelJob fills it from "list4".
     */
    private ArrayAdapter JobNewAdapter,  JobPanelENotEndAdapter;

    /**
     * Loading layout, made visible at the end of onCreate and hidden by the full-load tasks once
     * their parsing finishes.
     */
    LinearLayout progress;
    /**
     * Tab buttons; each handler stores its own checkTab value and paints itself yellow and the
     * other two white.
     */
    LinearLayout llTabKhadamat, llTabAmadebKhedmat, llTabKala;
    /**
     * Value of "person_username" from the local database, sent as args[0] to every task; null if
     * the stored user details lack that key.
     */
    String uid;
    /**
     * Mode flag from the intent extras; it stays null when the intent has no extras, and only the
     * exact string "1" selects service-man mode.
     */
    String usc ;
    /**
     * Current tab: "0" for llTabKhadamat, "1" for llTabKala, "2" for llTabAmadebKhedmat. It starts
     * at "0", so header taps act on the service lists until another tab is chosen.
     */
    String checkTab = "0";
    /**
     * Per-tab containers; each tab handler shows its own and sets the other two GONE.
     */
    LinearLayout llKhadamat, llKala, llJob;
    /**
     * First status-header row; hidden for the goods and job tabs in mode "1", shown otherwise.
     */
    LinearLayout listmain;
    /**
     * Second header row, made visible only by the llTabKala handler in mode "1"; the llMainNew2
     * and llMainInProcess2 handlers drive only the goods lists.
     */
    LinearLayout listmain2;
    SearchResualtAdapter ServiceAdapter;

    /**
     * Source of the threshold passed to each EndlessScrollListener in mode "1".
     */
    SessionManager session;
    DatabaseHandler db;
    /**
     * Service helper; its isConnectingToInternet gates the task starts in onCreate and in the
     * handlers, for goods and jobs as well.
     */
    UserFunctions userFunctions;
    UserFunctionsGoods userFunctionsGoods;
    UserFunctionsJob userFunctionsJob;

    @Override
    protected void onResume() {
        // Clears pending notifications each time the screen comes to the front, including the
        // first time after onCreate.
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the base class setup first; drawerLayout, used below, is inherited from
        // DrawAllFrag.
        super.onCreate(savedInstanceState);
        // Three helpers, one per tab kind: services, goods and jobs; each is given this activity
        // as its context.
        userFunctions = new UserFunctions(this);
        userFunctionsGoods = new UserFunctionsGoods(this);
        userFunctionsJob = new UserFunctionsJob(this);

        // Publishes this instance through a static field on MyApplication so other code can reach
        // the screen in front.
        MyApplication.currentActivity = this;
        session = new SessionManager(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and no attach, so the view is only placed by the explicit
        // addView below.
        View contentView = inflater.inflate(
                R.layout.layout_smpanel, null, false);
        // Index 0 makes this layout the first child of drawerLayout, ahead of whatever DrawAllFrag
        // already put there; all findViewById calls below rely on this view being attached.
        drawerLayout.addView(contentView, 0);

        db = new DatabaseHandler(Activity_ServiceManPanel.this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // Reports the screen to Firebase Analytics under this class's simple name.
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reads the stored user once; uid is not refreshed later, so a different login only shows
        // after the activity is recreated.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("person_username");

        Intent extera = getIntent();
        Bundle bundle = extera.getExtras();
        // Without extras usc stays null, and every "1".equals(usc) check below then treats the
        // user as a customer.
        if (bundle != null) {
            usc = bundle.getString("usc");
        }

        // Lookups by id; if an id is missing from the inflated layout the field is null and the
        // first use in this method throws.
        lvNew = (ListView) findViewById(R.id.lvNew);
        lvProg = (ListView) findViewById(R.id.lvProg);
        lvEndProg = (ListView) findViewById(R.id.lvEndProg);
        lvNotEndProg = (ListView) findViewById(R.id.lvNotEndProg);

        lvKalaNew = (ListView) findViewById(R.id.lvKalaNew);
        lvKalaProg = (ListView) findViewById(R.id.lvKalaProg);
        lvKalaEndProg = (ListView) findViewById(R.id.lvKalaEndProg);
        lvKalaNotEndProg = (ListView) findViewById(R.id.lvKalaNotEndProg);


        lvJobNew = (ListView) findViewById(R.id.lvJobNew);
        lvJobNotEndProg = (ListView) findViewById(R.id.lvJobNotEndProg);


        llTabKhadamat = (LinearLayout) findViewById(R.id.llTabKhadamat);
        llTabAmadebKhedmat = (LinearLayout) findViewById(R.id.llTabAmadebKhedmat);
        llTabKala = (LinearLayout) findViewById(R.id.llTabKala);

        llKhadamat = (LinearLayout) findViewById(R.id.llKhadamat);
        llKala = (LinearLayout) findViewById(R.id.llKala);
        llJob = (LinearLayout) findViewById(R.id.llJob);

        listmain = (LinearLayout) findViewById(R.id.listmain);
        listmain2 = (LinearLayout) findViewById(R.id.listmain2);

        // Final locals so the anonymous click listeners can capture them. For each status header,
        // the "Back" layout carries the highlight colour and the "p" ImageView is the marker shown
        // under the selected header.
        final LinearLayout llMainNew = (LinearLayout) findViewById(R.id.llMainNew);
        final LinearLayout llMainNew2 = (LinearLayout) findViewById(R.id.llMainNew2);
        final LinearLayout llMainNewBack = (LinearLayout) findViewById(R.id.llMainNewBack);
        final LinearLayout llMainNewBack2 = (LinearLayout) findViewById(R.id.llMainNewBack2);
        final ImageView llMainNewp = (ImageView) findViewById(R.id.llMainNewp);
        final ImageView llMainNewp2 = (ImageView) findViewById(R.id.llMainNewp2);

        final LinearLayout llMainInProcess = (LinearLayout) findViewById(R.id.llMainInProcess);
        final LinearLayout llMainInProcess2 = (LinearLayout) findViewById(R.id.llMainInProcess2);
        final LinearLayout llMainInProcessBack = (LinearLayout) findViewById(R.id.llMainInProcessBack);
        final LinearLayout llMainInProcessBack2 = (LinearLayout) findViewById(R.id.llMainInProcessBack2);
        final ImageView llMainInProcessp = (ImageView) findViewById(R.id.llMainInProcessp);
        final ImageView llMainInProcessp2 = (ImageView) findViewById(R.id.llMainInProcessp2);

        final LinearLayout llMainCompleted = (LinearLayout) findViewById(R.id.llMainCompleted);
        final LinearLayout llMainCompletedBack = (LinearLayout) findViewById(R.id.llMainCompletedBack);
        final LinearLayout llMainNotCompleted = (LinearLayout) findViewById(R.id.llMainNotCompleted);
        final LinearLayout llMainNotCompletedBack = (LinearLayout) findViewById(R.id.llMainNotCompletedBack);
        final ImageView llMainCompletedp = (ImageView) findViewById(R.id.llMainCompletedp);
        final ImageView llMainNotCompletedp = (ImageView) findViewById(R.id.llMainNotCompletedp);

        // Mode switch: the adapters chosen here are fixed for the life of the activity, and every
        // later handler repeats the same "1".equals(usc) test to pick matching tasks.
        if("1".equals(usc)){
            // Each adapter wraps one static list on MyApplication, so the tasks below add to those
            // lists and then notify the adapter.
            Progressadapter = new PanelProgressAdapter(MyApplication.itemPProgress);
            EndAdapter = new PanelEndAdapter(MyApplication.itemPEnd);
            NewAdapter = new PanelNewAdapter(MyApplication.itemPNew);
            kalaProgressadapter = new PanelGoodsProgressAdapter(MyApplication.itemkalaPProgress);
            kalaEndAdapter = new PanelGoodsEndAdapter(MyApplication.itemkalaPEnd);
            kalaNewAdapter = new PanelGoodsNewAdapter(MyApplication.itemkalaPNew);
            JobNewAdapter = new PanelJobNewAdapter(MyApplication.itemJobPNew);



            // Empties each new adapter straight away, so no rows from an earlier visit show before
            // the first load completes.
            Progressadapter.clear();
            NewAdapter.clear();
            EndAdapter.clear();
            kalaProgressadapter.clear();
            kalaNewAdapter.clear();
            kalaEndAdapter.clear();
            JobNewAdapter.clear();


            lvNew.setAdapter(NewAdapter);
            lvProg.setAdapter(Progressadapter);
            lvEndProg.setAdapter(EndAdapter);
            // In this mode the not-ended service list shares EndAdapter with the ended list, and
            // its header is hidden further down.
            lvNotEndProg.setAdapter(EndAdapter);

            lvKalaNew.setAdapter(kalaNewAdapter);
            lvKalaProg.setAdapter(kalaProgressadapter);
            lvKalaEndProg.setAdapter(kalaEndAdapter);
            // The goods not-ended list likewise shares kalaEndAdapter with the goods ended list.
            lvKalaNotEndProg.setAdapter(kalaEndAdapter);

            // lvJobNotEndProg is given no adapter in this mode; only ServiceManPanelJob fills job
            // rows here, and it reads just "list".
            lvJobNew.setAdapter(JobNewAdapter);

            // Hides the not-completed header in service-man mode; the customer branches of the
            // handlers are the only code that shows it again.
            llMainNotCompleted.setVisibility(View.GONE);


        }else{
            // Customer mode uses customer-specific adapters for in-progress and ended rows, the
            // same New adapter classes as mode "1", and a separate not-ended adapter for each of
            // the three tabs.
            Progressadapter = new PanelPCustomerAdapter(MyApplication.itemPCustomer);
            EndAdapter = new PanelECustomerAdapter(MyApplication.itemECustomer);
            NewAdapter = new PanelNewAdapter(MyApplication.itemPNew);
            PanelENotEndAdapter = new PanelENotEndAdapter(MyApplication.itemPNotEnd);

            kalaProgressadapter = new PanelPGoodsCustomerAdapter(MyApplication.itemkalaPCustomer);
            kalaEndAdapter = new PanelEGoodsCustomerAdapter(MyApplication.itemkalaECustomer);
            kalaNewAdapter = new PanelGoodsNewAdapter(MyApplication.itemkalaPNew);
            kalaPanelENotEndAdapter = new PanelEGoodsNotEndAdapter(MyApplication.itemkalaPNotEnd);

            JobNewAdapter = new PanelJobNewAdapter(MyApplication.itemJobPNew);
            JobPanelENotEndAdapter = new PanelEJobNotEndAdapter(MyApplication.itemJobPNotEnd);



            // All ten adapters exist in this mode, so the customer tasks can clear and notify any
            // of them; those tasks run only from customer branches.
            Progressadapter.clear();
            NewAdapter.clear();
            EndAdapter.clear();
            PanelENotEndAdapter.clear();
            kalaProgressadapter.clear();
            kalaNewAdapter.clear();
            kalaEndAdapter.clear();
            kalaPanelENotEndAdapter.clear();
            JobNewAdapter.clear();
            JobPanelENotEndAdapter.clear();

            lvNew.setAdapter(NewAdapter);
            lvProg.setAdapter(Progressadapter);
            lvEndProg.setAdapter(EndAdapter);
            lvNotEndProg.setAdapter(PanelENotEndAdapter);

            lvKalaNew.setAdapter(kalaNewAdapter);
            lvKalaProg.setAdapter(kalaProgressadapter);
            lvKalaEndProg.setAdapter(kalaEndAdapter);
            lvKalaNotEndProg.setAdapter(kalaPanelENotEndAdapter);


            lvJobNew.setAdapter(JobNewAdapter);
            lvJobNotEndProg.setAdapter(JobPanelENotEndAdapter);


            // Customer mode offers the not-completed header from the start, on the services tab.
            llMainNotCompleted.setVisibility(View.VISIBLE);

        }

        // New header: highlights itself, shows the new list of the tab in checkTab, and reloads
        // that tab in full. The reload is the full task, not a page; for example with usc "1" and
        // checkTab "0" it runs ServiceManPanel, which refills all three service lists.
        llMainNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yellow marks the selected header and white the rest; each header handler repeats
                // this for its own header.
                llMainNewBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNotCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));

                llMainNotCompletedp.setVisibility(View.GONE);
                llMainNewp.setVisibility(View.VISIBLE);
                llMainInProcessp.setVisibility(View.GONE);
                llMainCompletedp.setVisibility(View.GONE);


                // Branches on the tab chosen last; a checkTab value other than "0", "1" or "2"
                // changes only colours and markers.
                if ("0".equals(checkTab)) {
                    lvNew.setVisibility(View.VISIBLE);
                    lvProg.setVisibility(View.GONE);
                    lvEndProg.setVisibility(View.GONE);
                    lvNotEndProg.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanel().execute(uid);
                        }
                    } else {
                        // Kept visible in the customer branch because the goods and job tab
                        // handlers hide other headers but rely on this one showing.
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanel().execute(uid);
                        }
                    }
                } else if ("1".equals(checkTab)) {
                    lvKalaNew.setVisibility(View.VISIBLE);
                    lvKalaProg.setVisibility(View.GONE);
                    lvKalaEndProg.setVisibility(View.GONE);
                    lvKalaNotEndProg.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanelGoods().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanelGoods().execute(uid);
                        }
                    }
                } else if ("2".equals(checkTab)) {
                    // Jobs have no progress or ended lists, so only the two job lists are toggled.
                    lvJobNew.setVisibility(View.VISIBLE);
                    lvJobNotEndProg.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanelJob().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanelJob().execute(uid);
                        }
                    }
                }
            }
        });
        // Second-row New header: always works on the goods lists, whatever checkTab holds, and has
        // no not-completed counterpart to reset.
        llMainNew2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMainNewBack2.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainInProcessBack2.setBackgroundColor(Color.parseColor("#ffffff"));

                llMainNewp2.setVisibility(View.VISIBLE);
                llMainInProcessp2.setVisibility(View.GONE);

                lvKalaNew.setVisibility(View.VISIBLE);
                lvKalaProg.setVisibility(View.GONE);
                lvKalaEndProg.setVisibility(View.GONE);
                lvKalaNotEndProg.setVisibility(View.GONE);
                // Picks the goods task for the mode; both reload the whole goods panel, not the
                // next page.
                if("1".equals(usc)){
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelGoods().execute(uid);
                    }
                } else {
                    if (userFunctions.isConnectingToInternet()) {
                        new CustomerPanelGoods().execute(uid);
                    }
                }
            }
        });

        // In-progress header: only the "0" and "1" tabs have a branch, so with checkTab "2" a tap
        // changes colours and markers but no list.
        llMainInProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainNewBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNotCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));

                llMainNotCompletedp.setVisibility(View.GONE);
                llMainInProcessp.setVisibility(View.VISIBLE);
                llMainNewp.setVisibility(View.GONE);
                llMainCompletedp.setVisibility(View.GONE);


                // Shows the service progress list and reruns the full service load for the mode.
                if ("0".equals(checkTab)) {
                    lvProg.setVisibility(View.VISIBLE);
                    lvNew.setVisibility(View.GONE);
                    lvEndProg.setVisibility(View.GONE);
                    lvNotEndProg.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanel().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanel().execute(uid);
                        }
                    }
                } else if ("1".equals(checkTab)) {
                    // Same for goods; in customer mode the llTabKala handler hides this header, so
                    // this branch is reached from the first row only while it is visible.
                    lvKalaProg.setVisibility(View.VISIBLE);
                    lvKalaNew.setVisibility(View.GONE);
                    lvKalaEndProg.setVisibility(View.GONE);
                    lvKalaNotEndProg.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanelGoods().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanelGoods().execute(uid);
                        }
                    }
                }
            }
        });
        // Second-row in-progress header; like llMainNew2 it acts only on the goods lists and needs
        // no checkTab test.
        llMainInProcess2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMainInProcessBack2.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainNewBack2.setBackgroundColor(Color.parseColor("#ffffff"));

                llMainInProcessp2.setVisibility(View.VISIBLE);
                llMainNewp2.setVisibility(View.GONE);

                lvKalaProg.setVisibility(View.VISIBLE);
                lvKalaNew.setVisibility(View.GONE);
                lvKalaEndProg.setVisibility(View.GONE);
                lvKalaNotEndProg.setVisibility(View.GONE);
                if("1".equals(usc)){
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelGoods().execute(uid);
                    }
                } else {
                    if (userFunctions.isConnectingToInternet()) {
                        new CustomerPanelGoods().execute(uid);
                    }
                }
            }
        });

        // Completed header: shows the ended list of the current tab; it also has no job branch,
        // since jobs have no ended list.
        llMainCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNewBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNotCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));

                llMainNotCompletedp.setVisibility(View.GONE);
                llMainCompletedp.setVisibility(View.VISIBLE);
                llMainInProcessp.setVisibility(View.GONE);
                llMainNewp.setVisibility(View.GONE);

                // In mode "1" lvEndProg and lvNotEndProg share EndAdapter, so both show the same
                // ended rows.
                if ("0".equals(checkTab)) {
                    lvEndProg.setVisibility(View.VISIBLE);
                    lvNotEndProg.setVisibility(View.GONE);
                    lvProg.setVisibility(View.GONE);
                    lvNew.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanel().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanel().execute(uid);
                        }
                    }
                } else if ("1".equals(checkTab)) {
                    lvKalaEndProg.setVisibility(View.VISIBLE);
                    lvKalaNotEndProg.setVisibility(View.GONE);
                    lvKalaProg.setVisibility(View.GONE);
                    lvKalaNew.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanelGoods().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanelGoods().execute(uid);
                        }
                    }
                }
            }
        });
        // Not-completed header: the only header handler besides llMainNew with a "2" branch,
        // because jobs keep a not-ended list.
        llMainNotCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNewBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNotCompletedBack.setBackgroundColor(Color.parseColor("#ffdd00"));

                llMainNotCompletedp.setVisibility(View.VISIBLE);
                llMainCompletedp.setVisibility(View.GONE);
                llMainInProcessp.setVisibility(View.GONE);
                llMainNewp.setVisibility(View.GONE);

                if ("0".equals(checkTab)) {

                    // Shows the not-ended service list; in customer mode that is
                    // PanelENotEndAdapter, filled from "list4" by CustomerPanel.
                    lvNotEndProg.setVisibility(View.VISIBLE);
                    lvEndProg.setVisibility(View.GONE);
                    lvProg.setVisibility(View.GONE);
                    lvNew.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanel().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanel().execute(uid);
                        }
                    }

                } else if ("1".equals(checkTab)) {

                    // Goods not-ended list, filled from "list4" by CustomerPanelGoods in customer
                    // mode.
                    lvKalaNotEndProg.setVisibility(View.VISIBLE);
                    lvKalaEndProg.setVisibility(View.GONE);
                    lvKalaProg.setVisibility(View.GONE);
                    lvKalaNew.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanelGoods().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanelGoods().execute(uid);
                        }
                    }
                } else if ("2".equals(checkTab)) {

                    // Job not-ended list; in mode "1" it has no adapter, so showing it shows no
                    // rows.
                    lvJobNotEndProg.setVisibility(View.VISIBLE);
                    lvJobNew.setVisibility(View.GONE);
                    if("1".equals(usc)){
                        if (userFunctions.isConnectingToInternet()) {
                            new ServiceManPanelJob().execute(uid);
                        }
                    } else {
                        llMainNotCompleted.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            new CustomerPanelJob().execute(uid);
                        }
                    }
                }
            }
        });

        // Services tab. It restores the InProcess and Completed headers that the goods and job
        // tabs hide in customer mode, and resets the selection, colours and markers, to New.
        llTabKhadamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first so that header taps made after this act on the service lists.
                checkTab = "0";

                // The services tab always uses the first header row, in both modes.
                listmain.setVisibility(View.VISIBLE);
                listmain2.setVisibility(View.GONE);

                llKhadamat.setVisibility(View.VISIBLE);
                llKala.setVisibility(View.GONE);
                llJob.setVisibility(View.GONE);

                llTabKhadamat.setBackgroundColor(Color.parseColor("#ffdd00"));
                llTabKala.setBackgroundColor(Color.parseColor("#ffffff"));
                llTabAmadebKhedmat.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNewBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainInProcess.setVisibility(View.VISIBLE);
                llMainCompleted.setVisibility(View.VISIBLE);
                llMainNotCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNotCompletedp.setVisibility(View.GONE);
                llMainNewp.setVisibility(View.VISIBLE);
                llMainInProcessp.setVisibility(View.GONE);
                llMainCompletedp.setVisibility(View.GONE);
                lvNew.setVisibility(View.VISIBLE);
                lvProg.setVisibility(View.GONE);
                lvEndProg.setVisibility(View.GONE);
                lvNotEndProg.setVisibility(View.GONE);
                // Reloads all service lists for the mode each time the tab is entered.
                if("1".equals(usc)){
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanel().execute(uid);
                    }
                } else {
                    llMainNotCompleted.setVisibility(View.VISIBLE);
                    if (userFunctions.isConnectingToInternet()) {
                        new CustomerPanel().execute(uid);
                    }
                }
            }

        });
        // Goods tab: picks a header row by mode, resets the selection to New and reloads all goods
        // lists.
        llTabKala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTab = "1";
                // Mode "1" swaps the first header row for the second; customer mode keeps the
                // first row but hides the in-progress and completed headers, leaving New and
                // not-completed.
                if("1".equals(usc)) {
                    listmain.setVisibility(View.GONE);
                    listmain2.setVisibility(View.VISIBLE);
                } else {
                    listmain.setVisibility(View.VISIBLE);
                    listmain2.setVisibility(View.GONE);
                    llMainInProcess.setVisibility(View.GONE);
                    llMainNotCompleted.setVisibility(View.VISIBLE);
                    llMainCompleted.setVisibility(View.GONE);
                }

                // Both header rows are reset to New every time the tab is entered: the second in
                // "1" mode, the first in customer mode.
                llMainNewBack2.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainInProcessBack2.setBackgroundColor(Color.parseColor("#ffffff"));

                llMainNewp2.setVisibility(View.VISIBLE);
                llMainInProcessp2.setVisibility(View.GONE);

                llMainNewBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainNotCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNewp.setVisibility(View.VISIBLE);
                llMainNotCompletedp.setVisibility(View.GONE);

                llKhadamat.setVisibility(View.GONE);
                llJob.setVisibility(View.GONE);
                // Shows the goods container and hides the other two, matching checkTab "1".
                llKala.setVisibility(View.VISIBLE);
                llTabKhadamat.setBackgroundColor(Color.parseColor("#ffffff"));
                llTabAmadebKhedmat.setBackgroundColor(Color.parseColor("#ffffff"));
                llTabKala.setBackgroundColor(Color.parseColor("#ffdd00"));

                // The goods view always opens on its new list, consistent with the New highlight
                // set above.
                lvKalaNew.setVisibility(View.VISIBLE);
                lvKalaProg.setVisibility(View.GONE);
                lvKalaEndProg.setVisibility(View.GONE);
                lvKalaNotEndProg.setVisibility(View.GONE);
                // Reload chosen by mode; the customer goods task also starts CustomerPanelJob when
                // it finishes.
                if("1".equals(usc)){
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelGoods().execute(uid);
                    }
                } else {
                    if (userFunctions.isConnectingToInternet()) {
                        new CustomerPanelGoods().execute(uid);
                    }
                }
            }
        });


        // Job tab: stores "2", shows the job container, resets to New and reloads the job lists.
        llTabAmadebKhedmat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTab = "2";
                // Mode "1" hides both header rows, so lvJobNew is the only job list reachable
                // there; customer mode keeps New and not-completed on the first row.
                if("1".equals(usc)) {
                    listmain.setVisibility(View.GONE);
                    listmain2.setVisibility(View.GONE);
                } else {
                    listmain.setVisibility(View.VISIBLE);
                    listmain2.setVisibility(View.GONE);
                    llMainInProcess.setVisibility(View.GONE);
                    llMainNotCompleted.setVisibility(View.VISIBLE);
                    llMainCompleted.setVisibility(View.GONE);
                }

                // Resets the first row to New, so a later return to its headers starts from a
                // known selection.
                llMainNewBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));
                llMainNotCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));

                llMainNotCompletedp.setVisibility(View.GONE);
                llMainNewp.setVisibility(View.VISIBLE);
                llMainInProcessp.setVisibility(View.GONE);
                llMainCompletedp.setVisibility(View.GONE);

                llKhadamat.setVisibility(View.GONE);
                llKala.setVisibility(View.GONE);
                llJob.setVisibility(View.VISIBLE);
                llTabKhadamat.setBackgroundColor(Color.parseColor("#ffffff"));
                llTabAmadebKhedmat.setBackgroundColor(Color.parseColor("#ffdd00"));
                llTabKala.setBackgroundColor(Color.parseColor("#ffffff"));

                // The job view opens on its new list.
                lvJobNew.setVisibility(View.VISIBLE);
                lvJobNotEndProg.setVisibility(View.GONE);
                if("1".equals(usc)){
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelJob().execute(uid);
                    }
                } else {
                    if (userFunctions.isConnectingToInternet()) {
                        new CustomerPanelJob().execute(uid);
                    }
                }
            }
        });

        // Shown before any load starts; if the connectivity checks below all fail, no task runs
        // and nothing in this class hides it.
        progress = (LinearLayout) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        // Service-man mode starts the three full loads, each behind its own connectivity check;
        // AsyncTask.execute queues them on one serial background executor on current Android
        // versions, so they run one after another.
        if("1".equals(usc)){
            // Screen title depends on the mode only.
            tvTitle.setText("پیشنهاد های من");
            if (userFunctions.isConnectingToInternet()) {
                new ServiceManPanel().execute(uid);
            }
            if (userFunctions.isConnectingToInternet()) {
                new ServiceManPanelGoods().execute(uid);
            }
            if (userFunctions.isConnectingToInternet()) {
                new ServiceManPanelJob().execute(uid);
            }

            // Paging is installed only in this mode, one EndlessScrollListener per list, each with
            // the threshold from the session; the listener supplies pageNumber as the third
            // argument.
            lvEndProg.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int pageNumber, int totalItemsCount) {
                    if (userFunctions.isConnectingToInternet()) {
                        // ServiceManPanelEndProg reads only "list3" from its response and appends
                        // it to itemPEnd.
                        new ServiceManPanelEndProg().execute(uid, "3", "" + pageNumber);
                    }
                    // Returns true whether or not a request was sent, for example when offline.
                    return true;
                }
            });
            lvKalaEndProg.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int pageNumber, int totalItemsCount) {
                    if (userFunctions.isConnectingToInternet()) {
                        // ServiceManPanelGoodsEndProg appends this page's "list3" to itemkalaPEnd,
                        // after the first page that the full goods load fills.
                        new ServiceManPanelGoodsEndProg().execute(uid, "3", "" + pageNumber);
                    }
                    return true;
                }
            });

            // Progress paging sends "2" and reads "list2" from the reply; the new and ended
            // listeners pair "1" with "list" and "3" with "list3" the same way.
            lvProg.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int pageNumber, int totalItemsCount) {
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelProg().execute(uid, "2", "" + pageNumber);
                    }
                    return true;
                }
            });

            // Goods progress paging, handled by ServiceManPanelGoodsProg which appends to
            // itemkalaPProgress.
            lvKalaProg.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int pageNumber, int totalItemsCount) {
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelGoodsProg().execute(uid, "2", "" + pageNumber);
                    }
                    return true;
                }
            });

            // New-service paging: ServiceManPanelNew appends each page's "list" after the rows of
            // the full load.
            lvNew.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int pageNumber, int totalItemsCount) {
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelNew().execute(uid, "1", "" + pageNumber);
                    }
                    return true;
                }
            });

            // New-goods paging, using the goods helper with the same "1" selector.
            lvKalaNew.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int pageNumber, int totalItemsCount) {
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelGoodsNew().execute(uid, "1", "" + pageNumber);
                    }
                    return true;
                }
            });

            // New-job paging; the job lists have no other paged load.
            lvJobNew.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int pageNumber, int totalItemsCount) {
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceManPanelJobNew().execute(uid, "1", "" + pageNumber);
                    }
                    return true;
                }
            });

        }else{
            // Customer title, and customer loads without paging.
            tvTitle.setText("کارتابل من");
            // One connectivity check covers all three starts. Besides these direct starts,
            // CustomerPanel's completion starts CustomerPanelGoods, and CustomerPanelGoods's
            // completion starts CustomerPanelJob.
            if (userFunctions.isConnectingToInternet()) {
                new CustomerPanel().execute(uid);
                new CustomerPanelGoods().execute(uid);
                new CustomerPanelJob().execute(uid);
            }
        }
    }


    /**
     * Full customer service load: maps "list", "list2", "list3" and "list4" onto the new,
     * in-progress, ended and not-ended service lists, replacing their contents, and then starts
     * the goods load.
     */
    private class CustomerPanel extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Runs on the background thread; any exception is printed and null is returned,
                // which onPostExecute treats as no data.
                jObj = userFunctions.CustomerPanel(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                // A null reply skips parsing but still hides the progress layout and starts the
                // goods load.
                if (json != null) {

                    // JSONObject.isNull is true for a missing key or a JSON null, so an absent
                    // list leaves the rows already shown untouched.
                    if (!json.isNull("list")) {
                        jArray = json.getJSONArray("list");
                        // Empties both the adapter and its static list before refilling, so
                        // repeated loads replace rows instead of adding duplicates.
                        NewAdapter.clear();
                        MyApplication.itemPNew.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            // getString throws JSONException when a key is missing; parsing then
                            // stops, rows added so far stay, and the progress hide and goods chain
                            // after the try body are skipped.
                            New.id = jobj.getString("service_id");
                            New.title = jobj.getString("service_title");
                            New.description = jobj.getString("service_text");
                            New.cat = jobj.getString("service_cat_title");
                            New.time = jobj.getString("service_date");
                            New.offer = jobj.getString("service_bid_count");
                            New.image = jobj.getString("service_pic");
                            // region_title is stored in the status field and service_status in
                            // finished.
                            New.status = jobj.getString("region_title");
                            New.finished = jobj.getString("service_status");
                            MyApplication.itemPNew.add(New);
                            NewAdapter.notifyDataSetChanged();
                        }
                    }

                    // Customer in-progress rows use PanelNewModal, not PanelProgressModal, and go
                    // to itemPCustomer behind the customer progress adapter.
                    if (!json.isNull("list2")) {
                        Progressadapter.clear();
                        MyApplication.itemPCustomer.clear();
                        jArray = json.getJSONArray("list2");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("service_id");
                            New.title = jobj.getString("service_title");
                            New.description = jobj.getString("service_text");
                            New.cat = jobj.getString("service_cat_title");
                            New.time = jobj.getString("service_date");
                            New.offer = jobj.getString("service_bid_count");
                            New.image = jobj.getString("service_pic");
                            New.status = jobj.getString("region_title");
                            New.finished = jobj.getString("service_status");
                            MyApplication.itemPCustomer.add(New);
                            Progressadapter.notifyDataSetChanged();
                        }
                    }

                    // Ended rows go to itemECustomer, which backs EndAdapter in this mode.
                    if (!json.isNull("list3")) {
                        jArray = json.getJSONArray("list3");
                        EndAdapter.clear();
                        MyApplication.itemECustomer.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("service_id");
                            New.title = jobj.getString("service_title");
                            New.description = jobj.getString("service_text");
                            New.cat = jobj.getString("service_cat_title");
                            New.time = jobj.getString("service_date");
                            New.offer = jobj.getString("service_bid_count");
                            New.image = jobj.getString("service_pic");
                            New.status = jobj.getString("region_title");
                            New.finished = jobj.getString("service_status");
                            MyApplication.itemECustomer.add(New);
                            EndAdapter.notifyDataSetChanged();
                        }
                    }

                    // Not-ended rows are PanelNotEndModal objects added to itemPNotEnd; only
                    // customer mode reads "list4".
                    if (!json.isNull("list4")) {
                        jArray = json.getJSONArray("list4");
                        PanelENotEndAdapter.clear();
                        MyApplication.itemPNotEnd.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNotEndModal New = new PanelNotEndModal();
                            New.id = jobj.getString("service_id");
                            New.title = jobj.getString("service_title");
                            New.description = jobj.getString("service_text");
                            New.cat = jobj.getString("service_cat_title");
                            New.time = jobj.getString("service_date");
                            New.offer = jobj.getString("service_bid_count");
                            New.image = jobj.getString("service_pic");
                            New.status = jobj.getString("region_title");
                            New.finished = jobj.getString("service_status");
                            MyApplication.itemPNotEnd.add(New);
                            PanelENotEndAdapter.notifyDataSetChanged();
                        }
                    }

                }
                // Runs on the UI thread after parsing. Starting CustomerPanelGoods here, with no
                // connectivity check, makes the goods load follow the service load.
                progress.setVisibility(View.GONE);
                new CustomerPanelGoods().execute(uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Full service-man load for the services tab: fills the new, in-progress and ended lists from
     * "list", "list2" and "list3"; later pages come from the three paged tasks below.
     */
    private class ServiceManPanel extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Sends fixed arguments "4" and "1"; the paged tasks instead pass the list
                // selector and page number from the scroll listeners.
                jObj = userFunctions.ServiceManPanel(args[0], "4", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {

                    if (!json.isNull("list")) {
                        jArray = json.getJSONArray("list");
                        // Clears the adapter and then adds each row to MyApplication.itemPNew,
                        // notifying after each add.
                        NewAdapter.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("service_id");
                            New.title = jobj.getString("service_title");
                            New.description = jobj.getString("service_text");
                            New.cat = jobj.getString("service_cat_title");
                            New.time = jobj.getString("service_date");
                            New.offer = jobj.getString("service_bid_count");
                            New.image = jobj.getString("service_pic");
                            New.status = jobj.getString("region_title");
                            // Service-man new rows carry no finished value, unlike the customer
                            // rows.
                            MyApplication.itemPNew.add(New);
                            NewAdapter.notifyDataSetChanged();
                        }
                    }

                    // In-progress rows become PanelProgressModal objects in itemPProgress, with
                    // phone and address included.
                    if (!json.isNull("list2")) {
                        Progressadapter.clear();
                        jArray = json.getJSONArray("list2");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelProgressModal Progress = new PanelProgressModal();
                            Progress.id = jobj.getString("service_id");
                            Progress.title = jobj.getString("service_title");
                            Progress.description = jobj.getString("service_text");
                            Progress.cat = jobj.getString("service_cat_title");
                            Progress.time = jobj.getString("service_date");
                            Progress.offer = jobj.getString("service_bid_count");
                            Progress.image = jobj.getString("service_pic");
                            Progress.status = jobj.getString("region_title");
                            // Phone and address are read here and by the paged loads.
                            Progress.phone = jobj.getString("service_phone");
                            Progress.address = jobj.getString("service_address");
                            MyApplication.itemPProgress.add(Progress);
                            Progressadapter.notifyDataSetChanged();
                        }
                    }

                    // Ended rows become PanelEndModal objects in itemPEnd, which
                    // ServiceManPanelEndProg later extends page by page.
                    if (!json.isNull("list3")) {
                        jArray = json.getJSONArray("list3");
                        EndAdapter.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelEndModal End = new PanelEndModal();
                            End.id = jobj.getString("service_id");
                            End.title = jobj.getString("service_title");
                            End.description = jobj.getString("service_text");
                            End.cat = jobj.getString("service_cat_title");
                            End.time = jobj.getString("service_date");
                            End.offer = jobj.getString("service_bid_count");
                            End.image = jobj.getString("service_pic");
                            End.status = jobj.getString("region_title");
                            End.phone = jobj.getString("service_phone");
                            End.address = jobj.getString("service_address");
                            MyApplication.itemPEnd.add(End);
                            EndAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Hides the progress layout as soon as this load is parsed, even if the goods and
                // job loads started alongside it are still running; unlike the customer task it
                // starts no further load.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Paged load for lvNew: reads only "list" and appends, with no clear, so each page follows the
     * rows already shown.
     */
    private class ServiceManPanelNew extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // args come from the scroll listener: uid, the selector "1" and the page number as
                // a string.
                jObj = userFunctions.ServiceManPanel(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {
                    if (!json.isNull("list")) {
                        // Each returned page is appended to what lvNew shows.
                        jArray = json.getJSONArray("list");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("service_id");
                            New.title = jobj.getString("service_title");
                            New.description = jobj.getString("service_text");
                            New.cat = jobj.getString("service_cat_title");
                            New.time = jobj.getString("service_date");
                            New.offer = jobj.getString("service_bid_count");
                            New.image = jobj.getString("service_pic");
                            New.status = jobj.getString("region_title");
                            // Appended to the same static list the full load fills, so the next
                            // page follows the first.
                            MyApplication.itemPNew.add(New);
                            NewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paged reload for lvProg. It reads only "list2" and appends it to itemPProgress.
     */
    private class ServiceManPanelProg extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Same service helper call as the full load, but with the selector and page
                // supplied by the lvProg listener.
                jObj = userFunctions.ServiceManPanel(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {
                    if (!json.isNull("list2")) {
                        jArray = json.getJSONArray("list2");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelProgressModal Progress = new PanelProgressModal();
                            Progress.id = jobj.getString("service_id");
                            Progress.title = jobj.getString("service_title");
                            Progress.description = jobj.getString("service_text");
                            Progress.cat = jobj.getString("service_cat_title");
                            Progress.time = jobj.getString("service_date");
                            Progress.offer = jobj.getString("service_bid_count");
                            Progress.image = jobj.getString("service_pic");
                            Progress.status = jobj.getString("region_title");
                            Progress.phone = jobj.getString("service_phone");
                            Progress.address = jobj.getString("service_address");
                            // Appended without clearing, after the rows of the full load and any
                            // earlier pages.
                            MyApplication.itemPProgress.add(Progress);
                            Progressadapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paged load for lvEndProg: the listener passes selector "3" and the page number, and only the
     * ended rows are read.
     */
    private class ServiceManPanelEndProg extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // args[1] is "3" and args[2] the page from the listener, as set up in onCreate.
                jObj = userFunctions.ServiceManPanel(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {
                    if (!json.isNull("list3")) {
                        // The returned page is appended to the ended list.
                        jArray = json.getJSONArray("list3");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelEndModal End = new PanelEndModal();
                            End.id = jobj.getString("service_id");
                            End.title = jobj.getString("service_title");
                            End.description = jobj.getString("service_text");
                            End.cat = jobj.getString("service_cat_title");
                            End.time = jobj.getString("service_date");
                            End.offer = jobj.getString("service_bid_count");
                            End.image = jobj.getString("service_pic");
                            End.status = jobj.getString("region_title");
                            End.phone = jobj.getString("service_phone");
                            End.address = jobj.getString("service_address");
                            // Added to itemPEnd behind EndAdapter, which in mode "1" also backs
                            // lvNotEndProg.
                            MyApplication.itemPEnd.add(End);
                            EndAdapter.notifyDataSetChanged();


                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Full service-man goods load. It fills New ("list"), in-progress ("list2") and ended
     * ("list3") for the goods tab; ServiceManPanelGoodsEndProg appends the later ended pages.
     */
    private class ServiceManPanelGoods extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Goods helper with the same fixed "4" and "1" arguments as the services full
                // load.
                jObj = userFunctionsGoods.ServiceManPanel(args[0], "4", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONObject jobj;
            JSONArray jArray;

            try {
                if (json != null) {

                    if (!json.isNull("list")) {
                        jArray = json.getJSONArray("list");
                        // Clears the goods New adapter and adds rows to itemkalaPNew; the goods
                        // paged task later appends to that list.
                        kalaNewAdapter.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("goods_id");
                            New.title = jobj.getString("goods_title");
                            New.description = jobj.getString("goods_text");
                            New.cat = jobj.getString("goods_cat_title");
                            New.time = jobj.getString("goods_date");
                            New.offer = jobj.getString("goods_bid_count");
                            New.image = jobj.getString("goods_pic");
                            New.status = jobj.getString("region_title");
                            // Goods rows do carry a status in finished, unlike the service-man
                            // service rows.
                            New.finished = jobj.getString("goods_status");
                            MyApplication.itemkalaPNew.add(New);
                            kalaNewAdapter.notifyDataSetChanged();
                        }
                    }

                    if (!json.isNull("list2")) {
                        kalaProgressadapter.clear();
                        jArray = json.getJSONArray("list2");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelProgressModal Progress = new PanelProgressModal();
                            Progress.id = jobj.getString("goods_id");
                            Progress.title = jobj.getString("goods_title");
                            Progress.description = jobj.getString("goods_text");
                            Progress.cat = jobj.getString("goods_cat_title");
                            Progress.time = jobj.getString("goods_date");
                            Progress.offer = jobj.getString("goods_bid_count");
                            Progress.image = jobj.getString("goods_pic");
                            Progress.status = jobj.getString("region_title");
                            Progress.finished = jobj.getString("goods_status");
                            // Phone and address are set to empty strings because this reply is not
                            // read for them, so the shared row class always has non-null values
                            // there.
                            Progress.phone = "";
                            Progress.address = "";
                            MyApplication.itemkalaPProgress.add(Progress);
                            kalaProgressadapter.notifyDataSetChanged();
                        }
                    }

                    if (!json.isNull("list3")) {
                        // The adapter is cleared only here, in the full load;
                        // ServiceManPanelGoodsEndProg calls addGoodsEnd without clearing, so later
                        // pages accumulate.
                        kalaEndAdapter.clear();
                        addGoodsEnd(json.getJSONArray("list3"));
                    }
                }
                // Hides the progress layout whichever full load finishes; a JSONException above
                // skips this.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paged reload for lvKalaNew. It reads only "list" and appends it to itemkalaPNew.
     */
    private class ServiceManPanelGoodsNew extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Goods helper with the selector "1" and page number from the lvKalaNew listener.
                jObj = userFunctionsGoods.ServiceManPanel(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {
                    if (!json.isNull("list")) {
                        jArray = json.getJSONArray("list");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("goods_id");
                            New.title = jobj.getString("goods_title");
                            New.description = jobj.getString("goods_text");
                            New.cat = jobj.getString("goods_cat_title");
                            New.time = jobj.getString("goods_date");
                            New.offer = jobj.getString("goods_bid_count");
                            New.image = jobj.getString("goods_pic");
                            New.status = jobj.getString("region_title");
                            New.finished = jobj.getString("goods_status");
                            // Appended behind kalaNewAdapter without clearing.
                            MyApplication.itemkalaPNew.add(New);
                            kalaNewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paged reload for lvKalaProg. It reads only "list2" and appends it to itemkalaPProgress.
     */
    private class ServiceManPanelGoodsProg extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Goods helper with selector "2" and the page number from the lvKalaProg listener.
                jObj = userFunctionsGoods.ServiceManPanel(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {
                    if (!json.isNull("list2")) {
                        jArray = json.getJSONArray("list2");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);

                            PanelProgressModal Progress = new PanelProgressModal();
                            Progress.id = jobj.getString("goods_id");
                            Progress.title = jobj.getString("goods_title");
                            Progress.description = jobj.getString("goods_text");
                            Progress.cat = jobj.getString("goods_cat_title");
                            Progress.time = jobj.getString("goods_date");
                            Progress.offer = jobj.getString("goods_bid_count");
                            Progress.image = jobj.getString("goods_pic");
                            Progress.status = jobj.getString("region_title");
                            Progress.finished = jobj.getString("goods_status");
                            // Blank phone and address, as in the full goods load, since goods rows
                            // are not read for them.
                            Progress.phone = "";
                            Progress.address = "";
                            MyApplication.itemkalaPProgress.add(Progress);
                            kalaProgressadapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paged load for lvKalaEndProg: reads only "list3" and passes it to addGoodsEnd, the same
     * mapping the full goods load uses.
     */
    private class ServiceManPanelGoodsEndProg extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Selector "3" and page number from the lvKalaEndProg listener.
                jObj = userFunctionsGoods.ServiceManPanel(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    if (!json.isNull("list3")) {
                        // No clear here, so each page is appended after the rows already in
                        // itemkalaPEnd.
                        addGoodsEnd(json.getJSONArray("list3"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds the ended goods rows of a "list3" to itemkalaPEnd, for the full goods load and its
     * paged reload.
     */
    private void addGoodsEnd(JSONArray jArray) throws JSONException {
        // Caller must be on the UI thread, since this notifies an adapter; a missing key throws
        // JSONException to the caller after the earlier rows were already added.
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jobj = jArray.getJSONObject(i);
            PanelEndModal End = new PanelEndModal();
            End.id = jobj.getString("goods_id");
            End.title = jobj.getString("goods_title");
            End.description = jobj.getString("goods_text");
            End.cat = jobj.getString("goods_cat_title");
            End.time = jobj.getString("goods_date");
            End.offer = jobj.getString("goods_bid_count");
            End.image = jobj.getString("goods_pic");
            End.status = jobj.getString("region_title");
            End.finished = jobj.getString("goods_status");
            // Blank phone and address, matching the other goods row mappings.
            End.phone = "";
            End.address = "";
            MyApplication.itemkalaPEnd.add(End);
            // kalaEndAdapter also backs lvKalaNotEndProg in mode "1", so both lists see the new
            // rows.
            kalaEndAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Full service-man load for jobs: only "list" is read, so in this mode the job tab shows new
     * rows only.
     */
    private class ServiceManPanelJob extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Job helper with the same fixed "4" and "1" arguments as the other full loads.
                jObj = userFunctionsJob.ServiceManPanel(args[0], "4", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {

                    if (!json.isNull("list")) {
                        jArray = json.getJSONArray("list");
                        // Clears the job adapter, then adds rows to itemJobPNew, which
                        // ServiceManPanelJobNew extends later.
                        JobNewAdapter.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("job_id");
                            New.title = jobj.getString("job_title");
                            New.description = jobj.getString("job_text");
                            New.cat = jobj.getString("job_cat_title");
                            New.time = jobj.getString("job_date");
                            New.offer = jobj.getString("job_bid_count");
                            // Job rows take their image from job_cat_pic, not a per-job picture
                            // key as services and goods do.
                            New.image = jobj.getString("job_cat_pic");
                            New.status = jobj.getString("region_title");
                            MyApplication.itemJobPNew.add(New);
                            JobNewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Hides the progress layout; no further task is started from here.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paged reload for lvJobNew. It reads only "list" and appends it to itemJobPNew.
     */
    private class ServiceManPanelJobNew extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Job helper with selector "1" and the page number from the lvJobNew listener.
                jObj = userFunctionsJob.ServiceManPanel(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {
                    if (!json.isNull("list")) {
                        jArray = json.getJSONArray("list");
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("job_id");
                            New.title = jobj.getString("job_title");
                            New.description = jobj.getString("job_text");
                            New.cat = jobj.getString("job_cat_title");
                            New.time = jobj.getString("job_date");
                            New.offer = jobj.getString("job_bid_count");
                            New.image = jobj.getString("job_cat_pic");
                            New.status = jobj.getString("region_title");
                            // Appended without clearing, after the rows of ServiceManPanelJob.
                            MyApplication.itemJobPNew.add(New);
                            JobNewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }






    /**
     * Customer job load and the last step of the customer chain: fills the new and not-ended job
     * lists from "list" and "list4", replacing their contents, and starts nothing further.
     */
    private class CustomerPanelJob extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Takes only the uid; customer loads have no page argument.
                jObj = userFunctionsJob.CustomerPanel(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {

                    if (!json.isNull("list")) {
                        jArray = json.getJSONArray("list");
                        JobNewAdapter.clear();
                        // Clears both adapter and static list so each load replaces the job rows.
                        MyApplication.itemJobPNew.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("job_id");
                            New.title = jobj.getString("job_title");
                            New.description = jobj.getString("job_text");
                            New.cat = jobj.getString("job_cat_title");
                            New.time = jobj.getString("job_date");
                            New.offer = jobj.getString("job_bid_count");
                            New.image = jobj.getString("job_cat_pic");
                            New.status = jobj.getString("region_title");
                            // Customer job rows carry job_status in finished; the service-man job
                            // rows leave it unset.
                            New.finished = jobj.getString("job_status");
                            MyApplication.itemJobPNew.add(New);
                            JobNewAdapter.notifyDataSetChanged();
                        }
                    }

                    // Not-ended job rows become PanelNotEndModal objects in itemJobPNotEnd, behind
                    // JobPanelENotEndAdapter, which exists only in this mode.
                    if (!json.isNull("list4")) {
                        jArray = json.getJSONArray("list4");
                        JobPanelENotEndAdapter.clear();
                        MyApplication.itemJobPNotEnd.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNotEndModal New = new PanelNotEndModal();
                            New.id = jobj.getString("job_id");
                            New.title = jobj.getString("job_title");
                            New.description = jobj.getString("job_text");
                            New.cat = jobj.getString("job_cat_title");
                            New.time = jobj.getString("job_date");
                            New.offer = jobj.getString("job_bid_count");
                            New.image = jobj.getString("job_cat_pic");
                            New.status = jobj.getString("region_title");
                            New.finished = jobj.getString("job_status");
                            MyApplication.itemJobPNotEnd.add(New);
                            JobPanelENotEndAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Hides the progress layout at the end of the chain, unless parsing threw first.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Customer goods load: fills the new and not-ended goods lists from "list" and "list4",
     * replacing their contents, then starts the customer job load.
     */
    private class CustomerPanelGoods extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                // Takes only the uid, like the other customer loads.
                jObj = userFunctionsGoods.CustomerPanel(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray jArray;
            JSONObject jobj;
            try {
                if (json != null) {

                    if (!json.isNull("list")) {
                        jArray = json.getJSONArray("list");
                        // The goods adapter is emptied before its list is refilled, as in
                        // CustomerPanel and the service-man tasks.
                        kalaNewAdapter.clear();
                        MyApplication.itemkalaPNew.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNewModal New = new PanelNewModal();
                            New.id = jobj.getString("goods_id");
                            New.title = jobj.getString("goods_title");
                            New.description = jobj.getString("goods_text");
                            New.cat = jobj.getString("goods_cat_title");
                            New.time = jobj.getString("goods_date");
                            New.offer = jobj.getString("goods_bid_count");
                            New.image = jobj.getString("goods_pic");
                            New.status = jobj.getString("region_title");
                            New.finished = jobj.getString("goods_status");
                            MyApplication.itemkalaPNew.add(New);
                            kalaNewAdapter.notifyDataSetChanged();
                        }
                    }

                    // Only "list4" is read besides "list", so in customer mode the goods progress
                    // and ended lists are not filled by this task.
                    if (!json.isNull("list4")) {
                        jArray = json.getJSONArray("list4");
                        // Uses kalaPanelENotEndAdapter, which only customer mode creates; this
                        // task is started only from customer branches and from CustomerPanel.
                        kalaPanelENotEndAdapter.clear();
                        MyApplication.itemkalaPNotEnd.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            jobj = jArray.getJSONObject(i);
                            PanelNotEndModal New = new PanelNotEndModal();
                            New.id = jobj.getString("goods_id");
                            New.title = jobj.getString("goods_title");
                            New.description = jobj.getString("goods_text");
                            New.cat = jobj.getString("goods_cat_title");
                            New.time = jobj.getString("goods_date");
                            New.offer = jobj.getString("goods_bid_count");
                            New.image = jobj.getString("goods_pic");
                            New.status = jobj.getString("region_title");
                            New.finished = jobj.getString("goods_status");
                            MyApplication.itemkalaPNotEnd.add(New);
                            kalaPanelENotEndAdapter.notifyDataSetChanged();
                        }
                    }

                }
                // Hides the progress layout and then starts CustomerPanelJob with no connectivity
                // check, so jobs load after goods finish parsing.
                progress.setVisibility(View.GONE);
                new CustomerPanelJob().execute(uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
