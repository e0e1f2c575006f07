package info.ixvavio.kartushe;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import backend.Backend;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.gcm.GcmPubSub;
import info.ixvavio.kartushe.Activity.Activity_Main;

/**
 * The Android host for tests and the start command: the backend replacement (once per JVM, the
 * app pointed at it through the JVM's https proxy setting and trusting its certificate), the launcher start, and what a screen shows.
 */
public final class AppHost {

    private static Backend backend;

    private AppHost() {
    }

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend(0);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(backend.port()));
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(backend.ssl.getSocketFactory());
        }
        return backend;
    }

    /** Starts the app as {@link #start()} does and steps through the first-run tour, if one shows. */
    public static Activity_Main launch() throws Exception {
        Activity_Main main = start();
        tour(main);
        return main;
    }

    /** Starts the launcher activity from its launcher intent, as Android does. */
    public static Activity_Main start() throws Exception {
        backend().down = null;
        if (System.getProperty("applog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        // each test has its own storage folders: FileProvider must not keep an earlier test's roots
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // nor an earlier test's screens still registered for local broadcasts
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // as on a device: the user granted the permissions the home screen asks for
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity_Main main = show(Activity_Main.class, intent);
        settle();
        return main;
    }

    /** The tour step that shows over the screen, or null. */
    public static ShowcaseView step(Activity screen) {
        ViewGroup decor = screen.findViewById(android.R.id.content);
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            if (v instanceof ShowcaseView && ((ShowcaseView) v).isShowing()) return (ShowcaseView) v;
        }
        return null;
    }

    /** Steps through the tour that shows by each step's button, as the user would; returns the steps' titles. */
    public static List<String> tour(Activity screen) throws Exception {
        List<String> titles = new ArrayList<>();
        for (ShowcaseView step; (step = step(screen)) != null && titles.size() < 10; ) {
            Object text = field(step, "textDrawer");
            titles.add(String.valueOf(field(text, "titleString")));
            step.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
            settle();
        }
        return titles;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs the main looper until the background requests have answered. */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 500 && quiet < 4; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            closeFinished();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !Shadows.shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The screens shown, oldest first: the last one resumed, the others stopped, as Android keeps them. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static Object screensOf;

    /**
     * Creates a screen and, unless it finished in onCreate, shows it over the screen on top, which is
     * paused first and stopped once the new one shows, as Android does.
     */
    public static <T extends Activity> T show(Class<T> cls, Intent intent) {
        if (screensOf != RuntimeEnvironment.getApplication()) {
            screens.clear();
            screensOf = RuntimeEnvironment.getApplication();
        }
        ActivityController<?> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) below.pause();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        if (c.get().isFinishing()) {
            c.destroy();
            if (below != null) below.resume();
        } else {
            c.start().postCreate(null).resume().visible();
            if (below != null) below.stop();
            screens.add(c);
        }
        closeFinished();
        return c.get();
    }

    /** Screens that finished are paused (if on top), stopped and destroyed; the one beneath comes back. */
    private static void closeFinished() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> c = screens.get(i);
            if (!c.get().isFinishing()) continue;
            boolean top = i == screens.size() - 1;
            screens.remove(i);
            if (top) c.pause().stop();
            c.destroy();
            if (top && !screens.isEmpty()) screens.get(screens.size() - 1).restart().resume();
        }
    }

    /** The user leaves the app (the home button): the screen on top is paused and stopped. */
    public static void leave() {
        screens.get(screens.size() - 1).pause().stop();
        screens.clear();
    }

    /** Waits for the next screen the app starts, from any screen, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws Exception {
        final Intent[] started = new Intent[1];
        if (!waitUntil(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null)) {
            throw new AssertionError("no screen was started");
        }
        Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        T activity = show(cls, started[0]);
        settle();
        return activity;
    }

    /** Runs the services the app started, as Android would (an IntentService handles its intent). */
    public static void runServices() throws Exception {
        Intent intent;
        boolean ran;
        do {
            ran = false;
            while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(cls, intent).create().get();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
                ran = true;
            }
            settle();
        } while (ran);
    }

    /** The camera: answers a capture request by writing a 1024x768 photo where the screen asked for it. */
    public static void takePhoto(Activity screen, File file) throws Exception {
        Intent capture = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        ImageIO.write(new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(file), 1024, 768);
        Shadows.shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        settle();
    }

    /** The gallery: answers a pick with a content Uri whose provider gives the picture but no file path. */
    public static void pickFromGallery(Activity screen) throws Exception {
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("picked", ".jpg");
        ImageIO.write(new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Uri picked = Uri.parse("content://gallery.example/images/" + file.getName());
        Shadows.shadowOf(screen.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(file));
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
    }

    /** Picks an item of the last BottomDialog by its title. */
    public static void pick(String title) {
        LinearLayout items = (LinearLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.contentEquals(((TextView) items.getChildAt(i)).getText())) items.getChildAt(i).performClick();
        }
    }

    private static int delivered;

    /** Hands the pushes the server sent to the GCM stand-in, which delivers those of subscribed topics. */
    public static void deliverPushes() throws Exception {
        runServices();
        while (delivered < Backend.PUSH_OUTBOX.size()) {
            Backend.Push push = Backend.PUSH_OUTBOX.get(delivered++);
            Bundle data = new Bundle();
            for (java.util.Map.Entry<String, String> e : push.data.entrySet()) data.putString(e.getKey(), e.getValue());
            GcmPubSub.deliver(RuntimeEnvironment.getApplication(), "/topics/" + push.topic, data);
        }
        runServices();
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
