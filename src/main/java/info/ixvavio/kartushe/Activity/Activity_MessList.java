package info.ixvavio.kartushe.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.ixvavio.kartushe.Adapters.MessListAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.MessListModal;

import java.util.ArrayList;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows either contact information (id "0") or system messages (any other id) for the logged-in
 * user. The customer or provider request is chosen by the stored sid.
 */
public class Activity_MessList extends DrawAllFrag {
    /** This screen's rows; another message list screen keeps its own. */
    final ArrayList<MessListModal> itemMessList = new ArrayList<>();
    ListView lvMessList;
    LinearLayout progress;
    MessListAdapter messListAdapter;
    String id;
    UserFunctions userFunctions;
    SessionManager session;
    DatabaseHandler db;

    @Override
    protected void onResume() {
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    //!! تنظیمات اولیه + افزودن listener ها
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = inflater.inflate(R.layout.layout_messlist, null, false);// صفحه لیست پیام ها

        MyApplication.getInstance().getPrefManager().clear();
        // Index 0 inserts the list before the views the base class already placed in drawerLayout,
        // so those views draw above it.
        drawerLayout.addView(mCustomView, 0);

        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);// عنوان صفحه

        ImageView imgBack = (ImageView) this.findViewById(R.id.imgBack);// بازگشت به صفحه قبل
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        Bundle extera = intent.getExtras();
        if (extera != null) {
            id = extera.getString("id");
        }

        userFunctions = new UserFunctions(this);// کلاس تمامی عملیات های سمت سرور
        MyApplication.currentActivity = this;

        db = new DatabaseHandler(getApplicationContext());// کلاس پایگاه داده
        session = new SessionManager(getApplicationContext());// کلاس جلسه کاربری - ورود کاربر

        // The adapter wraps this screen's own list; it is cleared here before any task appends.
        messListAdapter = new MessListAdapter(itemMessList);// آداپتور نمایش پیام ها(پیام - ملاحضات)
        messListAdapter.clear();// پاک کردن همه پیام ها

        lvMessList = (ListView) this.findViewById(R.id.lvMessList);// لیست پیام ها

        progress = (LinearLayout) this.findViewById(R.id.progress);
        // The progress bar is hidden only by a finished task. If the user is not logged in or no
        // connection is reported, no task runs and it stays visible.
        progress.setVisibility(View.VISIBLE);
        lvMessList.setAdapter(messListAdapter);

        // Without a logged-in session nothing is requested and the list stays empty.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            String uid = user.get("person_username");
            String sid = user.get("person_sid");

