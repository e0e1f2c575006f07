/*
 * Shows one job fetched from the server by the "id" extra of the launching intent. It fills the
 * title, category, description and region, and lists the job's bids in MyApplication's shared
 * itemSManBid list, which backs the adapter. Logged-in users get Detail_logined, keyed by job id
 * and username, which also sets the favorite state, the contact icons and per-bid action flags;
 * guests get the plainer Detail request. Every server call is an AsyncTask whose onPostExecute
 * runs on the UI thread and reads shared fields such as uid, id, command and the rate strings.
 * Extend, ladder, remove and finish each confirm or collect input first, then post uid and id and
 * react to the reply's "err", "message" or "mustcharge" keys.
 */
package info.ixvavio.kartushe.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnykov.fab.FloatingActionButton;

import info.ixvavio.kartushe.Adapters.ServiceManJobBidAdapter;
import info.ixvavio.kartushe.Adapters.ViewPagerAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctionsJob;
import info.ixvavio.kartushe.Models.ServiceManBidModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on DrawAllFrag: onCreate inserts this screen's inflated layout into the inherited
 * drawerLayout instead of calling setContentView.
 */
public class Activity_DetailsJob extends DrawAllFrag {

    /**
     * Created once in onCreate and reused; finishProject replaces its content view on every
     * opening, so each opening gets fresh RatingBars and listeners.
     */
    Dialog dialog_finish;

    private FloatingActionButton fab;
    private ImageView imgMark, imgSendFinish, imgExtend;
    private LinearLayout progress;
    private TextView tvDetailCat, tvDetailUserName, tvDetailTitle, tvDetailDescription, tvDetailDone;
    private ListView lvDetail;
    private UserFunctionsJob userFunctions;
    private SessionManager session;
    private DatabaseHandler db;
    private ServiceManJobBidAdapter servicemanadapter;
    ViewPager viewPager;
    ScrollView svDetail;
    ViewPagerAdapter viewPagerAdapter;
    /**
     * Handed to ViewPagerAdapter in onCreate; the adapter reads from this list object.
     */
    ArrayList<String> images = new ArrayList<>();
    LinearLayout sliderDotspanel,llImageSlider;

    ImageView imgPhone,imgTelegram,imgMore,imgLadder;
    private ImageView[] dots;
    private int dotscount;
    /**
     * uid and sid are read from the local DatabaseHandler when logged in, id from the intent,
     * phone and telegram from the Detail_logined reply, and the four rate strings from the finish
     * dialog.
     */
    String uid, sid, id, phone, telegram, rate, rate2, rate3, rate4;
    LinearLayout llStatus;
    TextView tvStatus;
    /**
     * Mirrors the favorite state: 1 is marked, -1 is not. Fav sends it as text, "1" or "-1", and
     * Detail_logined overwrites it from the server's "favorite" value.
     */
    int command = -1;
    FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onResume() {

        NotificationUtils.clearNotifications();
        // onCreate hides imgMark for logged-in users; this makes it visible again whenever the
        // screen resumes.
        if (session.isLoggedIn()) {
                imgMark.setVisibility(View.VISIBLE);
                if ("2".equals(sid)) {
                    fab.setVisibility(View.VISIBLE);
                    if (userFunctions.isConnectingToInternet()) {
                        new Detail_logined().execute(id, uid);

                    }
                } else {
                    if (userFunctions.isConnectingToInternet()) {
                        new Detail_logined().execute(id, uid);

                    }
                }
            } else {
                imgPhone.setVisibility(View.GONE);
                imgTelegram.setVisibility(View.GONE);
                if (userFunctions.isConnectingToInternet()) {
                    new Detail().execute(id);

                }
            }
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_details_job, null, false);

        MyApplication.getInstance().getPrefManager().clear();

        // Index 0 places the content before the drawer's other children, so it is drawn beneath
        // them.
        drawerLayout.addView(contentView, 0);

