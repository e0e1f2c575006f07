package info.ixvavio.kartushe.Activity;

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
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service man's bid on a goods request (extra "id"): price and text. On success the
 * result is RESULT_OK, so the detail screen reloads its bids.
 */
public class Activity_SendRequestGoods extends DrawAllFrag {
    EditText edtServiceManBidDescription;
    EditText edtServiceManBidDay;
    EditText edtServiceManBidPrice;
    ImageView imgCustomerSendProject;
    ProgressBar pbsr;
    UserFunctionsGoods userFunctions;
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
        View contentView = inflater.inflate(R.layout.layout_editbid_goods, null, false);
        drawerLayout.addView(contentView, 0);
        userFunctions = new UserFunctionsGoods(this);
        MyApplication.currentActivity = this;
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
        edtServiceManBidDescription = (EditText) findViewById(R.id.edtServiceManBidDescription);
        edtServiceManBidDay = (EditText) findViewById(R.id.edtServiceManBidDay);
        edtServiceManBidPrice = (EditText) findViewById(R.id.edtServiceManBidPrice);
        edtServiceManBidPrice.addTextChangedListener(Activity_SendRequest.onTextChangedListener(edtServiceManBidPrice));
        TextView tvtitle = (TextView) findViewById(R.id.tvTitle);
        tvtitle.setText("ثبت پیشنهاد");
        findViewById(R.id.imgDeleteProject).setVisibility(View.GONE);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                if (edtServiceManBidPrice.getText().toString().equals("")) {
                    edtServiceManBidPrice.setError("مبلغ پیشنهادی را وارد کنید");
                } else if (edtServiceManBidDescription.getText().toString().equals("")) {
                    edtServiceManBidDescription.setError("توضیحات مورد نظر را وارد کنید");
                } else {
                    pbsr.setVisibility(View.VISIBLE);
                    if (userFunctions.isConnectingToInternet()) {
                        new SendRequest().execute(sid, edtServiceManBidPrice.getText().toString(), uid, edtServiceManBidDescription.getText().toString());
                    }
                }
            }
        });
    }

    private class SendRequest extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ServiceManSendRequest(args[0], args[1], args[2], args[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pbsr.setVisibility(View.INVISIBLE);
            if (json != null) {
                try {
                    String message = json.getString("message");
                    userFunctions.toast(message);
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
