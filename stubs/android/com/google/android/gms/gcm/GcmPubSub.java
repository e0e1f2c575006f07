/*
 * Stand-in for Google's GCM topic subscriptions (play-services-gcm is not served): records the
 * subscribed topics in the app's preferences; deliver() hands a push sent to a subscribed topic to
 * the app's listener service, the way GCM delivers it (a RECEIVE intent to that service).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GcmPubSub {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    public void subscribe(String token, String topic, Bundle extras) {
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).commit();
    }

    public void unsubscribe(String token, String topic) {
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        topics.remove(topic);
        prefs.edit().putStringSet("topics", topics).commit();
    }

    /** The topics subscribed so far, as "/topics/<name>". */
    public Set<String> getTopics() {
        return new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
    }

    /** Delivers a push sent to "/topics/<name>"; returns false when the app is not subscribed to it. */
    public static boolean deliver(Context context, String from, Bundle data) {
        if (!getInstance(context).getTopics().contains(from)) return false;
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return false;
        intent.setClassName(context, services.get(0).serviceInfo.name);
        intent.putExtras(data);
        intent.putExtra("from", from);
        context.startService(intent);
        return true;
    }
}
