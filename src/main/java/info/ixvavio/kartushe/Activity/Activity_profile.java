/*
 * Shows a profile inside the DrawAllFrag drawer. onCreate inflates layout_profile into the drawer,
 * wires the views and two tabs, then runs the Profile task with the "id" extra when online. The
 * task fills the header text, four ratings and the picture, and appends the list2 and list1 rows
 * to shared MyApplication lists behind EndAdapter and Progressadapter. Each ListView is then
 * stretched to its full content height so the outer ScrollView scrolls the rows. Both adapters are
 * emptied on create and on destroy, because the lists behind them are shared statics that outlive
 * this screen.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.ixvavio.kartushe.Adapters.ProfileEndAdapter;
import info.ixvavio.kartushe.Adapters.ProfileProgressAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.MainProfileEndModal;
import info.ixvavio.kartushe.Models.MainProfileProgressModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_profile extends DrawAllFrag {

    /**
     * Profile id read from the launching intent's "id" extra. It stays null when no extras are
     * present, and is still sent to the request.
     */
    String id;

    TextView tvRegTime, tvLocationProf, tvUserSkill, tvProjectInProcess, tvProjectEnd, tvUserName;

    ScrollView svProfile;
    RatingBar rb1, rb2, rb3, rb4;
    LinearLayout llDoingMain, llDoing, llEndMain, llEnd;
    ImageView imgEnd, imgDoing,servicemanPic;

    // declare @LinearLayout
    LinearLayout progress;

    /**
     * Raw ArrayAdapters built over MyApplication.itemProfileProgress and itemProfileEnd; rows
     * reach the screen by being added to those lists.
     */
    ArrayAdapter Progressadapter, EndAdapter;
    ListView lvProg, lvEndProg;
    UserFunctions userFunctions;

    /**
     * Gives the ListView its full content height so it shows every row inside the outer
     * ScrollView. Example: padding 10+10, three rows of 100 and divider 2 give 20 + 300 + 2*2 =
     * 324. With zero rows no divider is counted, so the height is the padding alone. With no
     * adapter the height is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            if (view instanceof ViewGroup) view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {

        // Empties both adapters so that rows from this profile are not left in the shared lists
        // for the next profile screen.
        Progressadapter.clear();
        EndAdapter.clear();

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        NotificationUtils.clearNotifications();

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        userFunctions = new UserFunctions(Activity_profile.this);

        LayoutInflater inflater = (LayoutInflater) Activity_profile.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null root means the layout's own root params are not applied. Adding the view at index
        // 0 places it as the drawer's first child, before the children already there.
        View child = inflater.inflate(R.layout.layout_profile, null, false);

        drawerLayout.addView(child, 0);
        MyApplication.currentActivity = Activity_profile.this;

        // Must run after addView: before that, the profile views are not in the hierarchy and
        // findViewById would not find them.
        init();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }

        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);

        svProfile = (ScrollView) findViewById(R.id.svProfile);

        Progressadapter = new ProfileProgressAdapter(MyApplication.itemProfileProgress);
        EndAdapter = new ProfileEndAdapter(MyApplication.itemProfileEnd);

        // Clears rows that an earlier profile screen may have left in the shared lists, so this
        // profile's rows are not appended to them.
        Progressadapter.clear();
        EndAdapter.clear();

        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText("پروفایل");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();

            }
        });

        lvProg = (ListView) findViewById(R.id.lvProg);
        lvEndProg = (ListView) findViewById(R.id.lvEndProg);

        // Starting the task before the adapters are set is harmless: onPostExecute is posted to
        // the main thread, so it cannot run until onCreate has returned.
        if (userFunctions.isConnectingToInternet()) {
            new Profile().execute(id);
        }

        lvProg.setAdapter(Progressadapter);
        lvEndProg.setAdapter(EndAdapter);

        // Only the task's onPostExecute hides this view again, so without a connection the
        // progress view stays shown.
        progress.setVisibility(View.VISIBLE);
    }

    private void init() {
        tvRegTime = (TextView) findViewById(R.id.tvRegTime);
        tvLocationProf = (TextView) findViewById(R.id.tvLocationProf);
        tvUserSkill = (TextView) findViewById(R.id.tvUserSkill);
        tvProjectInProcess = (TextView) findViewById(R.id.tvProjectInProcess);
        tvProjectEnd = (TextView) findViewById(R.id.tvProjectEnd);
        tvUserName = (TextView) findViewById(R.id.tvUserName);

        rb1 = (RatingBar) findViewById(R.id.rb1);
        rb2 = (RatingBar) findViewById(R.id.rb2);
        rb3 = (RatingBar) findViewById(R.id.rb3);
        rb4 = (RatingBar) findViewById(R.id.rb4);

        llDoingMain = (LinearLayout) findViewById(R.id.llDoingMain);
        llDoing = (LinearLayout) findViewById(R.id.llDoing);
        llEndMain = (LinearLayout) findViewById(R.id.llEndMain);
        llEnd = (LinearLayout) findViewById(R.id.llEnd);

        progress = (LinearLayout) findViewById(R.id.progress);

        imgDoing = (ImageView) findViewById(R.id.imgDoing);
        imgEnd = (ImageView) findViewById(R.id.imgEnd);
        servicemanPic = (ImageView)findViewById(R.id.serviceman_pic);

        // The two tabs mirror each other: the chosen tab turns yellow and shows its marker and its
        // list, while the other turns white and hides them. The in-progress list is the one shown
        // by this tab.
        llDoingMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                llDoing.setBackgroundColor(Color.parseColor("#ffdd00"));
                llEnd.setBackgroundColor(Color.parseColor("#ffffff"));
                imgDoing.setVisibility(View.VISIBLE);
                imgEnd.setVisibility(View.GONE);

                lvProg.setVisibility(View.VISIBLE);
                lvEndProg.setVisibility(View.GONE);
            }
        });

        llEndMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                llEnd.setBackgroundColor(Color.parseColor("#ffdd00"));
                llDoing.setBackgroundColor(Color.parseColor("#ffffff"));
                imgDoing.setVisibility(View.GONE);
                imgEnd.setVisibility(View.VISIBLE);

                lvProg.setVisibility(View.GONE);
                lvEndProg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the profile for id and fills the header, ratings, picture and both lists.
     */
    private class Profile extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;

            try {

                json = userFunctions.Profile(args[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }


        protected void onPostExecute(JSONObject json) {

            try {


                if (json != null) {


                    String err = json.getString("err");

                    // "info" is read before err is checked; an error reply may have none.
                    JSONObject profileInfo = json.optJSONObject("info");

                    if ("not".equals(err)) {
                        // Only the text before the first space of registerdate is shown. A value
                        // without a space is shown whole.
                        String[] thetime = profileInfo.getString("registerdate").split(" ");

                        tvRegTime.setText(thetime[0]);
                        tvLocationProf.setText(profileInfo.getString("region"));
                        tvUserName.setText(profileInfo.getString("fullname"));
                        tvUserSkill.setText(profileInfo.getString("cat"));
                        tvProjectInProcess.setText(profileInfo.getString("count_wait"));
                        tvProjectEnd.setText(profileInfo.getString("count_done"));

                        // The averages are shown as sent, fractions included.
                        rb1.setRating((float) profileInfo.getDouble("rate1"));
                        rb2.setRating((float) profileInfo.getDouble("rate2"));
                        rb3.setRating((float) profileInfo.getDouble("rate3"));
                        rb4.setRating((float) profileInfo.getDouble("rate4"));

                        // Picasso is given the app-wide current activity, which onCreate set to
                        // this screen, as its context. The image loads asynchronously into
                        // servicemanPic.
                        Picasso.with(MyApplication.currentActivity)
                                .load(profileInfo.getString("pic"))
                                .into(servicemanPic);

                        // Rows from list2 go into the finished-projects list behind EndAdapter,
                        // even though the local variable is named progressList.
                        if (!json.isNull("list2")) {

                            JSONArray progressList = json.getJSONArray("list2");

                            for (int a = 0; a < progressList.length(); a++) {

                                JSONObject obj = progressList.getJSONObject(a);
                                MainProfileEndModal End = new MainProfileEndModal();

                                End.id = obj.getString("service_id");
                                End.title = obj.getString("service_title");
                                End.description = obj.getString("service_text");
                                End.cat = obj.getString("service_cat_title");
                                End.time = obj.getString("service_date");
                                End.offer = obj.getString("service_bid_count");
                                End.image = obj.getString("service_pic");
                                End.status = obj.getString("region_title");
                                MyApplication.itemProfileEnd.add(End);
                                // Notifies the adapter after each row rather than once after the
                                // loop; the visible result is the same.
                                EndAdapter.notifyDataSetChanged();
                            }
                        }
                        // Rows from list1 go into the in-progress list behind Progressadapter.
                        // Both arrays are skipped when absent or null.
                        if (!json.isNull("list1")) {

                            JSONArray endList = json.getJSONArray("list1");

                            for (int b = 0; b < endList.length(); b++) {

                                JSONObject obj = endList.getJSONObject(b);
                                MainProfileProgressModal Progress = new MainProfileProgressModal();

                                Progress.id = obj.getString("service_id");
                                Progress.title = obj.getString("service_title");
                                Progress.description = obj.getString("service_text");
                                Progress.cat = obj.getString("service_cat_title");
                                Progress.time = obj.getString("service_date");
                                Progress.offer = obj.getString("service_bid_count");
                                Progress.image = obj.getString("service_pic");
                                Progress.status = obj.getString("region_title");
                                MyApplication.itemProfileProgress.add(Progress);
                                Progressadapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Runs whether or not a reply arrived, so the progress view is hidden even when
                // the request failed.
                svProfile.smoothScrollBy(0, 0);
                progress.setVisibility(View.GONE);

                // The lists must be resized after their rows are added: measuring earlier would
                // count no rows and leave each ListView at its padding height.
                Activity_profile.setListViewHeightBasedOnChildren(lvProg);
                Activity_profile.setListViewHeightBasedOnChildren(lvEndProg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
