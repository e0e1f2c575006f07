package info.ixvavio.kartushe.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the texts of the push notifications not yet seen, so that a new notification can list them;
 * a screen that shows messages clears them.
 */
public class MyPreferenceManager {

    private static final String PREF_NAME = "KartushePush";
    private static final String KEY_NOTIFICATIONS = "notifications";
    private SharedPreferences pref;

    public MyPreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Adds a text and returns all texts kept so far, one per line. */
    public String addNotification(String notification) {
        String old = pref.getString(KEY_NOTIFICATIONS, null);
        String all = old == null ? notification : old + "\n" + notification;
        pref.edit().putString(KEY_NOTIFICATIONS, all).commit();
        return all;
    }

    public void clear() {
        pref.edit().clear().commit();
    }
}
