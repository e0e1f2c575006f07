/*
 * Shows the signed-in user's bookmarked services and refetches them from the server each time the
 * screen resumes. onCreate builds the list and adapter over itemSearch, shows the progress panel
 * and reads the username from the local database. onResume, which runs after onCreate, starts the
 * fav task with that username. fav parses the reply's "list" array into SearchModal rows and then
 * hides the progress panel.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.ixvavio.kartushe.Adapters.FavResualtAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.SearchModal;

import java.util.ArrayList;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's bookmarked services. It reuses the search-results layout, with its own list.
 */
public class Activity_FavoriteLists extends DrawAllFrag {
    /** The bookmarks; the search results screen keeps its own rows. */
    final ArrayList<SearchModal> itemSearch = new ArrayList<>();
    ListView lvFav;
    FavResualtAdapter FavAdapter;
    UserFunctions userFunctions;
    DatabaseHandler db;
    /**
     * Read in onCreate, which runs before the first onResume, so the fetch started there already
     * has it.
     */
    String uid;

    LinearLayout progress;

    @Override
    protected void onResume() {
        NotificationUtils.clearNotifications();

        // Fetching here rather than in onCreate refreshes the bookmarks each time the user comes
        // back to this screen; with no connection nothing is fetched and the progress panel is
        // left as it was.
        if (userFunctions.isConnectingToInternet()) {
            new fav().execute(uid);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userFunctions = new UserFunctions(this);
        MyApplication.currentActivity = Activity_FavoriteLists.this;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_serach_resualt, null, false);
        drawerLayout.addView(contentView, 0);

        // The adapter is built over this screen's list and cleared before the first fetch fills
        // it.
        FavAdapter = new FavResualtAdapter(itemSearch);
        FavAdapter.clear();

        lvFav = (ListView) findViewById(R.id.lvSearch);
        lvFav.setAdapter(FavAdapter);

        MyApplication.mFirebaseAnalytics.setCurrentScreen(Activity_FavoriteLists.this, getClass().getSimpleName(), null);

        progress = (LinearLayout) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("نشانه شده ها");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //read uid from db
        db = new DatabaseHandler(Activity_FavoriteLists.this);
        HashMap<String, String> user = db.getUserDetails();
        // The locally stored username is the id sent to FavoriteList.
        uid = user.get("person_username");
    }

    /**
     * Fetches the bookmarks for args[0], the username; any exception yields null, which
     * onPostExecute treats as having no data.
     */
    private class fav extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.FavoriteList(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // An absent or null "list" leaves the current rows untouched, while an empty
                    // array clears them.
                    if (!(json.isNull("list"))) {
                        JSONArray list = json.getJSONArray("list");
                        // Both the backing list and the adapter are cleared, so a refetch replaces
                        // the rows instead of appending to them.
                        itemSearch.clear();
                        FavAdapter.clear();

                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            SearchModal search = new SearchModal();
                            // Each item maps server fields onto a SearchModal; a missing field
                            // throws JSONException, which stops the loop and keeps the rows added
                            // so far.
                            search.id = obj.getString("service_id");
                            search.title = obj.getString("service_title");
                            search.description = obj.getString("service_text");
                            search.cat = obj.getString("service_cat_title");
                            search.time = obj.getString("service_date");
                            search.offer = obj.getString("service_bid_count");
                            search.image = obj.getString("service_pic");
                            search.status = obj.getString("type");

                            itemSearch.add(search);
                            FavAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Hidden after a null reply or a full parse; a JSONException jumps past this line.
                progress.setVisibility(View.GONE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
