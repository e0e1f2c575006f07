/*
 * Sells توشه packages. onCreate starts the billing helper's setup and the TosheList load at the
 * same time. When the list arrives, TusheListAdapter is given the helper and purchase listener
 * only if setup has already succeeded by then. Purchase results reach the helper through
 * onActivityResult and come back in mPurchaseFinishedListener, which sends the token and sku to
 * the server through TosheCheck. onDestroy disposes of the helper.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.ixvavio.kartushe.Adapters.TusheListAdapter;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.TusheModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Purchase;

/**
 * Buys توشه packages: the list comes from TosheList. With the store's billing set up a package is
 * bought through IabHelper and the purchase is checked by the server (TosheCheck); without it
 * the adapter asks for a payment link (AddPayment).
 */
public class Activity_Tushe extends AppCompatActivity {

    /** The sku of the package being bought; set by TusheListAdapter. */
    public static String SKU_PREMIUM;
    /**
     * A request code for the helper's purchase flow, so onActivityResult can match the result to
     * it.
     */
    static final int RC_REQUEST = 10001;

    UserFunctions userFunctions;
    IabHelper mHelper;
    /**
     * Written by the setup callback. If setup finishes after TosheList, the list keeps the adapter
     * built without billing.
     */
    boolean billingReady;
    String user_uid;
    ListView lvTushe;
    LinearLayout progress;
    ArrayList<TusheModal> items = new ArrayList<>();

    /**
     * Runs after handleActivityResult has processed the purchase screen's result.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failed result or a missing purchase only shows a toast, and nothing is sent to the
            // server.
            if (result.isFailure() || purchase == null) {
                userFunctions.toast("خرید انجام نشد");
                return;
            }
            if (userFunctions.isConnectingToInternet()) {
                // The purchase is reported only when connected; otherwise the token is not sent
                // from here.
                new TosheCheck().execute(user_uid, purchase.getToken(), purchase.getSku());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_serach_resualt);
        MyApplication.currentActivity = this;
        userFunctions = new UserFunctions(this);
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
        ((TextView) findViewById(R.id.tvTitle)).setText("خرید توشه");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lvTushe = (ListView) findViewById(R.id.lvSearch);
        progress = (LinearLayout) findViewById(R.id.progress);
        user_uid = new DatabaseHandler(this).getUserDetails().get("person_username");

        // The helper is set up asynchronously, and the callback below is the only place that
        // records whether it is ready.
        mHelper = new IabHelper(this, "");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Any setup failure leaves billingReady false, and the adapter then offers the
                // payment link path instead.
                billingReady = result.isSuccess();
            }
        });

        if (userFunctions.isConnectingToInternet()) {
            // Without a connection the list never loads and the progress panel stays visible.
            new TosheList().execute(user_uid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the result first; only results it does not claim, or all results after
        // onDestroy has cleared it, go to the default handling.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposed and then set to null, so a late onActivityResult does not reach a disposed
        // helper.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    private class TosheList extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            return userFunctions.TosheList(args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden before the null check, so a failed load shows an empty list rather than a
            // spinner that never stops.
            progress.setVisibility(View.GONE);
            if (json == null) return;
            try {
                // Cleared before filling, so a reload would not duplicate packages.
                items.clear();
                JSONArray list = json.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    TusheModal item = new TusheModal();
                    item.id = o.getString("id");
                    item.sku = o.getString("sku");
                    item.title = o.getString("title");
                    item.tosheh = o.getString("tosheh");
                    item.price = o.getString("price");
                    items.add(item);
                }
                // billingReady is read at this moment; each package row then buys either through
                // the helper or through a payment link.
                lvTushe.setAdapter(billingReady
                        ? new TusheListAdapter(Activity_Tushe.this, items, user_uid, mHelper, mPurchaseFinishedListener)
                        : new TusheListAdapter(Activity_Tushe.this, items, user_uid));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Args: user key, purchase token, sku. The server checks the purchase with the store. */
    private class TosheCheck extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            return userFunctions.TosheCheck(args[0], args[1], args[2]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null reply shows nothing, so the user gets no confirmation for that purchase.
            if (json == null) return;
            try {
                userFunctions.toast(json.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
