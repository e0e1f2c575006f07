/*
 * Shows one goods request with its bids and lets the viewer act on it. Each server call runs in an
 * AsyncTask subclass through UserFunctionsGoods, and its onPostExecute writes the JSON into the
 * views and into the application-wide MyApplication.itemSManBid list behind the bid ListView.
 * onCreate reads the request id from the intent extras and, when SessionManager reports a login,
 * reads uid and sid from DatabaseHandler; it then starts Detail_logined or Detail. onResume starts
 * Detail_logined2 or Detail2, so on first display two loads run one after the other. The server's
 * goods_iscustomer flag picks the layout: "0" gives the bid list with the fab for sending a bid,
 * and any other value gives the extend, more (remove) and ladder controls.
 */
package info.ixvavio.kartushe.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnykov.fab.FloatingActionButton;

import info.ixvavio.kartushe.Adapters.ServiceManGoodsBidAdapter;
import info.ixvavio.kartushe.Adapters.ViewPagerAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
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
 * Screen built on DrawAllFrag; its content view goes into the inherited drawerLayout in onCreate,
 * and every AsyncTask below is an inner class so it can write straight into this activity's view
 * fields.
 */
public class Activity_DetailsGoods extends DrawAllFrag {
    /**
     * Created in onCreate with this activity as context. Every doInBackground call and every toast
     * goes through it, and isConnectingToInternet gates each task start, so no request goes out
     * while it reports no connection.
     */
    private UserFunctionsGoods userFunctions;
    /**
     * Local user store; getUserDetails supplies uid (person_username) and sid (person_sid) in
     * onCreate and again in onActivityResult.
     */
    private DatabaseHandler db;
    /**
     * Its isLoggedIn result decides which pair of loads runs (logined or guest) and whether the
     * favorite icon and contact icons can show.
     */
    private SessionManager session;

    private TextView tvDetailTitle;
    private TextView tvDetailUserName;
    private TextView tvDetailCat;
    private TextView tvDetailDescription;
    private TextView tvDetailDone;

    /**
     * Opens Activity_SendRequestGoods with request code 10. sid "2" makes it visible, and the
     * loads hide it when the viewer's own bid is in the list, when cansendbid is 0, or when
     * goods_iscustomer is not "0".
     */
    private FloatingActionButton fab;
    /**
     * Shows the bid rows; its adapter reads the shared MyApplication.itemSManBid list that the
     * loads fill.
     */
    private ListView lvDetail;
    /**
     * Loading overlay: made visible in onCreate and by Detail_ProjEnd, and hidden by the loads
     * when they finish.
     */
    private LinearLayout progress;
    /**
     * Built on MyApplication.itemSManBid, which is static and outlives this screen; the loads
     * clear that list and this adapter before adding new bids, and call notifyDataSetChanged after
     * each add.
     */
    private ServiceManGoodsBidAdapter servicemanadapter;

    /**
     * Single dialog reused by finishProject, which replaces its content view each time it is shown
     * so old listeners and rating values do not carry over.
     */
    Dialog dialog_finish;

    /**
     * id comes from the intent extra "id" and is sent by every task. uid and sid come from the
     * user store. phone and telegram are set only by the logined loads, and only when the server
     * value is neither empty nor null, and are read when the contact icons are tapped.
     */
    String id, uid, sid, phone, telegram;
    /**
     * imgPhone and imgTelegram start the dialer and the telegram link; imgMore opens the remove
     * menu; imgLadder asks before starting Ladder. imgMore and imgLadder become visible only in
     * the branch for goods_iscustomer other than "0".
     */
    ImageView imgTelegram, imgPhone, imgMore, imgLadder;

    /**
     * Given a zero-length smoothScrollBy after the logined and guest loads redraw the content.
     */
    ScrollView svDetail;

    /**
     * imgExtend asks before starting Extend and is shown when goods_status is not "0".
     * imgSendFinish asks before starting Detail_ProjEnd and is shown for goods_iscustomer "1" with
     * goods_status "3". imgMark toggles the favorite through Fav.
     */
    private ImageView imgExtend;
    private ImageView imgSendFinish;
    private ImageView imgMark;
    /**
     * 1 while the request is marked favorite, -1 while not. The logined loads set it from the
     * server's favorite flag, each imgMark click flips it before sending, and Fav's result either
     * keeps it or negates it back.
     */
    int command = -1;

    /**
     * Receives the screen report in onCreate and VIEW_ITEM events from Detail, Detail2 and
     * Detail_logined.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    String rate, rate2, rate3, rate4;


    /**
     * Picture values taken from pic1, pic2 and pic3, so it holds at most three. The same list
     * object is passed to viewPagerAdapter in onCreate; Detail and Detail_logined clear and refill
     * it and then call notifyDataSetChanged.
     */
    ArrayList<String> images = new ArrayList<String>();
    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    /**
     * One dot per picture; dotscount equals images.size() after each load that found pictures, and
     * the page listeners use it as the bound when indexing dots.
     */
    private ImageView[] dots;
    private int dotscount;
    LinearLayout llImageSlider;
    ViewPagerAdapter viewPagerAdapter;

    /**
     * tvStatus shows goods_statustext inside llStatus; both are touched only in the branch where
     * goods_iscustomer is not "0", which shows the row when the text is present and hides it
     * otherwise.
     */
    TextView tvStatus;
    LinearLayout llStatus;

