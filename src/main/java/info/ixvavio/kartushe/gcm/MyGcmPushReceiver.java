package info.ixvavio.kartushe.gcm;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;

import info.ixvavio.kartushe.Activity.Activity_Main;
import info.ixvavio.kartushe.Activity.Activity_Message;
import info.ixvavio.kartushe.Activity.Activity_MessageGoods;
import info.ixvavio.kartushe.Activity.Activity_MessageJob;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Models.Message;
import info.ixvavio.kartushe.MyApplication;

/**
 * Turns a GCM push into the local "pushNotification" broadcast (extras type, message,
 * chat_room_id) and, when the chat it belongs to is not on screen, into a notification.
 * Push data: type ("1" chat message, "2" the user's own), chat_room_id, title, fullname, message, created_at,
 * iscustomer (the sender's side).
 */
public class MyGcmPushReceiver extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // a chat is between its customer and one service man: a message from this user's own
        // side is one this user sent, already on the screen
        String sid = new DatabaseHandler(this).getUserDetails().get("person_sid");
        if (data.getString("iscustomer") != null && "1".equals(sid) == Boolean.parseBoolean(data.getString("iscustomer"))) return;
        int type = Integer.parseInt(data.getString("type", "2"));
        String chatRoomId = data.getString("chat_room_id");
        Message message = new Message(chatRoomId, data.getString("fullname"), data.getString("message"), data.getString("created_at"));

        Intent push = new Intent("pushNotification");
        push.putExtra("type", type);
        push.putExtra("message", message);
        push.putExtra("chat_room_id", chatRoomId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(push);

        if (!isChatOnScreen(chatRoomId)) {
            String title = data.getString("title", message.getFullname());
            new NotificationUtils(getApplicationContext()).showNotificationMessage(title, message.getMessage(),
                    new Intent(getApplicationContext(), Activity_Main.class));
        }
    }

    /** True when the screen showing is the chat of that bid, resumed: only then its receiver shows the message. */
    private boolean isChatOnScreen(String chatRoomId) {
        Activity current = MyApplication.currentActivity;
        if (chatRoomId == null || current == null || current.isFinishing()) return false;
        if (!(current instanceof LifecycleOwner)
                || !((LifecycleOwner) current).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            return false;
        if (!(current instanceof Activity_Message || current instanceof Activity_MessageGoods || current instanceof Activity_MessageJob))
            return false;
        return chatRoomId.equals(current.getIntent().getStringExtra("sbid_id"));
    }
}
