/*
 * Lets a signed-in user edit or delete one of their bids on a job listing, and tells the calling
 * screen how it went through the activity result. onCreate takes the bid id and text from the
 * launching intent and the username from the local database, fills the form, and wires the back,
 * delete and send buttons. Send needs only a non-empty description and runs EditRequest, and
 * delete runs DeleteRequest. Each calls the server off the UI thread and finishes with RESULT_OK
 * when the reply's "err" is "not". Back and the back image finish with RESULT_CANCELED.
 */
package info.ixvavio.kartushe.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.UserFunctionsJob;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditRequestJob extends DrawAllFrag {
    ProgressBar pbsr, pbsrDel;
    EditText edtServiceManBidDescription, edtServiceManBidDay, edtServiceManBidPrice;
    ImageView imgCustomerSendProject, imgDeleteProject;
    DatabaseHandler db;
    /**
     * Provides the connectivity check, the two server calls and the toasts that the handlers and
     * both tasks use.
     */
    UserFunctionsJob userFunctions;

    String sid, sprice, sdays, stext, uid;

    @Override
    public void onBackPressed() {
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
        View contentView = inflater.inflate(R.layout.layout_editbid_job, null, false);
        // The layout is inflated without a parent and inserted at index 0 of the inherited
        // drawerLayout.
        drawerLayout.addView(contentView, 0);

        userFunctions = new UserFunctionsJob(this);
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);

        edtServiceManBidDescription = (EditText) findViewById(R.id.edtServiceManBidDescription);
        edtServiceManBidDay = (EditText) findViewById(R.id.edtServiceManBidDay);
        edtServiceManBidPrice = (EditText) findViewById(R.id.edtServiceManBidPrice);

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
        // The locally stored username is the user id sent with both the edit and the delete
        // request.
        uid = user.get("person_username");

        //get intent
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        //check null and assign to string
        if (bundle != null) {
            // Only "id" and "text" are read from the extras; with no extras both stay null and the
            // form opens blank.
            sid = bundle.getString("id");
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
                // Only the description is checked and sent; the price and day fields play no part
                // in this request.
                if (!edtServiceManBidDescription.getText().toString().equals("")) {
                    pbsr.setVisibility(View.VISIBLE);
                    if (userFunctions.isConnectingToInternet()) {
                        // Arguments are positional: sid, uid and the description become args[0],
                        // args[1] and args[2] of EditRequest.doInBackground.
                        new EditRequest().execute(sid, uid, edtServiceManBidDescription.getText().toString());
                    }
                } else {
                    edtServiceManBidDescription.setError("توضیحات مورد نظر را وارد کنید");
                }
            }
        });
    }


    /**
     * Sends the edited description in the background and handles the reply on the UI thread.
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
                json = userFunctions.ServiceManEditRequest(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // A missing "message" or "err" throws JSONException, reported as a failure.
                    String message = json.getString("message");
                    String err = json.getString("err");

                    // An "err" of "not" marks success: the message is shown, RESULT_OK goes back
                    // and the screen closes. Otherwise the message is shown and the form stays
                    // open.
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
                    // Setting json to null routes a malformed reply into the connection-failure
                    // branch, which hides the spinner.
                    json = null;
                }
            }
            // Covers a thrown call, a null reply and a missing field alike, with one fixed
            // connection-error toast.
            if (json == null) {
                pbsr.setVisibility(View.INVISIBLE);
                userFunctions.toast("ارتباط با سرور برقرار نشد");
            }
        }
    }

    /**
     * Deletes the bid with the same reply handling as EditRequest, using pbsrDel as its spinner.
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
            // As in EditRequest, any failure ends here with the delete spinner hidden.
            if (json == null) {
                pbsrDel.setVisibility(View.INVISIBLE);
                userFunctions.toast("ارتباط با سرور برقرار نشد");
            }
        }
    }
}
