/*
 * Runs the app's home screen: three tabs of listings (services, goods, jobs), each with sub-lists
 * that AsyncTasks fetch as JSON and copy into shared lists in MyApplication, which the adapters
 * then display. onCreate reads the stored user, sets push topics, lists, refresh, tabs and drawer,
 * then starts Main2, which loads services, checks the served version and starts MainGoods, which
 * starts MainJob. onResume reloads the lists: user_id "1" gets the CustomerService tasks, everyone
 * else public page one, and endless scrolling appends later pages. CheckUser resyncs category
 * topics for logged-in users.
 */
package info.ixvavio.kartushe.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melnykov.fab.FloatingActionButton;

import info.ixvavio.kartushe.Adapters.MainEndAdapter;
import info.ixvavio.kartushe.Adapters.MainGoodsEndAdapter;
import info.ixvavio.kartushe.Adapters.MainGoodsNewAdapter;
import info.ixvavio.kartushe.Adapters.MainGoodsProgressAdapter;
import info.ixvavio.kartushe.Adapters.MainJobNewAdapter;
import info.ixvavio.kartushe.Adapters.MainNewAdapter;
import info.ixvavio.kartushe.Adapters.MainProgressAdapter;
import info.ixvavio.kartushe.Fragment.DrawerFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.Lib.UserFunctionsJob;
import info.ixvavio.kartushe.Models.MainEndModal;
import info.ixvavio.kartushe.Models.MainNewModal;
import info.ixvavio.kartushe.Models.MainProgressModal;
import info.ixvavio.kartushe.Models.Message;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.GcmIntentService;
import info.ixvavio.kartushe.gcm.NotificationUtils;
import info.ixvavio.kartushe.helper.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every task below is an AsyncTask whose doInBackground makes one request through a helper and
 * returns null on any exception. Its onPostExecute runs on the UI thread and is the only place the
 * shared lists, adapters, footers and overlay change. Tasks started with execute share AsyncTask's
 * default serial executor, so their requests run one at a time in the order they were started,
 * whichever screen action started them.
 */
public class Activity_Main extends AppCompatActivity implements DrawerFrag.FragmentDrawerListener {

    /**
     * Local user store. It is read once in onCreate for person_sid and person_username, and
     * emptied by deleteUsers on drawer sign-out or when CheckUser's err is "ok".
     */
    private DatabaseHandler db;

    /**
     * Persistent values this screen reads and writes: the login and guest flags, the sound switch,
     * the "max" value from list responses, the two tour flags, and the category ids that CheckUser
     * uses to know which topics to drop on the next sync.
     */
    private SessionManager session;
    /**
     * One request helper per tab: userFunctions serves the service lists plus the profile,
     * user-check and support calls, userFunctionsGoods the goods lists and userFunctionsJob the
     * job lists. userFunctions also answers isConnectingToInternet, which is tested before each
     * task starts; offline, no task runs and nothing reports it.
     */
    private UserFunctions userFunctions;
    private UserFunctionsGoods userFunctionsGoods;
    private UserFunctionsJob userFunctionsJob;
    /**
     * Containers that the tab handlers show one at a time: listmain on the service tab, listmain2
     * on the goods tab, and neither on the jobs tab.
     */
    LinearLayout listmain;
    LinearLayout listmain2;
    /**
     * Starts from session.isSwitchs() in onCreate, and every change of state is written back to
     * the session by its listener.
     */
    Switch swNotifySound;
    private Toolbar toolbar;
    /**
     * One pull-to-refresh wrapper per list. A refresh on any of the three service wrappers reloads
     * all service sub-lists, a refresh on any goods wrapper reloads the goods sub-lists, and the
     * job wrapper reloads only jobs.
     */
    SwipeRefreshLayout sr_New, sr_Prog, sr_EndProg, sr_JobNew,
            sr_KalaNew, sr_KalaProg, sr_KalaEndProg;
    /**
     * Loading overlay, made visible in onCreate and at the start of each pull-to-refresh. It is
     * hidden by the onPostExecute of Main, MainUser, MainUserGoods, MainUserJob and MainJob, and
     * by the JSON error branch of CheckUser and Support; Main2 and MainGoods leave it as it is.
     */
    private LinearLayout progress;
    /**
     * When logged in, onCreate makes menuTabs visible and hides menu; otherwise both keep their
     * layout visibility. menuTabs opens the three submit screens, menu holds the login and
     * register buttons that the first-run tour points at.
     */
    private FloatingActionMenu menu, menuTabs;
    private FloatingActionButton fab;
    private com.github.clans.fab.FloatingActionButton menu_serviceman, menuTabKhadamat, menuTabGoods, menuTabJob, menu_customer;
    // GCM, Chat, Push notification
    BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * person_username from the local user row, passed to PShowS, CheckUser, Support and the three
     * CustomerService tasks. It is only set when the session is logged in, so it stays null for a
     * logged-out user.
     */
    private String user_uid;
    /**
     * person_sid from the local user row. "1" selects the CustomerService loads and turns off
     * endless paging, and "2" with a login enables the second tour. When logged out it stays null,
     * and since "1".equals(null) is false, a logged-out user takes the public-list path.
     */
    private String user_id;
    private int[] grantResults;
    /**
     * Passed to requestPermissions in onCreate and matched by case 1 in
     * onRequestPermissionsResult; changing one value without the other leaves the result
     * unhandled.
     */
    private int requestCode = 1;
    /**
     * Shows the count returned by PShowS; it keeps its previous text when that request fails,
     * returns no "list", or its err is anything but "not".
     */
    TextView tvTushe;
    private DrawerFrag drawerFragment;
    protected DrawerLayout drawerLayout;
    /**
     * status and type are handed to the search screen as extras. status follows the last sub-list
     * header clicked ("0" new, "1" in progress, "2" completed) and type the tab ("1" services, "2"
     * goods, "3" jobs). checkTab records the tab as 0, 1 or 2, and only 0 lets the service headers
     * switch lists and reload.
     */
    String status = "0";
    String type = "1";
    int checkTab = 0;
    /**
     * Holds only the last footer inflated in onCreate; each list reaches its own footer through
     * getTag, which is what the tasks use when they remove one.
     */
    View footer;
    /**
     * Built in onCreate over the shared MyApplication lists itemProgress, itemNew, itemEnd,
     * itemKalaProgress, itemKalaNew, itemKalaEnd and itemJobNew. The tasks add rows to those lists
     * and then call notifyDataSetChanged on the matching adapter.
     */
    private ArrayAdapter Progressadapter;
    private ArrayAdapter NewAdapter;
    private ArrayAdapter EndAdapter;
    private ArrayAdapter KalaProgressadapter;
    private ArrayAdapter KalaNewAdapter;
    private ArrayAdapter KalaEndAdapter;
    private ArrayAdapter JobNewAdapter;
    LinearLayout llJob, llKala, llKhadamat, llTabAmadebKhedmat, llTabKala, llTabKhadamat;
    private ListView lvProg, lvNew, lvEndProg, lvKalaProg, lvKalaNew, lvKalaEndProg, lvJobNew;
    /**
     * Created in onCreate with the ProgressDialog style; update_app fills and shows it when Main2
     * finds that the served version is newer than the installed one.
     */
    Dialog dialog_update;
    TextView tvDetailTitle;

    /**
     * Activity context kept for the support dialog, which is built inside a click listener where
     * this would refer to the listener object.
     */
    Context c = this;

    /**
     * Runs on every return to the screen, after onCreate has set userFunctions, user_id and the
     * receiver, so the tushe count, all three tabs' lists and the push receiver are renewed each
     * time, not only on first start.
     */
    protected void onResume() {
        NotificationUtils.clearNotifications();
        MyApplication.image1 = null;
        MyApplication.image2 = null;
        MyApplication.image3 = null;
        MyApplication.Pic1SavePathInDevice = "";
        MyApplication.Pic2SavePathInDevice = "";
        MyApplication.Pic3SavePathInDevice = "";


        // Refreshes the tushe count on every resume, in addition to the call onCreate makes after
        // login.
        if (userFunctions.isConnectingToInternet())
            new PShowS().execute(user_uid);

        // user_id "1" loads its own services, goods and jobs through CustomerService; every other
        // user, including a logged-out one, loads the public first pages. On the public path
        // MainGoods starts one more MainJob when it succeeds, so the job list is requested twice
        // from here.
        if ("1".equals(user_id)) {
            if (userFunctions.isConnectingToInternet())
                new MainUser().execute(user_uid);
            if (userFunctions.isConnectingToInternet())
                new MainUserGoods().execute(user_uid);
            if (userFunctions.isConnectingToInternet())
                new MainUserJob().execute(user_uid);
        } else {
            if (userFunctions.isConnectingToInternet())
                new Main().execute();
            if (userFunctions.isConnectingToInternet())
                new MainGoods().execute();
            if (userFunctions.isConnectingToInternet())
                new MainJob().execute();
        }

        // register GCM registration complete receiver
        super.onResume();
        // The same receiver object is registered under two filters; the single unregisterReceiver
        // in onPause removes it from both, so no push broadcast reaches this screen while it is
        // paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        // registered again when the screen resumes
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    // starting the service to register with GCM
    private void registerGCM() {
        // Each GcmIntentService request below is chosen by the "key" extra: "register",
        // "subscribe" with or without a "topic", "unsubscribe", and "name_subscribe" or
        // "name_unsubscribe" with a "topic". What each key does is decided in that service.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "register");
        startService(intent);
    }

    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    private void registerTopic() {
        // Sent with no topic on every logged-in start of onCreate; logoutTopic is its counterpart
        // for logged-out starts and the drawer sign-out.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "subscribe");
        startService(intent);
    }

    private void logoutTopic() {
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "unsubscribe");
        startService(intent);
    }

