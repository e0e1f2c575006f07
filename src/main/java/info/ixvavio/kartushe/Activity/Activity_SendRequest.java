/*
 * Sends a service man's bid on a service request from a form inside the drawer screen. onCreate
 * inflates layout(). The send button runs checked(), and when it passes, the SendRequest task
 * calls send() in the background. The goods and job bid screens reuse this flow by overriding
 * those three methods. The price field reformats itself with thousands separators as the user
 * types, and a reply with err "not" finishes the screen with RESULT_OK; the back button finishes
 * it with RESULT_CANCELED.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service man's bid on a service request (extra "id"): price, days and text. On success the
 * result is RESULT_OK, so the detail screen reloads its bids.
 */
public class Activity_SendRequest extends DrawAllFrag {
    EditText edtServiceManBidDescription;
    EditText edtServiceManBidDay;
    EditText edtServiceManBidPrice;
    ImageView imgCustomerSendProject;
    ProgressBar pbsr;
    UserFunctions userFunctions;
    /**
     * The id of the request being bid on, taken from the intent extra "id"; if the extra is
     * missing it stays null.
     */
    String sid;
    String uid;
    DatabaseHandler db;

    @Override
    protected void onResume() {
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // layout() is called from onCreate before subclass fields exist, so an override must only
        // return a resource id.
        View contentView = inflater.inflate(layout(), null, false);
        drawerLayout.addView(contentView, 0);
        userFunctions = new UserFunctions(this);
        MyApplication.currentActivity = this;
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
        edtServiceManBidDescription = (EditText) findViewById(R.id.edtServiceManBidDescription);
        edtServiceManBidDay = (EditText) findViewById(R.id.edtServiceManBidDay);
        edtServiceManBidPrice = (EditText) findViewById(R.id.edtServiceManBidPrice);
        // The view ids looked up here are required in every layout(), because the price formatter
        // is attached without a null check.
        edtServiceManBidPrice.addTextChangedListener(onTextChangedListener(edtServiceManBidPrice));
        TextView tvtitle = (TextView) findViewById(R.id.tvTitle);
        tvtitle.setText("ثبت پیشنهاد");
        findViewById(R.id.imgDeleteProject).setVisibility(View.GONE);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reports RESULT_CANCELED, so the caller knows no bid was posted and does not
                // reload.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
        pbsr = (ProgressBar) findViewById(R.id.pbsr);
        imgCustomerSendProject = (ImageView) findViewById(R.id.imgCustomerSendProject);

        db = new DatabaseHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("person_username");
        sid = getIntent().getStringExtra("id");

        imgCustomerSendProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checked() sets an error on the first bad field itself; a failed check shows
                // nothing else.
                if (checked()) {
                    pbsr.setVisibility(View.VISIBLE);
                    if (userFunctions.isConnectingToInternet()) {
                        // The price goes out as displayed, so after formatting it includes the
                        // separators, for example "1,500,000".
                        new SendRequest().execute(edtServiceManBidPrice.getText().toString(),
                                edtServiceManBidDay.getText().toString(), edtServiceManBidDescription.getText().toString());
                    }
                }
            }
        });
    }

    /** The kind's form: its layout, its checks (the first bad field is flagged) and its call. */
    protected int layout() {
        // onCreate finds the price, days and text fields in whatever layout this returns.
        return R.layout.layout_editbid;
    }

    /**
     * Validation stops at the first failing field, so only one error shows at a time.
     */
    protected boolean checked() {
        String days = edtServiceManBidDay.getText().toString();
        if (edtServiceManBidPrice.getText().toString().equals("")) {
            edtServiceManBidPrice.setError("مبلغ پیشنهادی را وارد کنید");
        } else if (days.equals("")) {
            edtServiceManBidDay.setError("زمان پیشنهادی را وارد کنید");
        } else if (edtServiceManBidDescription.getText().toString().equals("")) {
            edtServiceManBidDescription.setError("توضیحات مورد نظر را وارد کنید");
        } else if (Integer.parseInt(days) > 365 || Integer.parseInt(days) < 1) {
            edtServiceManBidDay.setError("محدوده زمان پیشنهاد بین ۱ تا ۳۶۵ روز میباشد");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Runs on the background thread from SendRequest.doInBackground, so an override must not touch
     * views.
     */
    protected JSONObject send(String price, String days, String text) {
        return userFunctions.ServiceManSendRequest(sid, price, days, uid, text);
    }

    /** Formats a price field with thousands separators while typing. */
    private static TextWatcher onTextChangedListener(final EditText edtPrice) {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The watcher removes itself before calling setText, because setText would
                // otherwise call afterTextChanged again without end.
                edtPrice.removeTextChangedListener(this);
                try {
                    // Existing separators are stripped before parsing: "12,3456" becomes 123456,
                    // which is shown as "123,456".
                    long longval = Long.parseLong(s.toString().replaceAll(",", ""));
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // The US locale makes the grouping separator a comma, which matches the
                    // replaceAll above on the next edit.
                    formatter.applyPattern("###,###,###");
                    edtPrice.setText(formatter.format(longval));
                    // The caret is moved to the end, because setText replaces the text and the
                    // added commas change its length.
                    edtPrice.setSelection(edtPrice.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                edtPrice.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    private class SendRequest extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {
            // Any exception from send() becomes a null reply, which onPostExecute treats as no
            // answer.
            JSONObject json = null;
            try {
                json = send(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pbsr.setVisibility(View.INVISIBLE);
            // A null reply only hides the progress bar and leaves the form open for another try.
            if (json != null) {
                try {
                    String message = json.getString("message");
                    userFunctions.toast(message);
                    // The message is shown whatever err says, but only err "not" ends the screen.
                    if ("not".equals(json.getString("err"))) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
