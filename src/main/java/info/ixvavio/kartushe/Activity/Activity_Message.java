/*
 * Shows one message thread inside the drawerLayout from DrawAllFrag and lets the user add messages
 * to it. onCreate reads the intent extras, then uses uSC to pick the Customer* requests ("1") or
 * the ServiceMan* requests ("2") and starts the matching list task. The send button starts the
 * matching text task. Loaded rows, sent rows and pushed rows are all appended to the static
 * MyApplication.itemSMess list behind the adapter, and the list scrolls to the end after each
 * append. A local receiver passes "pushNotification" broadcasts to handlePushNotification; it is
 * registered in onResume and removed in onPause.
 */
package info.ixvavio.kartushe.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.ixvavio.kartushe.Adapters.SendMessageAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.Message;
import info.ixvavio.kartushe.Models.SendMessageModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.GcmIntentService;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Message extends DrawAllFrag {

    private LinearLayout progress;
    private TextView tvMsgTitle;
    private DatabaseHandler db;

    private UserFunctions userFunctions;
    /**
     * Filled from the stored user and the intent extras. uSC chooses the request family, check "1"
     * makes the thread read-only, and sbid_id is both the thread key for pushed messages and the
     * subscribed topic.
     */
    private String usersid, usersname, sid, sbid_id, check, uSC, chat_room_id;
    private EditText edtMessageText;
    private ImageView imgSendMessage;
    /**
     * Backed by MyApplication.itemSMess, so notifyDataSetChanged is needed after each direct add
     * to that list.
     */
    private ArrayAdapter sendmessadapter;
    private ProgressBar pbsr;
    private ListView lvMessage;

    /**
     * Created in onCreate, which the activity lifecycle runs before the first onResume registers
     * it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause means pushed messages reach this screen
        // only while it is in the foreground.
        super.onResume();

        // register push notification receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications();
    }

    @Override
    protected void onPause() {
        // Must undo the onResume registration, or the receiver would keep a reference to this
        // activity after it leaves the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Handling new push message, will add the message to
     * list view and scroll it to bottom
     */
    private void handlePushNotification(Intent intent) {

        // A broadcast without a "message" extra gives null, which the check below turns into a
        // no-op.
        Message message = (Message) intent.getSerializableExtra("message");
        String chatRoomId = message != null ? message.getChatroomid() : null;

        // Only messages for the open thread are shown: with sbid_id "42", a message whose chat
        // room id is "42" is appended and one with "43" is dropped.
        if (message != null && chatRoomId != null && sbid_id != null && sbid_id.equals(chatRoomId)) {
            SendMessageModal sendMess = new SendMessageModal();
            sendMess.username = message.getFullname();
            sendMess.text = message.getMessage();
            sendMess.time = message.getCreatedAt();
            // Pushed rows always come from the other party, so they get the "#fff8e4" colour that
            // the list tasks use for the other side.
            sendMess.color = "#fff8e4";

            // Matches the list tasks, where picture "1" marks rows whose iscustomer is false: a
            // customer screen (uSC "1") receives service-man messages.
            if ("1".equals(uSC)) {
                sendMess.picture = "1";
            } else {
                sendMess.picture = "2";
            }

            MyApplication.itemSMess.add(sendMess);
            sendmessadapter.notifyDataSetChanged();

            // With one row or none there is nothing to scroll to.
            if (sendmessadapter.getCount() > 1) {
                lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userFunctions = new UserFunctions(this);
        // Publishes this screen in a static field on MyApplication.
        MyApplication.currentActivity = this;
        db = new DatabaseHandler(getApplicationContext());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_message, null, false);
        // Index 0 places the message layout ahead of any children drawerLayout already has.
        drawerLayout.addView(contentView, 0);
        MyApplication.getInstance().getPrefManager().clear();

        //############################## Set Persian Title ##########################
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("پیام");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null /* class override */);

        tvMsgTitle = (TextView) findViewById(R.id.tvTextMessageBetweenUser);

        progress = (LinearLayout) findViewById(R.id.progress);
        lvMessage = (ListView) findViewById(R.id.lvMessage);
        edtMessageText = (EditText) findViewById(R.id.edtMessageText);
        imgSendMessage = (ImageView) findViewById(R.id.imgSendMessage);
        pbsr = (ProgressBar) findViewById(R.id.pbsr);

        sendmessadapter = new SendMessageAdapter(MyApplication.itemSMess);
        // Empties the rows before loading, because itemSMess is static and would otherwise still
        // hold another thread's messages.
        sendmessadapter.clear();
        lvMessage.setAdapter(sendmessadapter);
        // usersname from the local database is sent as the first argument of every request.
        HashMap<String, String> user = db.getUserDetails();
        usersid = user.get("person_sid");
        usersname = user.get("person_username");

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // Without extras, uSC stays null, so no list loads and the send button does nothing past
        // the empty-text check.
        if (extras != null) {
            sbid_id = extras.getString("sbid_id");
            sid = extras.getString("sid");
            check = extras.getString("check");
            uSC = extras.getString("usc");
            chat_room_id = extras.getString("chat_room_id");

        }


        // check "1" removes the input row, leaving the thread view-only.
        if ("1".equals(check)) {
            imgSendMessage.setVisibility(View.GONE);
            edtMessageText.setVisibility(View.GONE);
        }

        imgSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored; the spinner is shown before the connectivity check.
                if (!"".equals(edtMessageText.getText().toString())) {
                    pbsr.setVisibility(View.VISIBLE);
                    if ("1".equals(uSC)) {
                        // With no connection no task starts and pbsr stays visible.
                        if (userFunctions.isConnectingToInternet())
                            new Message_ctext().execute(usersname, sid, sbid_id, edtMessageText.getText().toString());
                    } else if ("2".equals(uSC)) {
                        if (userFunctions.isConnectingToInternet()) {
                            new Message_stext().execute(usersname, sid, sbid_id, edtMessageText.getText().toString());
                        }
                    }
                }

            }
        });

        // Loads the existing thread once; a uSC other than "1" or "2" loads nothing.
        if ("1".equals(uSC)) {

            if (userFunctions.isConnectingToInternet()) {
                progress.setVisibility(View.VISIBLE);
                new Message_clist().execute(usersname, sid, sbid_id);
            }
        } else if ("2".equals(uSC)) {
            if (userFunctions.isConnectingToInternet()) {
                progress.setVisibility(View.VISIBLE);
                new Message_slist().execute(usersname, sid, sbid_id);
            }
        }

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The IntentFilter already limits the action, so this check only repeats that
                // filter.
                if (intent.getAction().equals("pushNotification")) {

                    handlePushNotification(intent);


                }

            }
        };

        // Asks GcmIntentService to subscribe to the thread id as a topic; the "key" extra tells
        // the service which operation to run.
        subscribeToGlobalTopic(sbid_id);
    }

    private void subscribeToGlobalTopic(String sbid_id) {
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "subscribe");
        intent.putExtra("topic", sbid_id);
        startService(intent);
    }

    /**
     * Sends one message for the "2" side. The args are (usersname, sid, sbid_id, text), and the
     * reply's "data" object is turned into a row in the user's own colour.
     */
    private class Message_stext extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ServiceManMsgText(args[0], args[1], args[2], args[3]);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    JSONObject jObj = json.getJSONObject("data");
                    SendMessageModal sendMess = new SendMessageModal();
                    sendMess.username = jObj.getString("userFUllName");
                    sendMess.text = jObj.getString("message");
                    sendMess.time = jObj.getString("created_at");
                    sendMess.color = "#ffffff";
                    // Marks this row with picture "1", the same value the list tasks give rows
                    // whose iscustomer is false.
                    sendMess.picture = "1";
                    MyApplication.itemSMess.add(sendMess);
                    sendmessadapter.notifyDataSetChanged();
                    if (sendmessadapter.getCount() > 1) {
                        lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
                    }
                    // The input is cleared only after a successful reply, so failed text stays in
                    // the box for another try.
                    edtMessageText.setText("");
                }
                pbsr.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                pbsr.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Customer-side counterpart of Message_stext, calling CustomerMsgText with the same argument
     * order; it leaves picture unset on the new row.
     */
    private class Message_ctext extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.CustomerMsgText(args[0], args[1], args[2], args[3]);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    JSONObject jObj = json.getJSONObject("data");
                    SendMessageModal sendMess = new SendMessageModal();
                    sendMess.username = jObj.getString("userFUllName");
                    sendMess.text = jObj.getString("message");
                    sendMess.time = jObj.getString("created_at");
                    sendMess.color = "#ffffff";
                    MyApplication.itemSMess.add(sendMess);
                    sendmessadapter.notifyDataSetChanged();
                    if (sendmessadapter.getCount() > 1) {
                        lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
                    }
                    edtMessageText.setText("");
                }
                pbsr.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                pbsr.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads the thread for the "2" side. Rows are read from the "mess" array only when "err"
     * equals "not". Each element needs fullname, text, date and a boolean iscustomer.
     */
    private class Message_slist extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ServiceManMsgList(args[0], args[1], args[2]);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                if (json != null) {
                    // The value is discarded, but getString throws JSONException when "message" is
                    // absent, which skips the list and goes to the catch.
                    json.getString("message");

                    String er = json.getString("err");
                    if ("not".equals(er)) {
                        JSONArray mess = json.getJSONArray("mess");
                        for (int i = 0; i < mess.length(); i++) {
                            JSONObject obj = mess.getJSONObject(i);
                            SendMessageModal sendMess = new SendMessageModal();
                            sendMess.username = obj.getString("fullname");
                            sendMess.text = obj.getString("text");
                            sendMess.time = obj.getString("date");
                            // On this side iscustomer true means the other party ("#fff8e4");
                            // false means the user's own side ("#ffffff", picture "1").
                            Boolean cl = obj.getBoolean("iscustomer");
                            if (cl)
                                sendMess.color = "#fff8e4";
                            else {
                                sendMess.color = "#ffffff";
                                sendMess.picture = "1";
                            }

                            MyApplication.itemSMess.add(sendMess);
                            // Notifying and scrolling for each row means a list of n messages
                            // triggers n refreshes; the final scroll lands on the last row.
                            sendmessadapter.notifyDataSetChanged();
                            if (sendmessadapter.getCount() > 1) {
                                lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
                            }
                        }
                    }

                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                // A bad element stops the loop partway, so rows before it stay in the list.
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Customer-side counterpart of Message_slist, calling CustomerMsgList with (usersname, sid,
     * sbid_id).
     */
    private class Message_clist extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.CustomerMsgList(args[0], args[1], args[2]);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                if (json != null) {
                    json.getString("message");

                    String er = json.getString("err");
                    if ("not".equals(er)) {
                        JSONArray mess = json.getJSONArray("mess");
                        for (int i = 0; i < mess.length(); i++) {
                            JSONObject obj = mess.getJSONObject(i);
                            SendMessageModal sendMess = new SendMessageModal();
                            sendMess.username = obj.getString("fullname");
                            sendMess.text = obj.getString("text");
                            sendMess.time = obj.getString("date");
                            // The colours are swapped relative to Message_slist: here iscustomer
                            // true is the user's own side ("#ffffff"). Rows with iscustomer false
                            // still get picture "1".
                            Boolean cl = obj.getBoolean("iscustomer");
                            if (cl)
                                sendMess.color = "#ffffff";
                            else {
                                sendMess.picture = "1";
                                sendMess.color = "#fff8e4";
                            }
                            MyApplication.itemSMess.add(sendMess);
                            sendmessadapter.notifyDataSetChanged();
                            if (sendmessadapter.getCount() > 1) {
                                lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
                            }
                        }
                    }

                }
                // Hides the loading overlay whether or not the reply held messages.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }

    }

}
