/*
 * Shows one conversation thread and lets the user post to it. onCreate reads the conversation ids
 * and a role code (usc) from the intent extras. It loads the history with one of two list tasks
 * and wires the send button to one of two send tasks: role "1" uses the customer calls and role
 * "2" the service-man calls. Every message, whether loaded, sent or pushed, is appended to the
 * shared MyApplication.itemSMess list that backs the adapter, and the list then scrolls to its
 * end. Pushed messages arrive as local broadcasts, handled only between onResume and onPause, and
 * are kept only when their chat room id equals sbid_id, the topic subscribed to at the end of
 * onCreate.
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
import info.ixvavio.kartushe.Lib.UserFunctionsJob;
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

public class Activity_MessageJob extends DrawAllFrag {
    private UserFunctionsJob userFunctions;
    /**
     * These are intent extras, except usersname, which comes from the local user record; sbid_id
     * is both the topic subscribed to and the chat room id that an incoming push must match.
     */
    private String usersid, usersname, sid, uSC, sbid_id, check, chat_room_id;
    private ListView lvMessage;
    private ImageView imgSendMessage;
    /**
     * Backed by MyApplication.itemSMess: the tasks and the push handler add to that list and then
     * call notifyDataSetChanged.
     */
    private ArrayAdapter sendmessadapter;
    private EditText edtMessageText;
    private TextView tvMsgTitle;
    private DatabaseHandler db;
    /**
     * Spinner for a send in progress; progress below is the panel shown while the history loads.
     */
    private ProgressBar pbsr;
    private LinearLayout progress;
    /**
     * Built in onCreate, which runs before the first onResume registers it, and unregistered in
     * onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    @Override
    protected void onResume() {
        // Because registration is undone in onPause, pushes that arrive while this screen is
        // paused are not added here.
        super.onResume();

        // register the push notification receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications();
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs each registerReceiver in onResume with exactly one
        // unregisterReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Handling new push message, will add the message to
     * the list view and scroll it to bottom
     */
    private void handlePushNotification(Intent intent) {
        Message message = (Message) intent.getSerializableExtra("message");

        // A null message or chat room id makes the check below fail, so such broadcasts are
        // dropped.
        String chatRoomId = message != null ? message.getChatroomid() : null;
        // verifying the push notification belongs to particular topic
        // it will ignore rest of the notifications

        if (message != null && chatRoomId != null && sbid_id != null && sbid_id.equals(chatRoomId)) {
            SendMessageModal sendMess = new SendMessageModal();
            sendMess.username = message.getFullname();
            sendMess.text = message.getMessage();
            sendMess.time = message.getCreatedAt();
            // Pushed messages come from the other side and take "#fff8e4", the color both list
            // tasks give the other party's history entries; the viewer's own messages use
            // "#ffffff".
            sendMess.color = "#fff8e4";
            // The picture code follows the role: usc "1" gives "1", any other value gives "2".
            if ("1".equals(uSC)) {
                sendMess.picture =  "1";
            } else {
                sendMess.picture = "2";
            }
            MyApplication.itemSMess.add(sendMess);

            sendmessadapter.notifyDataSetChanged();
            // Scrolls only when there are at least two rows; with 5 rows it moves to index 4.
            if (sendmessadapter.getCount() > 1)
                lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userFunctions = new UserFunctionsJob(this);
        MyApplication.currentActivity = this;
        db = new DatabaseHandler(getApplicationContext());

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_message_job, null, false);
        // The inflated screen is inserted at index 0 of the drawer layout supplied by DrawAllFrag,
        // ahead of its other children.
        drawerLayout.addView(v, 0);
        MyApplication.getInstance().getPrefManager().clear();

        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null /* class override */);

        ((TextView) findViewById(R.id.tvTitle)).setText("پیام");
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvMsgTitle = (TextView) findViewById(R.id.tvTextMessageBetweenUser);

        progress = (LinearLayout) findViewById(R.id.progress);
        lvMessage = (ListView) findViewById(R.id.lvMessage);
        edtMessageText = (EditText) findViewById(R.id.edtMessageText);
        imgSendMessage = (ImageView) findViewById(R.id.imgSendMessage);
        pbsr = (ProgressBar) findViewById(R.id.pbsr);

        // The adapter is cleared before it is attached, so entries left in the shared list by a
        // previous conversation don't show.
        sendmessadapter = new SendMessageAdapter(MyApplication.itemSMess);
        sendmessadapter.clear();
        lvMessage.setAdapter(sendmessadapter);

        // The local user record supplies the user name that is sent with every list and send
        // request.
        HashMap<String, String> user = db.getUserDetails();
        usersid = user.get("person_sid");
        usersname = user.get("person_username");

        Intent intent = getIntent();
        Bundle i = intent.getExtras();
        // Without extras all these fields stay null, so neither role branch below matches and
        // nothing is loaded or sent.
        if (i != null) {
            sbid_id = i.getString("sbid_id");
            sid = i.getString("sid");
            check = i.getString("check");
            uSC = i.getString("usc");
            chat_room_id = i.getString("chat_room_id");
        }
        // A check value of "1" makes the thread read-only by hiding the input field and the send
        // button.
        if ("1".equals(check)) {
            imgSendMessage.setVisibility(View.GONE);
            edtMessageText.setVisibility(View.GONE);
        }

        imgSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only exactly empty text is skipped; text made only of spaces is still sent.
                if (!"".equals(edtMessageText.getText().toString())) {

                    // The spinner is hidden again in the send task's onPostExecute.
                    pbsr.setVisibility(View.VISIBLE);
                    if ("1".equals(uSC)) {
                        if (userFunctions.isConnectingToInternet()) {
                            // Arguments are user name, sid, sbid_id and the text, in the order the
                            // task passes them to the request.
                            new Message_ctext().execute(usersname, sid, sbid_id, edtMessageText.getText().toString());
                        }
                    } else if ("2".equals(uSC)) {
                        if (userFunctions.isConnectingToInternet()) {
                            new Message_stext().execute(usersname, sid, sbid_id, edtMessageText.getText().toString());
                        }
                    }
                }
            }
        });

        // The history load follows the same role split as sending: "1" runs the customer list task
        // and "2" the service-man one, and the task hides the panel when it finishes.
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

        /**
         * Broadcast receiver called when a new push notification is received
         * */
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            // The action check repeats what the IntentFilter registered in onResume already limits
            // to "pushNotification".
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    handlePushNotification(intent);
                }
            }
        };

        // Subscribing to the conversation's topic
        subscribeToGlobalTopic(sbid_id);
    }

    // Subscribing to the given topic
    private void subscribeToGlobalTopic(String topic) {
        // Asks GcmIntentService to subscribe to the topic; onCreate passes sbid_id, the same id
        // handlePushNotification uses to accept pushes.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "subscribe");
        intent.putExtra("topic", topic);
        startService(intent);
    }

    /**
     * Sends text as the service man (role "2") and appends the server's copy of the saved message
     * as a new row.
     */
    private class Message_stext extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Any exception leaves json null, which onPostExecute treats as a failed send.
            JSONObject json = null;
            try {
                json = userFunctions.ServiceManMsgText(args[0], args[1], args[2], args[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // The row is built from the server's "data" object rather than the typed text,
                    // so the name and time are the ones the server stored.
                    JSONObject userdetails = json.getJSONObject("data");

                    SendMessageModal sendMess = new SendMessageModal();
                    sendMess.username = userdetails.getString("userFUllName");
                    sendMess.text = userdetails.getString("message");
                    sendMess.time = userdetails.getString("created_at");
                    // The viewer's own message: color "#ffffff", picture "1".
                    sendMess.color = "#ffffff";
                    sendMess.picture = "1";
                    MyApplication.itemSMess.add(sendMess);

                    sendmessadapter.notifyDataSetChanged();
                    if (sendmessadapter.getCount() > 1)
                        lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
                    // The input is cleared only after a reply, so a failed send keeps the typed
                    // text.
                    edtMessageText.setText("");
                }
                // The spinner is hidden on success, on a null reply, and in the catch below on a
                // JSON error.
                pbsr.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                pbsr.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Same flow as Message_stext, but through the customer call, and it sets no picture on the new
     * row.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    JSONObject userdetails = json.getJSONObject("data");

                    SendMessageModal sendMess = new SendMessageModal();
                    sendMess.username = userdetails.getString("userFUllName");
                    sendMess.text = userdetails.getString("message");
                    sendMess.time = userdetails.getString("created_at");
                    sendMess.color = "#ffffff";
                    MyApplication.itemSMess.add(sendMess);

                    sendmessadapter.notifyDataSetChanged();
                    if (sendmessadapter.getCount() > 1)
                        lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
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
     * Loads the history as seen by the service man and fills the shared message list.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // The value is not used, but a missing "message" key throws and skips every
                    // row.
                    json.getString("message");
                    String err = json.getString("err");
                    // Rows are added only when "err" is "not"; any other value leaves the thread
                    // empty.
                    if ("not".equals(err)) {
                        JSONArray messages = json.getJSONArray("mess");
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject message = messages.getJSONObject(i);

                            SendMessageModal sendMess = new SendMessageModal();
                            sendMess.username = message.getString("fullname");
                            sendMess.text = message.getString("text");
                            sendMess.time = message.getString("date");
                            // From the service man's side, customer entries take the other-party
                            // color "#fff8e4", and his own take "#ffffff" with picture "1", as
                            // Message_stext sets them.
                            Boolean color = message.getBoolean("iscustomer");
                            if (color) {
                                sendMess.color = "#fff8e4";
                            } else {
                                sendMess.color = "#ffffff";
                                sendMess.picture =  "1";
                            }
                            MyApplication.itemSMess.add(sendMess);

                            sendmessadapter.notifyDataSetChanged();
                            if (sendmessadapter.getCount() > 1)
                                lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
                        }
                    }
                }
                // A JSON error partway through the loop keeps the rows already added and still
                // hides the panel.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the history as seen by the customer; the colors are swapped from Message_slist.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    json.getString("message");
                    String err = json.getString("err");
                    if ("not".equals(err)) {
                        JSONArray messages = json.getJSONArray("mess");
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject message = messages.getJSONObject(i);

                            SendMessageModal sendMess = new SendMessageModal();
                            sendMess.username = message.getString("fullname");
                            sendMess.text = message.getString("text");
                            sendMess.time = message.getString("date");
                            Boolean color = message.getBoolean("iscustomer");
                            // Customer entries are the viewer's own here ("#ffffff", no picture);
                            // the service man's entries get picture "1" and "#fff8e4".
                            if (color) {
                                sendMess.color = "#ffffff";
                            } else {
                                sendMess.picture =  "1";
                                sendMess.color = "#fff8e4";
                            }
                            MyApplication.itemSMess.add(sendMess);

                            sendmessadapter.notifyDataSetChanged();
                            if (sendmessadapter.getCount() > 1)
                                lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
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
}