    @Override
    protected void onResume() {

        // Clears notifications through NotificationUtils every time the screen comes to the front,
        // including the first time, right after onCreate.
        NotificationUtils.clearNotifications();

        // uid and sid here are the values set in onCreate or onActivityResult; onResume does not
        // read the user store again.
        if (session.isLoggedIn()) {
            imgMark.setVisibility(View.VISIBLE);
            // Both branches start the same Detail_logined2 request with id and uid; sid "2" only
            // adds the fab.
            if ("2".equals(sid)) {
                fab.setVisibility(View.VISIBLE);

                if (userFunctions.isConnectingToInternet()) {
                    // Detail_logined2 redraws the favorite state, contact icons, texts and bids.
                    // It does not rebuild the picture slider or log the analytics event;
                    // Detail_logined in onCreate already did both on first display.
                    new Detail_logined2().execute(id, uid);
                }

            } else {

                if (userFunctions.isConnectingToInternet()) {
                    new Detail_logined2().execute(id, uid);
                }

            }
        } else {

            // Guests never get the contact icons; the guest loads never set phone or telegram.
            imgPhone.setVisibility(View.GONE);
            imgTelegram.setVisibility(View.GONE);

            if (userFunctions.isConnectingToInternet()) {
                // Detail2 redraws texts and bids for a guest and logs VIEW_ITEM, but leaves the
                // picture slider as the first load built it.
                new Detail2().execute(id);
            }

        }

        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as child 0 of drawerLayout from DrawAllFrag; every
        // findViewById below depends on this view having been added first.
        View contentView = inflater.inflate(R.layout.layout_details_goods, null, false);

        // Runs on every creation of this screen, before any view or listener is set up.
        MyApplication.getInstance().getPrefManager().clear();
        drawerLayout.addView(contentView, 0);

        userFunctions = new UserFunctionsGoods(Activity_DetailsGoods.this);
        // The telegram click starts its intent through MyApplication.currentActivity, which points
        // at this screen from here on.
        MyApplication.currentActivity = Activity_DetailsGoods.this;
        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Reports the screen under the class's simple name; the screen class argument is null.
        mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);

        llStatus = (LinearLayout) findViewById(R.id.llStatus);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("جزییات");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgPhone = (ImageView) findViewById(R.id.imgPhone);
        imgTelegram = (ImageView) findViewById(R.id.imgTelegram);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        imgLadder = (ImageView) findViewById(R.id.imgLadder);

