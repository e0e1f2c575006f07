/*
 * Runs one search and lists its results. The type extra picks the kind: "1" calls
 * UserFunctions.Search with title, group, region, time and status, "2" calls
 * UserFunctionsGoods.Search with the same values, and "3" calls UserFunctionsJob.Search without a
 * region. Each kind has its own adapter over its own shared list in MyApplication, all cleared in
 * onCreate, and only the chosen adapter is attached to the list view. The matching task parses the
 * "list" array into SearchModal rows, appends each row to that shared list, and hides the progress
 * panel when it is done. A null reply is reported with a toast.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.ixvavio.kartushe.Adapters.SearchResualtAdapter;
import info.ixvavio.kartushe.Adapters.SearchResualtGoodsAdapter;
import info.ixvavio.kartushe.Adapters.SearchResualtJobAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.Lib.UserFunctionsJob;
import info.ixvavio.kartushe.Models.SearchModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Search_Resualt extends DrawAllFrag {
    ListView lvSearch;
    SearchResualtAdapter SearchAdapter;
    SearchResualtGoodsAdapter SearchGoodsAdapter;
    SearchResualtJobAdapter SearchJobAdapter;
    UserFunctions userFunctions;
    UserFunctionsGoods userFunctionsGoods;
    UserFunctionsJob userFunctionsJob;
    /**
     * Copied from the intent extras; any missing extra stays null and is passed to the request as
     * null.
     */
    String title, region, group, time, status, type;

    LinearLayout progress;

    @Override
    protected void onResume() {
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userFunctions = new UserFunctions(this);
        userFunctionsGoods = new UserFunctionsGoods(this);
        userFunctionsJob = new UserFunctionsJob(this);

        MyApplication.currentActivity = this;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_serach_resualt, null, false);
        drawerLayout.addView(v, 0);

        SearchAdapter = new SearchResualtAdapter(MyApplication.itemSearch);
        SearchGoodsAdapter = new SearchResualtGoodsAdapter(MyApplication.itemGoodsSearch);
        SearchJobAdapter = new SearchResualtJobAdapter(MyApplication.itemJobSearch);

        // Clearing all three adapters drops results left in the shared lists by an earlier search
        // of any kind.
        SearchAdapter.clear();
        SearchGoodsAdapter.clear();
        SearchJobAdapter.clear();

        lvSearch = (ListView) findViewById(R.id.lvSearch);

        progress = (LinearLayout) findViewById(R.id.progress);
        // Shown before the request starts; each task hides it in onPostExecute.
        progress.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tvTitle)).setText("نتایج جستجو");
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null /* class override */);

        Intent intent = getIntent();
        Bundle i = intent.getExtras();
        if (i != null) {
            title = i.getString("title");
            region = i.getString("region");
            group = i.getString("group");
            time = i.getString("time");
            status = i.getString("status");
            type = i.getString("type");
        }
        // A type other than "1", "2" or "3" attaches no adapter and starts no task.
        if (userFunctions.isConnectingToInternet()) {
            if ("1".equals(type)) {
                lvSearch.setAdapter(SearchAdapter);
                new Search().execute(title, group, region, time, status, type);
            } else if ("2".equals(type)) {
                lvSearch.setAdapter(SearchGoodsAdapter);
                new SearchGoods().execute(title, group, region, time, status, type);
            } else if ("3".equals(type)) {
                lvSearch.setAdapter(SearchJobAdapter);
                // Job search takes title, group, time and status, with no region.
                new SearchJob().execute(title, group, time, status);
            }
        }
    }

    /**
     * Maps each job object to a SearchModal; status is set empty, while the service and goods rows
     * take it from region_title.
     */
    private class SearchJob extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctionsJob.Search(args[0], args[1], args[2], args[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // a failed request is told, not shown as a search with no results
                if (json == null) userFunctions.toast("ارتباط با سرور برقرار نشد");
                if (json != null) {
                    // isNull is true for a missing or JSON-null "list", so no rows are added and
                    // only the panel is hidden.
                    if (!json.isNull("list")) {
                        JSONArray user = json.getJSONArray("list");
                        for (int i = 0; i < user.length(); i++) {
                            JSONObject JobItem = user.getJSONObject(i);

                            SearchModal sr = new SearchModal();
                            sr.id = JobItem.getString("job_id");
                            sr.title = JobItem.getString("job_title");
                            sr.description = JobItem.getString("job_text");
                            sr.cat = JobItem.getString("job_cat_title");
                            // Only the value 2 sets immediate; for example 0 or 1 gives false.
                            if (JobItem.getInt("job_immediate") == 2)
                                sr.immediate = true;
                            else
                                sr.immediate = false;
                            sr.time = JobItem.getString("job_date");
                            sr.offer = JobItem.getString("job_bid_count");
                            sr.image = JobItem.getString("job_cat_pic");
                            sr.image = JobItem.getString("job_cat_pic");
                            sr.status = "";
                            MyApplication.itemJobSearch.add(sr);

                            SearchJobAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Reached whether or not a list was present; a JSONException, such as a row
                // missing a key, keeps the rows already added and also hides the panel.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps each goods object to a SearchModal, taking the image from goods_pic and the status from
     * region_title.
     */
    private class SearchGoods extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // Arguments arrive as title, group, region, time and status, in the order onCreate
                // passed them.
                json = userFunctionsGoods.Search(args[0], args[1], args[2], args[3], args[4]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // a failed request is told, not shown as a search with no results
                if (json == null) userFunctions.toast("ارتباط با سرور برقرار نشد");
                if (json != null) {
                    if (!json.isNull("list")) {
                        JSONArray user = json.getJSONArray("list");
                        for (int i = 0; i < user.length(); i++) {
                            JSONObject GoodsItem = user.getJSONObject(i);

                            SearchModal sr = new SearchModal();
                            sr.id = GoodsItem.getString("goods_id");
                            sr.title = GoodsItem.getString("goods_title");
                            sr.description = GoodsItem.getString("goods_text");
                            sr.cat = GoodsItem.getString("goods_cat_title");
                            // As in the job search, only goods_immediate 2 makes immediate true.
                            if (GoodsItem.getInt("goods_immediate") == 2)
                                sr.immediate = true;
                            else
                                sr.immediate = false;
                            sr.time = GoodsItem.getString("goods_date");
                            sr.offer = GoodsItem.getString("goods_bid_count");
                            sr.image = GoodsItem.getString("goods_pic");
                            sr.status = GoodsItem.getString("region_title");
                            MyApplication.itemGoodsSearch.add(sr);

                            // The goods adapter is notified after each added row, so it reflects
                            // the shared list as it grows.
                            SearchGoodsAdapter.notifyDataSetChanged();
                        }
                    }
                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps each service object to a SearchModal, reading the immediate flag before the text,
     * category, date, bid count, picture and region.
     */
    private class Search extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.Search(args[0], args[1], args[2], args[3], args[4]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // a failed request is told, not shown as a search with no results
                if (json == null) userFunctions.toast("ارتباط با سرور برقرار نشد");
                if (json != null) {
                    if (!json.isNull("list")) {
                        JSONArray user = json.getJSONArray("list");
                        for (int i = 0; i < user.length(); i++) {
                            JSONObject ServiceItem = user.getJSONObject(i);

                            SearchModal sr = new SearchModal();
                            sr.id = ServiceItem.getString("service_id");
                            sr.title = ServiceItem.getString("service_title");
                            // A service_immediate value of 2 gives true; any other integer gives
                            // false.
                            if (ServiceItem.getInt("service_immediate") == 2)
                                sr.immediate = true;
                            else
                                sr.immediate = false;
                            sr.description = ServiceItem.getString("service_text");
                            sr.cat = ServiceItem.getString("service_cat_title");
                            sr.time = ServiceItem.getString("service_date");
                            sr.offer = ServiceItem.getString("service_bid_count");
                            sr.image = ServiceItem.getString("service_pic");
                            sr.status = ServiceItem.getString("region_title");
                            MyApplication.itemSearch.add(sr);

                            SearchAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Hidden on every path, as in the other two tasks, so the panel never stays up
                // after a reply or a parse error.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }
}