            // در صورت صفر بودن متغییر id لیست اطلاعات تماس
            // و در غیر این صورت لیست پیام ها و ملاحظات سیستمی دریافت میگردد
            if ("0".equals(id)) {
                // "0" selects contact information; any other value, including a missing extra,
                // selects system messages.
                tvTitle.setText("اطلاعات تماس");

                // sid "1" means customer; any other value, null included, is treated as a service
                // provider.
                if ("1".equals(sid)) {// شناسه کاربر یک است: کاربر
                    if (userFunctions.isConnectingToInternet()) {
                        new Customer().execute(uid);
                    }
                } else {// در غیر این صورت: ارایه کننده خدمات
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceMan().execute(uid);
                    }
                }
            } else {
                tvTitle.setText("پیام های سیستمی");

                if ("1".equals(sid)) {// شناسه کاربر یک است: کاربر
                    if (userFunctions.isConnectingToInternet()) {
                        new Customer2().execute(uid);
                    }
                } else {// در غیر این صورت: ارایه کننده خدمات
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceMan2().execute(uid);
                    }
                }
            }
        }

    }

    //!!* کلاس دریافت  پیام های سیستمی کاربر + عملیات ها

    /**
     * دریافت پیام های سمت سرور و ملاحظات سیستمی سمت سرور
     */
    private class Customer2 extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json_user = null;
            try {
                json_user = userFunctions.CustomerMessSupport(args[0]);// درخواست دریافت پیام های کاربر - ارسال نام کاربری
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json_user;
        }

        @Override
        protected void onPostExecute(JSONObject json_user) {
            try {
                if (json_user != null) {
                    String err = json_user.getString("err");
                    if ("not".equals(err)) {
                        JSONArray list = json_user.getJSONArray("mess");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            MessListModal Mess = new MessListModal();
                            // A missing "title" or "text" throws and ends the loop; entries added
                            // before it stay in the list, and the catch hides the progress bar.
                            Mess.username = obj.getString("title");
                            Mess.text = obj.getString("text");
                            // isNull is true both for a missing "read" key and for a JSON null, so
                            // either one counts as 0.
                            Mess.read = (obj.isNull("read")) ? 0 : obj.getInt("read");
                            Mess.phone = "";
                            Mess.pic = "";
                            itemMessList.add(Mess);
                            // The adapter is notified after each added entry, not once after the
                            // loop.
                            messListAdapter.notifyDataSetChanged();
                        }
                    } else
                        userFunctions.toast("اطلاعاتی یافت نشد");
                }
                // Reached for a null result as well; when parsing throws, the catch hides it.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }

    //!!* کلاس دریافت اطلاعات تماس کاربر + عملیات ها

    /**
     * دریافت اطلاعات تماس کاربر از سمت سرور
     */
    private class Customer extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json_user = null;
            try {
                json_user = userFunctions.CustomerMess(args[0]);// درخواست اطلاعات تماس - ارسال نام کاربری
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json_user;
        }

        @Override
        protected void onPostExecute(JSONObject json_user) {
            try {
                if (json_user != null) {
                    String err = json_user.getString("err");
                    if ("not".equals(err)) {
                        JSONArray list = json_user.getJSONArray("mess");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            MessListModal Mess = new MessListModal();
                            Mess.username = obj.getString("title");
                            Mess.text = obj.getString("text");
                            Mess.read = (obj.isNull("read")) ? 0 : obj.getInt("read");
                            // Contact entries also carry a phone; a missing or null "phone"
                            // becomes an empty string.
                            Mess.phone = (obj.isNull("phone")) ? "" : obj.getString("phone");
                            Mess.pic = "";
                            itemMessList.add(Mess);
                            messListAdapter.notifyDataSetChanged();
                        }
                    } else
                        userFunctions.toast("اطلاعاتی یافت نشد");
                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }

    //!!* کلاس دریافت پیام های سیستمی ارایه کننده خدمات + عملیات ها

    /**
     * دریافت پیام های سمت سرور و ملاحظات سیستمی سمت سرور
     */
    private class ServiceMan2 extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json_user = null;
            try {
                json_user = userFunctions.ServiceManMessSupport(args[0]);// درخواست دریافت پیام ها ارایه کننده خدمات
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json_user;
        }

        @Override
        protected void onPostExecute(JSONObject json_user) {
            if (json_user != null) {
                try {
                    String err = json_user.getString("err");
                    // Unlike the other tasks, a null or missing "mess" counts as no data and shows
                    // the toast instead of throwing.
                    if ("not".equals(err) && !json_user.isNull("mess")) {
                        JSONArray list = json_user.getJSONArray("mess");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            MessListModal Mess = new MessListModal();
                            Mess.username = obj.getString("title");
                            Mess.text = obj.getString("text");
                            // Only this task reads "date"; an entry without it throws and ends
                            // parsing, keeping the entries already added.
                            Mess.date = obj.getString("date");
                            Mess.read = (obj.isNull("read")) ? 0 : obj.getInt("read");
                            Mess.phone = "";
                            Mess.pic = "";
                            itemMessList.add(Mess);
                            messListAdapter.notifyDataSetChanged();
                        }
                    } else
                        userFunctions.toast("اطلاعاتی یافت نشد");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Outside the try, so the progress bar is hidden whether the result is null, parsed,
            // or failed to parse.
            progress.setVisibility(View.GONE);
        }
    }

    //!!* کلاس دریافت اطلاعات تماس ارایه کننده خدمات + عملیات ها

    /**
     * دریافت اطلاعات تماس ارایه کننده خدمات از سمت سرور
     */
    private class ServiceMan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json_user = null;
            try {
                json_user = userFunctions.ServiceManMess(args[0]);// درخواست اطلاعات تماس - ارسال نام کاربری
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json_user;
        }

        @Override
        protected void onPostExecute(JSONObject json_user) {
            try {
                if (json_user != null) {
                    String err = json_user.getString("err");
                    if ("not".equals(err)) {
                        JSONArray list = json_user.getJSONArray("mess");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            MessListModal Mess = new MessListModal();
                            Mess.username = obj.getString("title");
                            Mess.text = obj.getString("text");
                            Mess.read = (obj.isNull("read")) ? 0 : obj.getInt("read");
                            Mess.phone = (obj.isNull("phone")) ? "" : obj.getString("phone");
                            Mess.pic = "";
                            itemMessList.add(Mess);
                            messListAdapter.notifyDataSetChanged();
                        }
                    } else
                        userFunctions.toast("اطلاعاتی یافت نشد");
                }

                // As in Customer, on a JSONException the catch hides the progress bar instead.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }
}