    private boolean checkPlayServices() {
        int resultCode = 0;
        // Getting the user's device based upon the Status code
        resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // If Google Play service is not available or some other error occurs. Should show appropriate message to UI
                Log.i(Activity_Main.class.getSimpleName(), "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Subscribing to global topic
    private void subscribeToGlobalTopic() {
        // Triggered by the receiver when a "registrationComplete" broadcast arrives; the topic
        // name is fixed.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "subscribe");
        intent.putExtra("topic", "global");
        startService(intent);
    }

    private void subscribeById(String id) {
        // Callers build the topic names: "guest", "iserviceman", "iserviceman_1", and per-category
        // names with a "serviceman_" or "servicemang_" prefix followed by an id from CheckUser's
        // response.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "name_subscribe");
        intent.putExtra("topic", id);
        startService(intent);
    }

    private void unsubscribeById(String id) {
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "name_unsubscribe");
        intent.putExtra("topic", id);
        startService(intent);
    }


    /**
     * Reads the payload of a new push message; nothing is shown yet.
     */
    private void handlePushNotification(Intent intent) {
        int type = intent.getIntExtra("type", -1);

        // chat room message
        if (type == 1) {
            Message message = (Message) intent.getSerializableExtra("message");
            String chatRoomId = intent.getStringExtra("chat_room_id");

        } else if (type == 2) {
            // push belongs to user alone
            Message message = (Message) intent.getSerializableExtra("message");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A third of the screen width in pixels, stored in MyApplication; on a 1080-pixel-wide
        // screen it is 360.
        MyApplication.imageSize = dm.widthPixels / 3;

        userFunctions = new UserFunctions(this);
        userFunctionsGoods = new UserFunctionsGoods(this);
        userFunctionsJob = new UserFunctionsJob(this);

        MyApplication.currentActivity = this;

        // Get extras
        if (getIntent().getExtras() != null)
            getIntent().getExtras().toString();

        // This check is needed since Android 6.0
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            // Any one of the four permissions missing triggers a request for all four; the answer
            // arrives in onRequestPermissionsResult under requestCode 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }

        // The local user store and the session are both built from the application context before
        // the login test below reads them.
        db = new DatabaseHandler(getApplicationContext());

        session = new SessionManager(getApplicationContext());

        tvTushe = (TextView) findViewById(R.id.tvTushe);

        if (session.isLoggedIn()) {
            // The user row is read only when logged in; otherwise user_id and user_uid keep their
            // null defaults.
            HashMap<String, String> user = db.getUserDetails();
            user_id = user.get("person_sid");
            user_uid = user.get("person_username");
            // The guest flag makes the guest topic change once per state: a logged-in start drops
            // the guest topic only when the flag is still set, and then clears it.
            if (session.getGuest()) {
                unsubscribeById("guest");
                session.setGuest(false);
            }

            // Sends the topic-less "subscribe" request on each logged-in start.
            registerTopic();

            if (userFunctions.isConnectingToInternet())
                new PShowS().execute(user_uid);

        } else {
            // A logged-out start subscribes to the guest topic only when the flag is not yet set,
            // so repeated launches send one subscribe rather than one per launch.
            if (!session.getGuest()) {
                subscribeById("guest");
                session.setGuest(true);
            }
            // The topic-less "unsubscribe" request is sent on every logged-out start, even when
            // the guest subscribe above was skipped.
            logoutTopic();
        }

        listmain = (LinearLayout) findViewById(R.id.listmain);
        listmain2 = (LinearLayout) findViewById(R.id.listmain2);
        dialog_update = new Dialog(this, R.style.ProgressDialog);

        // Targets for the first-run tours at the end of onCreate: the two sign-in buttons, the
        // fab, and the three service sub-list headers. They are built before the exit check but
        // are used only in the branch that sets the screen up.
        ViewTarget smTarget = new ViewTarget(R.id.menu_serviceman, this);
        ViewTarget cTarget = new ViewTarget(R.id.menu_customer, this);
        ViewTarget aTarget = new ViewTarget(R.id.fab, this);

        ViewTarget listTarget = new ViewTarget(R.id.llMainNew, this);
        ViewTarget listTarget2 = new ViewTarget(R.id.llMainInProcess, this);
        ViewTarget listTarget3 = new ViewTarget(R.id.llMainCompleted, this);

        // Places every tour button at the bottom-left corner with a 12dp margin on each side; on a
        // screen with density 2.0 the margin is 24 pixels.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int margin = (int) (12 * getResources().getDisplayMetrics().density);
        lps.setMargins(margin, margin, margin, margin);

        tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);

        // An intent carrying "Exit me" set to true closes the screen at once. Calling finish()
        // inside onCreate makes Android skip onStart and onResume, so none of the views,
        // listeners, tasks or the receiver below are set up.
        boolean exit = getIntent().getBooleanExtra("Exit me", false);

        if (exit) {
            finish();
        } else {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            llSwitch = (LinearLayout) findViewById(R.id.llSwitch);
            swNotifySound = (Switch) findViewById(R.id.swNotifySound);

            // The switch starts from the stored session value, and its listener saves the new
            // state whichever way it flips.
            swNotifySound.setChecked(session.isSwitchs());
            llSwitch.setOnClickListener(new clickTextCheckBox(swNotifySound));
            // Both branches store isChecked, so the session always holds the switch's current
            // state after any change.
            swNotifySound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked)
                        session.setSwitchs(isChecked);
                    else
                        session.setSwitchs(isChecked);
                }
            });

            TextView tvVersion = (TextView) findViewById(R.id.tvVersion);

            // A failed package lookup is only logged, and tvVersion keeps its layout text.
            try {
                tvVersion.setText("نسخه " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (Exception e) {
                Log.i("noshkhe", e.toString());
            }

            progress = (LinearLayout) findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);

            // Each adapter is built over one of the shared lists in MyApplication; the tasks below
            // add to those lists and then notify the matching adapter.
            Progressadapter = new MainProgressAdapter(MyApplication.itemProgress);
            EndAdapter = new MainEndAdapter(MyApplication.itemEnd);
            NewAdapter = new MainNewAdapter(MyApplication.itemNew);

            KalaProgressadapter = new MainGoodsProgressAdapter(MyApplication.itemKalaProgress);
            KalaEndAdapter = new MainGoodsEndAdapter(MyApplication.itemKalaEnd);
            KalaNewAdapter = new MainGoodsNewAdapter(MyApplication.itemKalaNew);
            JobNewAdapter = new MainJobNewAdapter(MyApplication.itemJobNew);

            // All seven adapters are emptied before any load starts, so the lists show no rows
            // until the first response arrives.
            Progressadapter.clear();
            NewAdapter.clear();
            EndAdapter.clear();

            KalaProgressadapter.clear();
            KalaNewAdapter.clear();
            KalaEndAdapter.clear();
            JobNewAdapter.clear();

            llKhadamat = (LinearLayout) findViewById(R.id.llKhadamat);
            llKala = (LinearLayout) findViewById(R.id.llKala);
            llJob = (LinearLayout) findViewById(R.id.llJob);
            llTabKhadamat = (LinearLayout) findViewById(R.id.llTabKhadamat);
            llTabAmadebKhedmat = (LinearLayout) findViewById(R.id.llTabAmadebKhedmat);
            llTabKala = (LinearLayout) findViewById(R.id.llTabKala);

            lvNew = (ListView) findViewById(R.id.lvNew);
            lvProg = (ListView) findViewById(R.id.lvProg);
            lvEndProg = (ListView) findViewById(R.id.lvEndProg);

            lvKalaNew = (ListView) findViewById(R.id.lvKalaNew);
            lvKalaProg = (ListView) findViewById(R.id.lvKalaProg);
            lvKalaEndProg = (ListView) findViewById(R.id.lvKalaEndProg);
            lvJobNew = (ListView) findViewById(R.id.lvJobNew);

            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            // Each of the seven lists gets its own loading footer, kept as the list's tag: one view
            // can stand in one list only. A task removes it from a single list when that list
            // reports no further rows.
            for (ListView lv : new ListView[]{lvNew, lvProg, lvEndProg, lvKalaNew, lvKalaProg, lvKalaEndProg, lvJobNew}) {
                footer = layoutInflater.inflate(R.layout.progress_bar, null , false);
                lv.setTag(footer);
                lv.addFooterView(footer);
            }

            // Endless services
            lvNew.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                // Each endless listener receives session.getEndless() as read at this moment; the
                // int is copied into the listener, so later setEndless calls by the tasks only
                // change the stored value read by the next onCreate. The first argument names the
                // sub-list the task reads: "1" for "list", "2" for "list2", "3" for "list3".
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list; a customer's
                    // own lists come whole, so no public page is added to them.
                    if (!"1".equals(user_id) && userFunctions.isConnectingToInternet())
                        new MainEndlessNew().execute("1",""+page);
                    return true;
                }
            });

            // Service sub-list "2": when the listener reports page 3, the request is
            // MainEnd("2","3") and MainEndlessProg appends the rows to itemProgress.
            lvProg.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list; a customer's
                    // own lists come whole, so no public page is added to them.
                    if (!"1".equals(user_id) && userFunctions.isConnectingToInternet())
                        new MainEndlessProg().execute("2",""+page);
                    return true;
                }
            });

            // Service sub-list "3": MainEndlessEndProg appends completed services to itemEnd, and
            // removes this list's footer only when list3 comes back null.
            lvEndProg.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list; a customer's
                    // own lists come whole, so no public page is added to them.
                    if (!"1".equals(user_id) && userFunctions.isConnectingToInternet())
                        new MainEndlessEndProg().execute("3",""+page);
                    return true;
                }
            });


            // Endless goods
            lvKalaNew.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                // Goods have endless loading on their first two sub-lists only; lvKalaEndProg gets
                // no scroll listener, so it shows just what the page-one loads put into
                // itemKalaEnd.
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list; a customer's
                    // own lists come whole, so no public page is added to them.
                    if (!"1".equals(user_id) && userFunctions.isConnectingToInternet())
                        new MainEndlessKalaNew().execute("1",""+page);
                    return true;
                }
            });

            // Endless jobs
            lvJobNew.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                // Jobs have a single list; each further page goes through userFunctionsJob with
                // sub-list "1" and is appended by MainEndlessJobNew.
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list; a customer's
                    // own lists come whole, so no public page is added to them.
                    if (!"1".equals(user_id) && userFunctions.isConnectingToInternet())
                        new MainEndlessJobNew().execute("1",""+page);
                    return true;
                }
            });

            // Goods sub-list "2": MainEndlessKalaProg appends to itemKalaProgress and notifies the
            // adapter once per page.
            lvKalaProg.setOnScrollListener(new EndlessScrollListener(session.getEndless()) {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list; a customer's
                    // own lists come whole, so no public page is added to them.
                    if (!"1".equals(user_id) && userFunctions.isConnectingToInternet())
                        new MainEndlessKalaProg().execute("2",""+page);
                    return true;
                }
            });

            sr_New = (SwipeRefreshLayout) findViewById(R.id.sr_New);
            sr_Prog = (SwipeRefreshLayout) findViewById(R.id.sr_Prog);
            sr_EndProg = (SwipeRefreshLayout) findViewById(R.id.sr_EndProg);
            sr_JobNew = (SwipeRefreshLayout) findViewById(R.id.sr_JobNew);

            sr_KalaNew = (SwipeRefreshLayout) findViewById(R.id.sr_KalaNew);
            sr_KalaProg = (SwipeRefreshLayout) findViewById(R.id.sr_KalaProg);
            sr_KalaEndProg = (SwipeRefreshLayout) findViewById(R.id.sr_KalaEndProg);

            sr_JobNew.setColorSchemeColors(Color.parseColor("#cd2034"));
            sr_New.setColorSchemeColors(Color.parseColor("#cd2034"));
            sr_Prog.setColorSchemeColors(Color.parseColor("#cd2034"));
            sr_EndProg.setColorSchemeColors(Color.parseColor("#cd2034"));

            sr_KalaNew.setColorSchemeColors(Color.parseColor("#cd2034"));
            sr_KalaProg.setColorSchemeColors(Color.parseColor("#cd2034"));
            sr_KalaEndProg.setColorSchemeColors(Color.parseColor("#cd2034"));

            // Pull-to-refresh on any service list empties all three service adapters and reloads
            // them with one Main call (MainUser for a customer). The spinner is stopped at once,
            // and the progress overlay marks loading instead. Offline, the lists stay empty and nothing hides the overlay.
            sr_New.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progress.setVisibility(View.VISIBLE);
                    Progressadapter.clear();
                    NewAdapter.clear();
                    EndAdapter.clear();
                    if (userFunctions.isConnectingToInternet()) {
                        if ("1".equals(user_id))
                            new MainUser().execute(user_uid);
                        else
                            new Main().execute();
                    }
                    sr_New.setRefreshing(false);
                }
            });

            // Same pattern for the goods tab. On the public path MainGoods does not hide the
            // overlay itself: on success it starts MainJob, whose onPostExecute hides it, so a
            // goods refresh also reloads the job list.
            sr_KalaNew.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progress.setVisibility(View.VISIBLE);
                    KalaProgressadapter.clear();
                    KalaNewAdapter.clear();
                    KalaEndAdapter.clear();
                    if (userFunctions.isConnectingToInternet()) {
                        if ("1".equals(user_id))
                            new MainUserGoods().execute(user_uid);
                        else
                            new MainGoods().execute();
                    }
                    sr_KalaNew.setRefreshing(false);
                }
            });

            // Only logged-in users see the sound switch and get the CheckUser call. The installed
            // version name goes with the request; a failed lookup sends an empty string instead.
            if (session.isLoggedIn()) {

                llSwitch.setVisibility(View.VISIBLE);
                String version = "";
                try {
                    version = MyApplication.context.getPackageManager().getPackageInfo(MyApplication.context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    Log.e("Version Name Exception", e.toString());
                }

                if (userFunctions.isConnectingToInternet())
                    new CheckUser().execute(user_uid,version);

            } else {
                llSwitch.setVisibility(View.GONE);
            }

            // The in-progress and completed service wrappers repeat the new-list refresh, so a
            // pull on any service list reloads all three.
            sr_Prog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progress.setVisibility(View.VISIBLE);
                    Progressadapter.clear();
                    NewAdapter.clear();
                    EndAdapter.clear();
                    if (userFunctions.isConnectingToInternet()) {
                        if ("1".equals(user_id))
                            new MainUser().execute(user_uid);
                        else
                            new Main().execute();
                    }
                    sr_Prog.setRefreshing(false);
                }
            });

            sr_KalaProg.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progress.setVisibility(View.VISIBLE);
                    KalaProgressadapter.clear();
                    KalaNewAdapter.clear();
                    KalaEndAdapter.clear();
                    if (userFunctions.isConnectingToInternet()) {
                        if ("1".equals(user_id))
                            new MainUserGoods().execute(user_uid);
                        else
                            new MainGoods().execute();
                    }
                    sr_KalaProg.setRefreshing(false);
                }
            });

            sr_EndProg.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progress.setVisibility(View.VISIBLE);
                    Progressadapter.clear();
                    NewAdapter.clear();
                    EndAdapter.clear();
                    if (userFunctions.isConnectingToInternet()) {
                        if ("1".equals(user_id))
                            new MainUser().execute(user_uid);
                        else
                            new Main().execute();
                    }
                    sr_EndProg.setRefreshing(false);
                }
            });

            sr_KalaEndProg.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progress.setVisibility(View.VISIBLE);
                    KalaProgressadapter.clear();
                    KalaNewAdapter.clear();
                    KalaEndAdapter.clear();
                    if (userFunctions.isConnectingToInternet()) {
                        if ("1".equals(user_id))
                            new MainUserGoods().execute(user_uid);
                        else
                            new MainGoods().execute();
                    }
                    sr_KalaEndProg.setRefreshing(false);
                }
            });
            // Only the job adapter is emptied; both MainJob and MainUserJob hide the overlay once
            // a response, even a null one, has been handled.
            sr_JobNew.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progress.setVisibility(View.VISIBLE);
                    JobNewAdapter.clear();
                    if (userFunctions.isConnectingToInternet()) {
                        if ("1".equals(user_id))
                            new MainUserJob().execute(user_uid);
                        else
                            new MainJob().execute();
                    }
                    sr_JobNew.setRefreshing(false);
                }
            });

            fab = (FloatingActionButton) findViewById(R.id.fab);
            menu_serviceman = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.menu_serviceman);
            menuTabKhadamat = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.menuTabKhadmat);
            menuTabGoods = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.menuTabGoods);
            menuTabJob = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.menuTabJob);
            menu_customer = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.menu_customer);
            menu = (FloatingActionMenu) findViewById(R.id.menu);
            menuTabs = (FloatingActionMenu) findViewById(R.id.menuTabs);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // setUp ties the drawer to the toolbar. The drawer opens from the right: img_nav,
            // onBackPressed and every drawer entry use Gravity.RIGHT.
            drawerFragment = (DrawerFrag) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            if (session.isLoggedIn()) {
                menuTabs.setVisibility(View.VISIBLE);
                menu.setVisibility(View.GONE);
            }

            // Each submit button opens its screen and then closes the tab menu with animation;
            // Khadamat opens the project form, Goods the goods form, Job the job form.
            menuTabKhadamat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Main.this, Activity_SendProject.class);
                    startActivity(intent);

                    menuTabs.close(true);
                }
            });

            menuTabGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Main.this, Activity_SendGoods.class);
                    startActivity(intent);

                    menuTabs.close(true);
                }
            });

            menuTabJob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Main.this, Activity_SendJob.class);
                    startActivity(intent);

                    menuTabs.close(true);
                }
            });


            // Both sign-in buttons pass "id" "2"; this one opens the register screen,
            // menu_serviceman opens the login screen.
            menu_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Main.this, Activity_Register.class);
                    intent.putExtra("id", "2");
                    startActivity(intent);
                }
            });

            menu_serviceman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Main.this, Activity_Login.class);
                    intent.putExtra("id", "2");
                    startActivity(intent);
                }
            });

            // Broadcast a GCM registration request
            Intent REGISTRATION_GCM = new Intent("registrationGcm");
            LocalBroadcastManager.getInstance(this).sendBroadcast(REGISTRATION_GCM);

            // Dispatches on the intent action. Through onResume it is registered for
            // "registrationComplete", which subscribes the device to the global topic, and for
            // "pushNotification", which passes the intent to handlePushNotification.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // checking for type intent filter
                    if (intent.getAction().equals("registrationGcm")) {
                        // registration requested
                        registerGCM();
                    } else if (intent.getAction().equals("registrationComplete")) {
                        // gcm successfully registered
                        subscribeToGlobalTopic();
                    } else if (intent.getAction().equals("sentTokenToServer")) {
                        // registration id was sent to the server
                        Log.e(Activity_Main.class.getSimpleName(), "GCM registration id is sent to our server");
                    } else if (intent.getAction().equals("pushNotification")) {
                        // new push message is received
                        handlePushNotification(intent);
                    }
                }
            };

            // Adapters are attached after addFooterView above; on older Android releases a footer
            // has to be added before setAdapter or it is rejected.
            lvNew.setAdapter(NewAdapter);
            lvProg.setAdapter(Progressadapter);
            lvEndProg.setAdapter(EndAdapter);

            lvJobNew.setAdapter(JobNewAdapter);

            lvKalaNew.setAdapter(KalaNewAdapter);
            lvKalaProg.setAdapter(KalaProgressadapter);
            lvKalaEndProg.setAdapter(KalaEndAdapter);

            // Main2 runs only here, once per create, when online; it is the only task that reads
            // the served version and may open the update dialog, and it starts the goods and jobs
            // chain.
            if (userFunctions.isConnectingToInternet())
                new Main2().execute();

            tvDetailTitle.setText("کارتوشه ");

            // Final locals, so the tab and header listeners below can swap their backgrounds and
            // pointer images between the selected (#ffdd00) and unselected (white) look.
            final LinearLayout llMainNew = (LinearLayout) findViewById(R.id.llMainNew);
            final LinearLayout llMainNewBack = (LinearLayout) findViewById(R.id.llMainNewBack);
            final ImageView llMainNewp = (ImageView) findViewById(R.id.llMainNewp);

            final LinearLayout llMainNew2 = (LinearLayout) findViewById(R.id.llMainNew2);
            final LinearLayout llMainNewBack2 = (LinearLayout) findViewById(R.id.llMainNewBack2);
            final ImageView llMainNewp2 = (ImageView) findViewById(R.id.llMainNewp2);

            ImageView img_nav = (ImageView) findViewById(R.id.img_nav);
            ImageView img_search = (ImageView) findViewById(R.id.img_search);
            ImageView img_mess = (ImageView) findViewById(R.id.img_mess);
            ImageView img_support = (ImageView) findViewById(R.id.img_support);

            final LinearLayout llMainInProcess = (LinearLayout) findViewById(R.id.llMainInProcess);
            final LinearLayout llMainInProcessBack = (LinearLayout) findViewById(R.id.llMainInProcessBack);
            final ImageView llMainInProcessp = (ImageView) findViewById(R.id.llMainInProcessp);

            final LinearLayout llMainInProcess2 = (LinearLayout) findViewById(R.id.llMainInProcess2);
            final LinearLayout llMainInProcessBack2 = (LinearLayout) findViewById(R.id.llMainInProcessBack2);
            final ImageView llMainInProcessp2 = (ImageView) findViewById(R.id.llMainInProcessp2);

            final LinearLayout llMainCompleted = (LinearLayout) findViewById(R.id.llMainCompleted);
            final LinearLayout llMainCompletedBack = (LinearLayout) findViewById(R.id.llMainCompletedBack);
            final ImageView llMainCompletedp = (ImageView) findViewById(R.id.llMainCompletedp);

            // Search receives the current status and type, so it opens on the tab and sub-list
            // last picked; before any click they are "0" and "1".
            img_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Main.this, Activity_Search.class);
                    intent.putExtra("status", status);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });

            // The message and support icons are shown only to logged-in users, though their click
            // listeners are set for everyone.
            if (session.isLoggedIn()) {
                img_mess.setVisibility(View.VISIBLE);
                img_support.setVisibility(View.VISIBLE);
            }

            img_mess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Main.this, Activity_MessList.class);
                    startActivity(intent);
                }
            });

            img_support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The support dialog is rebuilt on each tap from dialog_support;
                    // setCancelable(false) means back or an outside tap does not close it, only
                    // its two buttons do.
                    View mView = LayoutInflater.from(c).inflate(R.layout.dialog_support, null);
                    AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(c);
                    alertDialogBuilderUserInput.setView(mView);

                    final EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.userInputDialog);

                    alertDialogBuilderUserInput
                            .setCancelable(false)
                            .setPositiveButton("ثبت",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogBox, int id) {
                                            // The typed text is sent as-is with user_uid, an empty
                                            // message included; when offline nothing is sent and
                                            // no message appears.
                                            if (userFunctions.isConnectingToInternet())
                                                new Support().execute(user_uid, userInputDialogEditText.getText().toString());
                                        }
                                    })

                            .setNegativeButton("انصراف",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogBox, int id) {
                                            dialogBox.cancel();
                                        }
                                    });

                    AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                    alertDialogAndroid.show();
                }
            });

            // The drawer is opened from the right edge, matching the side closed by the drawer
            // entries and onBackPressed.
            img_nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            });

            // Service tab. checkTab 0 and type "1" are stored for later clicks and search. The
            // view and status reset to the "new" sub-list.
            llTabKhadamat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    checkTab = 0;
                    status = "0";
                    type = "1";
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

                    sr_New.setVisibility(View.VISIBLE);
                    sr_Prog.setVisibility(View.GONE);
                    sr_EndProg.setVisibility(View.GONE);

                    llMainNewp.setVisibility(View.VISIBLE);
                    llMainInProcessp.setVisibility(View.GONE);
                    llMainCompletedp.setVisibility(View.GONE);

                    lvNew.setVisibility(View.VISIBLE);
                    lvProg.setVisibility(View.GONE);
                    lvEndProg.setVisibility(View.GONE);

                    if ("1".equals(user_id)) {
                        if (userFunctions.isConnectingToInternet())
                            new MainUser().execute(user_uid);
                    }
                    else {
                        if (userFunctions.isConnectingToInternet())
                            new Main().execute();
                    }

                }
            });

            // Goods tab: checkTab 1 and type "2". It has two sub-list headers, so only the new and
            // in-progress pointers switch, and lvKalaEndProg is hidden with the in-progress list.
            llTabKala.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    checkTab = 1;
                    status = "0";
                    type = "2";
                    listmain2.setVisibility(View.VISIBLE);
                    listmain.setVisibility(View.GONE);

                    llKhadamat.setVisibility(View.GONE);
                    llJob.setVisibility(View.GONE);
                    llKala.setVisibility(View.VISIBLE);

                    llTabKhadamat.setBackgroundColor(Color.parseColor("#ffffff"));
                    llTabAmadebKhedmat.setBackgroundColor(Color.parseColor("#ffffff"));
                    llTabKala.setBackgroundColor(Color.parseColor("#ffdd00"));

                    llMainNewBack2.setBackgroundColor(Color.parseColor("#ffdd00"));
                    llMainInProcessBack2.setBackgroundColor(Color.parseColor("#ffffff"));

                    llMainNewp2.setVisibility(View.VISIBLE);
                    llMainInProcessp2.setVisibility(View.GONE);

                    sr_KalaNew.setVisibility(View.VISIBLE);
                    sr_KalaProg.setVisibility(View.GONE);
                    sr_KalaEndProg.setVisibility(View.GONE);

                    lvKalaNew.setVisibility(View.VISIBLE);
                    lvKalaProg.setVisibility(View.GONE);
                    lvKalaEndProg.setVisibility(View.GONE);

                    if ("1".equals(user_id)) {
                        if (userFunctions.isConnectingToInternet())
                            new MainUserGoods().execute(user_uid);
                    }
                    else {
                        if (userFunctions.isConnectingToInternet())
                            new MainGoods().execute();
                    }

                }
            });

            // Jobs tab: checkTab 2 and type "3". Jobs have a single list, so both header
            // containers are hidden and no header background or pointer changes.
            llTabAmadebKhedmat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    checkTab = 2;
                    status = "0";
                    type = "3";
                    listmain.setVisibility(View.GONE);
                    listmain2.setVisibility(View.GONE);

                    llKhadamat.setVisibility(View.GONE);
                    llKala.setVisibility(View.GONE);
                    llJob.setVisibility(View.VISIBLE);

                    llTabKhadamat.setBackgroundColor(Color.parseColor("#ffffff"));
                    llTabAmadebKhedmat.setBackgroundColor(Color.parseColor("#ffdd00"));
                    llTabKala.setBackgroundColor(Color.parseColor("#ffffff"));

                    sr_JobNew.setVisibility(View.VISIBLE);
                    lvJobNew.setVisibility(View.VISIBLE);

                    if ("1".equals(user_id)) {
                        if (userFunctions.isConnectingToInternet())
                            new MainUserJob().execute(user_uid);
                    }
                    else {
                        if (userFunctions.isConnectingToInternet())
                            new MainJob().execute();
                    }

                }
            });

            // status changes on every click, even when checkTab is not 0 and nothing else happens,
            // so a later search sees status "0" whichever tab is open.
            llMainNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    status = "0";
                    if (checkTab == 0) {

                        llMainNewBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                        llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffffff"));
                        llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));

                        sr_New.setVisibility(View.VISIBLE);
                        sr_Prog.setVisibility(View.GONE);
                        sr_EndProg.setVisibility(View.GONE);

                        llMainNewp.setVisibility(View.VISIBLE);
                        llMainInProcessp.setVisibility(View.GONE);
                        llMainCompletedp.setVisibility(View.GONE);

                        lvNew.setVisibility(View.VISIBLE);
                        lvProg.setVisibility(View.GONE);
                        lvEndProg.setVisibility(View.GONE);

                        if ("1".equals(user_id)) {
                            if (userFunctions.isConnectingToInternet())
                                new MainUser().execute(user_uid);
                        }
                        else {
                            if (userFunctions.isConnectingToInternet())
                                new Main().execute();
                        }

                    }
                }
            });

            // The goods headers have no checkTab test: each click switches to the goods new list
            // and reloads all goods sub-lists.
            llMainNew2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    status = "0";

                    llMainNewBack2.setBackgroundColor(Color.parseColor("#ffdd00"));
                    llMainInProcessBack2.setBackgroundColor(Color.parseColor("#ffffff"));

                    sr_KalaNew.setVisibility(View.VISIBLE);
                    sr_KalaProg.setVisibility(View.GONE);
                    sr_KalaEndProg.setVisibility(View.GONE);

                    llMainNewp2.setVisibility(View.VISIBLE);
                    llMainInProcessp2.setVisibility(View.GONE);

                    lvKalaNew.setVisibility(View.VISIBLE);
                    lvKalaProg.setVisibility(View.GONE);
                    lvKalaEndProg.setVisibility(View.GONE);

                    if ("1".equals(user_id)) {
                        if (userFunctions.isConnectingToInternet())
                            new MainUserGoods().execute(user_uid);
                    }
                    else {
                        if (userFunctions.isConnectingToInternet())
                            new MainGoods().execute();
                    }
                }
            });


            // Sets status "1" on every click; the in-progress service list is shown and the
            // service lists reloaded only on the service tab.
            llMainInProcess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    status = "1";

                    if (checkTab == 0) {

                        llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                        llMainNewBack.setBackgroundColor(Color.parseColor("#ffffff"));
                        llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffffff"));

                        sr_New.setVisibility(View.GONE);
                        sr_Prog.setVisibility(View.VISIBLE);
                        sr_EndProg.setVisibility(View.GONE);

                        llMainInProcessp.setVisibility(View.VISIBLE);
                        llMainNewp.setVisibility(View.GONE);
                        llMainCompletedp.setVisibility(View.GONE);

                        lvProg.setVisibility(View.VISIBLE);
                        lvNew.setVisibility(View.GONE);
                        lvEndProg.setVisibility(View.GONE);

                        if ("1".equals(user_id)) {
                            if (userFunctions.isConnectingToInternet())
                                new MainUser().execute(user_uid);
                        }
                        else {
                            if (userFunctions.isConnectingToInternet())
                                new Main().execute();
                        }

                    }

                }
            });

            // Sets status "1" and shows the goods in-progress list; as with the goods new header,
            // the reload runs whatever the current tab.
            llMainInProcess2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    status = "1";

                    llMainInProcessBack2.setBackgroundColor(Color.parseColor("#ffdd00"));
                    llMainNewBack2.setBackgroundColor(Color.parseColor("#ffffff"));

                    sr_KalaNew.setVisibility(View.GONE);
                    sr_KalaProg.setVisibility(View.VISIBLE);
                    sr_KalaEndProg.setVisibility(View.GONE);

                    llMainInProcessp2.setVisibility(View.VISIBLE);
                    llMainNewp2.setVisibility(View.GONE);

                    lvKalaProg.setVisibility(View.VISIBLE);
                    lvKalaNew.setVisibility(View.GONE);
                    lvKalaEndProg.setVisibility(View.GONE);

                    if ("1".equals(user_id)) {
                        if (userFunctions.isConnectingToInternet())
                            new MainUserGoods().execute(user_uid);
                    }
                    else {
                        if (userFunctions.isConnectingToInternet())
                            new MainGoods().execute();
                    }

                }
            });

            // status "2" is stored. On the service tab this reloads as the new and in-progress
            // headers do.
            llMainCompleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    status = "2";

                    // Like the other service headers, the completed list is shown and reloaded
                    // only when checkTab is 0.
                    if (checkTab == 0) {

                        llMainCompletedBack.setBackgroundColor(Color.parseColor("#ffdd00"));
                        llMainInProcessBack.setBackgroundColor(Color.parseColor("#ffffff"));
                        llMainNewBack.setBackgroundColor(Color.parseColor("#ffffff"));

                        sr_New.setVisibility(View.GONE);
                        sr_Prog.setVisibility(View.GONE);
                        sr_EndProg.setVisibility(View.VISIBLE);

                        llMainCompletedp.setVisibility(View.VISIBLE);
                        llMainInProcessp.setVisibility(View.GONE);
                        llMainNewp.setVisibility(View.GONE);

                        lvEndProg.setVisibility(View.VISIBLE);
                        lvProg.setVisibility(View.GONE);
                        lvNew.setVisibility(View.GONE);
                        if ("1".equals(user_id)) {
                            if (userFunctions.isConnectingToInternet())
                                new MainUser().execute(user_uid);
                        }
                        else {
                            if (userFunctions.isConnectingToInternet())
                                new Main().execute();
                        }
                    }
                }
            });

            LinearLayout navHome = (LinearLayout) findViewById(R.id.nav_header_home);
            LinearLayout navLoginRegisterSm = (LinearLayout) findViewById(R.id.navLoginRegisterSm);
            LinearLayout navLoginRegisterC = (LinearLayout) findViewById(R.id.navLoginRegisterC);
            LinearLayout LoginList = (LinearLayout) findViewById(R.id.LoginList);
            LinearLayout navUserPrivacy = (LinearLayout) findViewById(R.id.navUserPrivacy);
            LinearLayout navUserSupport = (LinearLayout) findViewById(R.id.navUserSupport);
            LinearLayout navEditProfile = (LinearLayout) findViewById(R.id.navEditProfile);
            LinearLayout navLogOut = (LinearLayout) findViewById(R.id.navLogOut);
            LinearLayout navFinish = (LinearLayout) findViewById(R.id.navFinish);
            LinearLayout navFinishL = (LinearLayout) findViewById(R.id.navFinishL);
            LinearLayout nav_header_help = (LinearLayout) findViewById(R.id.nav_header_help);
            LinearLayout navSMProject = (LinearLayout) findViewById(R.id.navSMProject);


            // Both entries only close this screen; navFinish is hidden when logged in, while
            // navFinishL keeps its layout visibility.
            navFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            navFinishL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Logged-in drawer: the login entry and navFinish are hidden and LoginList shown. Each
            // entry below closes the drawer before opening its screen, so the drawer is shut when
            // the user returns.
            if (session.isLoggedIn()) {

                navLoginRegisterSm.setVisibility(View.GONE);
                navFinish.setVisibility(View.GONE);
                LoginList.setVisibility(View.VISIBLE);

                // Both message entries open the same list screen and differ only in the "id"
                // extra: "0" here, "1" for navUserSupport.
                navUserPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_MessList.class);
                        intent.putExtra("id", "0");
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                navUserSupport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_MessList.class);
                        intent.putExtra("id", "1");
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                navEditProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_EditProfile.class);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                findViewById(R.id.navMark).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_FavoriteLists.class);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                findViewById(R.id.navTushe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_Tushe.class);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                findViewById(R.id.navHelpTushe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_TusheHelp.class);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                findViewById(R.id.navBillTushe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_TusheBill.class);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                // Both project entries open the same panel screen and differ only in "usc": "1"
                // here, "2" for navCProject.
                navSMProject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_ServiceManPanel.class);
                        intent.putExtra("usc", "1");
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                findViewById(R.id.navCProject).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_ServiceManPanel.class);
                        intent.putExtra("usc", "2");
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                // Sign-out clears the login flag, sets the token flag, and drops the topic for the
                // stored numeric category and every other member topic, as the other screens' log
                // out does. It deletes the local user rows and re-registers with GCM before
                // closing the screen.
                navLogOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        session.setLogin(false);
                        session.setToken(true);
                        unsubscribeById("serviceman_" + session.getCatid());
                        logoutTopic();
                        db.deleteUsers();
                        registerGCM();
                        finish();
                    }
                });

                navHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                });

                navSMProject.setVisibility(View.VISIBLE);

                nav_header_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Activity_Main.this, Activity_Help.class);
                        startActivity(intent);
                    }
                });

            } else {

                // Logged-out drawer: help and home behave as in the logged-in branch, and
                // LoginList and the logged-in entries keep their layout visibility.
                nav_header_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Activity_Main.this, Activity_Help.class);
                        startActivity(intent);
                    }
                });

                navHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                });

                // Both login entries open the login screen; "id" is "2" here and "1" for
                // navLoginRegisterC.
                navLoginRegisterSm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_Login.class);
                        intent.putExtra("id", "2");
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

                navLoginRegisterC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Activity_Main.this, Activity_Login.class);
                        intent.putExtra("id", "1");
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);

                    }
                });

            }

            // A GCM registration request is started on every create that is not an exit, whether
            // or not anyone is logged in.
            registerGCM();

            // Reports this class's simple name as the current screen to Firebase Analytics.
            MyApplication.mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);

            // First-run tour for logged-out users, shown once: check1 is saved before the tour
            // starts, so leaving halfway does not bring it back. Each step's button hides its view
            // and builds the next one.
            if((!session.isLoggedIn() && !session.ischeck1())) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                // The floating menu is opened first so menu_serviceman and menu_customer, the
                // targets of the first two steps, are on screen.
                menu.open(true);
                session.setCheck1(true);
                final ShowcaseView sv = new ShowcaseView.Builder(this)
                        .setTarget(smTarget)
                        .setContentTitle(R.string.title1)
                        .setStyle(R.style.CustomShowcaseTheme2)
                        .withMaterialShowcase()
                        .build();
                // Every step reuses lps, so the tour button stays at the bottom-left corner
                // throughout.
                sv.setButtonPosition(lps);

                // The steps are nested listeners: step one builds step two on click, and so on
                // down to the fifth step on the completed-services header, whose button keeps the
                // library's own behaviour.
                sv.overrideButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sv.hide();

                        final ShowcaseView sv1 = new ShowcaseView.Builder(Activity_Main.this)
                                .setTarget(cTarget)
                                .setContentTitle(R.string.title2)
                                .setStyle(R.style.CustomShowcaseTheme2)
                                .withMaterialShowcase()
                                .build();
                        sv1.setButtonPosition(lps);
                        sv1.overrideButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Steps three to five point at the service sub-list headers, the
                                // new, in-progress and completed lists, with titles given as
                                // literal strings rather than resources.
                                menu.open(false);
                                sv1.hide();
                                final ShowcaseView sv2 = new ShowcaseView.Builder(Activity_Main.this)
                                        .setTarget(listTarget)
                                        .setContentTitle("کارتابل عمومی وضعیت پروژه های در جریان (جدید)")
                                        .setStyle(R.style.CustomShowcaseTheme2)
                                        .build();
                                sv2.setButtonPosition(lps);

                                sv2.overrideButtonClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sv2.hide();
                                        final ShowcaseView sv3 = new ShowcaseView.Builder(Activity_Main.this)
                                                .setTarget(listTarget2)
                                                .setContentTitle("کارتابل عمومی وضعیت پروژه های در جریان (درحال اجرا)")
                                                .setStyle(R.style.CustomShowcaseTheme2)
                                                .build();
                                        sv3.setButtonPosition(lps);
                                        sv3.overrideButtonClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                sv3.hide();
                                                final ShowcaseView sv4 = new ShowcaseView.Builder(Activity_Main.this)
                                                        .setTarget(listTarget3)
                                                        .setContentTitle("کارتابل عمومی وضعیت پروژه های در جریان (اتمام یافته)")
                                                        .setStyle(R.style.CustomShowcaseTheme2)
                                                        .build();
                                                sv4.setButtonPosition(lps);
                                            }
                                        });

                                    }
                                });

                            }
                        });
                    }
                });

            }

            // Second tour, for logged-in users whose user_id is "2": three steps over the same
            // service headers, each button hiding its step and building the next.
            if(session.isLoggedIn() && "2".equals(user_id) && !session.ischeck2()) {
                final ShowcaseView sv = new ShowcaseView.Builder(this)
                        .setTarget(listTarget)
                        .setContentTitle("کارتابل اختصاصی پروژه ها (جدید)")
                        .setStyle(R.style.CustomShowcaseTheme2)
                        .build();
                sv.setButtonPosition(lps);
                sv.overrideButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sv.hide();
                        final ShowcaseView sv1 = new ShowcaseView.Builder(Activity_Main.this)
                                .setTarget(listTarget2)
                                .setContentTitle("کارتابل اختصاصی پروژه ها (درحال اجرا)")
                                .setStyle(R.style.CustomShowcaseTheme2)
                                .build();
                        sv1.setButtonPosition(lps);
                        sv1.overrideButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sv1.hide();
                                final ShowcaseView sv2 = new ShowcaseView.Builder(Activity_Main.this)
                                        .setTarget(listTarget3)
                                        .setContentTitle("کارتابل اختصاصی پروژه ها (اتمام یافته)")
                                        .setStyle(R.style.CustomShowcaseTheme2)
                                        .build();
                                sv2.setButtonPosition(lps);

                            }
                        });

                    }
                });
                // check2 is saved as soon as the first step is built, so the tour is not shown
                // again even if it is left before the last step.
                session.setCheck2(true);
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only requestCode 1 is handled. Only the first result is read, which is
        // WRITE_EXTERNAL_STORAGE in the order requested; a denial there, or an empty array from a
        // cancelled request, closes the screen, while the other three answers are not looked at.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("permission", "granted");
                } else {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Sets the content view, size and both button listeners again on the same dialog each time it
     * is called, then shows it full-width.
     */
    private void update_app(){
        dialog_update.setContentView(R.layout.dialog_update);
        dialog_update.setCancelable(true);

        dialog_update.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        Button btn_yes = (Button) dialog_update.findViewById(R.id.btn_ok);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The package name comes from the application context, so the store link always
                // points at this app.
                final String appPackageName = MyApplication.context.getPackageName();

                // Opens the store app's market: link first; when no app can handle that link,
                // ActivityNotFoundException leads to the Play web page for the same package.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                dialog_update.dismiss();
            }
        });
        Button btn_no = (Button) dialog_update.findViewById(R.id.btn_cancel);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_update.dismiss();
            }
        });

        dialog_update.show();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {

    }

    /**
     * Row holding the sound switch; visible only when logged in.
     */
    private LinearLayout llSwitch;

    /**
     * The row click only turns the switch on; when it is already on the click does nothing, so
     * turning it off takes a tap on the switch itself.
     */
    class clickTextCheckBox implements View.OnClickListener{
        private Switch radioButton;
        public clickTextCheckBox(Switch radioButton){
            this.radioButton=radioButton;
        }
        @Override
        public void onClick(View view) {
            // Setting the switch checked fires its OnCheckedChangeListener, which saves the new
            // state to the session.
            if(!radioButton.isChecked()){
                radioButton.setChecked(!radioButton.isChecked());
            }
        }
    }

    /**
     * Back first closes the right-hand drawer if it is open; only a second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Loads the user's own jobs through CustomerService with user_uid. Started from onResume, the
     * jobs tab and the job refresh when user_id is "1"; its results replace itemJobNew whole, with
     * no paging or footer removal.
     */
    private class MainUserJob extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // Any exception in the request, a network failure included, leaves json null, which
            // onPostExecute reads as "keep the lists as they are".
            JSONObject json = null;
            try {
                json = userFunctionsJob.CustomerService(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            try {
                if (json != null) {

                    // The shared list is emptied before "list" is tested, so a null "list" leaves
                    // the jobs tab empty, while a null response leaves it untouched.
                    MyApplication.itemJobNew.clear();
                    if (!json.isNull("list")) {
                        JobNewAdapter.clear();
                        arr = json.getJSONArray("list");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("job_id");
                            New.title = obj.getString("job_title");
                            // Only the value 2 marks an item immediate; 0, 1 or any other number
                            // gives false. A non-numeric value throws JSONException, which ends
                            // parsing with the rows added so far left in the list and the adapter
                            // not notified.
                            New.immediate = obj.getInt("job_immediate") == 2 ? true : false;
                            New.description = obj.getString("job_text");
                            New.cat = obj.getString("job_cat_title");
                            New.time = obj.getString("job_date");
                            New.offer = obj.getString("job_bid_count");
                            // Job rows take their picture from the category picture field, where
                            // service and goods rows use their own picture field.
                            New.image = obj.getString("job_cat_pic");
                            // The model's status field carries the region title for every list
                            // type.
                            New.status = obj.getString("region_title");

                            MyApplication.itemJobNew.add(New);

                        }
                    }
                    JobNewAdapter.notifyDataSetChanged();
                }
                // Hidden whether or not a response arrived, but not after a JSON error, which
                // skips to the catch.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The user's own goods through CustomerService: "list" fills itemKalaNew and "list2" fills
     * itemKalaProgress. The third goods list is not touched, and unlike the public MainGoods no
     * footer is removed.
     */
    private class MainUserGoods extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;
            try {
                json = userFunctionsGoods.CustomerService(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            JSONArray arr2 = null;
            try {
                if (json != null) {
                    // Each shared list is emptied before its key is tested, so a null key empties
                    // that sub-list while the adapter is still notified.
                    MyApplication.itemKalaNew.clear();
                    if (!json.isNull("list")) {
                        KalaNewAdapter.clear();
                        arr = json.getJSONArray("list");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("goods_id");
                            New.title = obj.getString("goods_title");
                            New.immediate = obj.getInt("goods_immediate") == 2 ? true : false;
                            New.description = obj.getString("goods_text");
                            New.cat = obj.getString("goods_cat_title");
                            New.time = obj.getString("goods_date");
                            New.offer = obj.getString("goods_bid_count");
                            New.image = obj.getString("goods_pic");
                            New.status = obj.getString("region_title");
                            // Goods rows also carry goods_status in finished; service and job rows
                            // leave it unset.
                            New.finished = obj.getString("goods_status");

                            MyApplication.itemKalaNew.add(New);

                        }
                    }
                    KalaNewAdapter.notifyDataSetChanged();

                    MyApplication.itemKalaProgress.clear();
                    if (!json.isNull("list2")) {
                        KalaProgressadapter.clear();
                        arr2 = json.getJSONArray("list2");

                        for (int i = 0; i < arr2.length(); i++) {
                            JSONObject obj2 = arr2.getJSONObject(i);

                            MainProgressModal Progress = new MainProgressModal();

                            Progress.id = obj2.getString("goods_id");
                            Progress.title = obj2.getString("goods_title");
                            Progress.immediate = obj2.getInt("goods_immediate") == 2 ? true : false;
                            Progress.description = obj2.getString("goods_text");
                            Progress.cat = obj2.getString("goods_cat_title");
                            Progress.time = obj2.getString("goods_date");
                            Progress.offer = obj2.getString("goods_bid_count");
                            Progress.image = obj2.getString("goods_pic");
                            Progress.status = obj2.getString("region_title");
                            Progress.finished = obj2.getString("goods_status");

                            MyApplication.itemKalaProgress.add(Progress);

                        }
                    }
                    KalaProgressadapter.notifyDataSetChanged();
                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The user's own services through CustomerService: "list", "list2" and "list3" fill itemNew,
     * itemProgress and itemEnd. Each shared list is emptied before its key is tested, so a null
     * key empties that sub-list, and each adapter is notified either way.
     */
    private class MainUser extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;
            try {
                json = userFunctions.CustomerService(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            JSONArray arr2 = null;
            JSONArray arr3 = null;
            try {
                if (json != null) {

                    // The three sub-lists are parsed in turn, so a JSON error in "list2" leaves
                    // the new list filled, the in-progress list partly filled and the completed
                    // list unchanged.
                    MyApplication.itemNew.clear();
                    if (!json.isNull("list")) {
                        NewAdapter.clear();
                        arr = json.getJSONArray("list");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("service_id");
                            New.title = obj.getString("service_title");
                            New.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            New.description = obj.getString("service_text");
                            New.cat = obj.getString("service_cat_title");
                            New.time = obj.getString("service_date");
                            New.offer = obj.getString("service_bid_count");
                            New.image = obj.getString("service_pic");
                            New.status = obj.getString("region_title");

                            MyApplication.itemNew.add(New);

                        }
                    }
                    NewAdapter.notifyDataSetChanged();

                    MyApplication.itemProgress.clear();
                    if (!json.isNull("list2")) {
                        Progressadapter.clear();
                        arr2 = json.getJSONArray("list2");

                        for (int i = 0; i < arr2.length(); i++) {
                            JSONObject obj2 = arr2.getJSONObject(i);

                            MainProgressModal Progress = new MainProgressModal();

                            Progress.id = obj2.getString("service_id");
                            Progress.title = obj2.getString("service_title");
                            Progress.immediate = obj2.getInt("service_immediate") == 2 ? true : false;
                            Progress.description = obj2.getString("service_text");
                            Progress.cat = obj2.getString("service_cat_title");
                            Progress.time = obj2.getString("service_date");
                            Progress.offer = obj2.getString("service_bid_count");
                            Progress.image = obj2.getString("service_pic");
                            Progress.status = obj2.getString("region_title");

                            MyApplication.itemProgress.add(Progress);

                        }
                    }
                    Progressadapter.notifyDataSetChanged();

                    MyApplication.itemEnd.clear();
                    if (!json.isNull("list3")) {
                        EndAdapter.clear();
                        arr3 = json.getJSONArray("list3");

                        for (int i = 0; i < arr3.length(); i++) {
                            JSONObject obj3 = arr3.getJSONObject(i);

                            MainEndModal End = new MainEndModal();

                            End.id = obj3.getString("service_id");
                            End.title = obj3.getString("service_title");
                            End.immediate = obj3.getInt("service_immediate") == 2 ? true : false;
                            End.description = obj3.getString("service_text");
                            End.cat = obj3.getString("service_cat_title");
                            End.time = obj3.getString("service_date");
                            End.offer = obj3.getString("service_bid_count");
                            End.image = obj3.getString("service_pic");
                            End.status = obj3.getString("region_title");

                            MyApplication.itemEnd.add(End);

                        }
                    }
                    EndAdapter.notifyDataSetChanged();
                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Startup load of public services, run once from onCreate. Unlike Main it empties the shared
     * lists whenever a key is present, does not store "max" and does not hide the overlay; it also
     * starts MainGoods and compares versions.
     */
    private class Main2 extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.MainEnd("4","1");
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            JSONArray arr2 = null;
            JSONArray arr3 = null;
            try {
                if (json != null) {
                    // Read first: a response without "version" throws before any list is parsed,
                    // which also skips starting MainGoods and the version check.
                    String version = json.getString("version");
                    if (!json.isNull("list")) {
                        arr = json.getJSONArray("list");
                        // Adapter and shared list are emptied only when "list" is present; a null
                        // key leaves the rows already shown.
                        NewAdapter.clear();
                        MyApplication.itemNew.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("service_id");
                            New.title = obj.getString("service_title");
                            New.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            New.description = obj.getString("service_text");
                            New.cat = obj.getString("service_cat_title");
                            New.time = obj.getString("service_date");
                            New.offer = obj.getString("service_bid_count");
                            New.image = obj.getString("service_pic");
                            New.status = obj.getString("region_title");

                            MyApplication.itemNew.add(New);

                            NewAdapter.notifyDataSetChanged();
                        }
                    }

                    if (!json.isNull("list2")) {
                        Progressadapter.clear();
                        MyApplication.itemProgress.clear();
                        arr2 = json.getJSONArray("list2");

                        for (int i = 0; i < arr2.length(); i++) {
                            JSONObject obj = arr2.getJSONObject(i);

                            MainProgressModal Progress = new MainProgressModal();

                            Progress.id = obj.getString("service_id");
                            Progress.title = obj.getString("service_title");
                            Progress.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            Progress.description = obj.getString("service_text");
                            Progress.cat = obj.getString("service_cat_title");
                            Progress.time = obj.getString("service_date");
                            Progress.offer = obj.getString("service_bid_count");
                            Progress.image = obj.getString("service_pic");
                            Progress.status = obj.getString("region_title");

                            MyApplication.itemProgress.add(Progress);

                            Progressadapter.notifyDataSetChanged();

                        }
                    }

                    if (!json.isNull("list3")) {
                        arr3 = json.getJSONArray("list3");
                        EndAdapter.clear();
                        MyApplication.itemEnd.clear();

                        for (int i = 0; i < arr3.length(); i++) {
                            JSONObject obj = arr3.getJSONObject(i);

                            MainEndModal End = new MainEndModal();

                            End.id = obj.getString("service_id");
                            End.title = obj.getString("service_title");
                            End.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            End.description = obj.getString("service_text");
                            End.cat = obj.getString("service_cat_title");
                            End.time = obj.getString("service_date");
                            End.offer = obj.getString("service_bid_count");
                            End.image = obj.getString("service_pic");
                            End.status = obj.getString("region_title");

                            MyApplication.itemEnd.add(End);

                            EndAdapter.notifyDataSetChanged();
                        }
                    }

                    // Startup loads are chained rather than run in parallel: Main2 starts
                    // MainGoods, and MainGoods starts MainJob. If this response is null or fails
                    // to parse before this line, goods and jobs are not loaded at startup. A
                    // customer's own goods and jobs, loaded by onResume, are not overwritten.
                    if (!"1".equals(user_id)) new MainGoods().execute();

                    // "0.0" is replaced by the installed version name before use; if the lookup
                    // fails, the catch runs and the comparison is skipped.
                    String v = "0.0";
                    try {
                        v = MyApplication.context.getPackageManager().getPackageInfo(MyApplication.context.getPackageName(), 0).versionName;

                        // The dot-separated parts compare as numbers, so "1.10" is newer than
                        // "1.9" and "1.0.1" newer than "1.0"; a missing part counts as 0.
                        String[] mine = v.split("\\."), served = version.split("\\.");
                        // d keeps the first nonzero comparison; the loop stops there, so "2.0"
                        // against "1.9" ends at the first part with d greater than 0.
                        int d = 0;
                        for (int i = 0; d == 0 && i < Math.max(mine.length, served.length); i++)
                            d = Integer.compare(i < mine.length ? Integer.parseInt(mine[i]) : 0,
                                    i < served.length ? Integer.parseInt(served[i]) : 0);
                        // d < 0 means the installed version is older. A part that is not a number,
                        // as in "1.2-beta", throws NumberFormatException, which the catch logs,
                        // and no dialog appears.
                        if (d < 0) {
                            update_app();
                        }
                    }catch (Exception e){
                        Log.e("Error",e.toString());
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private class MainEndlessKalaEndProg extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctionsGoods.MainEnd(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    session.setEndless(json.getInt("max"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends one page of completed services to itemEnd without clearing it. The footer is removed
     * only when "list3" is null; an empty but present array keeps it.
     */
    private class MainEndlessEndProg extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.MainEnd(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr3 = null;
            try {
                if (json != null) {
                    // Each page response stores "max" in the session; a response without it throws
                    // before any row is added.
                    session.setEndless(json.getInt("max"));

                    // The adapter is notified after each appended row rather than once per page.
                    if (!json.isNull("list3")) {
                        arr3 = json.getJSONArray("list3");

                        for (int i = 0; i < arr3.length(); i++) {
                            JSONObject obj = arr3.getJSONObject(i);

                            MainEndModal End = new MainEndModal();

                            End.id = obj.getString("service_id");
                            End.title = obj.getString("service_title");
                            End.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            End.description = obj.getString("service_text");
                            End.cat = obj.getString("service_cat_title");
                            End.time = obj.getString("service_date");
                            End.offer = obj.getString("service_bid_count");
                            End.image = obj.getString("service_pic");
                            End.status = obj.getString("region_title");

                            MyApplication.itemEnd.add(End);

                            EndAdapter.notifyDataSetChanged();
                        }
                    }
                    else lvEndProg.removeFooterView((View) lvEndProg.getTag());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends one page of goods in progress to itemKalaProgress and notifies the adapter once
     * after the loop; a null "list2" removes the footer of lvKalaProg.
     */
    private class MainEndlessKalaProg extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctionsGoods.MainEnd(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr2 = null;
            try {
                if (json != null) {
                    session.setEndless(json.getInt("max"));

                    if (!json.isNull("list2")) {
                        arr2 = json.getJSONArray("list2");

                        for (int i = 0; i < arr2.length(); i++) {
                            JSONObject obj = arr2.getJSONObject(i);

                            MainProgressModal Progress = new MainProgressModal();

                            Progress.id = obj.getString("goods_id");
                            Progress.title = obj.getString("goods_title");
                            Progress.immediate = obj.getInt("goods_immediate") == 2 ? true : false;
                            Progress.description = obj.getString("goods_text");
                            Progress.cat = obj.getString("goods_cat_title");
                            Progress.time = obj.getString("goods_date");
                            Progress.offer = obj.getString("goods_bid_count");
                            Progress.image = obj.getString("goods_pic");
                            Progress.status = obj.getString("region_title");
                            Progress.finished = obj.getString("goods_status");

                            MyApplication.itemKalaProgress.add(Progress);
                        }
                        // A present array, even an empty one, keeps the footer, so the listener
                        // may ask for further pages.
                        KalaProgressadapter.notifyDataSetChanged();
                    }
                    else lvKalaProg.removeFooterView((View) lvKalaProg.getTag());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends one page of services in progress to itemProgress; a null "list2" removes the footer
     * of lvProg, and the adapter is notified after each row.
     */
    private class MainEndlessProg extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.MainEnd(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr2 = null;
            try {
                if (json != null) {
                    session.setEndless(json.getInt("max"));

                    if (!json.isNull("list2")) {
                        arr2 = json.getJSONArray("list2");

                        for (int i = 0; i < arr2.length(); i++) {
                            JSONObject obj = arr2.getJSONObject(i);

                            MainProgressModal Progress = new MainProgressModal();

                            Progress.id = obj.getString("service_id");
                            Progress.title = obj.getString("service_title");
                            Progress.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            Progress.description = obj.getString("service_text");
                            Progress.cat = obj.getString("service_cat_title");
                            Progress.time = obj.getString("service_date");
                            Progress.offer = obj.getString("service_bid_count");
                            Progress.image = obj.getString("service_pic");
                            Progress.status = obj.getString("region_title");

                            MyApplication.itemProgress.add(Progress);

                            Progressadapter.notifyDataSetChanged();
                        }
                    }
                    else lvProg.removeFooterView((View) lvProg.getTag());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends one page of jobs from the job helper to itemJobNew; a null "list" removes the footer
     * of lvJobNew.
     */
    private class MainEndlessJobNew extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctionsJob.MainEnd(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            try {
                if (json != null) {
                    session.setEndless(json.getInt("max"));

                    if (!json.isNull("list")) {
                        arr = json.getJSONArray("list");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("job_id");
                            New.title = obj.getString("job_title");
                            New.immediate = obj.getInt("job_immediate") == 2 ? true : false;
                            New.description = obj.getString("job_text");
                            New.cat = obj.getString("job_cat_title");
                            New.time = obj.getString("job_date");
                            New.offer = obj.getString("job_bid_count");
                            // As in the other job tasks, the picture comes from the category
                            // picture field.
                            New.image = obj.getString("job_cat_pic");
                            New.status = obj.getString("region_title");

                            MyApplication.itemJobNew.add(New);
                        }
                        JobNewAdapter.notifyDataSetChanged();
                    }
                    else lvJobNew.removeFooterView((View) lvJobNew.getTag());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends one page of new goods to itemKalaNew, including goods_status in finished; a null
     * "list" removes the footer of lvKalaNew.
     */
    private class MainEndlessKalaNew extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctionsGoods.MainEnd(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            try {
                if (json != null) {
                    session.setEndless(json.getInt("max"));

                    if (!json.isNull("list")) {
                        arr = json.getJSONArray("list");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("goods_id");
                            New.title = obj.getString("goods_title");
                            New.immediate = obj.getInt("goods_immediate") == 2 ? true : false;
                            New.description = obj.getString("goods_text");
                            New.cat = obj.getString("goods_cat_title");
                            New.time = obj.getString("goods_date");
                            New.offer = obj.getString("goods_bid_count");
                            New.image = obj.getString("goods_pic");
                            New.status = obj.getString("region_title");
                            New.finished = obj.getString("goods_status");

                            MyApplication.itemKalaNew.add(New);
                        }
                        KalaNewAdapter.notifyDataSetChanged();
                    }
                    else lvKalaNew.removeFooterView((View) lvKalaNew.getTag());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends one page of new services to itemNew, notifying after each row; a null "list" removes
     * the footer of lvNew.
     */
    private class MainEndlessNew extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.MainEnd(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            try {
                if (json != null) {
                    session.setEndless(json.getInt("max"));

                    if (!json.isNull("list")) {
                        arr = json.getJSONArray("list");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("service_id");
                            New.title = obj.getString("service_title");
                            New.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            New.description = obj.getString("service_text");
                            New.cat = obj.getString("service_cat_title");
                            New.time = obj.getString("service_date");
                            New.offer = obj.getString("service_bid_count");
                            New.image = obj.getString("service_pic");
                            New.status = obj.getString("region_title");

                            MyApplication.itemNew.add(New);

                            NewAdapter.notifyDataSetChanged();
                        }
                    }
                    else lvNew.removeFooterView((View) lvNew.getTag());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Public services, page one, from onResume, the service tab and headers and the service
     * refresh. It stores "max" and rebuilds each sub-list only when its key is present; a null key
     * leaves that sub-list's current rows.
     */
    private class Main extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.MainEnd("4","1");
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            JSONArray arr2 = null;
            JSONArray arr3 = null;
            try {
                if (json != null) {
                    // The value is read and dropped; if the key is missing, the read throws, no
                    // list is parsed and the overlay stays visible.
                    json.getString("version");
                    session.setEndless(json.getInt("max"));

                    if (!json.isNull("list")) {
                        arr = json.getJSONArray("list");
                        // Only the adapter is cleared before the rows are added to itemNew, and
                        // the same holds for the in-progress and completed lists below.
                        NewAdapter.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("service_id");
                            New.title = obj.getString("service_title");
                            New.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            New.description = obj.getString("service_text");
                            New.cat = obj.getString("service_cat_title");
                            New.time = obj.getString("service_date");
                            New.offer = obj.getString("service_bid_count");
                            New.image = obj.getString("service_pic");
                            New.status = obj.getString("region_title");

                            MyApplication.itemNew.add(New);

                        }
                        NewAdapter.notifyDataSetChanged();
                    }
                    
                    if (!json.isNull("list2")) {
                        Progressadapter.clear();
                        arr2 = json.getJSONArray("list2");

                        for (int i = 0; i < arr2.length(); i++) {
                            JSONObject obj = arr2.getJSONObject(i);

                            MainProgressModal Progress = new MainProgressModal();

                            Progress.id = obj.getString("service_id");
                            Progress.title = obj.getString("service_title");
                            Progress.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            Progress.description = obj.getString("service_text");
                            Progress.cat = obj.getString("service_cat_title");
                            Progress.time = obj.getString("service_date");
                            Progress.offer = obj.getString("service_bid_count");
                            Progress.image = obj.getString("service_pic");
                            Progress.status = obj.getString("region_title");

                            MyApplication.itemProgress.add(Progress);
                        }

                        Progressadapter.notifyDataSetChanged();
                    }

                    if (!json.isNull("list3")) {
                        arr3 = json.getJSONArray("list3");
                        EndAdapter.clear();

                        for (int i = 0; i < arr3.length(); i++) {
                            JSONObject obj = arr3.getJSONObject(i);

                            MainEndModal End = new MainEndModal();

                            End.id = obj.getString("service_id");
                            End.title = obj.getString("service_title");
                            End.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            End.description = obj.getString("service_text");
                            End.cat = obj.getString("service_cat_title");
                            End.time = obj.getString("service_date");
                            End.offer = obj.getString("service_bid_count");
                            End.image = obj.getString("service_pic");
                            End.status = obj.getString("region_title");

                            MyApplication.itemEnd.add(End);

                        }
                        EndAdapter.notifyDataSetChanged();
                    }

                }
                // Reached even when json is null, so a failed request still hides the overlay; a
                // JSON error does not.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Public jobs, page one. Besides the screen's own calls, it runs as the last step of the
     * startup and goods chain, and its onPostExecute is what hides the overlay after a public
     * goods load.
     */
    private class MainJob extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctionsJob.MainEnd("4","1");
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            try {
                if (json != null) {
                    json.getString("version");
                    session.setEndless(json.getInt("max"));

                    // Emptied before "list" is tested, so a null "list" leaves the jobs tab empty;
                    // the footer is removed in that case as well.
                    MyApplication.itemJobNew.clear();
                    if (!json.isNull("list")) {
                        arr = json.getJSONArray("list");

                        JobNewAdapter.clear();

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("job_id");
                            New.title = obj.getString("job_title");
                            New.immediate = obj.getInt("job_immediate") == 2 ? true : false;
                            New.description = obj.getString("job_text");
                            New.cat = obj.getString("job_cat_title");
                            New.time = obj.getString("job_date");
                            New.offer = obj.getString("job_bid_count");
                            New.image = obj.getString("job_cat_pic");
                            New.status = obj.getString("region_title");

                            MyApplication.itemJobNew.add(New);

                        }
                        // A page shorter than 10 rows is taken as the last one: 7 rows removes the
                        // footer, while 10 keeps it for the endless listener.
                        if (arr.length() < 10)
                            lvJobNew.removeFooterView((View) lvJobNew.getTag());
                    }
                    else lvJobNew.removeFooterView((View) lvJobNew.getTag());
                    JobNewAdapter.notifyDataSetChanged();
                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Public goods, page one, for the first two goods sub-lists, with the same 10-row footer rule
     * per list. It stores "max" and on success starts MainJob; a null response or JSON error ends
     * the chain there and leaves the overlay as it was.
     */
    private class MainGoods extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctionsGoods.MainEnd("4","1");
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            JSONArray arr2 = null;
            try {
                if (json != null) {
                    json.getString("version");
                    session.setEndless(json.getInt("max"));

                    // Each shared list is emptied before its key test, so a null "list" or "list2"
                    // empties that goods sub-list and removes its footer.
                    MyApplication.itemKalaNew.clear();
                    if (!json.isNull("list")) {
                        arr = json.getJSONArray("list");

                        KalaNewAdapter.clear();

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("goods_id");
                            New.title = obj.getString("goods_title");
                            New.immediate = obj.getInt("goods_immediate") == 2 ? true : false;
                            New.description = obj.getString("goods_text");
                            New.cat = obj.getString("goods_cat_title");
                            New.time = obj.getString("goods_date");
                            New.offer = obj.getString("goods_bid_count");
                            New.image = obj.getString("goods_pic");
                            New.status = obj.getString("region_title");
                            New.finished = obj.getString("goods_status");

                            MyApplication.itemKalaNew.add(New);

                        }
                        // For example, 4 new goods removes lvKalaNew's footer, while exactly 10
                        // keeps it so the next page is asked for.
                        if (arr.length() < 10)
                            lvKalaNew.removeFooterView((View) lvKalaNew.getTag());
                    }
                    else lvKalaNew.removeFooterView((View) lvKalaNew.getTag());
                    KalaNewAdapter.notifyDataSetChanged();

                    MyApplication.itemKalaProgress.clear();
                    if (!json.isNull("list2")) {
                        KalaProgressadapter.clear();
                        arr2 = json.getJSONArray("list2");

                        for (int i = 0; i < arr2.length(); i++) {
                            JSONObject obj2 = arr2.getJSONObject(i);

                            MainProgressModal Progress = new MainProgressModal();

                            Progress.id = obj2.getString("goods_id");
                            Progress.title = obj2.getString("goods_title");
                            Progress.immediate = obj2.getInt("goods_immediate") == 2 ? true : false;
                            Progress.description = obj2.getString("goods_text");
                            Progress.cat = obj2.getString("goods_cat_title");
                            Progress.time = obj2.getString("goods_date");
                            Progress.offer = obj2.getString("goods_bid_count");
                            Progress.image = obj2.getString("goods_pic");
                            Progress.status = obj2.getString("region_title");
                            Progress.finished = obj2.getString("goods_status");

                            MyApplication.itemKalaProgress.add(Progress);

                        }
                        if (arr2.length() < 10)
                            lvKalaProg.removeFooterView((View) lvKalaProg.getTag());
                    }
                    else lvKalaProg.removeFooterView((View) lvKalaProg.getTag());
                    KalaProgressadapter.notifyDataSetChanged();

                    // Starts the last step of the chain. Every public MainGoods run leads here, so
                    // a goods tab click, goods header click or goods refresh also reloads jobs.
                    new MainJob().execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private class Mainsc extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.MainEnd("4","1");
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONArray arr = null;
            JSONArray arr2 = null;
            JSONArray arr3 = null;
            try {
                if (json != null) {
                    json.getString("version");
                    session.setEndless(json.getInt("max"));

                    if (!json.isNull("list")) {
                        arr = json.getJSONArray("list");
                        NewAdapter.clear();
                        MyApplication.itemEnd.clear();

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            MainNewModal New = new MainNewModal();

                            New.id = obj.getString("service_id");
                            New.title = obj.getString("service_title");
                            New.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            New.description = obj.getString("service_text");
                            New.cat = obj.getString("service_cat_title");
                            New.time = obj.getString("service_date");
                            New.offer = obj.getString("service_bid_count");
                            New.image = obj.getString("service_pic");
                            New.status = obj.getString("region_title");

                            MyApplication.itemNew.add(New);

                        }
                        NewAdapter.notifyDataSetChanged();
                    }

                    if (!json.isNull("list2")) {
                        Progressadapter.clear();
                        MyApplication.itemEnd.clear();
                        arr2 = json.getJSONArray("list2");

                        for (int i = 0; i < arr2.length(); i++) {
                            JSONObject obj = arr2.getJSONObject(i);

                            MainProgressModal Progress = new MainProgressModal();

                            Progress.id = obj.getString("service_id");
                            Progress.title = obj.getString("service_title");
                            Progress.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            Progress.description = obj.getString("service_text");
                            Progress.cat = obj.getString("service_cat_title");
                            Progress.time = obj.getString("service_date");
                            Progress.offer = obj.getString("service_bid_count");
                            Progress.image = obj.getString("service_pic");
                            Progress.status = obj.getString("region_title");

                            MyApplication.itemProgress.add(Progress);

                        }
                        Progressadapter.notifyDataSetChanged();
                    }

                    if (!json.isNull("list3")) {
                        arr3 = json.getJSONArray("list3");
                        EndAdapter.clear();
                        MyApplication.itemEnd.clear();

                        for (int i = 0; i < arr3.length(); i++) {
                            JSONObject obj = arr3.getJSONObject(i);

                            MainEndModal End = new MainEndModal();

                            End.id = obj.getString("service_id");
                            End.title = obj.getString("service_title");
                            End.immediate = obj.getInt("service_immediate") == 2 ? true : false;
                            End.description = obj.getString("service_text");
                            End.cat = obj.getString("service_cat_title");
                            End.time = obj.getString("service_date");
                            End.offer = obj.getString("service_bid_count");
                            End.image = obj.getString("service_pic");
                            End.status = obj.getString("region_title");

                            MyApplication.itemEnd.add(End);

                        }
                        EndAdapter.notifyDataSetChanged();
                    }

                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the profile for user_uid and shows its "tosheh" value followed by a fixed label, or
     * 0 when that value is null.
     */
    private class PShowS extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // An exception leaves json null, and onPostExecute then leaves the label as it
                // was.
                json = userFunctions.ProfileServiceMan(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONObject obj;
            String err;
            try {
                if (json != null) {
                    // "list" is read before err is checked, so a response without "list" throws
                    // and the label keeps its text; it changes only when err is "not".
                    obj = json.getJSONObject("list");
                    err = json.getString("err");
                    if ("not".equals(err)) {
                        if (!obj.isNull("tosheh"))
                            tvTushe.setText(obj.getString("tosheh") + " توشه");
                        else
                            tvTushe.setText( "0 توشه");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sent at each logged-in start with user_uid and the version name. It first drops every topic
     * recorded by the last sync, then subscribes to the categories in the response and records
     * them, and ends the session when err is "ok".
     */
    private class CheckUser extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.CheckUser(args[0],args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            JSONArray arr=null, goodsarr=null;
            String err;
            ArrayList<String> cat = new ArrayList<String>();
            ArrayList<String> goodscat = new ArrayList<String>();
            try {
                if (json != null) {

                    // Read first: a response without "err" throws before any topic is changed.
                    err = json.getString("err");

                    // The older single-id values are dropped and reset to 0; both the service and
                    // goods ids here use the "serviceman_" prefix.
                    if(session.getCatid() != 0) {
                        unsubscribeById("serviceman_" + session.getCatid());
                        session.setCatid(0);
                    }
                    if(session.getGoodscatid() != 0) {
                        unsubscribeById("serviceman_" + session.getGoodscatid());
                        session.setGoodscatid(0);
                    }

                    // Stored lists are comma-joined; a value without a comma is one id, and an
                    // empty string means none. "3,7" sends unsubscribes for serviceman_3 and
                    // serviceman_7.
                    if (session.getCatid2().contains(",")) {
                        String[] sp = session.getCatid2().split(",");
                        for (int i = 0; i < sp.length; i++) {
                            unsubscribeById("serviceman_" + sp[i]);
                        }
                    }
                    else if (!"".equals(session.getCatid2()))
                        unsubscribeById("serviceman_" + session.getCatid2());

                    // Goods categories use the "servicemang_" prefix, in the same three forms as
                    // the service list above.
                    if (session.getGoodscatid2().contains(",")) {
                        String[] sp = session.getGoodscatid2().split(",");
                        for (int i = 0; i < sp.length; i++) {
                            unsubscribeById("servicemang_" + sp[i]);
                        }
                    }
                    else if (!"".equals(session.getGoodscatid2()))
                        unsubscribeById("servicemang_" + session.getGoodscatid2());



                    // getString gives an array's JSON text, so the empty-string test skips only a
                    // server value that is literally empty, which getJSONArray would reject with
                    // JSONException.
                    if (!json.isNull("ncatid") && !"".equals(json.getString("ncatid"))) {
                        arr = json.getJSONArray("ncatid");
                        for (int i = 0; i < arr.length(); i++) {
                            subscribeById("serviceman_" + arr.getString(i));
                            cat.add(arr.getString(i));
                        }
                    }

                    if (!json.isNull("ngoodscat") && !"".equals(json.getString("ngoodscat"))) {
                        goodsarr = json.getJSONArray("ngoodscat");
                        for (int i = 0; i < goodsarr.length(); i++) {
                            subscribeById("servicemang_" + goodsarr.getString(i));
                            goodscat.add(goodsarr.getString(i));
                        }
                    }

                    // These two fixed topics are subscribed on every sync that gets this far,
                    // whatever categories came back.
                    subscribeById("iserviceman");
                    subscribeById("iserviceman_1");

                    // The ids are saved as one string: ["4","9"] becomes "4,9", ["5"] becomes "5",
                    // and none becomes "", the three forms the unsubscribe code above reads on the
                    // next sync.
                    if (goodscat.size() > 1)
                        session.setGoodscatid2(TextUtils.join(",",goodscat));
                    else
                        session.setGoodscatid2(goodscat.isEmpty() ? "" : goodscat.get(0));

                    if (cat.size() > 1)
                        session.setCatid2(TextUtils.join(",",cat));
                    else
                        session.setCatid2(cat.isEmpty() ? "" : cat.get(0));

                    // err "ok" ends the session: the login flag is cleared, the local user row
                    // deleted and the screen closed, after the topics above have been updated.
                    // Unlike the drawer sign-out, the token flag and the topic-less unsubscribe
                    // are not touched.
                    if ("ok".equals(err)) {
                        session.setLogin(false);
                        db.deleteUsers();
                        finish();
                    }
                }
            } catch (JSONException e) {
                // A parse error hides the overlay; topic requests already started before the error
                // stay sent, and the session values not yet written keep their old contents.
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the support text with user_uid. The server's "message" is shown as a toast whatever
     * err holds; a null response shows nothing, and a missing key hides the overlay instead.
     */
    private class Support extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.Support(args[0],args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            String err;
            try {
                if (json != null) {
                    err = json.getString("err");

                    // Both branches show the same "message", so err changes nothing the user sees.
                    if ("ok".equals(err)) {
                        userFunctions.toast(json.getString("message"));
                    }
                    else
                        userFunctions.toast(json.getString("message"));
                }
            } catch (JSONException e) {
                // Reached when "err" or "message" is missing; no toast appears then.
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }
}
