/*
 * Lets a service man edit or delete an existing bid. The layout is inflated into the drawer layout
 * inherited from DrawAllFrag. The bid's id, price, days and text come from intent extras and
 * prefill the fields, and the username comes from the local user table. Saving checks the fields
 * and then runs EditRequest; the delete button runs DeleteRequest. A server "err" of "not" sets
 * RESULT_OK and finishes so the calling screen can react, while back navigation sets
 * RESULT_CANCELED. A TextWatcher keeps the price field grouped with commas, so the price sent to
 * the server contains them.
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

public class Activity_EditRequest extends DrawAllFrag {
    EditText edtServiceManBidDescription;
    EditText edtServiceManBidDay;
    EditText edtServiceManBidPrice;
    ImageView imgCustomerSendProject;
    ImageView imgDeleteProject;
    ProgressBar pbsr;
    ProgressBar pbsrDel;
    UserFunctions userFunctions;
    /**
     * sid, sprice, sdays and stext come from the intent extras and are null when there are no
     * extras; setText(null) then shows an empty field.
     */
    String sid;
    String sprice;
    String sdays;
    String stext;
    /**
     * The username read from the local DB under "person_username". It is sent with both the edit
     * and the delete request.
     */
    String uid;
    DatabaseHandler db;

    @Override
    public void onBackPressed() {
        // Reports a cancelled result so the caller can tell a plain back press from a successful
        // edit or delete.
        Intent intentBack = new Intent();
        setResult(RESULT_CANCELED, intentBack);
        finish();
        super.onBackPressed();
    }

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
        View contentView = inflater.inflate(R.layout.layout_editbid, null, false);
        // Adds the inflated content at index 0 of the inherited drawerLayout, ahead of any
        // children already there.
        drawerLayout.addView(contentView, 0);
        userFunctions = new UserFunctions(this);
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
        edtServiceManBidDescription = (EditText) findViewById(R.id.edtServiceManBidDescription);
        edtServiceManBidDay = (EditText) findViewById(R.id.edtServiceManBidDay);
        edtServiceManBidPrice = (EditText) findViewById(R.id.edtServiceManBidPrice);
        // The watcher is attached before the price is prefilled, so the initial value gets
        // formatted too.
        edtServiceManBidPrice.addTextChangedListener(onTextChangedListener());
        TextView tvtitle = (TextView) findViewById(R.id.tvTitle);
        tvtitle.setText("ویرایش پیشنهاد");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           Intent intentBack = new Intent();
                                           setResult(RESULT_CANCELED, intentBack);
                                           //close this Activity...
                                           finish();
                                       }
                                   }
        );
        pbsr = (ProgressBar) findViewById(R.id.pbsr);
        pbsrDel = (ProgressBar) findViewById(R.id.pbsrDel);
        imgCustomerSendProject = (ImageView) findViewById(R.id.imgCustomerSendProject);
        imgDeleteProject = (ImageView) findViewById(R.id.imgDeleteProject);

        db = new DatabaseHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("person_username");
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            sid = extras.getString("id");
            sprice = extras.getString("price");
            sdays = extras.getString("days");
            stext = extras.getString("text");
        }
        // With the watcher already attached, a stored price such as "1500000" is shown as
        // "1,500,000".
        edtServiceManBidPrice.setText(sprice);
        edtServiceManBidDay.setText(sdays);
        edtServiceManBidDescription.setText(stext);

        imgDeleteProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown before the connectivity check; only
                // DeleteRequest.onPostExecute hides it.
                pbsrDel.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    // The argument order (sid, uid) matches args[0] and args[1] in
                    // DeleteRequest.doInBackground.
                    new DeleteRequest().execute(sid, uid);
                }
            }
        });

        imgCustomerSendProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // The checks run in order (days, price, description), so only the first empty
                    // field gets an error message.
                    if (!edtServiceManBidDay.getText().toString().equals("")) {
                        if (!edtServiceManBidPrice.getText().toString().equals("")) {
                            if (!edtServiceManBidDescription.getText().toString().equals("")) {

                                // The days value must be from 1 to 365 inclusive. For example,
                                // "365" passes, while "0" and "366" get the range error.
                                if (Integer.parseInt(edtServiceManBidDay.getText().toString()) <= 365 && Integer.parseInt(edtServiceManBidDay.getText().toString()) > 0) {
                                    pbsr.setVisibility(View.VISIBLE);
                                    if (userFunctions.isConnectingToInternet()) {
                                        // The argument order (sid, price, days, uid, description)
                                        // must match args[0..4] in EditRequest. The price still
                                        // carries its grouping commas here.
                                        new EditRequest().execute(sid, edtServiceManBidPrice.getText().toString(), edtServiceManBidDay.getText().toString(), uid, edtServiceManBidDescription.getText().toString());
                                    }
                                } else {
                                    edtServiceManBidDay.setError("محدوده زمان پیشنهاد بین ۱ تا ۳۶۵ روز میباشد");
                                }
                            } else {
                                edtServiceManBidDescription.setError("توضیحات مورد نظر را وارد کنید");
                            }
                        } else {
                            edtServiceManBidPrice.setError("مبلغ پیشنهادی را وارد کنید");
                        }
                    } else {
                        edtServiceManBidDay.setError("زمان پیشنهادی را وارد کنید");
                    }
            }
        });
    }


    // formats the price field with thousands separators while typing
    private TextWatcher onTextChangedListener() {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Detaches the watcher before setText, because setText would call afterTextChanged
                // again and loop. It is reattached after the try block.
                edtServiceManBidPrice.removeTextChangedListener(this);
                try {
                    String originalString = s.toString();
                    Long longval;
                    // Strips old separators before reparsing. For example, typing a digit into
                    // "1,234" gives "1,2345", which becomes "12345" and then "12,345".
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // An empty or non-numeric field makes parseLong throw. The exception is caught
                    // and the text is left as typed, so clearing the field works.
                    longval = Long.parseLong(originalString);
                    // Locale.US fixes the grouping character to ',' and the digits to ASCII
                    // whatever the device locale is; the pattern groups digits in threes.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("###,###,###");
                    String formattedString = formatter.format(longval);
                    edtServiceManBidPrice.setText(formattedString);
                    // setText puts the cursor back at the start, so it is moved to the end to keep
                    // typing natural.
                    edtServiceManBidPrice.setSelection(edtServiceManBidPrice.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                edtServiceManBidPrice.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        };
    }


    /**
     * Deletes the bid on the server. args[0] is the bid id and args[1] the username.
     */
    private class DeleteRequest extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ServiceManDeleteRequest(args[0], args[1]);
            } catch (Exception e) {
                // An exception leaves json null, and onPostExecute then shows the
                // connection-failure toast.
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                pbsrDel.setVisibility(View.INVISIBLE);
                userFunctions.toast("ارتباط با سرور برقرار نشد");
            } else {
                String message = null;
                String err = null;
                try {
                    message = json.getString("message");
                    err = json.getString("err");
                    // On success the server message is shown, RESULT_OK is set and the screen
                    // closes; otherwise only the message is shown and the user stays here.
                    if ("not".equals(err)) {
                        userFunctions.toast(message);

                        Intent intentB = new Intent();
                        setResult(RESULT_OK, intentB);
                        finish();
                        pbsrDel.setVisibility(View.INVISIBLE);
                    } else {
                        pbsrDel.setVisibility(View.INVISIBLE);
                        userFunctions.toast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the edited bid. The five arguments are passed in the same order to
     * ServiceManEditRequest.
     */
    private class EditRequest extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ServiceManEditRequest(args[0], args[1], args[2], args[3], args[4]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                pbsr.setVisibility(View.INVISIBLE);
                userFunctions.toast("ارتباط با سرور برقرار نشد");
            } else {
                String message = null;
                String err = null;
                try {
                    message = json.getString("message");
                    err = json.getString("err");
                    // As in DeleteRequest, an "err" of "not" means success: the caller gets
                    // RESULT_OK and this screen finishes.
                    if ("not".equals(err)) {
                        userFunctions.toast(message);

                        Intent intentB = new Intent();
                        setResult(RESULT_OK, intentB);
                        finish();
                        pbsr.setVisibility(View.INVISIBLE);
                    } else {
                        pbsr.setVisibility(View.INVISIBLE);
                        userFunctions.toast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
