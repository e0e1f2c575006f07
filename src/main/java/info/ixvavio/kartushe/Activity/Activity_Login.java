/*
 * Runs the phone-number login screen for two roles: customer (id "1") and service provider (id
 * "2"). The "id" extra from the launching intent picks which panel is shown. With any other id, or
 * none, neither branch runs and both panels stay as the layout defines them. Tapping a panel's
 * login image shows that panel's progress bar and, if online, starts an AsyncTask. The task sends
 * the number through UserFunctions off the main thread, then reads "err" and "message" from the
 * JSON reply. On "not" the task opens Activity_Code with the same number and role and closes this
 * screen; otherwise it hides the bar and toasts the server message.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends AppCompatActivity {

    private LinearLayout llCustomer, llServiceMan, llCustomerBack, llServiceManBack, llCustomerLogin, llServiceManLogin;
    private EditText edtServiceManPhoneNumber, edtCustomerPhoneNumber;
    private ImageView imgCustomerTri, imgServiceManTri, imgCustomerLogin, imgServiceManLogin;
    private UserFunctions userFunctions;
    private ProgressBar pbSM, pbC;
    /**
     * Role id taken from the intent extras; it chooses the visible panel in onCreate and is
     * forwarded unchanged to the register screen, so it may be null there.
     */
    String id;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onResume() {
        // Clears pending notifications each time the screen returns to the foreground, not only on
        // first creation.
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    //!!  تنظیمات اولیه + افزودن listener ها
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        userFunctions = new UserFunctions(this);// کلاس تمامی عملیات های سمت سرور
        // Records this activity in a shared static field of MyApplication, so code elsewhere
        // reaches whichever screen set it last.
        MyApplication.currentActivity = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);// کلاس امار دادها فایربیس

        llCustomerLogin = (LinearLayout) this.findViewById(R.id.llCustomerLogin);
        llServiceManLogin = (LinearLayout) this.findViewById(R.id.llServiceManLogin);

        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText("ورود");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);// بازگشت به صفه قبل
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvReg = (TextView) findViewById(R.id.tvReg);
        tvReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Login.this, Activity_Register.class);
                // Passes the same role id on, so registration opens for the role this screen was
                // opened with.
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        // دریافت id از اکتیویتی های دیگر
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // When the intent has no extras, id stays null and neither role branch below matches.
        if (extras != null) {
            id = extras.getString("id");
        }

        pbSM = (ProgressBar) findViewById(R.id.pbSM);// تنظیمات بارگذاری
        pbC = (ProgressBar) findViewById(R.id.pbC);

        // گزارگیری فایربیس - صفحه جاری
        mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);

        edtCustomerPhoneNumber = (EditText) findViewById(R.id.edtCustomerPhoneNumber);// شماره تلفن کاربر
        edtServiceManPhoneNumber = (EditText) findViewById(R.id.edtServiceManPhoneNumber);// شماره تلفن ارایه کننده خدمات

        llCustomer = (LinearLayout) findViewById(R.id.llCustomer);
        llServiceMan = (LinearLayout) findViewById(R.id.llServiceMan);
        llCustomerBack = (LinearLayout) findViewById(R.id.llCustomerBack);
        llServiceManBack = (LinearLayout) findViewById(R.id.llServiceManBack);
        imgCustomerTri = (ImageView) findViewById(R.id.imgCustomerTri);
        imgServiceManTri = (ImageView) findViewById(R.id.imgServiceManTri);
        imgCustomerLogin = (ImageView) findViewById(R.id.imgCustomerLogin);
        imgServiceManLogin = (ImageView) findViewById(R.id.imgServiceManLogin);

        // بر رسی نوع ورود مشتری یا ارایه کننده خدمات
        if ("1".equals(id)) {

            // The chosen role's header gets the highlight colour and the other gets white; only
            // the chosen role's login form is visible, and the other role's tab is hidden.
            llCustomerBack.setBackgroundColor(Color.parseColor("#ffdd00"));
            llServiceManBack.setBackgroundColor(Color.parseColor("#ffffff"));
            llServiceMan.setVisibility(View.GONE);
            imgCustomerTri.setVisibility(View.VISIBLE);
            imgServiceManTri.setVisibility(View.GONE);
            llCustomerLogin.setVisibility(View.VISIBLE);
            llServiceManLogin.setVisibility(View.GONE);
        } else if ("2".equals(id)) {
            llServiceManBack.setBackgroundColor(Color.parseColor("#ffdd00"));
            llCustomerBack.setBackgroundColor(Color.parseColor("#ffffff"));
            llCustomer.setVisibility(View.GONE);
            imgServiceManTri.setVisibility(View.VISIBLE);
            imgCustomerTri.setVisibility(View.GONE);
            llCustomerLogin.setVisibility(View.GONE);
            llServiceManLogin.setVisibility(View.VISIBLE);
        }

        imgCustomerLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is shown before the connectivity check, so with no connection it stays
                // visible and no request is sent.
                pbC.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    // The typed number passes through toEnglishNumber before sending; the same
                    // conversion is repeated on success, so Activity_Code receives the number in
                    // the form that was sent.
                    new Login_Customer().execute(userFunctions.toEnglishNumber(edtCustomerPhoneNumber.getText().toString()));
                }
            }
        });

        imgServiceManLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // گزارگیری فاربیس - پارامتر:شماره تلفن ارایه کننده خدمات
                Bundle bundle = new Bundle();
                // Only the service-provider button logs an analytics event. It is logged before
                // the connectivity check, so offline taps are counted too.
                bundle.putString("PhoneNumber", userFunctions.toEnglishNumber(edtServiceManPhoneNumber.getText().toString()));
                mFirebaseAnalytics.logEvent("Login", bundle);

                pbSM.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    // The number is read and converted again here, separately from the analytics
                    // value above.
                    new Login_ServiceMan().execute(userFunctions.toEnglishNumber(edtServiceManPhoneNumber.getText().toString()));
                }
            }
        });

    }

    //!!  کلاس ورود ارایه کننده خدمات + عملیات ها

    /**
     * بررسی ورود ارایه کننده خدمات
     * در این کلاس ارسال شماره تلفن ارایه کننده خدمات به سمت سرور انجام می شود
     */
    private class Login_ServiceMan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json_user = null;
            try {
                // Any exception from the request is printed and turned into a null result, which
                // onPostExecute ignores.
                json_user = userFunctions.ServiceManLogin(args[0]);// درخواست ورود کاربر
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json_user;
        }

        @Override
        protected void onPostExecute(JSONObject json_user) {
            // On a null reply nothing changes on screen, so pbSM stays visible and the user can
            // tap again.
            if (json_user != null) {
                try {
                    // getString throws JSONException when "message" or "err" is missing; the catch
                    // below only prints it, leaving the progress bar shown.
                    String message = json_user.getString("message");
                    String err = json_user.getString("err");

                    // The server marks success with err equal to "not"; any other value is treated
                    // as a failure whose "message" is shown to the user.
                    if ("not".equals(err)) {
                        //صفحه تایید کد ارسالی به شماره تلفن ارایه کننده خدمات
                        Intent in = new Intent(Activity_Login.this, Activity_Code.class);
                        // The mobile extra is the number as sent, through toEnglishNumber.
                        in.putExtra("mobile", userFunctions.toEnglishNumber(edtServiceManPhoneNumber.getText().toString()));
                        // Role "2" tells the code-verification screen that a service provider is
                        // logging in.
                        in.putExtra("id", "2");
                        startActivity(in);
                        // Finishing here removes the login screen, so going back from the code
                        // screen skips it.
                        finish();
                        pbSM.setVisibility(View.INVISIBLE);
                    } else {
                        pbSM.setVisibility(View.INVISIBLE);
                        userFunctions.toast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //!!  کلاس ورود کاربر+عملیات ها

    /**
     * بررسی ورود کاربر
     * در این کلاس ارسال شماره تلفن کاربر به سمت سرور انجام میگردد
     */
    private class Login_Customer extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json_user = null;
            try {
                // Same flow as the service-provider task, but it calls CustomerLogin and a failure
                // leaves pbC visible.
                json_user = userFunctions.CustomerLogin(args[0]);//درخواست ورود کاربر - ارسال شماره تلفن کاربر برای تایید
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json_user;
        }

        @Override
        protected void onPostExecute(JSONObject json_user) {

            // A null reply, caused by a failed request, leaves pbC visible with no message.
            if (json_user != null) {
                try {
                    String message = json_user.getString("message");
                    String err = json_user.getString("err");

                    if ("not".equals(err)) {
                        //صفحه تایید کد ارسالی به شماره تلفن کاربرر
                        Intent in = new Intent(Activity_Login.this, Activity_Code.class);
                        in.putExtra("mobile", userFunctions.toEnglishNumber(edtCustomerPhoneNumber.getText().toString()));
                        // Role "1" marks a customer for Activity_Code, matching the id that
                        // selects the customer panel in onCreate.
                        in.putExtra("id", "1");// شناسه کاربر - 1
                        startActivity(in);
                        finish();
                        pbC.setVisibility(View.INVISIBLE);
                    } else {
                        pbC.setVisibility(View.INVISIBLE);
                        userFunctions.toast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
