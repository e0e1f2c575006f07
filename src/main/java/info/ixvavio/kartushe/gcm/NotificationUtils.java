package info.ixvavio.kartushe.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

/**
 * Shows the push notifications and clears them when a screen opens.
 */
public class NotificationUtils {

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Shows the message under one notification that lists every message not yet seen; it sounds
     * only while the drawer's notification-sound switch is on.
     */
    public void showNotificationMessage(String title, String message, Intent intent) {
        SessionManager session = new SessionManager(mContext);
        String all = MyApplication.getInstance().getPrefManager().addNotification(message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // from Android 8 the channel decides the sound: one channel with it, one without
        String channel = session.isSwitchs() ? "kartushe_sound" : "kartushe_silent";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel c = new NotificationChannel(channel, "پیام ها", NotificationManager.IMPORTANCE_DEFAULT);
            if (!session.isSwitchs()) c.setSound(null, null);
            manager.createNotificationChannel(c);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channel)
                .setSmallIcon(R.drawable.customer_mes)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(all))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (session.isSwitchs()) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        session.setId();
        manager.notify(session.getId(), builder.build());
    }

    /** Removes every notification the app shows. */
    public static void clearNotifications() {
        NotificationManager manager = (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
