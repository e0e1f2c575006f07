/*
 * Shows one service request, chosen by the id in the launch extras. onCreate and onResume each
 * start a detail task that depends on whether a session exists. Each task fetches the request on a
 * background thread and then, on the main thread, fills the text views and the shared bid list;
 * the tasks started from onCreate also build the image slider and log an analytics view. Logged-in
 * loads also set the favourite state in command, the phone and Telegram buttons, and the owner
 * controls. Those controls start further tasks that post uid and id and read the reply's err,
 * message and mustcharge fields. uid and sid must be read from the local user row before any
 * logged-in task runs, because every task reads them from shared fields.
 */
package info.ixvavio.kartushe.Activity;

import android.app.Dialog;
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

import info.ixvavio.kartushe.Adapters.ServiceManBidAdapter;
import info.ixvavio.kartushe.Adapters.ViewPagerAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.ServiceManBidModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Details extends DrawAllFrag {

    /**
     * Lists the bids. Its adapter is built over the static MyApplication.itemSManBid, which every
     * detail task clears and refills.
     */
    private ListView lvDetail;
    /**
     * Contact buttons and owner controls. Phone and Telegram are hidden for guests. The logged-in
     * tasks show them only when the reply holds a non-empty value. More and ladder appear only in
     * the owner branch of a logged-in load.
     */
    ImageView imgPhone, imgTelegram, imgMore, imgLadder;
    /**
     * id is the request id from the launch extras and is sent with every request. phone and
     * telegram are filled only by the logged-in tasks and are read later by the dial and Telegram
     * buttons.
     */
    String id,phone,telegram;
    private LinearLayout progress;
    private ServiceManBidAdapter servicemanadapter;
    /**
     * Favourite state: 1 means marked and -1 means not. It is kept as plus or minus one so that
     * Fav can undo a flip with -command. For example, 1 becomes -1 when clicked and returns to 1
     * if the call fails.
     */
    int command = -1;
    private SessionManager session;
    private TextView tvDetailTitle, tvDetailUserName, tvDetailCat, tvDetailDescription ,tvDetailDone;
    private ImageView imgMark;

    /**
     * uid holds person_username and sid holds person_sid from the local user row. A sid of "2" is
     * the only case that shows the send-request button before the reply arrives.
     */
    String uid, sid;
    ScrollView svDetail;
    private DatabaseHandler db;
    TextView tvStatus;
    /**
     * Created once in onCreate. finishProject gives it new content each time it opens, and
     * Detail_ProjEnd dismisses it on success.
     */
    Dialog dialog_finish;
    LinearLayout llStatus;
    private ImageView imgExtend;
    /**
     * Star values of the four rating bars in the finish dialog, stored as text. Because the value
     * is a float, three stars become "3.0" and three and a half become "3.5".
     */
    String rate,rate2,rate3,rate4;

    private FloatingActionButton fab;

    private ImageView imgSendFinish;

    FirebaseAnalytics mFirebaseAnalytics;

    /*images Slider*/
    LinearLayout sliderDotspanel,llImageSlider;
    /**
     * One dot per slider image. The page listeners read these outer fields rather than copies, so
     * every listener repaints whichever dots the latest load created.
     */
    private int dotscount;
    private ImageView[] dots;
    /**
     * Loads clear and refill this list in place and then call notifyDataSetChanged on the adapter
     * that was built with it in onCreate.
     */
    ArrayList<String> images = new ArrayList<>();
    ViewPagerAdapter viewPagerAdapter;
    ViewPager viewPager;
    /*images Slider*/

    private UserFunctions userFunctions;

    /**
     * On first start this runs right after onCreate, so a second detail request goes out at once.
     * It also runs whenever the screen comes back to the front. The ...2 tasks it uses redo the
     * text, bids and buttons but leave the image slider untouched.
     */
    @Override
    protected void onResume() {

        // Clears notifications every time the screen comes to the front.
        NotificationUtils.clearNotifications();

        // uid and sid are the values read in onCreate or onActivityResult. If the session began
        // only after onCreate ran, they are still null here and the request goes out with a null
        // uid.
        if (session.isLoggedIn()) {
            imgMark.setVisibility(View.VISIBLE);
            // A sid of "2" only adds the send-request button. Both branches send the same request,
            // and the reply can hide the button again, through ismine or cansendbid.
            if ("2".equals(sid)) {
                fab.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    new Detail_logined2().execute(id,uid);
                }
            } else {
                if (userFunctions.isConnectingToInternet()) {
                    new Detail_logined2().execute(id,uid);
                }
            }
        } else {
            // Guests get no contact buttons. Neither guest task shows them again, so they stay
            // hidden.
            imgPhone.setVisibility(View.GONE);
            imgTelegram.setVisibility(View.GONE);

            if (userFunctions.isConnectingToInternet()) {
                new Detail2().execute(id);
            }
        }
        super.onResume();
    }

    /**
     * Builds the screen, wires every button, reads the request id and starts the first load. The
     * content is placed inside the drawerLayout inherited from DrawAllFrag, not set with
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater=(LayoutInflater) getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        View contentView=inflater.inflate(R.layout.layout_details, null,false);

        MyApplication.getInstance().getPrefManager().clear();

        // Index 0 places the content as the first child, so it is drawn beneath any views the
        // drawer layout already holds.
        drawerLayout.addView(contentView, 0);

        userFunctions = new UserFunctions(this);

        // The Telegram button launches its intent through this static reference, so it must point
        // at this screen while the screen is showing.
        MyApplication.currentActivity = Activity_Details.this;

        db = new DatabaseHandler(getApplicationContext());

        session = new SessionManager(getApplicationContext());

        llStatus = (LinearLayout) findViewById(R.id.llStatus);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("جزییات");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_Details.this.finish();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Activity_Details.this);
        // Records this screen's class name as the current screen in analytics.
        mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);

        imgPhone = (ImageView)findViewById(R.id.imgPhone);
        imgTelegram = (ImageView)findViewById(R.id.imgTelegram);
        imgMore = (ImageView)findViewById(R.id.imgMore);
        imgLadder = (ImageView)findViewById(R.id.imgLadder);

        imgPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the number. No call is placed until the
                // user confirms it there.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+phone));
                startActivity(intent);
            }
        });

        imgTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whatever link the reply gave as service_telegram. The button is visible
                // only after a non-empty value has been stored.
                Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(telegram));
                MyApplication.currentActivity.startActivity(i);
            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickMenu(imgMore);
            }
        });

        imgLadder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks before the ladder action, whose prompt says credit will be deducted. Yes
                // starts Ladder with uid and then id, the order Ladder hands to
                // userFunctions.Ladder. Offline, nothing happens.
                AlertDialog.Builder builder=new AlertDialog.Builder(Activity_Details.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("نردبان پروژه با کسر توشه امکان پذیراست آیا مایل به نردبان پروژه هستید؟");
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        if (userFunctions.isConnectingToInternet()){
                            new Ladder().execute(uid,id);
                        }
                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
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
        // The progress view stays up until a detail task's onPostExecute hides it.
        progress.setVisibility(View.VISIBLE);


        imgMark = (ImageView) findViewById(R.id.imgMark);

        tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
        tvDetailUserName = (TextView) findViewById(R.id.tvDetailUserName);
        tvDetailCat = (TextView) findViewById(R.id.tvDetailCat);
        tvDetailDescription = (TextView) findViewById(R.id.tvDetailDescription);
        tvDetailDone = (TextView) findViewById(R.id.tvDetailDone);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        lvDetail = (ListView) findViewById(R.id.lvDetail);

        // A single dialog object reused by finishProject. Its content is replaced on each opening.
        dialog_finish = new Dialog(Activity_Details.this, R.style.ProgressDialog);
        imgSendFinish = (ImageView) findViewById(R.id.imgSendFinish);
        imgExtend = (ImageView) findViewById(R.id.imgExtend);

        imgSendFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish button starts hidden. The owner branch of the logged-in tasks reveals
                // it when the status is "3" and a bid is selected.
                finishProject();
            }
        });

        // The adapter wraps the static bid list, which can still hold entries from an earlier
        // screen. clear() removes them before the list is shown.
        servicemanadapter = new ServiceManBidAdapter(MyApplication.itemSManBid);

        servicemanadapter.clear();

        lvDetail.setAdapter(servicemanadapter);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, id stays null and every request below is sent with a null id.
        if (extras != null) {
            id = extras.getString("id");
        }

        imgExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks before extending the listing, which the prompt says deducts credit. Yes
                // starts Extend with uid and id.
                AlertDialog.Builder builder=new AlertDialog.Builder(Activity_Details.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("تمدید آگهی با کسر توشه امکان پذیر است آیا مایل به تمدید آگهی هستید؟!");
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        if (userFunctions.isConnectingToInternet()) {
                            new Extend().execute(uid, id);
                        }
                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        imgMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // command is flipped before the request goes out, and Fav picks the icon from
                // command when the reply arrives, or flips it back when the call fails. Offline,
                // the screen gives way to the retry screen.
                if (command == 1) {
                    command = -1;

                    if (userFunctions.isConnectingToInternet()) {
                        new Fav().execute(uid,id,command+"");
                    }
                } else {
                    command = 1;

                        if (userFunctions.isConnectingToInternet()) {
                            new Fav().execute(uid,id,command+"");
                        }
                }
            }
        });

        // Opens the send-request screen for this id with request code 10. onActivityResult reloads
        // the details when that screen reports RESULT_OK.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendbid =new Intent(Activity_Details.this,Activity_SendRequest.class);
                sendbid.putExtra("id",id);
                startActivityForResult(sendbid,10);
            }
        });

        // The user row is read only when a session exists. For guests, uid and sid stay null and
        // the guest Detail task runs, which needs only id.
        if (session.isLoggedIn()){
            imgMark.setVisibility(View.VISIBLE);
            HashMap<String,String> user = db.getUserDetails();
            uid = user.get("person_username");
            sid = user.get("person_sid");

            if ("2".equals(sid)) {
                fab.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    // Detail_logined also builds the image slider and logs analytics, which the
                    // onResume reload does not do.
                    new Detail_logined().execute(id,uid);
                }
            } else {
                if (userFunctions.isConnectingToInternet()) {
                    new Detail_logined().execute(id,uid);
                }
            }
        }else{
            imgPhone.setVisibility(View.GONE);
            imgTelegram.setVisibility(View.GONE);

            if (userFunctions.isConnectingToInternet()){
                new Detail().execute(id);
            }
        }

        /*image slider*/
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // The slider views are looked up after the load has started. This still works because
        // onPostExecute runs on the main thread, and so cannot run before onCreate returns.
        sliderDotspanel = (LinearLayout)findViewById(R.id.SliderDots);
        llImageSlider = (LinearLayout)findViewById(R.id.llImageSlider);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout)findViewById(R.id.SliderDots);
        llImageSlider = (LinearLayout)findViewById(R.id.llImageSlider);
        // The adapter is built over the images list, which is still empty here and is filled later
        // by Detail or Detail_logined.
        viewPagerAdapter = new ViewPagerAdapter(Activity_Details.this, images);
        viewPager.setAdapter(viewPagerAdapter);
        /*image slider*/
    }

    /**
     * Handles a RESULT_OK from the send-request screen (request 10) by reloading the details. The
     * sid read here is a local variable, so the field keeps its earlier value. onResume follows
     * this call, so a Detail_logined2 reload goes out as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==10 && resultCode==RESULT_OK) {

            HashMap<String, String> user = db.getUserDetails();
            uid = user.get("person_username");
            String sid = user.get("person_sid");

            if ("2".equals(sid)) {
                fab.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    new Detail_logined().execute(id,uid);
                }
            } else {
                if (userFunctions.isConnectingToInternet()) {
                    new Detail_logined().execute(id,uid);
                }
            }
        }
    }

    /**
     * Opens the end-of-project dialog. Its four rating bars write rate to rate4, and the confirm
     * button sends uid, id, "1" and the four ratings through Detail_ProjEnd.
     */
    private void finishProject() {

        // Setting the content again makes new rating bars each time, and each opening starts
        // with what they show, no stars.
        rate = rate2 = rate3 = rate4 = String.valueOf(0f);
        dialog_finish.setContentView(R.layout.dialog_finish);
        dialog_finish.setCancelable(true);
        // The width fills the screen and the height wraps the content. This is set after
        // setContentView, on the dialog's own window.
        dialog_finish.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RatingBar rt = (RatingBar)dialog_finish.findViewById(R.id.rbServiceManSetRate1);
        RatingBar rt2 = (RatingBar)dialog_finish.findViewById(R.id.rbServiceManSetRate2);
        RatingBar rt3 = (RatingBar)dialog_finish.findViewById(R.id.rbServiceManSetRate3);
        RatingBar rt4 = (RatingBar)dialog_finish.findViewById(R.id.rbServiceManSetRate4);

        rt.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only a change fires this listener. A bar the user never touches leaves its value
                // at "0.0" from the reset above.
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

        // Sends only when online. The dialog stays open until a reply with err "not" closes it
        // together with the screen.
        dialog_finish.findViewById(R.id.txtExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFunctions.isConnectingToInternet()){
                    new Detail_ProjEnd().execute(uid,id,"1",rate,rate2,rate3,rate4);
                }
            }
        });

        // Closing the dialog here sends nothing, and the next opening starts again from zero
        // ratings.
        dialog_finish.findViewById(R.id.txtNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_finish.dismiss();
            }
        });

        dialog_finish.show();
    }

    /**
     * Sends the project end with seven arguments, in the order uid, id, "1" and then the four
     * rating strings, matching the call in finishProject.
     */
    private class Detail_ProjEnd extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;

            try {
                // Any exception in the request leaves json null, and onPostExecute then does
                // nothing.
                json = userFunctions.CustomerServiceEnd(args[0],args[1],args[2],args[3],args[4], args[5], args[6]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * An err of "not" is the success case: the dialog closes and the whole screen finishes.
         * Any other err leaves the dialog open with no message shown.
         */
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    String err = json.getString("err");
                    if ("not".equals(err)) {
                        dialog_finish.dismiss();
                        Activity_Details.this.finish();
                    }
                } catch (JSONException e) {
                    // A reply without an err key ends up here. Only the progress view is hidden,
                    // and the dialog stays open.
                    progress.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The popup is anchored at the more button. Only menu1 has an action, a confirmation before
     * Remove. Returning false reports the click as not consumed.
     */
    private void showPickMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(MyApplication.context, anchor);
        popupMenu.inflate(R.menu.menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu1:
                        AlertDialog.Builder builder=new AlertDialog.Builder(Activity_Details.this,R.style.AppCompatAlertDialogStyle);
                        builder.setMessage("حذف پروژه با کسر توشه امکان پذیراست آیا مایل به حذف پروژه هستید؟");
                        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Remove receives uid and then id. Offline, the confirmation
                                // closes and nothing is sent.
                                if (userFunctions.isConnectingToInternet()){
                                    new Remove().execute(uid,id);
                                }
                            }
                        });
                        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Loads the request through Detail_sec with id and uid, then fills the text and bids. Unlike
     * Detail_logined it sets no favourite state, contact buttons, owner controls or images, and
     * bid names carry no date.
     */
    private class Detail_ServiceMan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;

            try {
                json = userFunctions.Detail_sec(args[0],args[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {

                    // Both the adapter and the static list are cleared before refilling, so a
                    // repeated load does not append duplicates.
                    servicemanadapter.clear();
                    MyApplication.itemSManBid.clear();

                    JSONObject obj = json.getJSONObject("list");
                    tvDetailTitle.setText(obj.getString("service_title"));
                    tvDetailCat.setText(obj.getString("service_cat_title"));
                    tvDetailDescription.setText(obj.getString("service_text"));
                    tvDetailUserName.setText(obj.getString("region_title"));

                    // A service_donedate of "0" skips the end-date label, which then keeps
                    // whatever text it already had.
                    if (!"0".equals(obj.getString("service_donedate"))) {
                        tvDetailDone.setText("تاریخ اتمام : " + obj.getString("service_donedate"));
                    }

                    // Here a JSON null under bids is caught by comparing the text form, since
                    // getString turns a JSON null into the text "null". A missing bids key throws
                    // and lands in the catch.
                    if (!"null".equals(json.getString("bids"))) {

                        JSONArray list2 = json.getJSONArray("bids");
                        for (int i = 0; i < list2.length(); i++) {

                            JSONObject obj2 = list2.getJSONObject(i);
                            ServiceManBidModal bid = new ServiceManBidModal();
                            bid.id = obj2.getString("service_id");
                            bid.bid = obj2.getString("service_bid_id");
                            bid.name = obj2.getString("bid_fullname");
                            bid.smid = obj2.getString("bid_servicemanid");
                            bid.description = obj2.getString("bid_message");
                            // getInt throws on a value that is not a number. The load then stops
                            // in the catch, keeping the bids already added.
                            bid.price = obj2.getInt("bid_salary");
                            bid.time = obj2.getInt("bid_work");
                            bid.rate = obj2.getInt("serviceman_rate");
                            bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");
                            // An ismine value of "1" marks the viewer's own bid. Seeing one hides
                            // the send-request button for the rest of the load.
                            if ("1".equals(obj2.getString("ismine"))) {

                                fab.setVisibility(View.GONE);

                                // The status rules for the viewer's own bid are: "1" shows message
                                // and edit for every one of their bids. "2" with the bid selected
                                // shows message, accept and decline. "3" selected shows only
                                // message. "4" selected shows message and sets check to "1".
                                if ("1".equals(obj.getString("service_status"))) {
                                    bid.vMessage = View.VISIBLE;
                                    bid.vEdit = View.VISIBLE;
                                }

                                if ("2".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                    bid.vMessage = View.VISIBLE;
                                    bid.vAccept = View.VISIBLE;
                                    bid.vDecline = View.VISIBLE;
                                }
                                if ("3".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                    bid.vMessage = View.VISIBLE;
                                }
                                if ("4".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                    bid.vMessage = View.VISIBLE;
                                    bid.check = "1";
                                }
                            }
                            // Rows alternate in colour by index: bids 0, 1 and 2 get cream, white
                            // and cream.
                            if (i % 2 == 0)
                                bid.color = "#fff8e4";
                            else
                                bid.color = "#ffffff";

                            MyApplication.itemSManBid.add(bid);
                            // The adapter is notified after each bid, so the list redraws once per
                            // entry.
                            servicemanadapter.notifyDataSetChanged();
                        }
                    }

                    // A cansendbid of 0 hides the send-request button even when sid is "2". A
                    // missing key throws into the catch instead.
                    if (obj.getInt("cansendbid") == 0)
                        fab.setVisibility(View.GONE);

                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends uid and id for the ladder action and reports the reply. The reply must hold message,
     * err and mustcharge, otherwise getInt or getString throws and nothing is shown.
     */
    private class Ladder extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args)  {

            JSONObject json = null;

            try {
                json = userFunctions.Ladder(args[0],args[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    String message = json.getString("message");
                    String err = json.getString("err");
                    // A mustcharge of 1 means the action needs more credit. The dialog offers
                    // Activity_Tushe to buy it, and exit just closes.
                    int mustcharge = json.getInt("mustcharge");
                    if (mustcharge==1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Details.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(message);
                        builder.setPositiveButton("خرید توشه", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Activity_Details.this, Activity_Tushe.class));
                            }
                        });
                        builder.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        // Both branches toast the reply's message, so err does not change what the
                        // user sees.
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
     * Removes the request on the server and shows the returned message. Once removed, the screen
     * closes.
     */
    private class Remove extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a background thread. Any exception turns into a null reply, which onPostExecute
         * ignores.
         */
        @Override
        protected JSONObject doInBackground(String... args)  {

            JSONObject json = null;

            try {
                json = userFunctions.Remove(args[0],args[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    String message = json.getString("message");
                    String err = json.getString("err");
                    // An err of "not" means the removal went through, so the message is shown and
                    // the screen finishes. Any other err only shows the message.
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
     * Sends uid and id to extend the listing. The reply is handled as in Ladder: mustcharge 1
     * offers the credit purchase, and anything else toasts message whatever err is.
     */
    private class Extend extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args)  {

            JSONObject json = null;

            try {
                json = userFunctions.Extend(args[0],args[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    String message = json.getString("message");
                    String err = json.getString("err");
                    // A reply without mustcharge throws here, so neither the dialog nor the toast
                    // appears.
                    int mustcharge = json.getInt("mustcharge");
                    if (mustcharge==1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Details.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(message);
                        builder.setPositiveButton("خرید توشه", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Activity_Details.this, Activity_Tushe.class));
                            }
                        });
                        builder.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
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

    /**
     * Sends uid, id and the already flipped command as text, "1" or "-1", so the server receives
     * the state the user wants.
     */
    private class Fav extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args)  {

            JSONObject json = null;

            try {
                json = userFunctions.Favorite(args[0],args[1],args[2]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * Only err "not" changes the icon, choosing it from command. message is read but never
         * shown, so a missing message key throws and skips the icon update.
         */
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {

                    String message = json.getString("message");
                    String err = json.getString("err");
                    if ("not".equals(err)) {
                        if (command == 1)
                            imgMark.setImageResource(R.drawable.fav_marked_ic);
                        else
                            imgMark.setImageResource(R.drawable.fav_mark_ic);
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
     * The reload run from onResume. It uses the same request and the same text, bid and button
     * handling as Detail_logined, but does not touch the images, the slider or analytics.
     */
    private class Detail_logined2 extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;

            try {
                json = userFunctions.Detail_sec(args[0],args[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    JSONObject obj = json.getJSONObject("list");

                    // Brings command and the icon back in line with the server on every reload,
                    // overriding any flip still in progress.
                    if (obj.getInt("favorite") == 1) {
                        command = 1;
                        imgMark.setImageResource(R.drawable.fav_marked_ic);
                    } else {
                        command = -1;
                        imgMark.setImageResource(R.drawable.fav_mark_ic);
                    }

                    // isNull is checked first, so a JSON null never reads back as the text "null".
                    // An empty value also hides the button. INVISIBLE keeps the button's space in
                    // the layout.
                    if (obj.isNull("service_telegram") || "".equals(obj.getString("service_telegram"))) {
                        imgTelegram.setVisibility(View.INVISIBLE);
                    } else {
                        telegram = obj.getString("service_telegram");
                        imgTelegram.setVisibility(View.VISIBLE);
                    }
                    if (obj.isNull("service_phone") || "".equals(obj.getString("service_phone"))) {
                        imgPhone.setVisibility(View.INVISIBLE);
                    } else {
                        phone = obj.getString("service_phone");
                        imgPhone.setVisibility(View.VISIBLE);
                    }

                   // A service_iscustomer of "0" takes the branch for a viewer who did not post
                   // the request. Any other value takes the branch with extend, ladder and the
                   // remove menu.
                   if ("0".equals(obj.getString("service_iscustomer"))) {

                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();

                        tvDetailTitle.setText(obj.getString("service_title"));
                        tvDetailCat.setText(obj.getString("service_cat_title"));
                        tvDetailDescription.setText(obj.getString("service_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));

                        if (!"0".equals(obj.getString("service_donedate"))) {
                            tvDetailDone.setText("تاریخ اتمام : " + obj.getString("service_donedate"));
                        }

                        if (!json.isNull("bids")) {

                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {

                                JSONObject obj2 = list2.getJSONObject(i);
                                ServiceManBidModal bid = new ServiceManBidModal();
                                bid.id = obj2.getString("service_id");
                                bid.bid = obj2.getString("service_bid_id");
                                // Names carry the bid date in brackets with a trailing space, as
                                // in name + " (" + bid_date + ") ".
                                bid.name = obj2.getString("bid_fullname") +" ("+ obj2.getString("bid_date")+") ";
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.description = obj2.getString("bid_message");
                                bid.price = obj2.getInt("bid_salary");
                                bid.time = obj2.getInt("bid_work");
                                bid.rate = obj2.getInt("serviceman_rate");
                                // usc is "2" in this branch and "1" in the owner branch. The guest
                                // tasks leave it unset.
                                bid.usc = "2";
                                bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");
                                // Status rules for the viewer's own bid: "1" shows message and
                                // edit, "2" with the bid selected shows message, accept and
                                // decline, "3" selected shows only message, and "4" selected shows
                                // message and sets check to "1".
                                if ("1".equals(obj2.getString("ismine"))) {

                                    fab.setVisibility(View.GONE);

                                    if ("1".equals(obj.getString("service_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vEdit = View.VISIBLE;
                                    }

                                    if ("2".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vAccept = View.VISIBLE;
                                        bid.vDecline = View.VISIBLE;
                                    }
                                    if ("3".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vMessage = View.VISIBLE;
                                    }
                                    if ("4".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.check = "1";
                                    }
                                }
                                if (i % 2 == 0)
                                    bid.color = "#fff8e4";
                                else
                                    bid.color = "#ffffff";

                                // In this branch a selected bid overrides the alternating colour.
                                // For example, bid 1 turns from white to green.
                                if ("1".equals(obj2.getString("iSselected")))
                                    bid.color = "#aadca2";

                                MyApplication.itemSManBid.add(bid);
                                servicemanadapter.notifyDataSetChanged();
                            }
                        }

                        if (obj.getInt("cansendbid") == 0)
                            fab.setVisibility(View.GONE);
                    } else {

                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();

                        // The send-request button is always hidden in the owner branch.
                        fab.setVisibility(View.GONE);

                        // Any service_status other than "0" shows the extend button. Nothing in
                        // these tasks hides it again.
                        if (!"0".equals(obj.getString("service_status"))) {
                            imgExtend.setVisibility(View.VISIBLE);
                        }

                        // getString runs before isNull. A missing key therefore throws into the
                        // catch, while a JSON null reads as "null", passes the empty check, and is
                        // then turned away by isNull.
                        if (!"".equals(obj.getString("service_statustext")) && !obj.isNull("service_statustext")) {
                            llStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(obj.getString("service_statustext"));
                        } else {
                            llStatus.setVisibility(View.GONE);
                        }

                        // The remove menu and the ladder button appear only in this branch, so a
                        // viewer outside it never sees them.
                        imgMore.setVisibility(View.VISIBLE);
                        imgLadder.setVisibility(View.VISIBLE);

                        tvDetailTitle.setText(obj.getString("service_title"));

                        tvDetailCat.setText(obj.getString("service_cat_title"));
                        tvDetailDescription.setText(obj.getString("service_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));

                        if (!"0".equals(obj.getString("service_donedate"))) {
                            tvDetailDone.setText("تاریخ اتمام : " + obj.getString("service_donedate"));
                        }

                        if (!json.isNull("bids")) {

                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {

                                JSONObject obj2 = list2.getJSONObject(i);
                                ServiceManBidModal bid = new ServiceManBidModal();
                                bid.id = obj2.getString("service_id");
                                bid.bid = obj2.getString("service_bid_id");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.name = obj2.getString("bid_fullname")+" ("+obj2.getString("bid_date")+") ";
                                bid.description = obj2.getString("bid_message");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.price = obj2.getInt("bid_salary");
                                bid.time = obj2.getInt("bid_work");
                                bid.rate = obj2.getInt("serviceman_rate");
                                bid.usc = "1";
                                bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");
                                // This inner check is narrower than the branch. A
                                // service_iscustomer other than "0" and "1" reaches here but gives
                                // bids no buttons.
                                if ("1".equals(obj.getString("service_iscustomer"))) {

                                    // Owner rules: "1" shows accept and message on every bid. "2"
                                    // with the bid selected shows decline and message. "3"
                                    // selected reveals the finish button. "4" selected shows
                                    // message and sets check to "1".
                                    if ("1".equals(obj.getString("service_status"))) {
                                        bid.vAccept = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }
                                    if ("2".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vDecline = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("3".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        // The finish button is revealed by a selected bid in
                                        // status "3". Nothing in these tasks hides it again, so it
                                        // stays once shown.
                                        imgSendFinish.setVisibility(View.VISIBLE);
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("4".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.check = "1";
                                    }
                                }

                                if (i % 2 == 0)
                                    bid.color = "#fff8e4";
                                else
                                    bid.color = "#ffffff";

                                MyApplication.itemSManBid.add(bid);
                                servicemanadapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
                // The progress view is hidden on every path, including a null reply.
                progress.setVisibility(View.GONE);
                svDetail.smoothScrollBy(0, 0);
            }
            catch (JSONException e) {
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }
    }

    /**
     * The main logged-in load, started from onCreate and onActivityResult. It does everything
     * Detail_logined2 does, and also rebuilds the image slider from pic1 to pic3 and logs a
     * view_item analytics event.
     */
    private class Detail_logined extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args)  {

            JSONObject json = null;

            try {
                json = userFunctions.Detail_sec(args[0],args[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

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

                    if (obj.isNull("service_telegram") || "".equals(obj.getString("service_telegram"))) {
                        imgTelegram.setVisibility(View.INVISIBLE);
                    } else {
                        telegram = obj.getString("service_telegram");
                        imgTelegram.setVisibility(View.VISIBLE);
                    }
                    if (obj.isNull("service_phone") || "".equals(obj.getString("service_phone"))) {
                        imgPhone.setVisibility(View.INVISIBLE);
                    } else {
                        phone = obj.getString("service_phone");
                        imgPhone.setVisibility(View.VISIBLE);
                    }

                    // The images list is rebuilt from scratch so a reload does not stack pictures.
                    // The three fields give zero to three entries.
                    images.clear();

                    // The empty-text check runs first. A missing pic1 key therefore throws and
                    // ends the whole load in the catch, while a JSON null is stopped by isNull.
                    if (!"".equals(obj.getString("pic1")) && !obj.isNull("pic1"))
                        images.add(obj.getString("pic1"));

                    if (!"".equals(obj.getString("pic2")) && !obj.isNull("pic2"))
                        images.add(obj.getString("pic2"));

                    if (!"".equals(obj.getString("pic3")) && !obj.isNull("pic3"))
                        images.add(obj.getString("pic3"));

                    // With no pictures the slider panel is hidden. With some, one dot is made per
                    // picture.
                    if (images.size() > 0) {
                        llImageSlider.setVisibility(View.VISIBLE);
                        dotscount = images.size();
                        dots = new ImageView[dotscount];

                        // drop the dots of an earlier load before adding new ones
                        sliderDotspanel.removeAllViews();

                        for (int i = 0; i < dotscount; i++) {

                            dots[i] = new ImageView(Activity_Details.this);
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // setMargins takes pixels, so the gap between dots is 16 pixels
                            // regardless of screen density.
                            params.setMargins(8, 0, 8, 0);

                            sliderDotspanel.addView(dots[i], params);
                        }

                        // Dot 0 starts active because the pager opens on the first page. For
                        // example, with two pictures dot 0 is active and dot 1 inactive.
                        if (dotscount > 0)
                            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

                        // Each load adds one more page listener. Every listener repaints from the
                        // current dots and dotscount fields, so earlier ones repeat the same work.
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {

                                for (int i = 0; i < dotscount; i++) {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                                }
                                // The bound check keeps a page index from going past the dot
                                // array. For example, with 2 dots, page 1 marks dots[1] and page 2
                                // marks none.
                                if (position < dotscount) {
                                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        // Refreshes the pager after the images list has been refilled in place.
                        viewPagerAdapter.notifyDataSetChanged();
                    } else {
                        llImageSlider.setVisibility(View.GONE);
                    }


                    // Logs view_item with the request id, its title, and the category title after
                    // a fixed prefix.
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("service_title"));
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "درخواست خدمات : " + obj.getString("service_cat_title"));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

                   // From here the handling matches Detail_logined2: a "0" customer flag fills the
                   // list as a viewer, and any other value shows the owner controls.
                   if ("0".equals(obj.getString("service_iscustomer"))) {

                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();

                        tvDetailTitle.setText(obj.getString("service_title"));
                        tvDetailCat.setText(obj.getString("service_cat_title"));
                        tvDetailDescription.setText(obj.getString("service_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));

                        if (!"0".equals(obj.getString("service_donedate"))) {
                            tvDetailDone.setText("تاریخ اتمام : " + obj.getString("service_donedate"));
                        }

                        if (!json.isNull("bids")) {

                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {

                                JSONObject obj2 = list2.getJSONObject(i);
                                ServiceManBidModal bid = new ServiceManBidModal();
                                bid.id = obj2.getString("service_id");
                                bid.bid = obj2.getString("service_bid_id");
                                bid.name = obj2.getString("bid_fullname") +" ("+ obj2.getString("bid_date")+") ";
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.description = obj2.getString("bid_message");
                                bid.price = obj2.getInt("bid_salary");
                                bid.time = obj2.getInt("bid_work");
                                bid.rate = obj2.getInt("serviceman_rate");
                                bid.usc = "2";
                                bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");
                                // The viewer's own bid follows the same per-status button rules as
                                // in Detail_logined2 and hides the send-request button.
                                if ("1".equals(obj2.getString("ismine"))) {

                                    fab.setVisibility(View.GONE);

                                    if ("1".equals(obj.getString("service_status"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vEdit = View.VISIBLE;
                                    }

                                    if ("2".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.vAccept = View.VISIBLE;
                                        bid.vDecline = View.VISIBLE;
                                    }
                                    if ("3".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vMessage = View.VISIBLE;
                                    }
                                    if ("4".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.check = "1";
                                    }
                                }
                                if (i % 2 == 0)
                                    bid.color = "#fff8e4";
                                else
                                    bid.color = "#ffffff";

                                // Selected bids get the green colour in the viewer branch only.
                                // The owner branch keeps the alternating colours.
                                if ("1".equals(obj2.getString("iSselected")))
                                    bid.color = "#aadca2";

                                MyApplication.itemSManBid.add(bid);
                                servicemanadapter.notifyDataSetChanged();
                            }
                        }

                        // A cansendbid of 0 hides the send-request button after the bids are
                        // processed.
                        if (obj.getInt("cansendbid") == 0)
                            fab.setVisibility(View.GONE);
                    } else {

                        servicemanadapter.clear();
                        MyApplication.itemSManBid.clear();

                        fab.setVisibility(View.GONE);

                        // Any status other than "0" offers extend to the owner.
                        if (!"0".equals(obj.getString("service_status"))) {
                            imgExtend.setVisibility(View.VISIBLE);
                        }

                        // getString runs before isNull, as with the pictures, so a missing status
                        // text key throws while a JSON null is stopped by isNull.
                        if (!"".equals(obj.getString("service_statustext")) && !obj.isNull("service_statustext")) {
                            llStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(obj.getString("service_statustext"));
                        } else {
                            llStatus.setVisibility(View.GONE);
                        }

                        imgMore.setVisibility(View.VISIBLE);
                        imgLadder.setVisibility(View.VISIBLE);

                        tvDetailTitle.setText(obj.getString("service_title"));
                        tvDetailCat.setText(obj.getString("service_cat_title"));
                        tvDetailDescription.setText(obj.getString("service_text"));
                        tvDetailUserName.setText(obj.getString("region_title"));

                        if (!"0".equals(obj.getString("service_donedate"))) {
                            tvDetailDone.setText("تاریخ اتمام : " + obj.getString("service_donedate"));
                        }

                        if (!json.isNull("bids")) {

                            JSONArray list2 = json.getJSONArray("bids");
                            for (int i = 0; i < list2.length(); i++) {

                                JSONObject obj2 = list2.getJSONObject(i);
                                ServiceManBidModal bid = new ServiceManBidModal();
                                bid.id = obj2.getString("service_id");
                                bid.bid = obj2.getString("service_bid_id");
                                 bid.smid = obj2.getString("bid_servicemanid");
                                bid.name = obj2.getString("bid_fullname")+" ("+obj2.getString("bid_date")+") ";
                                bid.description = obj2.getString("bid_message");
                                bid.smid = obj2.getString("bid_servicemanid");
                                bid.price = obj2.getInt("bid_salary");
                                bid.time = obj2.getInt("bid_work");
                                bid.rate = obj2.getInt("serviceman_rate");
                                bid.usc = "1";
                                bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");
                                // Only a customer flag of exactly "1" gets the owner's accept,
                                // decline, message and finish rules.
                                if ("1".equals(obj.getString("service_iscustomer"))) {

                                    if ("1".equals(obj.getString("service_status"))) {
                                        bid.vAccept = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }
                                    if ("2".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vDecline = View.VISIBLE;
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("3".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        // Reveals the finish button that opens finishProject. It
                                        // is never hidden again in this screen.
                                        imgSendFinish.setVisibility(View.VISIBLE);
                                        bid.vMessage = View.VISIBLE;
                                    }

                                    if ("4".equals(obj.getString("service_status")) && "1".equals(obj2.getString("iSselected"))) {
                                        bid.vMessage = View.VISIBLE;
                                        bid.check = "1";
                                    }
                                }

                                if (i % 2 == 0)
                                    bid.color = "#fff8e4";
                                else
                                    bid.color = "#ffffff";

                                MyApplication.itemSManBid.add(bid);
                                servicemanadapter.notifyDataSetChanged();
                            }
                        }

                    }
                }

                // Hides the progress view whether or not the reply arrived.
                progress.setVisibility(View.GONE);
                svDetail.smoothScrollBy(0, 0);

            }
            catch (JSONException e) {
                progress.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }
    }

    /**
     * The guest reload run from onResume. It fetches by id alone through userFunctions.Detail and
     * fills only the text and the bids. No buttons are set on bids and usc stays unset.
     */
    private class Detail2 extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;
            try {
                json = userFunctions.Detail(args[0]);
            } catch (Exception e) {

                e.printStackTrace();
            }
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {

                    // The static list is emptied before refilling, so the onCreate load and this
                    // reload do not show the bids twice.
                    servicemanadapter.clear();
                    MyApplication.itemSManBid.clear();

                    JSONObject obj = json.getJSONObject("list");
                    tvDetailTitle.setText(obj.getString("service_title"));
                    tvDetailCat.setText(obj.getString("service_cat_title"));
                    tvDetailDescription.setText(obj.getString("service_text"));
                    tvDetailUserName.setText(obj.getString("region_title"));
                    if (!"0".equals(obj.getString("service_donedate"))) {
                        tvDetailDone.setText("تاریخ اتمام : " + obj.getString("service_donedate"));
                    }

                    // Here a JSON null under bids is caught with isNull, unlike the text
                    // comparison in Detail_ServiceMan. A missing key also counts as null, so it
                    // skips the list.
                    if (!json.isNull("bids")) {

                        JSONArray list2 = json.getJSONArray("bids");
                        for (int i = 0; i < list2.length(); i++) {

                            JSONObject obj2 = list2.getJSONObject(i);
                            ServiceManBidModal bid = new ServiceManBidModal();
                            bid.id = obj2.getString("service_id");
                            bid.bid = obj2.getString("service_bid_id");
                            bid.smid = obj2.getString("bid_servicemanid");
                            bid.name = obj2.getString("bid_fullname")+" ("+obj2.getString("bid_date")+") ";
                            bid.description = obj2.getString("bid_message");
                            bid.price = obj2.getInt("bid_salary");
                            bid.time = obj2.getInt("bid_work");
                            bid.rate = obj2.getInt("serviceman_rate");
                            bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");
                            // Rows alternate cream and white by index. Guests see no selection
                            // colour.
                            if (i % 2 == 0)
                                bid.color = "#fff8e4";
                            else
                                bid.color = "#ffffff";

                            MyApplication.itemSManBid.add(bid);
                            servicemanadapter.notifyDataSetChanged();
                        }
                    }
                }
                // A reply that failed to arrive still hides the progress view here.
                progress.setVisibility(View.GONE);
                svDetail.smoothScrollBy(0, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The guest load from onCreate. It fetches by id alone and fills the slider, the analytics
     * event, the text and the bids, without any per-bid buttons.
     */
    private class Detail extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;

            try {
                json = userFunctions.Detail(args[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {

                    servicemanadapter.clear();
                    MyApplication.itemSManBid.clear();

                    JSONObject obj = json.getJSONObject("list");

                    // The pictures are rebuilt from pic1 to pic3. A missing key throws into the
                    // catch, while a JSON null is skipped by isNull.
                    images.clear();

                    if (!"".equals(obj.getString("pic1")) && !obj.isNull("pic1"))
                        images.add(obj.getString("pic1"));

                    if (!"".equals(obj.getString("pic2")) && !obj.isNull("pic2"))
                        images.add(obj.getString("pic2"));

                    if (!"".equals(obj.getString("pic3")) && !obj.isNull("pic3"))
                        images.add(obj.getString("pic3"));

                    // One dot is appended to the panel per picture, and dot 0 starts active.
                    if (images.size() > 0) {
                        llImageSlider.setVisibility(View.VISIBLE);
                        dotscount = images.size();
                        dots = new ImageView[dotscount];

                        for (int i = 0; i < dotscount; i++) {

                            dots[i] = new ImageView(Activity_Details.this);
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            params.setMargins(8, 0, 8, 0);

                            sliderDotspanel.addView(dots[i], params);
                        }

                        if (dotscount > 0)
                            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

                        // The listener repaints all dots inactive and then marks the selected
                        // page, skipping any page index beyond the dot array.
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {

                                for (int i = 0; i < dotscount; i++) {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                                }
                                if (position < dotscount) {
                                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        // Tells the pager that the images list was refilled.
                        viewPagerAdapter.notifyDataSetChanged();
                    } else {
                        llImageSlider.setVisibility(View.GONE);
                    }

                    tvDetailTitle.setText(obj.getString("service_title"));

                    // Logs the guest's view with the same id, title and category fields as the
                    // logged-in load.
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("service_title"));
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "درخواست خدمات : " + obj.getString("service_cat_title"));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

                    tvDetailCat.setText(obj.getString("service_cat_title"));
                    tvDetailDescription.setText(obj.getString("service_text"));
                    tvDetailUserName.setText(obj.getString("region_title"));

                    if (!"0".equals(obj.getString("service_donedate"))) {
                        tvDetailDone.setText("تاریخ اتمام : " + obj.getString("service_donedate"));
                    }

                    // A null or missing bids value leaves the list empty after the clear above.
                    if (!json.isNull("bids")) {

                        JSONArray list2 = json.getJSONArray("bids");
                        for (int i = 0; i < list2.length(); i++) {

                            JSONObject obj2 = list2.getJSONObject(i);
                            ServiceManBidModal bid = new ServiceManBidModal();
                            bid.id = obj2.getString("service_id");
                            bid.bid = obj2.getString("service_bid_id");
                            bid.smid = obj2.getString("bid_servicemanid");
                            bid.name = obj2.getString("bid_fullname")+" ("+obj2.getString("bid_date")+") ";
                            bid.description = obj2.getString("bid_message");
                            bid.price = obj2.getInt("bid_salary");
                            bid.time = obj2.getInt("bid_work");
                            bid.rate = obj2.getInt("serviceman_rate");
                            bid.pic = obj2.isNull("pic") ? "" : obj2.getString("pic");
                            if (i % 2 == 0)
                                bid.color = "#fff8e4";
                            else
                                bid.color = "#ffffff";

                            // Bids go into the static list that the adapter was built over.
                            // Notifying after each one redraws the list.
                            MyApplication.itemSManBid.add(bid);
                            servicemanadapter.notifyDataSetChanged();
                        }
                    }
                }
                // The progress view is hidden after a successful parse or a null reply, and the
                // catch below hides it too.
                progress.setVisibility(View.GONE);
                svDetail.smoothScrollBy(0,0);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }

        }
    }
}