        // Dials the number kept in phone. Only a logined load sets it, and the loads hide the icon
        // with INVISIBLE or GONE when there is no number to dial.
        imgPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);

            }
        });

        imgTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The goods_telegram value is parsed as a complete URI, so ACTION_VIEW is resolved
                // from whatever scheme the server sends.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(telegram));
                MyApplication.currentActivity.startActivity(i);
            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup is anchored at imgMore; showPickMenu builds it and handles the removal
                // choice.
                showPickMenu(imgMore);

            }
        });

        imgLadder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirms first: only the positive button with a connection starts Ladder, with
                // uid then id, matching Ladder's params[0] and params[1]; the negative button just
                // dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DetailsGoods.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("نردبان پروژه با کسر توشه امکان پذیراست آیا مایل به نردبان پروژه هستید؟");

                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        if (userFunctions.isConnectingToInternet()) {
                            new Ladder().execute(uid, id);
                        }

                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        // Scrolled by zero at the end of each load so the redrawn content can settle in place.
        svDetail = (ScrollView) findViewById(R.id.svDetail);

        progress = (LinearLayout) findViewById(R.id.progress);
        // Visible from creation until a load's onPostExecute hides it; a load that never runs, for
        // example when offline, leaves it showing.
        progress.setVisibility(View.VISIBLE);

        imgMark = (ImageView) findViewById(R.id.imgMark);
        tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
        tvDetailUserName = (TextView) findViewById(R.id.tvDetailUserName);
        tvDetailCat = (TextView) findViewById(R.id.tvDetailCat);
        tvDetailDescription = (TextView) findViewById(R.id.tvDetailDescription);
        tvDetailDone = (TextView) findViewById(R.id.tvDetailDone);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        lvDetail = (ListView) findViewById(R.id.lvDetail);

        // Uses the ProgressDialog style even though finishProject fills it with rating bars.
        dialog_finish = new Dialog(Activity_DetailsGoods.this, R.style.ProgressDialog);

        imgSendFinish = (ImageView) findViewById(R.id.imgSendFinish);
        imgExtend = (ImageView) findViewById(R.id.imgExtend);

        // Shown only when goods_iscustomer is "1" and goods_status is "3". Confirming sends
        // CustomerServiceEnd with uid, id and state "1" through Detail_ProjEnd, which finishes the
        // screen when err is "not".
        imgSendFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DetailsGoods.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(" آیا مایل به اتمام پروژه هستید؟");

                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        if (userFunctions.isConnectingToInternet()) {
                            new Detail_ProjEnd().execute(uid, id, "1");
                        }

                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        // The shared static list can still hold rows from an earlier screen, so the adapter is
        // cleared before it is attached; the loads clear the list itself again before refilling
        // it.
        servicemanadapter = new ServiceManGoodsBidAdapter(MyApplication.itemSManBid);
        servicemanadapter.clear();
        lvDetail.setAdapter(servicemanadapter);

        // id must be read before the load at the end of onCreate starts, since every task sends
        // it; with no extras bundle, id stays null.
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            id = b.getString("id");
        }

        // Same confirm pattern as imgLadder: the positive button starts Extend with uid and id,
        // and Extend may answer with a purchase prompt instead of a toast.
        imgExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DetailsGoods.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("تمدید آگهی با کسر توشه امکان پذیر است آیا مایل به تمدید آگهی هستید؟");

                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        if (userFunctions.isConnectingToInternet()) {
                            new Extend().execute(uid, id);
                        }

                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        // Flips command before sending. From 1 it becomes -1 (unmark); from anything else it
        // becomes 1 (mark). The new value goes out as text, so a first click after a load with
        // favorite 0 sends "1". Fav then sets the icon on success.
        imgMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (command == 1) {
                    command = -1;
                    if (userFunctions.isConnectingToInternet()) {
                        new Fav().execute(uid, id, command + "");
                    }

                } else {
                    command = 1;
                    if (userFunctions.isConnectingToInternet()) {
                        new Fav().execute(uid, id, command + "");
                    }

                }

            }
        });

        // Request code 10 ties this launch to onActivityResult, which reloads the details on
        // RESULT_OK so the new bid shows.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendbid = new Intent(Activity_DetailsGoods.this, Activity_SendRequestGoods.class);
                sendbid.putExtra("id", id);
                startActivityForResult(sendbid, 10);
            }
        });

        // Runs after all listeners are set and id is known. The listeners read uid only when
        // clicked, so filling it here is early enough.
        if (session.isLoggedIn()) {

            imgMark.setVisibility(View.VISIBLE);

            // person_username is sent as uid in every logined request, and person_sid is only
            // compared with "2" to show the fab.
            HashMap<String, String> user = db.getUserDetails();
            uid = user.get("person_username");
            sid = user.get("person_sid");

            // Both branches start the same Detail_logined request; sid "2" only adds the fab,
            // which the load may hide again.
            if ("2".equals(sid)) {
                fab.setVisibility(View.VISIBLE);

                if (userFunctions.isConnectingToInternet()) {
                    // Detail_logined is the full logined load: favorite, contacts, picture slider,
                    // texts, bids and the VIEW_ITEM event.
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
                // Guest load: Detail sends only id, builds the slider and bids without any
                // buttons, and logs VIEW_ITEM.
                new Detail().execute(id);
            }
        }

        // The pager is set up after the load has started. That order holds because onPostExecute
        // runs on the main thread only after onCreate has returned, so viewPager and
        // viewPagerAdapter exist when the slider code uses them.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);
        llImageSlider = (LinearLayout) findViewById(R.id.llImageSlider);
        // The adapter receives the images field; the loads refill that same list and then call
        // notifyDataSetChanged.
        viewPagerAdapter = new ViewPagerAdapter(this, images);
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 10 is the code used by the fab launch. Only RESULT_OK reloads; a cancel or any other
        // code leaves the screen as it was.
        if (requestCode == 10) {

            if (resultCode == RESULT_OK) {

                // The user store is read again here, so uid is current after the bid screen
                // returns.
                HashMap<String, String> user = db.getUserDetails();
                uid = user.get("person_username");
                // This sid is a local, so the sid field keeps the value from onCreate; onResume
                // still uses that field.
                String sid = user.get("person_sid");

                if ("2".equals(sid)) {
                    fab.setVisibility(View.VISIBLE);

                    if (userFunctions.isConnectingToInternet()) {
                        // Reloads through Detail_logined, which rebuilds the slider and logs
                        // VIEW_ITEM again. onResume, which also runs after this return, starts
                        // Detail_logined2 as well.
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
     * Builds and shows the rating dialog. rate to rate4 start on each opening as the new bars
     * show, no stars, until their bar is changed, and the confirm button sends what they hold.
     */
    private void finishProject() {
        // String.valueOf(0f) is "0.0", the same text a rating callback gives for zero stars, so
        // untouched bars send "0.0".
        rate = rate2 = rate3 = rate4 = String.valueOf(0f);
        // setContentView runs on every opening, so the bars and buttons found below belong to the
        // fresh layout and get fresh listeners.
        dialog_finish.setContentView(R.layout.dialog_finish);
        dialog_finish.setCancelable(true);
        // Sized after the content is set: full screen width, height wrapped to the layout.
        dialog_finish.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RatingBar rt, rt2, rt3, rt4;
        rt = (RatingBar) dialog_finish.findViewById(R.id.rbServiceManSetRate1);
        rt2 = (RatingBar) dialog_finish.findViewById(R.id.rbServiceManSetRate2);
        rt3 = (RatingBar) dialog_finish.findViewById(R.id.rbServiceManSetRate3);
        rt4 = (RatingBar) dialog_finish.findViewById(R.id.rbServiceManSetRate4);

        rt.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Stores the float as text; for example, 3.5 stars become "3.5". The fromUser flag
                // is ignored, so changes made in code count too.
                rate = String.valueOf(v);
            }
        });
        rt2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rate2 = String.valueOf(v);
            }
        });
        rt3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rate3 = String.valueOf(v);
            }
        });
        rt4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rate4 = String.valueOf(v);
            }
        });

        // txtExit confirms the finish and starts Detail_ProjEnd with uid, id, state "1" and the
        // four rates, in that order.
        dialog_finish.findViewById(R.id.txtExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userFunctions.isConnectingToInternet()) {
                    new Detail_ProjEnd().execute(uid, id, "1", rate, rate2, rate3, rate4);
                }

            }
        });
        // txtNo only dismisses; the rates stay in the fields until the next opening resets them.
        dialog_finish.findViewById(R.id.txtNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_finish.dismiss();
            }
        });
        dialog_finish.show();

    }

    /**
     * Ends the project on the server. It is started by the imgSendFinish confirmation and by the
     * rating dialog's confirm button, and it is the only action task that shows the progress
     * overlay.
     */
    private class Detail_ProjEnd extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                // Only params[0] to params[2] (uid, id and the state) go to CustomerServiceEnd.
                // Any exception becomes a null result, which onPostExecute skips.
                json = userFunctions.CustomerServiceEnd(params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    // err "not" counts as success: the screen finishes and the server message is
                    // toasted through userFunctions. Any other err value only toasts the message.
                    // A missing key throws before either toast.
                    String err = json.getString("err");

                    if ("not".equals(err)) {
                        finish();
                        userFunctions.toast(json.getString("message"));
                    } else {
                        userFunctions.toast(json.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs for null and malformed results too, so the overlay never stays up after this
            // task.
            progress.setVisibility(View.GONE);
        }


    }

    /**
     * Logined detail load that always builds the bidder view. It reads the same fields as
     * Detail_logined's first branch but shows the bidder name without a date, skips the
     * selected-row color, and does not look at goods_iscustomer, favorite or contacts.
     */
    private class Detail_ServiceMan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                // Same Detail_sec call as the logined loads: id then uid.
                json = userFunctions.Detail_sec(params[0], params[1]);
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

                    // A missing "list" object throws and skips every update below; the catch then
                    // hides the progress overlay.
                    JSONObject obj = json.getJSONObject("list");

                    tvDetailTitle.setText(obj.getString("goods_title"));
                    tvDetailCat.setText(obj.getString("goods_cat_title"));
                    tvDetailDescription.setText(obj.getString("goods_text"));
                    tvDetailUserName.setText(obj.getString("region_title"));

                    // A goods_donedate of "0" leaves tvDetailDone unchanged; any other value is
                    // shown after the fixed label.
                    if (!"0".equals(obj.getString("goods_donedate"))) {
                        tvDetailDone.setText("تاریخ اتمام : " + obj.getString("goods_donedate"));
                    }

                    // getString turns a JSON null into the text "null", so this test skips a null
                    // bids value. A missing bids key throws and ends the update in the catch.
                    if (!"null".equals(json.getString("bids"))) {

                        JSONArray list2 = json.getJSONArray("bids");
                        for (int i = 0; i < list2.length(); i++) {

                            JSONObject obj2 = list2.getJSONObject(i);

                            ServiceManBidModal bid = new ServiceManBidModal();

                            bid.id = obj2.getString("goods_id");
                            bid.bid = obj2.getString("goods_bid_id");
                            bid.name = obj2.getString("bid_fullname");
                            bid.smid = obj2.getString("bid_servicemanid");
                            bid.description = obj2.getString("bid_message");
                            // bid_salary and serviceman_rate go through getInt, so each must be a
                            // number or numeric text. Otherwise the exception stops the loop, and
                            // the rows added so far stay.
                            bid.price = obj2.getInt("bid_salary");
                            bid.rate = obj2.getInt("serviceman_rate");

                            // A JSON null pic is stored as the empty string instead of the text
                            // "null" that getString would give.
                            if (obj2.isNull("pic"))
                                bid.pic = "";
                            else
                                bid.pic = obj2.getString("pic");

                            // Only the viewer's own bid (ismine "1") gets buttons, and finding it
                            // hides the fab. goods_status picks the buttons: 1 message and edit, 2
                            // message, accept and decline, 3 message only, 4 message with check
                            // "1".
                            if ("1".equals(obj2.getString("ismine"))) {
                                fab.setVisibility(View.GONE);

                                if ("1".equals(obj.getString("goods_status"))) {
                                    bid.vMessage = View.VISIBLE;
                                    bid.vEdit = View.VISIBLE;
                                }

                                if ("2".equals(obj.getString("goods_status"))) {
                                    bid.vMessage = View.VISIBLE;
                                    bid.vAccept = View.VISIBLE;
                                    bid.vDecline = View.VISIBLE;
                                }

                                if ("3".equals(obj.getString("goods_status"))) {
                                    bid.vMessage = View.VISIBLE;
                                }

                                if ("4".equals(obj.getString("goods_status"))) {
                                    bid.vMessage = View.VISIBLE;

                                    bid.check = "1";
                                }
                            }

                            // Rows alternate by index: 0 gets #fff8e4, 1 gets #ffffff, 2 gets
                            // #fff8e4 again.
                            if (i % 2 == 0) {
                                bid.color = "#fff8e4";
                            } else {
                                bid.color = "#ffffff";
                            }

                            MyApplication.itemSManBid.add(bid);
                            servicemanadapter.notifyDataSetChanged();

                        }
                    }

                    // cansendbid 0 hides the fab even when the viewer has no bid in the list.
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

    /**
     * Builds the popup from R.menu.menu anchored at v. Only menu1 is handled: it asks for
     * confirmation and then starts Remove with uid and id.
     */
    private void showPickMenu(View v) {

        // The popup is built with the application context from MyApplication rather than this
        // activity.
        PopupMenu popupMenu = new PopupMenu(MyApplication.context, v);


        popupMenu.inflate(R.menu.menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu1: {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DetailsGoods.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage("حذف پروژه با کسر توشه امکان پذیراست آیا مایل به حذف پروژه هستید؟");

                        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                if (userFunctions.isConnectingToInternet()) {
                                    new Remove().execute(uid, id);
                                }
                            }
                        });
                        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();

                        break;
                    }

                }

                // Returns false for every item, menu1 included; the work is already done by the
                // dialog.
                return false;

            }
        });

        popupMenu.show();


    }

    /**
     * Deletes the request on the server. It does not touch the progress overlay, and on success
     * the screen closes.
     */
    private class Remove extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                // Sends uid then id; an exception becomes null, and onPostExecute then shows
                // nothing.
                json = userFunctions.Remove(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    // message and err must both be present; a missing one throws before any toast,
                    // so the user sees nothing.
                    String message = json.getString("message");
                    String err = json.getString("err");

                    // err "not" toasts and then finishes the screen, which returns to whichever
                    // screen opened it; any other value only toasts.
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

    /**
     * Extends the listing on the server with uid and id. The response's mustcharge decides between
     * a purchase prompt and a toast.
     */
    private class Extend extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                json = userFunctions.Extend(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    String message = json.getString("message");
                    String err = json.getString("err");

                    // mustcharge is read with getInt, so a missing or non-numeric value throws and
                    // nothing is shown. 1 opens the dialog; any other number toasts the message.
                    int mustcharge = json.getInt("mustcharge");

                    if (mustcharge == 1) {

                        // The dialog shows the server's message; its positive button opens
                        // Activity_Tushe on top of this screen, and its negative button only
                        // closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DetailsGoods.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(message);

                        builder.setPositiveButton("خرید توشه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                startActivity(new Intent(Activity_DetailsGoods.this, Activity_Tushe.class));

                            }
                        });
                        builder.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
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


    /**
     * Ladder request with uid and id. The result is handled like Extend's: mustcharge 1 offers
     * Activity_Tushe, and otherwise the message is toasted whatever err holds.
     */
    private class Ladder extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                json = userFunctions.Ladder(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    String message = json.getString("message");
                    String err = json.getString("err");

                    // Same rule as Extend: a missing or non-numeric mustcharge throws, and the
                    // catch shows nothing.
                    int mustcharge = json.getInt("mustcharge");

                    if (mustcharge == 1) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DetailsGoods.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(message);

                        // Opens Activity_Tushe; this screen stays underneath and does not resend
                        // the ladder request afterwards.
                        builder.setPositiveButton("خرید توشه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                startActivity(new Intent(Activity_DetailsGoods.this, Activity_Tushe.class));

                            }
                        });
                        builder.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();

                    } else {

                        // Both err cases end in the same toast of the server message.
                        if ("not".equals(err)) {
                            userFunctions.toast(message);
                        } else {
                            userFunctions.toast(message);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the favorite change with uid, id and the command already flipped by the imgMark click.
     * The icon changes only when the server answers with err "not".
     */
    private class Fav extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                // params[2] is "1" or "-1", the text form of command at click time.
                json = userFunctions.Favorite(params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    String message = json.getString("message");
                    String err = json.getString("err");

                    // On success the icon follows command: 1 shows fav_marked_ic and -1 shows
                    // fav_mark_ic.
                    if ("not".equals(err)) {
                        if (command == 1) {
                            imgMark.setImageResource(R.drawable.fav_marked_ic);
                        } else {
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


    /**
     * onResume refresh for a logged-in viewer. It makes the same Detail_sec request as
     * Detail_logined and handles favorite, contacts, texts, status and bids the same way, but
     * leaves the picture slider and the VIEW_ITEM event alone.
     */
    private class Detail_logined2 extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                json = userFunctions.Detail_sec(params[0], params[1]);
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

                    // A server favorite of 1 sets command to 1 with the marked icon; any other
                    // number gives -1. The next imgMark click then sends the opposite value.
                    if (obj.getInt("favorite") == 1) {
                        command = 1;
                        imgMark.setImageResource(R.drawable.fav_marked_ic);
                    } else {
                        command = -1;
                        imgMark.setImageResource(R.drawable.fav_mark_ic);
                    }

                    // isNull is tested first and is true for a missing key or a JSON null, so
                    // neither throws. Empty or null makes the icon INVISIBLE (its space is kept)
                    // and leaves the earlier telegram value in place.
                    if (obj.isNull("goods_telegram") || "".equals(obj.getString("goods_telegram"))) {
                        imgTelegram.setVisibility(View.INVISIBLE);
                    } else {
                        telegram = obj.getString("goods_telegram");
                        imgTelegram.setVisibility(View.VISIBLE);
                    }

                    // Same rule for the phone number: a usable value is stored for the dial click,
                    // and an empty or null one keeps the icon INVISIBLE.
                    if (obj.isNull("goods_phone") || "".equals(obj.getString("goods_phone"))) {
                        imgPhone.setVisibility(View.INVISIBLE);
                    } else {
                        phone = obj.getString("goods_phone");
                        imgPhone.setVisibility(View.VISIBLE);
                    }

                    // "0" builds the bidder view, where the fab may stay and the viewer's own bid
                    // gets buttons. Any other value builds the view with extend, more and ladder,
                    // where every bid's buttons depend on goods_iscustomer being "1".
                    if ("0".equals(obj.getString("goods_iscustomer"))) {

                        servicemanadapter.clear();
                        // The shared list is cleared as well as the adapter, so this refresh
                        // replaces the rows from the first load instead of adding to them.
                        MyApplication.itemSManBid.clear();

                        tvDetailTitle.setText(obj.getString("goods_title"));
                        tvDetailCat.setText(obj.getString("goods_cat_title"));
                        tvDetailDescription.setText(obj.getString("goods_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));


                        if (!"0".equals(obj.getString("goods_donedate"))) { //Calendar Text
                            tvDetailDone.setText("تاریخ اتمام : " + obj.getString("goods_donedate"));
                        }

                        if (!json.isNull("bids")) {

                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {


                                JSONObject obj2 = list2.getJSONObject(i);

                                ServiceManBidModal bid = new ServiceManBidModal();

                                bid.id = obj2.getString("goods_id");
                                bid.bid = obj2.getString("goods_bid_id");
                                // The name gets the date in brackets and a trailing space;
                                // fullname A and date B give "A (B) ".
                                bid.name = obj2.getString("bid_fullname") + " (" + obj2.getString("bid_date") + ") ";
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.description = obj2.getString("bid_message");
                                bid.price = obj2.getInt("bid_salary");
                                bid.rate = obj2.getInt("serviceman_rate");
                                // usc is "2" for rows built in the bidder branch and "1" in the
                                // other branch; it is stored on the row for the adapter.
                                bid.usc = "2";

                                if (obj2.isNull("pic"))
                                    bid.pic = "";
                                else
                                    bid.pic = obj2.getString("pic");


                                // The viewer's own bid hides the fab and gets buttons by
                                // goods_status: 1 message and edit, 2 message, accept and decline,
                                // 3 message only, 4 message with check "1".
                                if ("1".equals(obj2.getString("ismine"))) {
                                    fab.setVisibility(View.GONE);

                                    if ("1".equals(obj.getString("goods_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vEdit = View.VISIBLE;
                                    }

                                    if ("2".equals(obj.getString("goods_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vAccept = View.VISIBLE;
                                        bid.vDecline = View.VISIBLE;
                                    }

                                    if ("3".equals(obj.getString("goods_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("4".equals(obj.getString("goods_status"))) {
                                        bid.vMessage = View.VISIBLE;

                                        bid.check = "1";
                                    }
                                }

                                if (i % 2 == 0) {
                                    bid.color = "#fff8e4";
                                } else {
                                    bid.color = "#ffffff";
                                }

                                // A selected bid overrides the alternating color with #aadca2; for
                                // example, a selected bid at index 0 shows #aadca2 instead of
                                // #fff8e4.
                                if ("1".equals(obj2.getString("iSselected"))) {
                                    bid.color = "#aadca2";
                                }

                                MyApplication.itemSManBid.add(bid);
                                servicemanadapter.notifyDataSetChanged();

                            }
                        }

                        // cansendbid is read with getInt; 0 hides the fab, and a missing key
                        // throws into the catch after the bids are already in.
                        if (obj.getInt("cansendbid") == 0) {
                            fab.setVisibility(View.GONE);
                        }

                    } else {

                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();
                        // Hidden here whatever sid is, since this branch has no send-bid action.
                        fab.setVisibility(View.GONE);

                        // Any status other than "0" shows imgExtend. No load in this class hides
                        // imgExtend, imgMore or imgLadder again, so once shown they stay shown for
                        // the life of the screen; llStatus hides when there is no status text.
                        if (!"0".equals(obj.getString("goods_status"))) {
                            imgExtend.setVisibility(View.VISIBLE);
                        }

                        // getString runs first, so a missing goods_statustext throws. A JSON null
                        // gives the text "null", which passes the empty test, and isNull then
                        // hides the row.
                        if (!"".equals(obj.getString("goods_statustext")) && !obj.isNull("goods_statustext")) {
                            llStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(obj.getString("goods_statustext"));
                        } else {
                            llStatus.setVisibility(View.GONE);
                        }

                        // imgMore and imgLadder become visible only here and in the matching
                        // branch of Detail_logined.
                        imgMore.setVisibility(View.VISIBLE);
                        imgLadder.setVisibility(View.VISIBLE);

                        tvDetailTitle.setText(obj.getString("goods_title"));
                        tvDetailCat.setText(obj.getString("goods_cat_title"));
                        tvDetailDescription.setText(obj.getString("goods_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));

                        if (!"0".equals(obj.getString("goods_donedate"))) { //Calendar Text
                            tvDetailDone.setText("تاریخ اتمام : " + obj.getString("goods_donedate"));
                        }

                        if (!json.isNull("bids")) {

                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {


                                JSONObject obj2 = list2.getJSONObject(i);

                                ServiceManBidModal bid = new ServiceManBidModal();

                                // In this branch the row name also carries the bid date, and the
                                // buttons below depend on goods_iscustomer, not on ismine.
                                bid.id = obj2.getString("goods_id");
                                bid.bid = obj2.getString("goods_bid_id");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.name = obj2.getString("bid_fullname") + " (" + obj2.getString("bid_date") + ") ";
                                bid.description = obj2.getString("bid_message");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.price = obj2.getInt("bid_salary");
                                bid.rate = obj2.getInt("serviceman_rate");
                                bid.usc = "1";

                                if (obj2.isNull("pic"))
                                    bid.pic = "";
                                else
                                    bid.pic = obj2.getString("pic");


                                // Here the flags are trimmed only when goods_iscustomer is exactly
                                // "1". Any other non-"0" value keeps the model's defaults. Status
                                // 1 hides accept and message, 2 hides decline and message, 3 hides
                                // message and shows the finish button, and 4 hides message and
                                // sets check to "1".
                                if ("1".equals(obj.getString("goods_iscustomer"))) {

                                    if ("1".equals(obj.getString("goods_status"))) {
                                        bid.vAccept = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("2".equals(obj.getString("goods_status"))) {
                                        bid.vDecline = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("3".equals(obj.getString("goods_status"))) {
                                        imgSendFinish.setVisibility(View.VISIBLE);
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("4".equals(obj.getString("goods_status"))) {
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

                // Reached only when every key read above was present; a JSON error goes to the
                // catch instead.
                progress.setVisibility(View.GONE);
                // A zero-length smooth scroll is requested once the list and texts have changed.
                svDetail.smoothScrollBy(0, 0);

            } catch (JSONException e) {
                // A missing key or wrong type stops the update where it happened; views already
                // set keep their new values, and the overlay still hides.
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }


        }
    }

    /**
     * First load for a logged-in viewer, started from onCreate and again after a successful bid.
     * It uses the same request and branches as Detail_logined2, plus the picture slider and a
     * VIEW_ITEM analytics event in both branches.
     */
    private class Detail_logined extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                json = userFunctions.Detail_sec(params[0], params[1]);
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

                    if (obj.getInt("favorite") == 1) {
                        command = 1;
                        imgMark.setImageResource(R.drawable.fav_marked_ic);
                    } else {
                        command = -1;
                        imgMark.setImageResource(R.drawable.fav_mark_ic);
                    }

                    if (obj.isNull("goods_telegram") || "".equals(obj.getString("goods_telegram"))) {
                        imgTelegram.setVisibility(View.INVISIBLE);
                    } else {
                        telegram = obj.getString("goods_telegram");
                        imgTelegram.setVisibility(View.VISIBLE);
                    }

                    if (obj.isNull("goods_phone") || "".equals(obj.getString("goods_phone"))) {
                        imgPhone.setVisibility(View.INVISIBLE);
                    } else {
                        phone = obj.getString("goods_phone");
                        imgPhone.setVisibility(View.VISIBLE);
                    }

                    // Each of pic1 to pic3 is added only when it is neither empty nor JSON null;
                    // getString runs first, so a missing key throws. For example, pic1 "a", pic2
                    // "" and pic3 null give images ["a"] and one dot.
                    images.clear();
                    if (!"".equals(obj.getString("pic1")) && !obj.isNull("pic1"))
                        images.add(obj.getString("pic1"));

                    if (!"".equals(obj.getString("pic2")) && !obj.isNull("pic2"))
                        images.add(obj.getString("pic2"));

                    if (!"".equals(obj.getString("pic3")) && !obj.isNull("pic3"))
                        images.add(obj.getString("pic3"));

                    // With no pictures the whole slider area is hidden; the dots from an earlier
                    // load stay in sliderDotspanel but are not shown.
                    if (images.size() > 0) {
                        llImageSlider.setVisibility(View.VISIBLE);


                        // dotscount is between 1 and 3 here, and dots is a new array sized to
                        // match, so older listeners index the new array.
                        dotscount = images.size();
                        dots = new ImageView[dotscount];

                        // drop the dots of an earlier load before adding new ones
                        sliderDotspanel.removeAllViews();

                        for (int i = 0; i < dotscount; i++) {
                            dots[i] = new ImageView(Activity_DetailsGoods.this);
                            // Every dot starts with the inactive drawable; only the first is
                            // switched to active after the loop.
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            // setMargins takes pixels: 8 on the left and right, none above or
                            // below.
                            params.setMargins(8, 0, 8, 0);

                            sliderDotspanel.addView(dots[i], params);

                        }

                        if (dotscount > 0)
                            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));


                        // A new listener is added on every load that finds pictures. Each one
                        // reads the dots and dotscount fields rather than copies, so all of them
                        // act on the newest dots.
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i2) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // Resets every dot, then lights the selected page's dot when i is
                                // below dotscount; with three pictures, selecting page 2 lights
                                // dots[2].
                                for (int j = 0; j < dotscount; j++) {
                                    dots[j].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                                }
                                if (i < dotscount) {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        });

                        // Tells the pager that the images list it was given has new contents.
                        viewPagerAdapter.notifyDataSetChanged();

                    } else {
                        llImageSlider.setVisibility(View.GONE);
                    }

                    if ("0".equals(obj.getString("goods_iscustomer"))) {

                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();

                        tvDetailTitle.setText(obj.getString("goods_title"));
                        tvDetailCat.setText(obj.getString("goods_cat_title"));
                        tvDetailDescription.setText(obj.getString("goods_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));

                        // VIEW_ITEM carries the request id, its title, and the category title
                        // after a fixed text prefix.
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("goods_title"));
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "درخواست کالا : " + obj.getString("goods_cat_title"));

                        // Logged on every run of this task, so each reload after a successful bid
                        // records another view.
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);


                        if (!"0".equals(obj.getString("goods_donedate"))) { //Calendar Text
                            tvDetailDone.setText("تاریخ اتمام : " + obj.getString("goods_donedate"));
                        }

                        if (!json.isNull("bids")) {

                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {


                                JSONObject obj2 = list2.getJSONObject(i);

                                ServiceManBidModal bid = new ServiceManBidModal();

                                bid.id = obj2.getString("goods_id");
                                bid.bid = obj2.getString("goods_bid_id");
                                // The bidder name gets the date in brackets, as in
                                // Detail_logined2: fullname A and date B give "A (B) ".
                                bid.name = obj2.getString("bid_fullname") + " (" + obj2.getString("bid_date") + ") ";
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.description = obj2.getString("bid_message");
                                bid.price = obj2.getInt("bid_salary");
                                bid.rate = obj2.getInt("serviceman_rate");
                                bid.usc = "2";

                                if (obj2.isNull("pic"))
                                    bid.pic = "";
                                else
                                    bid.pic = obj2.getString("pic");


                                // The viewer's own bid hides the fab and gets buttons by
                                // goods_status: 1 message and edit, 2 message, accept and decline,
                                // 3 message, 4 message with check "1".
                                if ("1".equals(obj2.getString("ismine"))) {
                                    fab.setVisibility(View.GONE);

                                    if ("1".equals(obj.getString("goods_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vEdit = View.VISIBLE;
                                    }

                                    if ("2".equals(obj.getString("goods_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vAccept = View.VISIBLE;
                                        bid.vDecline = View.VISIBLE;
                                    }

                                    if ("3".equals(obj.getString("goods_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("4".equals(obj.getString("goods_status"))) {
                                        bid.vMessage = View.VISIBLE;

                                        bid.check = "1";
                                    }
                                }

                                if (i % 2 == 0) {
                                    bid.color = "#fff8e4";
                                } else {
                                    bid.color = "#ffffff";
                                }

                                // The selected bid's #aadca2 replaces the alternating color,
                                // whatever its index.
                                if ("1".equals(obj2.getString("iSselected"))) {
                                    bid.color = "#aadca2";
                                }


                                MyApplication.itemSManBid.add(bid);
                                servicemanadapter.notifyDataSetChanged();

                            }
                        }

                        // cansendbid 0 hides the fab after all bids are listed, even when none of
                        // them is the viewer's.
                        if (obj.getInt("cansendbid") == 0) {
                            fab.setVisibility(View.GONE);
                        }

                    } else {

                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();
                        fab.setVisibility(View.GONE);

                        // Any goods_status other than "0" shows imgExtend; nothing in this class
                        // hides it again.
                        if (!"0".equals(obj.getString("goods_status"))) {
                            imgExtend.setVisibility(View.VISIBLE);
                        }

                        // getString runs before isNull, so a missing goods_statustext throws; a
                        // JSON null reads as "null" and is hidden by the isNull test.
                        if (!"".equals(obj.getString("goods_statustext")) && !obj.isNull("goods_statustext")) {
                            llStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(obj.getString("goods_statustext"));
                        } else {
                            llStatus.setVisibility(View.GONE);
                        }

                        imgMore.setVisibility(View.VISIBLE);
                        imgLadder.setVisibility(View.VISIBLE);

                        tvDetailTitle.setText(obj.getString("goods_title"));
                        tvDetailCat.setText(obj.getString("goods_cat_title"));
                        tvDetailDescription.setText(obj.getString("goods_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));

                        // Same VIEW_ITEM event as in the first branch, logged after the texts are
                        // set.
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("goods_title"));
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "درخواست کالا : " + obj.getString("goods_cat_title"));

                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

                        if (!"0".equals(obj.getString("goods_donedate"))) { //Calendar Text
                            tvDetailDone.setText("تاریخ اتمام : " + obj.getString("goods_donedate"));
                        }

                        if (!json.isNull("bids")) {

                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {


                                JSONObject obj2 = list2.getJSONObject(i);

                                ServiceManBidModal bid = new ServiceManBidModal();

                                bid.id = obj2.getString("goods_id");
                                bid.bid = obj2.getString("goods_bid_id");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.name = obj2.getString("bid_fullname") + " (" + obj2.getString("bid_date") + ") ";
                                bid.description = obj2.getString("bid_message");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.price = obj2.getInt("bid_salary");
                                bid.rate = obj2.getInt("serviceman_rate");
                                bid.usc = "1";

                                if (obj2.isNull("pic"))
                                    bid.pic = "";
                                else
                                    bid.pic = obj2.getString("pic");


                                // Buttons are set only when goods_iscustomer is exactly "1":
                                // status 1 shows accept and message, 2 decline and message, 3
                                // message and imgSendFinish, 4 message with check "1". Any other
                                // non-"0" value leaves every row with the model's defaults.
                                if ("1".equals(obj.getString("goods_iscustomer"))) {

                                    if ("1".equals(obj.getString("goods_status"))) {
                                        bid.vAccept = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("2".equals(obj.getString("goods_status"))) {
                                        bid.vDecline = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    // The onResume refresh shows imgSendFinish the same way.
                                    if ("3".equals(obj.getString("goods_status"))) {
                                        imgSendFinish.setVisibility(View.VISIBLE);
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("4".equals(obj.getString("goods_status"))) {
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

                // Runs after either branch; the zero scroll follows the content change.
                progress.setVisibility(View.GONE);
                svDetail.smoothScrollBy(0, 0);

            } catch (JSONException e) {
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * onResume refresh for a guest. It calls Detail with id only, rebuilds texts and bids without
     * any buttons or selected color, and logs VIEW_ITEM, but leaves the picture slider alone.
     */
    private class Detail2 extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                json = userFunctions.Detail(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                if (json != null) {

                    // The adapter and the shared list are both cleared before the new bids go in,
                    // dropping the rows added by the first load.
                    servicemanadapter.clear();
                    MyApplication.itemSManBid.clear();

                    JSONObject obj = json.getJSONObject("list");

                    tvDetailTitle.setText(obj.getString("goods_title"));
                    tvDetailCat.setText(obj.getString("goods_cat_title"));
                    tvDetailDescription.setText(obj.getString("goods_text"));
                    tvDetailUserName.setText(obj.getString("region_title"));

                    Bundle params = new Bundle();
                    // Each guest refresh logs another VIEW_ITEM with the id, title and prefixed
                    // category.
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("goods_title"));
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "درخواست کالا : " + obj.getString("goods_cat_title"));

                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);


                    if (!"0".equals(obj.getString("goods_donedate"))) { //Calendar Text
                        tvDetailDone.setText("تاریخ اتمام : " + obj.getString("goods_donedate"));
                    }


                    // Here isNull decides: a missing or null bids key leaves the list empty
                    // instead of throwing.
                    if (!json.isNull("bids")) {

                        JSONArray list2 = json.getJSONArray("bids");
                        for (int i = 0; i < list2.length(); i++) {


                            JSONObject obj2 = list2.getJSONObject(i);

                            ServiceManBidModal bid = new ServiceManBidModal();

                            bid.id = obj2.getString("goods_id");
                            bid.bid = obj2.getString("goods_bid_id");
                            bid.smid = obj2.getString("bid_servicemanid");
                            bid.name = obj2.getString("bid_fullname") + " (" + obj2.getString("bid_date") + ") ";
                            bid.description = obj2.getString("bid_message");
                            bid.price = obj2.getInt("bid_salary");
                            bid.rate = obj2.getInt("serviceman_rate");

                            if (obj2.isNull("pic"))
                                bid.pic = "";
                            else
                                bid.pic = obj2.getString("pic");

                            // Same alternation as the other loads: even indexes #fff8e4, odd
                            // #ffffff.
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

                // The progress overlay hides only on this path; the catch below only prints the
                // stack trace.
                progress.setVisibility(View.GONE);
                svDetail.smoothScrollBy(0, 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * First load for a guest, started from onCreate. It calls Detail with id, builds the picture
     * slider, logs VIEW_ITEM and lists the bids without buttons, selection color or usc.
     */
    private class Detail extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                // Detail sends only id, and the guest branch in onCreate never sets uid.
                json = userFunctions.Detail(params[0]);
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


                    // The same picture rule as Detail_logined: a value counts only when neither
                    // empty nor JSON null, and a missing pic key throws before the texts are set.
                    images.clear();
                    if (!"".equals(obj.getString("pic1")) && !obj.isNull("pic1"))
                        images.add(obj.getString("pic1"));

                    if (!"".equals(obj.getString("pic2")) && !obj.isNull("pic2"))
                        images.add(obj.getString("pic2"));

                    if (!"".equals(obj.getString("pic3")) && !obj.isNull("pic3"))
                        images.add(obj.getString("pic3"));

                    if (images.size() > 0) {
                        llImageSlider.setVisibility(View.VISIBLE);


                        // dotscount is between 1 and 3 here, matching the pictures found; the page
                        // listener reads it as its bound.
                        dotscount = images.size();
                        dots = new ImageView[dotscount];

                        for (int i = 0; i < dotscount; i++) {
                            dots[i] = new ImageView(Activity_DetailsGoods.this);
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            params.setMargins(8, 0, 8, 0);

                            // Dots are appended to sliderDotspanel; on the first load the panel
                            // starts with whatever the layout holds.
                            sliderDotspanel.addView(dots[i], params);

                        }

                        if (dotscount > 0)
                            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));


                        // Added on this load; its page callback reads the dots and dotscount
                        // fields, so a later load's dots are the ones it updates.
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i2) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                                for (int j = 0; j < dotscount; j++) {
                                    dots[j].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                                }
                                if (i < dotscount) {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        });

                        // The pager sees the refilled images list only after this call.
                        viewPagerAdapter.notifyDataSetChanged();

                    } else {
                        llImageSlider.setVisibility(View.GONE);
                    }

                    // VIEW_ITEM is logged after the slider is built and before the texts are set;
                    // a missing goods_title throws here and skips both the event and the texts.
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("goods_title"));
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "درخواست کالا : " + obj.getString("goods_cat_title"));

                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

                    tvDetailTitle.setText(obj.getString("goods_title"));
                    tvDetailCat.setText(obj.getString("goods_cat_title"));
                    tvDetailDescription.setText(obj.getString("goods_text"));
                    tvDetailUserName.setText(obj.getString("region_title"));

                    if (!"0".equals(obj.getString("goods_donedate"))) { //Calendar Text
                        tvDetailDone.setText("تاریخ اتمام : " + obj.getString("goods_donedate"));
                    }


                    // A missing or null bids value leaves the list cleared; each bid otherwise
                    // becomes a row with only the alternating color.
                    if (!json.isNull("bids")) {

                        JSONArray list2 = json.getJSONArray("bids");
                        for (int i = 0; i < list2.length(); i++) {


                            JSONObject obj2 = list2.getJSONObject(i);

                            ServiceManBidModal bid = new ServiceManBidModal();

                            bid.id = obj2.getString("goods_id");
                            bid.bid = obj2.getString("goods_bid_id");
                            bid.smid = obj2.getString("bid_servicemanid");
                            bid.name = obj2.getString("bid_fullname") + " (" + obj2.getString("bid_date") + ") ";
                            bid.description = obj2.getString("bid_message");
                            bid.price = obj2.getInt("bid_salary");
                            bid.rate = obj2.getInt("serviceman_rate");

                            if (obj2.isNull("pic"))
                                bid.pic = "";
                            else
                                bid.pic = obj2.getString("pic");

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

                // Hides the overlay only when every read succeeded; a JSON error leaves it as it
                // was.
                progress.setVisibility(View.GONE);
                svDetail.smoothScrollBy(0, 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

}
