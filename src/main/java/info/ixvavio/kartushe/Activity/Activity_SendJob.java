/*
 * Lets a customer post a job request from a form inside the drawer screen. onCreate starts two
 * background loads, Region and Group. Each one passes its reply through fillTree into that tree's
 * header, child, title and id lists, selects the first entry as the default and enables its
 * picker. Dialog_category opens a picker over those shared lists and writes the chosen id into
 * cat_id or catr_id. The send button checks the form and runs Request, whose reply either returns
 * to the main screen, offers a توشه purchase, or shows the server's message.
 */
package info.ixvavio.kartushe.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import info.ixvavio.kartushe.Adapters.ExpandableListAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.UserFunctionsJob;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a job request: title, text, address, region and category (picked in dialogs) and the
 * time radio. Jobs carry no pictures.
 */
public class Activity_SendJob extends DrawAllFrag {

    /**
     * Does the network calls (Region, Group, CustomerSendProject), the connectivity check and the
     * toasts.
     */
    UserFunctionsJob userFunctionsJob;
    TextView tvCatTitle, tvRegionCatTitle;
    EditText edtCustomerProjectTitle, edtCustomerProjectDescription, edtCustomerProjectAddress;
    ImageView imgCustomerSendProject;
    ProgressBar pbsp;
    LinearLayout progress;
    /**
     * The category and region pickers are kept for the activity's lifetime and rebuilt on every
     * open.
     */
    Dialog dialog_category, dialog_rcategory;

    /** "1" normal, "2" immediate: sent as job_expiredate. */
    String time = "1";
    /**
     * An empty string means nothing is picked yet; only cat_id blocks sending, so catr_id may go
     * out empty when no region arrived.
     */
    String cat_id = "", catr_id = "";
    /**
     * The stored user's person_username, sent to the server as the user key of the request.
     */
    String uid;

    /** Titles shown per header, and the flat id/title lists, filled group after group. */
    List<String> listDataHeader = new ArrayList<>(), listDataHeaderR = new ArrayList<>();
    /**
     * Child titles keyed by group title, read by the expandable list adapter.
     */
    HashMap<String, List<String>> listDataChild = new HashMap<>(), listDataChildR = new HashMap<>();
    /**
     * Parallel lists in the same order as the children in listDataChild, so index i in
     * listDataHeaderId belongs to the child titled listDataHeaderTitle.get(i).
     */
    List<String> listDataHeaderId = new ArrayList<>(), listDataHeaderTitle = new ArrayList<>();
    List<String> listDataHeaderIdR = new ArrayList<>(), listDataHeaderTitleR = new ArrayList<>();

    @Override
    protected void onResume() {
        // Clears pending notifications each time the screen comes to the front.
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_sendproject, null, false);
        // The form goes at index 0 of the drawer layout inherited from DrawAllFrag, so it sits
        // beneath the drawer.
        drawerLayout.addView(contentView, 0);

