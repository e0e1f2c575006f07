/*
 * Lets a signed-in user edit or delete one of their bids on a goods listing, and reports the
 * outcome to the calling screen through the activity result. onCreate reads the bid's id, price
 * and text from the launching intent and the username from the local database, fills the form, and
 * wires the back, delete and send buttons. Send checks the form and runs EditRequest, and delete
 * runs DeleteRequest. Both call the server off the UI thread and close the screen with RESULT_OK
 * when the reply's "err" is "not". The price field regroups its digits with commas as the user
 * types.
 */
package info.ixvavio.kartushe.Activity;

import android.app.Activity;
import android.content.Context;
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
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditRequestGoods extends DrawAllFrag {
    ProgressBar pbsr, pbsrDel;
    EditText edtServiceManBidDescription, edtServiceManBidDay, edtServiceManBidPrice;
    ImageView imgCustomerSendProject, imgDeleteProject;
    DatabaseHandler db;
    UserFunctionsGoods userFunctions;

    /**
     * sid, sprice and stext come from the intent extras and uid from the stored user details;
     * onCreate reads them once and the button handlers reuse them.
     */
    String sid, sprice, sdays, stext, uid;

    @Override
    public void onBackPressed() {
        // Sets an explicit cancel result, with an empty intent, before finishing, as the back
        // image does.
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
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
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and inserted at index 0 of the inherited
        // drawerLayout, ahead of its existing children.
        View contentView = inflater.inflate(R.layout.layout_editbid_goods, null, false);
        drawerLayout.addView(contentView, 0);

        userFunctions = new UserFunctionsGoods(this);
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);

        edtServiceManBidDescription = (EditText) findViewById(R.id.edtServiceManBidDescription);
        edtServiceManBidDay = (EditText) findViewById(R.id.edtServiceManBidDay);
        edtServiceManBidPrice = (EditText) findViewById(R.id.edtServiceManBidPrice);
        // The watcher rewrites this field on every edit, so the price later read and sent to the
        // server carries the grouping commas, e.g. "12,345".
        edtServiceManBidPrice.addTextChangedListener(onTextChangedListener());

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("ویرایش پیشنهاد");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        pbsr = (ProgressBar) findViewById(R.id.pbsr);
        pbsrDel = (ProgressBar) findViewById(R.id.pbsrDel);
        imgCustomerSendProject = (ImageView) findViewById(R.id.imgCustomerSendProject);
        imgDeleteProject = (ImageView) findViewById(R.id.imgDeleteProject);

        //read uid from db
        db = new DatabaseHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        // The locally stored username is the user id passed to both the edit and the delete call.
        uid = user.get("person_username");

        //get intent
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        //check null and assign to string
        if (bundle != null) {
            // Extras are read only when present; without them sid, sprice and stext stay null and
            // the fields open empty.
            sid = bundle.getString("id");
            sprice = bundle.getString("price");
            stext = bundle.getString("text");
        }

        //set to layout
        edtServiceManBidPrice.setText(sprice);
        edtServiceManBidDay.setText(sdays);
        edtServiceManBidDescription.setText(stext);


        imgDeleteProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pbsrDel.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    // DeleteRequest reads sid as args[0] and uid as args[1].
                    new DeleteRequest().execute(sid, uid);
                }
            }
        });

        imgCustomerSendProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Price and description are both required; the first empty one is flagged.
                    if (!edtServiceManBidPrice.getText().toString().equals("")) {
                        if (!edtServiceManBidDescription.getText().toString().equals("")) {
                            pbsr.setVisibility(View.VISIBLE);
                            if (userFunctions.isConnectingToInternet()) {
                                // Arguments are positional: sid, the formatted price, uid and the
                                // description become args[0] to args[3] of
                                // EditRequest.doInBackground.
                                new EditRequest().execute(sid, edtServiceManBidPrice.getText().toString(), uid, edtServiceManBidDescription.getText().toString());
                            }
                        } else {
                            edtServiceManBidDescription.setError("توضیحات مورد نظر را وارد کنید");
                        }
                    } else {
                        edtServiceManBidPrice.setError("مبلغ پیشنهادی را وارد کنید");
                    }
            }
        });
    }

    /**
     * Builds the watcher that keeps the price grouped in threes. Only afterTextChanged acts: it
     * strips the commas, parses the digits as a long and writes back the Locale.US rendering. For
     * example, typing a fifth digit turns "1,2345" into "12,345".
     */
    private TextWatcher onTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while it calls setText, which would otherwise fire
                // afterTextChanged again on its own output; it is reattached after both the normal
                // and the exception path.
                edtServiceManBidPrice.removeTextChangedListener(this);

                try {
                    String originalString = s.toString();

                    Long longval;
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // Empty text, text that is not a whole number once commas are removed, or a
                    // value past Long.MAX_VALUE throws NumberFormatException, and the catch leaves
                    // the field as typed.
                    longval = Long.parseLong(originalString);

                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // With Locale.US the separator is always a comma, which matches the ","
                    // stripped above; the pattern sets a group size of 3, and grouping repeats
                    // past nine digits.
                    formatter.applyPattern("###,###,###");
                    String formattedString = formatter.format(longval);

                    //setting text after format to EditText
                    edtServiceManBidPrice.setText(formattedString);
                    // Puts the cursor at the end of the reformatted text, whose length can differ
                    // from what was typed.
                    edtServiceManBidPrice.setSelection(edtServiceManBidPrice.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                edtServiceManBidPrice.addTextChangedListener(this);
            }
        };
    }


    /**
     * Sends the edited bid in the background; onPostExecute shows the server's message and closes
     * the screen only on success.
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
                // Any exception leaves json null, and onPostExecute then reports the failure.
                json = userFunctions.ServiceManEditRequest(args[0], args[1], args[2], args[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // Both "message" and "err" must be present. If either is missing, a
                    // JSONException is thrown and reported as a failure.
                    String message = json.getString("message");
                    String err = json.getString("err");

                    // An "err" of "not" marks success: the message is shown and RESULT_OK goes
                    // back to the caller. Any other value keeps the screen open and shows the
                    // message as an error.
                    if ("not".equals(err)) {
                        userFunctions.toast(message);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                        pbsr.setVisibility(View.INVISIBLE);
                    } else {
                        pbsr.setVisibility(View.INVISIBLE);
                        String errorMsg = message;
                        userFunctions.toast(errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Setting json to null sends a malformed reply into the connection-failure
                    // branch below, so the spinner is still hidden.
                    json = null;
                }
            }
            // Reached when the call threw, returned null or lacked a field: the spinner is hidden
            // and a fixed connection-error toast is shown.
            if (json == null) {
                pbsr.setVisibility(View.INVISIBLE);
                userFunctions.toast("ارتباط با سرور برقرار نشد");
            }
        }
    }

    /**
     * Follows the same flow as EditRequest to delete the bid, but drives the separate pbsrDel
     * spinner.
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

                    if ("not".equals(err)) {
                        userFunctions.toast(message);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                        pbsrDel.setVisibility(View.INVISIBLE);
                    } else {
                        pbsrDel.setVisibility(View.INVISIBLE);
                        String errorMsg = message;
                        userFunctions.toast(errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    json = null;
                }
            }
            if (json == null) {
                pbsrDel.setVisibility(View.INVISIBLE);
                userFunctions.toast("ارتباط با سرور برقرار نشد");
            }
        }
    }
}
