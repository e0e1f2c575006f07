/*
 * Shows one chat conversation inside the drawer layout of its base class, in either customer mode
 * or service-man mode. onCreate reads the signed-in user from the local database and the
 * conversation keys from the intent extras. It then starts a background task that loads the
 * history into the shared MyApplication.itemSMess list, which backs the list adapter. Sending runs
 * a matching task that appends the server's copy of the sent message. While the screen is resumed,
 * a local broadcast receiver appends pushed messages whose room id matches sbid_id, the same value
 * this screen subscribes to as a topic.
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
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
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

public class Activity_MessageGoods extends DrawAllFrag {

    private TextView tvMsgTitle;
    private LinearLayout progress;
    private ListView lvMessage;
private EditText edtMessageText;
private ImageView imgSendMessage;
private String chat_room_id;
    /**
     * Filled from intent extras, except usersname, which comes from the user table. uSC "1"
     * selects customer mode and "2" selects service-man mode. sbid_id is both the room id that
     * pushes are matched against and the topic subscribed to. usersname, sid and sbid_id are
     * passed to every request in that order.
     */
    private String sid,sbid_id,usersid,usersname,check,uSC;
private UserFunctionsGoods userFunctions;
private ProgressBar pbsr;
    private DatabaseHandler db;
    private BroadcastReceiver mRegistrationBroadcastReceiver;


   /**
    * Registering here and unregistering in onPause means pushes are only added to the list while
    * this screen is in front. The receiver already exists because onCreate always runs before
    * onResume.
    */
   protected void onResume() {
        super.onResume();


       LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications();

    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume, so the
        // receiver never touches views of a paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Builds a cream row from the "message" extra, but only when that message's chat room id
     * equals sbid_id. If sbid_id is null every push is dropped. The picture is "1" in customer
     * mode and "2" otherwise; for example, uSC "2" gives picture "2".
     */
    private void handlePushNotification(Intent intent) {
        Message message = (Message) intent.getSerializableExtra("message");

        String chatRoomId = message != null ? message.getChatroomid() : null;

        // verifying the message and that it belongs to this chat room
        if (message != null && chatRoomId != null && sbid_id != null
                && sbid_id.equals(chatRoomId)) {

            SendMessageModal sendMess = new SendMessageModal();
            sendMess.username = message.getFullname();
            sendMess.text = message.getMessage();
            sendMess.time = message.getCreatedAt();
            sendMess.color = "#fff8e4";

            if ("1".equals(uSC)) {
                sendMess.picture = "1";
            } else {
                sendMess.picture = "2";
            }

            MyApplication.itemSMess.add(sendMess);
            sendmessadapter.notifyDataSetChanged();

            // Scrolls only when there are at least two rows. With 3 rows it scrolls to position 2,
            // the newest.
            if (sendmessadapter.getCount() > 1) {
                lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
            }

        }
    }
    /**
     * Wraps MyApplication.itemSMess, so each path shows a new row by adding to that list and then
     * calling notifyDataSetChanged.
     */
    private ArrayAdapter sendmessadapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userFunctions = new UserFunctionsGoods(this);
        MyApplication.currentActivity = this;
        db = new DatabaseHandler(getApplicationContext());
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_message_goods, null, false);
        // Index 0 places the inflated chat layout as the first child of the drawer layout owned by
        // the base class.
        drawerLayout.addView(contentView, 0);

        MyApplication.getInstance().getPrefManager().clear();
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("پیام");
        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                                finish();
            }
        });
        tvMsgTitle = (TextView) findViewById(R.id.tvTextMessageBetweenUser);
        progress = (LinearLayout) findViewById(R.id.progress);
        lvMessage = (ListView) findViewById(R.id.lvMessage);
        edtMessageText = (EditText) findViewById(R.id.edtMessageText);
        imgSendMessage = (ImageView) findViewById(R.id.imgSendMessage);
        pbsr = (ProgressBar)findViewById(R.id.pbsr);

        // The adapter shares the static list, so clearing it here makes the screen start empty
        // rather than showing rows left from an earlier chat.
        sendmessadapter = new SendMessageAdapter(MyApplication.itemSMess);
        sendmessadapter.clear();
        lvMessage.setAdapter(sendmessadapter);




        // Only usersname is sent with requests. It is read before the extras because every request
        // started below needs it.
        final HashMap<String, String> user = db.getUserDetails();
        usersid = user.get("person_sid");
        usersname = user.get("person_username");
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras every key stays null. With uSC null, no history loads and the send button
        // does nothing.
        if (bundle != null) {
            sbid_id = bundle.getString("sbid_id");
            sid = bundle.getString("sid");
            check = bundle.getString("check");
            uSC = bundle.getString("usc");
            chat_room_id = bundle.getString("chat_room_id");
        }
        // check "1" hides both input views, leaving a read-only conversation.
        if ("1".equals(check)) {
            imgSendMessage.setVisibility(View.GONE);
            edtMessageText.setVisibility(View.GONE);
        }

                imgSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored. Otherwise the small progress bar appears and the sending
                // task matching uSC runs. For example, uSC "2" runs Message_stext with the current
                // text.
                if (!"".equals(edtMessageText.getText().toString())) {
                    pbsr.setVisibility(View.VISIBLE);
                    if ("1".equals(uSC)) {
                        if (userFunctions.isConnectingToInternet()) {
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

        // The full-screen progress is shown only when a history request is actually started. The
        // list task hides it again.
        if ("1".equals(uSC)) {        // mesageList Customer
            if (userFunctions.isConnectingToInternet()) {
                progress.setVisibility(View.VISIBLE);
                new Message_clist().execute(usersname, sid, sbid_id);
            }
        } else if ("2".equals(uSC)) {          // MessageList Service man
            if (userFunctions.isConnectingToInternet()) {
                progress.setVisibility(View.VISIBLE);
               new Message_slist().execute(usersname, sid, sbid_id);
            }
        }


       // Only intents whose action is "pushNotification" are handled; this matches the filter used
       // in onResume.
       mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {

                    handlePushNotification(intent);

                } }  };

     // Uses sbid_id as the topic, so the pushes received here carry the room id that
     // handlePushNotification compares against.
     subscribeToGlobalTopic(sbid_id);

    }



    /**
     * Posts a message as the service man. Any exception in the request yields a null result, which
     * onPostExecute treats as nothing to show.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                   if (json != null) {
                       // Expects a "data" object with userFUllName, message and created_at. A
                       // missing key goes to the catch, so no row is added and the typed text
                       // stays in the box.
                       JSONObject obj = json.getJSONObject("data");

                       SendMessageModal sendMess = new SendMessageModal();
                       sendMess.username = obj.getString("userFUllName");
                       sendMess.text = obj.getString("message");
                       sendMess.time = obj.getString("created_at");
                       sendMess.color = "#ffffff";
                       // The service man's own message is white with picture "1". Message_ctext
                       // sets no picture.
                       sendMess.picture = "1";
                       MyApplication.itemSMess.add(sendMess);
                       sendmessadapter.notifyDataSetChanged();
                       if (sendmessadapter.getCount() > 1) {
                           lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
                       }
                       // The box is cleared only after the server's copy has been added, so a
                       // failed send keeps the text for another try.
                       edtMessageText.setText("");
                   }
                // Hidden on a null result as well, and by the catch when a key is missing.
                pbsr.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                pbsr.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same flow as Message_stext but calls the customer endpoint. The picture is left unset for
     * the customer's own message.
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

        protected void onPostExecute(JSONObject json) {
            try {
                   if (json != null) {
                       JSONObject obj = json.getJSONObject("data");

                       SendMessageModal sendMess = new SendMessageModal();
                       sendMess.username = obj.getString("userFUllName");
                       sendMess.text = obj.getString("message");
                       sendMess.time = obj.getString("created_at");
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
     * Loads the whole history for the service man. Rows are appended to the list that onCreate
     * cleared.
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

        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // The value is discarded, but a missing "message" key throws here, skips all
                    // rows, and the catch hides the progress.
                    json.getString("message");
                    String err = json.getString("err");
                    // Rows are added only when err is "not". Any other value leaves the list empty
                    // and just hides the progress.
                    if ("not".equals(err)) {
                        JSONArray arr = json.getJSONArray("mess");

                        // Each row is added and shown as it is parsed. A bad entry in the middle
                        // keeps the rows before it and drops the rest.
                        for (int i = 0; i <= arr.length() - 1; i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            SendMessageModal sendMess = new SendMessageModal();
                            sendMess.username = obj.getString("fullname");
                            sendMess.text = obj.getString("text");
                            sendMess.time = obj.getString("date");
                            // In this mode iscustomer true gives a cream row with no picture.
                            // False marks the service man's own message: white with picture "1".
                            Boolean color = obj.getBoolean("iscustomer");
                            if (color == true) {
                                sendMess.color = "#fff8e4";
                            } else {
                                sendMess.color = "#ffffff";
                                sendMess.picture = "1";
                            }
                            MyApplication.itemSMess.add(sendMess);
                            sendmessadapter.notifyDataSetChanged();
                            if (sendmessadapter.getCount() > 1) {
                                lvMessage.smoothScrollToPosition(sendmessadapter.getCount() - 1);
                            }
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
     * Loads the whole history for the customer. It follows the same steps and error handling as
     * Message_slist.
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

        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    json.getString("message");

                    String err = json.getString("err");
                    if ("not".equals(err)) {
                        JSONArray arr = json.getJSONArray("mess");
                        for (int i = 0; i <= arr.length() - 1; i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            SendMessageModal sendMess = new SendMessageModal();
                            sendMess.username = obj.getString("fullname");
                            sendMess.text = obj.getString("text");
                            sendMess.time = obj.getString("date");
                            // The mapping is reversed from Message_slist. The customer's own rows
                            // (iscustomer true) are white. The service man's rows are cream with
                            // picture "1", so in both modes the viewer's own messages are white.
                            Boolean color = obj.getBoolean("iscustomer");
                            if (color == true) {
                                sendMess.color = "#ffffff";
                            } else {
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
                // Runs after a success, a null result, or an err other than "not", so the progress
                // never stays visible after the task ends.
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progress.setVisibility(View.GONE);
            }
        }
    }


    // Subscribing to the chat room's topic to receive its notifications
    private void subscribeToGlobalTopic(String global_topic) {
        // Asks GcmIntentService to subscribe, passing the action under "key" and the topic name
        // under "topic". The topic is null when the screen was opened without extras.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "subscribe");
        intent.putExtra("topic", global_topic);
        startService(intent);
    }
}
