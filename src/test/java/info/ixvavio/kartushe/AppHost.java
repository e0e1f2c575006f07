package info.ixvavio.kartushe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.Backend;
import info.ixvavio.kartushe.Activity.Activity_Main;

/**
 * The Android host for tests and the start command: the backend replacement (once per JVM, the
 * app pointed at it through the JVM's proxy setting), the launcher start, and what a screen shows.
 */
public final class AppHost {

    private static Backend backend;

    private AppHost() {
    }

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        return backend;
    }

    /** Starts the launcher activity from its launcher intent, as Android does. */
    public static Activity_Main launch() throws Exception {
        backend();
        if (System.getProperty("applog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<Activity_Main> c = Robolectric.buildActivity(Activity_Main.class, intent).setup();
        settle();
        return c.get();
    }

    /** Runs the main looper until the background requests have answered. */
    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return true;
            Thread.sleep(40);
        }
        return false;
    }

    /** The texts a screen shows, one per line, list rows indented. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), out, "");
        return out.toString();
    }

    private static void dump(View v, StringBuilder out, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View row = a.getView(i, null, new FrameLayout(v.getContext()));
                StringBuilder r = new StringBuilder();
                dump(row, r, "");
                if (r.length() > 0) out.append(indent).append("- ").append(r.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), out, indent);
        }
    }
}
