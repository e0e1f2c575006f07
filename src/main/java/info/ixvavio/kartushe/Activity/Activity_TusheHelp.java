/*
 * Shows the tosheh help screen. It sets up the title bar and the back and buy buttons, then runs
 * two background requests, but only when a connection is available. Help fetches help HTML into
 * tvTitles while the progress view is shown. PShowS fetches the user's profile by the stored
 * username and writes the tosheh balance into tvTushe. Both tasks share userFunctions and touch
 * views only in onPostExecute, on the UI thread; without a connection neither runs and both text
 * views keep their layout text.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_TusheHelp extends AppCompatActivity {
    TextView tvTitles, tvTushe;
    LinearLayout progress;

    UserFunctions userFunctions;

    DatabaseHandler db;
    String user_uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tushe_help);

        db = new DatabaseHandler(this);

        userFunctions = new UserFunctions(Activity_TusheHelp.this);
        // Publishes this screen as the app-wide current activity, a shared static slot that other
        // screens overwrite when they start.
        MyApplication.currentActivity = this;

        tvTitles = (TextView) findViewById(R.id.tvTitles);
        tvTushe = (TextView) findViewById(R.id.tvTushe);
        progress = (LinearLayout) findViewById(R.id.progress);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText("راهنمای توشه");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();

            }
        });

        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);

        // The font is loaded from assets and applied only to tvTitles, which holds the fetched
        // help text.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Yekan.ttf");
        tvTitles.setTypeface(tf, Typeface.NORMAL);

        //Get User Details...
        user_uid = db.getUserDetails().get("person_username");

        // PShowS sends the username stored under person_username as its request argument. The two
        // tasks finish independently, and each writes only its own view.
        if (userFunctions.isConnectingToInternet()) {
            new Help().execute();
            new PShowS().execute(user_uid);
        }

        findViewById(R.id.imgBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the purchase screen on top of this one; this screen stays on the back
                // stack.
                startActivity(new Intent(Activity_TusheHelp.this,Activity_Tushe.class));
            }
        });
    }

    /**
     * Fetches the help text. The progress view is shown before the request and hidden afterwards.
     */
    private class Help extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;

            try {

                json = userFunctions.HelpTushe();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }


        /**
         * A null result, from a failed request, leaves tvTitles unchanged but still hides the
         * progress view. The "text" value is HTML, so Html.fromHtml renders it rather than showing
         * tags.
         */
        protected void onPostExecute(JSONObject json) {

            try {
                if (json != null) {
                    String footer = json.getString("text");
                    tvTitles.setText(Html.fromHtml(footer));
                }

                progress.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the profile of the username passed as args[0] so that its tosheh count can be shown.
     */
    private class PShowS extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;

            try {

                json = userFunctions.ProfileServiceMan(args[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }


        protected void onPostExecute(JSONObject json) {

            try {


                if (json != null) {


                    JSONObject profileInfo = json.getJSONObject("list");

                    String err = json.getString("err");

                    // An err value of "not" marks a good reply. A null tosheh shows the zero
                    // label; otherwise the value is followed by a space and the label, so tosheh
                    // "5" shows as "5 " plus the label.
                    if ("not".equals(err)) {
                        tvTushe.setText(!profileInfo.isNull("tosheh") ? profileInfo.getString("tosheh") + " " + "توشه موجود" : "0 توشه");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
