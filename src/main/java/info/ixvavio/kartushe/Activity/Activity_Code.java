/*
 * Runs the phone-verification step: the user types the code, or SmsReceive pushes it in through
 * getInst().updateUI, and the code is sent with the mobile number to the server. Which server
 * check runs, customer or service man, depends on the "id" extra. Each check runs in an AsyncTask:
 * doInBackground makes the network call and onPostExecute handles the reply. When the reply's
 * "err" is "not", the screen marks the session logged in, stores the returned user_seckey with the
 * matching role in DatabaseHandler, opens Activity_Main and finishes. The static ins reference is
 * what lets the SMS receiver reach the live screen.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Code extends AppCompatActivity {
    /**
     * The text last read from edtCode, which is sent as the second argument of either check task.
     */
    private String code;
    private EditText edtCode;
    private ProgressBar pbCode;
    private ImageView imgCode;
    private DatabaseHandler db;
    private UserFunctions userFunctions;
    private SessionManager session;
    /**
     * Role read from the intent extras. It decides which check task runs and which role string
     * ("1" or "2") is stored with the user key.
     */
    private String id;
    private String mobile;
    /**
     * Set to the most recently created instance in onCreate. It stays null until the first
     * onCreate in this process, so getInst callers get null before then.
     */
    private static Activity_Code ins;

    @Override
    protected void onResume() {
        // Clears pending notifications each time the screen returns to the foreground.
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    public static Activity_Code getInst() {
        return ins;
    }

    /**
     * Called from SmsReceive, possibly off the UI thread, so the widget work is posted with
     * runOnUiThread. It fills the field and submits at once, with no tap needed.
     */
    public void updateUI(final String s) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                edtCode.setText(s);
                // Reads the code back from the EditText so that code always matches what the field
                // shows.
                code = edtCode.getText().toString();
                pbCode.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    // Unlike the tap handler, any id other than "1" (null included) takes the
                    // service-man path here.
                    if ("1".equals(id)) new Customer_Code().execute(mobile, code);
                    else new ServiceMan_Code().execute(mobile, code);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_regcode);
        ins = this;
        userFunctions = new UserFunctions(this);
        // Records this screen in an application-wide static so other code can reach the current
        // activity.
        MyApplication.currentActivity = this;
        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        edtCode = (EditText) findViewById(R.id.edtCode);
        imgCode = (ImageView) findViewById(R.id.imgCode);
        pbCode = (ProgressBar) findViewById(R.id.pbCode);
        TextView tvtitle = (TextView) findViewById(R.id.tvTitle);
        tvtitle.setText("کد تاییدیه");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           finish();
                                       }
                                   }
        );

        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, mobile and id stay null; "1".equals(null) is then false for every role
        // check.
        if (extras != null) {
            mobile = extras.getString("mobile");
            id = extras.getString("id");
        }

        Toast toast = Toast.makeText(getApplicationContext(), "کد تاییدیه در حال ارسال است ...", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // Restyles the default toast by casting its view to LinearLayout and its first child to
        // TextView. A different default toast layout would make these casts throw
        // ClassCastException.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTypeface(userFunctions.typeface);
        toastTV.setTextColor(Color.parseColor("#000000"));
        toastTV.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
        toastLayout.setBackgroundResource(R.drawable.raduis_tv);
        toast.show();

        // Reports this screen's simple class name to Firebase Analytics as the current screen.
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);

        // id "1" is a customer, id "2" is a service man
        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is shown before the connectivity check, and only the task's
                // onPostExecute hides it again.
                pbCode.setVisibility(View.VISIBLE);
                if ("1".equals(id)) {
                    code = edtCode.getText().toString();
                    if (userFunctions.isConnectingToInternet()) {
                        new Customer_Code().execute(mobile, code);
                    }
                } else if ("2".equals(id)) {
                    code = edtCode.getText().toString();
                    if (userFunctions.isConnectingToInternet()) {
                        new ServiceMan_Code().execute(mobile, code);
                    }
                }
            }
        });
    }

    /**
     * Server check for service men. args[0] is the mobile number and args[1] the code, in the
     * order used by both execute calls.
     */
    private class ServiceMan_Code extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ServiceManCheckCode(args[0], args[1]);
            } catch (Exception e) {
                // Any exception is logged and swallowed, so json stays null and onPostExecute
                // reports a connection failure.
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                pbCode.setVisibility(View.INVISIBLE);
                userFunctions.toast("ارتباط با سرور برقرار نشد");
            } else {
                String message = null;
                String err = null;
                try {
                    // Both "message" and "err" must be present; a missing key throws
                    // JSONException, which goes to the catch below.
                    message = json.getString("message");
                    err = json.getString("err");
                    // An "err" of "not" means the code was accepted. Any other value shows the
                    // server's message and keeps the user on this screen.
                    if ("not".equals(err)) {
                        Intent intent = new Intent(Activity_Code.this, Activity_Main.class);
                        String user_seckey = json.getString("user_seckey");
                        session.setLogin(true);
                        // Stores the server key with role "2" before starting Activity_Main, so
                        // the main screen finds a logged-in user.
                        db.addUser(user_seckey, "2");
                        startActivity(intent);
                        pbCode.setVisibility(View.INVISIBLE);
                        // Finishing keeps the verification screen off the back stack once login
                        // succeeds.
                        finish();
                    } else {
                        pbCode.setVisibility(View.INVISIBLE);
                        userFunctions.toast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Customer version of the check. It has the same argument order and reply handling as
     * ServiceMan_Code but calls CustomerCheckCode.
     */
    private class Customer_Code extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.CustomerCheckCode(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                pbCode.setVisibility(View.INVISIBLE);
                userFunctions.toast("ارتباط با سرور برقرار نشد");
            } else {
                String message = null;
                String err = null;
                try {
                    message = json.getString("message");
                    err = json.getString("err");
                    if ("not".equals(err)) {
                        Intent intent = new Intent(Activity_Code.this, Activity_Main.class);
                        String user_seckey = json.getString("user_seckey");
                        session.setLogin(true);
                        // Role "1" marks the stored user as a customer.
                        db.addUser(user_seckey, "1");
                        startActivity(intent);
                        pbCode.setVisibility(View.INVISIBLE);
                        finish();
                    } else {
                        pbCode.setVisibility(View.INVISIBLE);
                        userFunctions.toast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
