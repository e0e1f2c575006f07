/*
 * Handles one request per intent on the IntentService worker thread, choosing by the "key" extra.
 * It fetches the instance-ID token for the sender first. Then it either broadcasts the token
 * locally as "registrationComplete", subscribes to one topic, unsubscribes from a named topic, or,
 * for "unsubscribe" with no topic, drops every topic except "/topics/guest". Any failure, the
 * token fetch included, is only logged.
 */
package info.ixvavio.kartushe.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Registers with GCM and subscribes or unsubscribes push topics. Extra "key": register,
 * subscribe / name_subscribe, unsubscribe / name_unsubscribe; extra "topic" names the topic.
 */
public class GcmIntentService extends IntentService {

    /**
     * Serves both as the worker thread name passed to super and as the log tag.
     */
    private static final String TAG = GcmIntentService.class.getSimpleName();
    private static final String SENDER_ID = "kartushe";

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String key = intent.getStringExtra("key");
        String topic = intent.getStringExtra("topic");
        try {
            // The token is fetched before the key is checked, so every request needs it; if this
            // throws, no branch runs and the catch below logs the key.
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            // Only "register" hands the token out; the other branches pass it to the topic calls.
            if ("register".equals(key)) {
                Intent done = new Intent("registrationComplete");
                done.putExtra("token", token);
                LocalBroadcastManager.getInstance(this).sendBroadcast(done);
            } else if ("subscribe".equals(key) || "name_subscribe".equals(key)) {
                // with no topic named, the user's default topic
                pubSub.subscribe(token, "/topics/" + (topic == null ? "global" : topic), null);
            } else if ("unsubscribe".equals(key) && topic == null) {
                // a logged-out user: drop every topic but the guest's
                for (String t : pubSub.getTopics()) {
                    // The full name is compared, prefix included, so only an exact "/topics/guest"
                    // stays and "/topics/global" is dropped like any other.
                    if (!"/topics/guest".equals(t)) pubSub.unsubscribe(token, t);
                }
            } else if ("unsubscribe".equals(key) || "name_unsubscribe".equals(key)) {
                // Reached by "name_unsubscribe" with any topic, or "unsubscribe" with a topic;
                // only that one topic is dropped.
                pubSub.unsubscribe(token, "/topics/" + topic);
            }
        } catch (Exception e) {
            // The request is dropped with no retry and no broadcast, so a listener waiting for
            // "registrationComplete" hears nothing.
            Log.e(TAG, "GCM " + key + " failed: " + e);
        }
    }
}