        userFunctions = new UserFunctionsJob(this);
        // The Telegram click listener starts its intent through this static reference.
        MyApplication.currentActivity = this;
        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Passing null as the class override makes analytics use the activity's own class for the
        // screen.
        mFirebaseAnalytics.setCurrentScreen(this,
                getClass().getSimpleName(),
                /*class override*/ null);
        llStatus = (LinearLayout) findViewById(R.id.llStatus);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText("جزییات");
        ImageView img = (ImageView) findViewById(R.id.imgBack);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgPhone = (ImageView) findViewById(R.id.imgPhone);
        imgTelegram = (ImageView) findViewById(R.id.imgTelegram);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        imgLadder = (ImageView) findViewById(R.id.imgLadder);




        // phone is set only by Detail_logined when "job_phone" is non-empty; otherwise this icon
        // is hidden, so a click here normally dials a real number.
        imgPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickMenu(imgMore);
            }
        });

        imgTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "job_telegram" text is parsed directly as a URI, so whichever app handles
                // that URI opens it.
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(Activity_DetailsJob.this.telegram));
                MyApplication.currentActivity.startActivity(i);
            }
        });


        // Ladder costs credit, so a dialog confirms first; "yes" sends Ladder with uid and id only
        // when online, and offline the tap does nothing.
        imgLadder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder
                        builder = new AlertDialog.Builder(Activity_DetailsJob.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("نردبان پروژه با کسر توشه امکان پذیراست آیا مایل به نردبان پروژه هستید؟");

                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (userFunctions.isConnectingToInternet()) {
                            new Ladder().execute(uid,id);
                        }
                    }
                });
                builder.setNegativeButton("خیر",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        svDetail = (ScrollView) findViewById(R.id.svDetail);
        progress = (LinearLayout) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        imgMark = (ImageView) findViewById(R.id.imgMark);
        tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
        tvDetailUserName = (TextView) findViewById(R.id.tvDetailUserName);
        tvDetailCat = (TextView) findViewById(R.id.tvDetailCat);
        tvDetailDescription = (TextView) findViewById(R.id.tvDetailDescription);
        tvDetailDone = (TextView) findViewById(R.id.tvDetailDone);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        lvDetail = (ListView) findViewById(R.id.lvDetail);


        // Only styled here; finishProject gives it a layout and shows it.
        dialog_finish = new Dialog(this, R.style.ProgressDialog);

        imgSendFinish = (ImageView) findViewById(R.id.imgSendFinish);
        imgExtend = (ImageView) findViewById(R.id.imgExtend);

        // imgSendFinish is made visible by Detail_logined only when job_iscustomer is "1" and
        // job_status is "3", with at least one bid.
        imgSendFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishProject();
            }
        });
        // The adapter wraps the static itemSManBid list, which outlives this activity; clearing at
        // once drops rows left from a previously opened job before new ones arrive.
        servicemanadapter = new ServiceManJobBidAdapter(MyApplication.itemSManBid);
        servicemanadapter.clear();
        lvDetail.setAdapter(servicemanadapter);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        // Without extras id stays null, and the requests then send null as the job id.
        if (extras != null) {
            id = extras.getString("id");
        }
        // Same confirm-then-post pattern as the ladder, but sends Extend; Extend's reply decides
        // between a toast and a buy-credit prompt.
        imgExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder
                        builder = new AlertDialog.Builder(Activity_DetailsJob.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage("تمدید آگهی با کسر توشه امکان پذیر است آیا مایل به تمدید آگهی هستید؟!");
                        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (userFunctions.isConnectingToInternet()) {
                                    new Extend().execute(uid,id);
                                }
                            }
                        });
                builder.setNegativeButton("خیر",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // command is flipped before the request is sent, but the icon only changes when the server
        // answers with err "not"; a refusal or a failed call flips command back. Offline, the
        // screen gives way to the retry screen.
        imgMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (command==1){
                    command=-1;
                    if (userFunctions.isConnectingToInternet()) {
                        new Fav().execute(uid, id,command+"");
                    }
                }else {
                    command=1;
                    if (userFunctions.isConnectingToInternet()) {
                        new Fav().execute(uid, id,command+"");
                    }
                }
            }
        });

        // Request code 10 is matched in onActivityResult, which re-fetches the detail after a bid
        // is sent so the new bid and its buttons appear.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendbid = new Intent(Activity_DetailsJob.this, Activity_SendRequestJob.class);
                sendbid.putExtra("id", id);
                startActivityForResult(sendbid, 10);
            }
        });

        // Logged-in users start with the bookmark hidden; onResume shows it. Whatever sid is,
        // Detail_logined is used, and only sid "2" also shows the send-bid button.
        if (session.isLoggedIn()) {
            imgMark.setVisibility(View.GONE);
            HashMap<String, String> user = db.getUserDetails();
            // The stored "person_username" is sent as the user id in every logged-in request
            // below.
            uid = user.get("person_username");
            sid = user.get("person_sid");
            if ("2".equals(sid)) {
                fab.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    new Detail_logined().execute(id, uid);

                }
            } else {
                if (userFunctions.isConnectingToInternet()) {
                    new Detail_logined().execute(id, uid);

                }
            }
        } else {
            // Guests cannot call or message, so both contact icons are removed and the plain
            // Detail request is sent without a user id.
            imgPhone.setVisibility(View.GONE);
            imgTelegram.setVisibility(View.GONE);
            if (userFunctions.isConnectingToInternet()) {
                new Detail().execute(id);

            }
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);
        llImageSlider = (LinearLayout)findViewById(R.id.llImageSlider);

        viewPagerAdapter = new ViewPagerAdapter(Activity_DetailsJob.this, images);
        viewPager.setAdapter(viewPagerAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                HashMap<String, String> user = db.getUserDetails();
                uid = user.get("person_username");
                // This local sid shadows the field, so the field keeps its value from onCreate.
                String sid = user.get("person_sid");
                if ("2".equals(sid)) {
                    fab.setVisibility(View.VISIBLE);
                    if (userFunctions.isConnectingToInternet()) {
                        new Detail_logined().execute(id, uid);

                    }
                } else {
                    if (userFunctions.isConnectingToInternet()) {
                        new Detail_logined().execute(id, uid);

                    }
                }
            }
        }
    }
    /**
     * Builds the end-of-project dialog with four ratings. Each opening starts every rate field
     * as its new RatingBar shows, no stars, and a change of the bar sets it.
     * Values are float text, for example 4 stars gives "4.0".
     */
    private void finishProject() {
        rate = rate2 = rate3 = rate4 = String.valueOf(0f);
        // setContentView runs on every opening, so the RatingBars found below are new views and
        // the old listeners go with the old ones.
        dialog_finish.setContentView(R.layout.dialog_finish);
        dialog_finish.setCancelable(true);
        // The width is set after setContentView so the dialog spans the screen and wraps its
        // height.
        dialog_finish.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RatingBar rt = (RatingBar) dialog_finish.findViewById(R.id.rbServiceManSetRate1);
        RatingBar rt2 = (RatingBar) dialog_finish.findViewById(R.id.rbServiceManSetRate2);
        RatingBar rt3 = (RatingBar) dialog_finish.findViewById(R.id.rbServiceManSetRate3);
        RatingBar rt4 = (RatingBar) dialog_finish.findViewById(R.id.rbServiceManSetRate4);

        rt.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rate = String.valueOf(rating);
            }
        });

        rt2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rate2 = String.valueOf(rating);
            }
        });

        rt3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rate3 = String.valueOf(rating);
            }
        });

        rt4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rate4 = String.valueOf(rating);
            }
        });

        // Sends uid, id, a fixed "1" and the four rate strings to CustomerServiceEnd. The dialog
        // stays open until Detail_ProjEnd sees err "not"; offline, the tap does nothing.
        dialog_finish.findViewById(R.id.txtExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFunctions.isConnectingToInternet()) {
                    new Detail_ProjEnd().execute(uid, id, "1", rate, rate2, rate3, rate4);
                }
            }
        });
        dialog_finish.findViewById(R.id.txtNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_finish.dismiss();
            }
        });
        dialog_finish.show();
    }

    /**
     * Loads the job for a logged-in user. The reply's "list" object holds the job fields and its
     * "bids" array holds the bids; which bid buttons are shown depends on job_iscustomer and
     * job_status.
     */
    private class Detail_logined extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.Detail_sec(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {

                    JSONObject obj = json.getJSONObject("list");
                    // getInt throws if "favorite" is missing or not numeric; the JSONException is
                    // caught below, which hides the progress view and leaves the rest of the
                    // screen unfilled.
                    if (obj.getInt("favorite")==1){
                        command = 1;
                        imgMark.setImageResource(R.drawable.fav_marked_ic);
                    }else {
                        command = -1;
                        imgMark.setImageResource(R.drawable.fav_mark_ic);
                    }
                    // isNull is checked first so a JSON null is not shown; View.INVISIBLE keeps
                    // the icon's space in the toolbar.
                    if (!obj.isNull("job_telegram") && !"".equals(obj.getString("job_telegram"))){
                        telegram = obj.getString("job_telegram");
                        imgTelegram.setVisibility(View.VISIBLE);
                    }else {
                        imgTelegram.setVisibility(View.INVISIBLE);

                    }
                    if (!obj.isNull("job_phone") && !"".equals(obj.getString("job_phone"))){
                        phone = obj.getString("job_phone");
                        imgPhone.setVisibility(View.VISIBLE);
                    }else {
                        imgPhone.setVisibility(View.INVISIBLE);

                    }

                    // Logs a "view_item" analytics event with the job id, its title, and its
                    // category title prefixed by a fixed label.
                    Bundle params = new Bundle();
                    params.putString("item_id", id);
                    params.putString("item_name", obj.getString("job_title"));
                    params.putString("item_category", "آماده به خدمت : " +
                            obj.getString("job_cat_title"));
                    mFirebaseAnalytics.logEvent("view_item", params);

                    // job_iscustomer "0" takes the branch where the user may bid; any other value
                    // takes the branch with the extend, ladder and more-menu controls.
                    if ("0".equals(obj.getString("job_iscustomer"))) {
                        // Both the adapter and the shared list are emptied before refilling, so
                        // repeated requests from onCreate, onResume and onActivityResult do not
                        // duplicate rows.
                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();
                        tvDetailTitle.setText(obj.getString("job_title"));
                        tvDetailCat.setText(obj.getString("job_cat_title"));
                        tvDetailDescription.setText(obj.getString("job_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));


                        // A missing or null "bids" key leaves the list empty.
                        if (!(json.isNull("bids"))) {
                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {
                                JSONObject obj2 = list2.getJSONObject(i);
                                ServiceManBidModal bid = new ServiceManBidModal();
                                bid.id = obj2.getString("job_id");
                                bid.bid = obj2.getString("job_bid_id");
                                // Row label is the bidder's name followed by the bid date in
                                // parentheses, for example "Name (date) ".
                                bid.name = obj2.getString("bid_fullname") + " (" +
                                        obj2.getString("bid_date") + ") ";
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.description = obj2.getString("bid_message");
                                // A non-numeric "serviceman_rate" throws here; bids already added
                                // stay listed, and the catch below hides the progress view.
                                bid.rate = obj2.getInt("serviceman_rate");
                                // usc is "2" here and "1" in the other branch; the adapter
                                // receives it with each bid.
                                bid.usc = "2";
                                bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");

                                // A bid marked "ismine" hides the send-bid button. The job_status
                                // values 1 to 4 each make a different set of the bid's buttons
                                // visible through its v* flags. Any other status leaves the
                                // flags at their defaults.
                                if ("1".equals(obj2.getString("ismine"))) {
                                    fab.setVisibility(View.GONE);
                                    if ("1".equals(obj.getString("job_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vEdit = View.VISIBLE;
                                    }
                                    if ("2".equals(obj.getString("job_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vAccept = View.VISIBLE;
                                        bid.vDecline = View.VISIBLE;
                                    }
                                    if ("3".equals(obj.getString("job_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                    }
                                    if ("4".equals(obj.getString("job_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.check = "1";
                                    }
                                }
                                // Alternates row backgrounds by position: bids 0, 2, 4 get
                                // "#fff8e4" and bids 1, 3 get white.
                                if (i % 2 == 0) {
                                    bid.color = "#fff8e4";
                                } else {
                                    bid.color = "#ffffff";
                                }
                                MyApplication.itemSManBid.add(bid);
                                // Called once per added bid, so the list redraws as it grows.
                                servicemanadapter.notifyDataSetChanged();
                            }
                        }

                        // The server can forbid bidding; this hides the button even when sid is
                        // "2" and no bid is the user's own.
                        if (obj.getInt("cansendbid") == 0) {
                            fab.setVisibility(View.GONE);
                        }

                    } else {
                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();
                        // No send-bid button in this branch, whatever sid showed earlier.
                        fab.setVisibility(View.GONE);
                        // Any status other than "0" offers extension; a missing "job_status" key
                        // throws and stops the fill.
                        if (!"0".equals(obj.getString("job_status"))) {
                            imgExtend.setVisibility(View.VISIBLE);
                        }
                        // The empty-string test runs first; a JSON null reads as the text "null",
                        // fails it, and then isNull sends it to GONE.
                        if (!"".equals(obj.getString("job_statustext")) &&
                                !obj.isNull("job_statustext")) {
                            llStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(obj.getString("job_statustext"));
                        } else {
                            llStatus.setVisibility(View.GONE);
                        }
                        // The more menu (remove) and the ladder become visible only in this
                        // branch.
                        imgMore.setVisibility(View.VISIBLE);
                        imgLadder.setVisibility(View.VISIBLE);
                        tvDetailTitle.setText(obj.getString("job_title"));
                        tvDetailCat.setText(obj.getString("job_cat_title"));
                        tvDetailDescription.setText(obj.getString("job_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));
                        if (!(json.isNull("bids"))) {
                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {
                                JSONObject obj2 = list2.getJSONObject(i);
                                ServiceManBidModal bid = new ServiceManBidModal();
                                bid.id = obj2.getString("job_id");
                                bid.bid = obj2.getString("job_bid_id");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.name = obj2.getString("bid_fullname") + " (" +
                                        obj2.getString("bid_date") + ") ";
                                bid.description = obj2.getString("bid_message");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.rate = obj2.getInt("serviceman_rate");
                                bid.usc = "1";
                                bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");
                                // Only job_iscustomer "1" sets action flags; other non-"0" values
                                // list bids without them. Status "1" offers accept, "2" decline,
                                // "3" the finish button, and "4" marks the bid with check "1".
                                if ("1".equals(obj.getString("job_iscustomer"))) {
                                    if ("1".equals(obj.getString("job_status"))) {
                                        bid.vAccept = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }
                                    if ("2".equals(obj.getString("job_status"))) {
                                        bid.vDecline = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }
                                    if ("3".equals(obj.getString("job_status"))) {
                                        imgSendFinish.setVisibility(View.VISIBLE);
                                        bid.vMessage = View.VISIBLE;
                                    }
                                    if ("4".equals(obj.getString("job_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.check = "1";
                                    }
                                }
                                if (i % 2 == 0) {
                                    bid.color = "#fff8e4";
                                } else {
                                    bid.color = "#ffffff";
                                }
                                MyApplication.itemSManBid.add(bid);
                                servicemanadapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                // Reached whether or not json was null, so a failed request still clears the
                // loading view.
                progress.setVisibility(View.GONE);
                svDetail.smoothScrollBy(0, 0);
            } catch (JSONException e) {
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    private class Detail_ProjEnd extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.CustomerServiceEnd(args[0], args[1], args[2],
                        args[3], args[4], args[5], args[6]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    String err = json.getString("err");
                    if ("not".equals(err)) {
                        dialog_finish.dismiss();
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply without "err" lands here; the dialog stays open.
                    progress.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }
    }


    private void showPickMenu(View anchor) {

        // Built with the application context from MyApplication, not this activity.
        PopupMenu popupMenu = new PopupMenu(MyApplication.context, anchor);
        popupMenu.inflate(R.menu.menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu1:
                        AlertDialog.Builder
                                builder = new AlertDialog.Builder(Activity_DetailsJob.this, R.style.AppCompatAlertDialogStyle);
                        // Removal costs credit, so it is confirmed; "yes" sends Remove with uid
                        // and id only when online.
                        builder.setMessage("حذف پروژه با کسر توشه امکان پذیراست آیا مایل به حذف پروژه هستید؟");
                        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (userFunctions.isConnectingToInternet()) {
                                    new Remove().execute(uid,id);
                                }
                            }
                        });
                        builder.setNegativeButton("خیر",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                        break;
                }
                // Returning false reports the item click as not consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    private class Detail extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject object = null;
            try {
                object = userFunctions.Detail(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    servicemanadapter.clear();
                    MyApplication.itemSManBid.clear();
                    // A reply without a "list" object throws here, after the lists were already
                    // cleared, so the screen shows no bids.
                    JSONObject obj = json.getJSONObject("list");
                    tvDetailTitle.setText(obj.getString("job_title"));
                    tvDetailCat.setText(obj.getString("job_cat_title"));
                    tvDetailDescription.setText(obj.getString("job_text"));
                    tvDetailUserName.setText(obj.getString("region_title"));

                    Bundle params = new Bundle();
                    params.putString("item_id", id);
                    params.putString("item_name", obj.getString("job_title"));
                    params.putString("item_category", "آماده به خدمت : " +
                            obj.getString("job_cat_title"));
                    mFirebaseAnalytics.logEvent("view_item", params);


                    // Bids here get no usc or visibility flags, so each keeps the defaults that
                    // ServiceManBidModal sets.
                    if (!(json.isNull("bids"))) {
                        JSONArray list2 = json.getJSONArray("bids");
                        for (int i = 0; i < list2.length(); i++) {
                            JSONObject obj2 = list2.getJSONObject(i);
                            ServiceManBidModal bid = new ServiceManBidModal();
                            bid.id = obj2.getString("job_id");
                            bid.bid = obj2.getString("job_bid_id");
                            bid.smid = obj2.getString("bid_servicemanid");
                            bid.name = obj2.getString("bid_fullname") + " (" +
                                    obj2.getString("bid_date") + ") ";
                            bid.description = obj2.getString("bid_message");
                            bid.rate = obj2.getInt("serviceman_rate");
                            bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");


                            if (i % 2 == 0) {
                                bid.color = "#fff8e4";
                            } else {
                                bid.color = "#ffffff";
                            }
                            MyApplication.itemSManBid.add(bid);
                            servicemanadapter.notifyDataSetChanged();
                        }
                    }
                }
                // On a JSONException the catch below hides the progress view too.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {

                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }


    private class Detail_ServiceMan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.Detail_sec(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    servicemanadapter.clear();
                    MyApplication.itemSManBid.clear();
                    JSONObject obj = json.getJSONObject("list");
                    tvDetailTitle.setText(obj.getString("job_title"));
                    tvDetailCat.setText(obj.getString("job_cat_title"));
                    tvDetailDescription.setText(obj.getString("job_text"));
                    tvDetailUserName.setText(obj.getString("region_title"));
                    // Compares the text form of "bids": a JSON null reads as "null" and is
                    // skipped, while a missing key throws and skips the list and the cansendbid
                    // check.
                    if (!"null".equals(json.getString("bids"))) {
                        JSONArray list2 = json.getJSONArray("bids");
                        for (int i = 0; i < list2.length(); i++) {
                            JSONObject obj2 = list2.getJSONObject(i);
                            ServiceManBidModal bid = new ServiceManBidModal();
                            bid.id = obj2.getString("job_id");
                            bid.bid = obj2.getString("job_bid_id");
                            // Unlike the other loaders, the name here has no bid date appended.
                            bid.name = obj2.getString("bid_fullname");
                            bid.smid = obj2.getString("bid_servicemanid");
                            bid.description = obj2.getString("bid_message");
                            bid.rate = obj2.getInt("serviceman_rate");
                            bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");

                            if ("1".equals(obj2.getString("ismine"))) {

                                fab.setVisibility(View.GONE);

                                if ("1".equals(obj.getString("job_status"))) {
                                    bid.vMessage = View.VISIBLE;
                                    bid.vEdit = View.VISIBLE;
                                }

                                if ("2".equals(obj.getString("job_status"))) {
                                    bid.vMessage = View.VISIBLE;
                                    bid.vAccept = View.VISIBLE;
                                    bid.vDecline = View.VISIBLE;
                                }

                                if ("3".equals(obj.getString("job_status"))) {
                                    bid.vMessage = View.VISIBLE;
                                }
                                if ("4".equals(obj.getString("job_status"))) {
                                    bid.vMessage = View.VISIBLE;
                                    bid.check = "1";
                                }

                            }
                            if (i % 2 == 0) {
                                bid.color = "#fff8e4";
                            } else {
                                bid.color = "#ffffff";
                            }
                            MyApplication.itemSManBid.add(bid);
                            servicemanadapter.notifyDataSetChanged();
                        }
                    }

                    // As in Detail_logined, the server's "cansendbid" of 0 hides the send-bid
                    // button.
                    if (obj.getInt("cansendbid") == 0) {
                        fab.setVisibility(View.GONE);
                    }
                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }
    private class Remove extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject object = null;
            try {
                object = userFunctions.Remove(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {

                try {
                    String message = json.getString("message");
                    String err = json.getString("err");

                    // Only "not" closes this screen after the toast; on any other err the user
                    // stays on the job.
                    if ("not".equals(err)) {
                        userFunctions.toast(message);

                        finish();
                    } else {
                        userFunctions.toast(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    private class Extend extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject object = null;
            try {
                object = userFunctions.Extend(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    String message = json.getString("message");
                    String err = json.getString("err");

                    // A reply without a numeric "mustcharge" throws and is caught below, so
                    // nothing is shown to the user.
                    if (json.getInt("mustcharge") == 1) {
                        AlertDialog.Builder
                                builder = new AlertDialog.Builder(Activity_DetailsJob.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(message);
                        builder.setPositiveButton("خرید توشه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens Activity_Tushe on top of this screen; the job is not
                                // re-requested from here.
                                startActivity(new Intent(Activity_DetailsJob.this, Activity_Tushe.class));
                            }
                        });
                        builder.setNegativeButton("خروج",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        userFunctions.toast(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    private class Ladder extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject object = null;
            try {
                object = userFunctions.Ladder(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {

                try {
                    String message = json.getString("message");
                    String err = json.getString("err");
                    // mustcharge is checked before err, so a charge prompt wins even when err is
                    // "not".
                    if (json.getInt("mustcharge") == 1) {
                        AlertDialog.Builder
                                builder = new AlertDialog.Builder(Activity_DetailsJob.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(message);
                        builder.setPositiveButton("خرید توشه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Activity_DetailsJob.this, Activity_Tushe.class));
                            }
                        });
                        builder.setNegativeButton("خروج",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else if ("not".equals(err)) {
                        userFunctions.toast(message);
                    } else {
                        userFunctions.toast(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private class Fav extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject object = null;
            try {
                object = userFunctions.Favorite(args[0], args[1],args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    String message = json.getString("message");
                    String err = json.getString("err");
                    // On "not" the icon is set from command, which the click already flipped, so
                    // it now shows the new state.
                    if ("not".equals(err)) {
                        if (command==1){
                            imgMark.setImageResource(R.drawable.fav_marked_ic);
                        }else {
                            imgMark.setImageResource(R.drawable.fav_mark_ic);
                        }
                    } else {
                        // refused: command goes back to match the icon
                        command = -command;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // failed: command goes back to match the icon
                command = -command;
            }
        }
    }




}
