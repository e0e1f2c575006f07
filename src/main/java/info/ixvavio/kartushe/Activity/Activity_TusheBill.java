/*
 * Lists the user's توشه payments. onCreate runs the Bill task with the stored person_username; the
 * task fetches ToshePurchaseList, copies each entry's title, date, tosheh and status into a
 * TusheModal, and shows the list through TushePurchaseListAdapter.
 */
package info.ixvavio.kartushe.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.ixvavio.kartushe.Adapters.TushePurchaseListAdapter;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.TusheModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's توشه payments (ToshePurchaseList): title, date, amount and whether it was paid.
 */
public class Activity_TusheBill extends AppCompatActivity {

    UserFunctions userFunctions;
    ListView lvBill;
    LinearLayout progress;
    ArrayList<TusheModal> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_serach_resualt);
        MyApplication.currentActivity = this;
        userFunctions = new UserFunctions(this);
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
        ((TextView) findViewById(R.id.tvTitle)).setText("صورتحساب توشه");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lvBill = (ListView) findViewById(R.id.lvSearch);
        progress = (LinearLayout) findViewById(R.id.progress);
        if (userFunctions.isConnectingToInternet()) {
            // Runs only when connected; otherwise the progress panel stays and the list remains
            // empty.
            new Bill().execute(new DatabaseHandler(this).getUserDetails().get("person_username"));
        }
    }

    private class Bill extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            return userFunctions.ToshePurchaseList(args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first, so a failed call ends with an empty list rather than an endless
            // loading panel.
            progress.setVisibility(View.GONE);
            if (json == null) return;
            try {
                // Cleared before filling, so a second load would not duplicate rows.
                items.clear();
                JSONArray list = json.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    TusheModal item = new TusheModal();
                    item.title = o.getString("title");
                    // the adapter shows price in its date field
                    item.price = o.getString("date");
                    item.tosheh = o.getString("tosheh");
                    // getInt throws if status is missing or not a number, which stops the loop and
                    // leaves the list unset.
                    item.status = o.getInt("status");
                    items.add(item);
                }
                // The adapter is built only after every entry has parsed, so a bad entry leaves no
                // list at all rather than a partial one.
                lvBill.setAdapter(new TushePurchaseListAdapter(items));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