        userFunctionsJob = new UserFunctionsJob(this);
        MyApplication.currentActivity = this;
        // Read once here; Request sends whatever key the local database held when the screen
        // opened.
        uid = new DatabaseHandler(getApplicationContext()).getUserDetails().get("person_username");
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);

        ((TextView) findViewById(R.id.tvTitle)).setText("درخواست آماده به خدمت");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The shared send-project layout has picture slots and contact checkboxes that job
        // requests do not use.
        findViewById(R.id.imgReqPic1).setVisibility(View.GONE);
        findViewById(R.id.imgReqPic2).setVisibility(View.GONE);
        findViewById(R.id.imgReqPic3).setVisibility(View.GONE);
        findViewById(R.id.cbPhone).setVisibility(View.GONE);
        findViewById(R.id.cbTelegram).setVisibility(View.GONE);
        // All three help icons open the same توشه help screen.
        View.OnClickListener help = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Activity_SendJob.this, Activity_TusheHelp.class));
            }
        };
        findViewById(R.id.imgHelp1).setOnClickListener(help);
        findViewById(R.id.imgHelp2).setOnClickListener(help);
        findViewById(R.id.imgHelp3).setOnClickListener(help);

        ((RadioButton) findViewById(R.id.smTime1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the newly checked radio writes the value, so the unchecking callback of the
                // other radio cannot undo it.
                if (b) time = "1";
            }
        });
        ((RadioButton) findViewById(R.id.smTime2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) time = "2";
            }
        });

        // Both pickers use the ProgressDialog style, and Dialog_category sets them to fill the
        // screen.
        dialog_category = new Dialog(this, R.style.ProgressDialog);
        dialog_rcategory = new Dialog(this, R.style.ProgressDialog);
        tvCatTitle = (TextView) findViewById(R.id.tvCatTitle);
        tvRegionCatTitle = (TextView) findViewById(R.id.tvRegionCatTitle);
        // The pickers stay disabled until their lists arrive, because an empty list would open an
        // empty dialog.
        tvCatTitle.setEnabled(false);
        tvRegionCatTitle.setEnabled(false);
        tvCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lists are passed by reference, so the picker always shows whatever the load
                // has filled so far.
                Dialog_category(dialog_category, tvCatTitle, listDataHeader, listDataChild, listDataHeaderId, false);
            }
        });
        tvRegionCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_category(dialog_rcategory, tvRegionCatTitle, listDataHeaderR, listDataChildR, listDataHeaderIdR, true);
            }
        });

        progress = (LinearLayout) findViewById(R.id.progress);
        // The loading panel stays up until Group finishes; Region never hides it.
        progress.setVisibility(View.VISIBLE);
        edtCustomerProjectTitle = (EditText) findViewById(R.id.edtCustomerProjectTitle);
        edtCustomerProjectDescription = (EditText) findViewById(R.id.edtCustomerProjectDescription);
        edtCustomerProjectAddress = (EditText) findViewById(R.id.edtCustomerProjectAddress);
        pbsp = (ProgressBar) findViewById(R.id.pbsp);
        imgCustomerSendProject = (ImageView) findViewById(R.id.imgCustomerSendProject);
        // Disabled until Group supplies at least one category.
        imgCustomerSendProject.setEnabled(false);

        // Both loads run at once and may finish in either order, since each one writes only its
        // own lists and views.
        if (userFunctionsJob.isConnectingToInternet()) {
            new Region().execute();
            new Group().execute();
        }

        imgCustomerSendProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked in order, stopping at the first missing one: title, text, address, category.
                if (edtCustomerProjectTitle.getText().toString().isEmpty()) {
                    edtCustomerProjectTitle.setError("پر کردن این فیلد الزامیست");
                    userFunctionsJob.toast("عنوان درخواست  را وارد نمایید");
                } else if (edtCustomerProjectDescription.getText().toString().isEmpty()) {
                    edtCustomerProjectDescription.setError("پر کردن این فیلد الزامیست");
                    userFunctionsJob.toast("متن درخواست  را وارد نمایید");
                } else if (edtCustomerProjectAddress.getText().toString().isEmpty()) {
                    edtCustomerProjectAddress.setError("پر کردن این فیلد الزامیست");
                    userFunctionsJob.toast("آدرس را وارد نمایید");
                } else if ("".equals(cat_id)) {
                    userFunctionsJob.toast("گروه مورد نظر را وارد نمایید");
                } else {
                    // The small progress bar is hidden again in Request.onPostExecute.
                    pbsp.setVisibility(View.VISIBLE);
                    if (userFunctionsJob.isConnectingToInternet()) {
                        // the button waits for the reply, so one tap sends one request
                        imgCustomerSendProject.setEnabled(false);
                        new Request().execute(edtCustomerProjectTitle.getText().toString(), cat_id,
                                edtCustomerProjectDescription.getText().toString(), time, uid, catr_id,
                                edtCustomerProjectAddress.getText().toString());
                    }
                }
            }
        });
    }

    /** The picker of a category (or, for isRegion, a region): a child tap sets the title and the id. */
    private void Dialog_category(final Dialog dialog, final TextView title, final List<String> headers,
                                 final HashMap<String, List<String>> children, final List<String> ids, final boolean isRegion) {
        // Setting the content view again on every open gives each open a new list and adapter
        // built from the current data.
        dialog.setContentView(R.layout.dialog_category);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ExpandableListView expListView = (ExpandableListView) dialog.findViewById(R.id.lvExp);
        // The adapter reads headers and children only; the ids are looked up separately through
        // the flat index.
        final ExpandableListAdapter adapter = new ExpandableListAdapter(this, headers, children);
        expListView.setAdapter(adapter);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Resolves the tapped title through the group title key, the same key fillTree
                // used when it stored the children.
                String picked = children.get(headers.get(groupPosition)).get(childPosition);
                title.setText(picked);
                // The flat id list holds the children group after group; titles may repeat.
                int i = adapter.flatChildPosition(groupPosition, childPosition);
                // fillTree appends ids group after group, so with groups of 2 and 3 children,
                // child 0 of group 1 is at flat index 2.
                if (isRegion) catr_id = ids.get(i); else cat_id = ids.get(i);
                dialog.dismiss();
                // Returns false after dismissing, so the tap is not reported as consumed.
                return false;
            }
        });
        dialog.show();
    }

    /** Fills the header/child titles and the flat id/title lists from a {list: [{title, childs: [{id, title}]}]} reply. */
    static void fillTree(JSONObject json, List<String> headers, HashMap<String, List<String>> children,
                         List<String> titles, List<String> ids) throws JSONException {
        // The method appends and never clears, so a second call on the same lists would duplicate
        // entries. A missing "list" key throws before anything is added.
        JSONArray list = json.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject group = list.getJSONObject(i);
            // A group with a null childs entry is left out entirely, so it adds neither a header
            // nor ids, and the flat lists stay aligned with the headers that are shown.
            if (group.isNull("childs")) continue;
            headers.add(group.getString("title"));
            List<String> child = new ArrayList<>();
            JSONArray childs = group.getJSONArray("childs");
            for (int j = 0; j < childs.length(); j++) {
                child.add(childs.getJSONObject(j).getString("title"));
                // The id and title lists grow together, so index i refers to the same child in
                // both.
                ids.add(childs.getJSONObject(j).getString("id"));
                titles.add(childs.getJSONObject(j).getString("title"));
            }
            // The child list is stored under the group title that was added to headers above,
            // which is the key the picker uses to find it again.
            children.put(group.getString("title"), child);
        }
    }

    private class Group extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            return userFunctionsJob.Group();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // On a failed call the lists stay empty, the picker and send button stay disabled and
            // the loading panel stays visible.
            if (json == null) return;
            try {
                fillTree(json, listDataHeader, listDataChild, listDataHeaderTitle, listDataHeaderId);
                // The first category is the default; only then can the request be sent.
                if (listDataHeaderId.size() > 0) {
                    cat_id = listDataHeaderId.get(0);
                    tvCatTitle.setText(listDataHeaderTitle.get(0));
                    imgCustomerSendProject.setEnabled(true);
                }
                // The picker is enabled even when no category arrived; it then opens an empty
                // list.
                tvCatTitle.setEnabled(true);
                // Hidden only after parsing succeeds; a JSONException leaves the panel showing.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class Region extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            return userFunctionsJob.Region();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // No region reply leaves catr_id empty, and the request can still be sent without a
            // region.
            if (json == null) return;
            try {
                fillTree(json, listDataHeaderR, listDataChildR, listDataHeaderTitleR, listDataHeaderIdR);
                // As with categories, the first region is the default until the user picks
                // another.
                if (listDataHeaderIdR.size() > 0) {
                    catr_id = listDataHeaderIdR.get(0);
                    tvRegionCatTitle.setText(listDataHeaderTitleR.get(0));
                }
                // Region does not touch the send button; only a category makes the form sendable.
                tvRegionCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Args: title, category, text, time, user key, region, address. */
    private class Request extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            // The argument order here must match the order of the execute call in the send
            // button's click handler.
            return userFunctionsJob.CustomerSendProject(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Runs for every outcome, including a null reply, so the progress bar never stays on
            // after a finished call.
            pbsp.setVisibility(View.INVISIBLE);
            // Re-enabled for every outcome, including a null reply, so a failed or refused request
            // can be sent again.
            imgCustomerSendProject.setEnabled(true);
            if (json == null) {
                userFunctionsJob.toast("ارتباط با سرور برقرار نشد");
                return;
            }
            try {
                String message = json.getString("message");
                // The server marks success with err equal to "not", and this branch also uses the
                // reply's message as the toast.
                if ("not".equals(json.getString("err"))) {
                    userFunctionsJob.toast(message);
                    startActivity(new Intent(Activity_SendJob.this, Activity_Main.class));
                    finish();
                } else if (json.optInt("mustcharge") == 1) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Activity_SendJob.this, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage(message);
                    builder.setPositiveButton("خرید توشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the purchase screen on top of this one, so the form is still
                            // there when the user comes back.
                            startActivity(new Intent(Activity_SendJob.this, Activity_Tushe.class));
                        }
                    });
                    builder.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // Any other error shows the server's message, and the form stays open with its
                    // contents.
                    userFunctionsJob.toast(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
