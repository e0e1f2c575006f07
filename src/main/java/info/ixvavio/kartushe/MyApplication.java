package info.ixvavio.kartushe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.google.firebase.analytics.FirebaseAnalytics;

import info.ixvavio.kartushe.Models.MainEndModal;
import info.ixvavio.kartushe.Models.MainNewModal;
import info.ixvavio.kartushe.Models.MainProfileEndModal;
import info.ixvavio.kartushe.Models.MainProfileProgressModal;
import info.ixvavio.kartushe.Models.MainProgressModal;
import info.ixvavio.kartushe.Models.PanelEndModal;
import info.ixvavio.kartushe.Models.PanelNewModal;
import info.ixvavio.kartushe.Models.PanelNotEndModal;
import info.ixvavio.kartushe.Models.PanelProgressModal;
import info.ixvavio.kartushe.Models.SearchModal;
import info.ixvavio.kartushe.Models.SendMessageModal;
import info.ixvavio.kartushe.Models.ServiceManBidModal;
import info.ixvavio.kartushe.helper.MyPreferenceManager;

import java.util.ArrayList;

/**
 * The application: app-wide state shared between the screens and their adapters.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private MyPreferenceManager pref;

    /** The screen that last showed itself; requests and adapters start screens from it. */
    public static Activity currentActivity;
    public static Context context;
    public static LayoutInflater inflater;
    public static FirebaseAnalytics mFirebaseAnalytics;

    /** Picture previews and the file names of the pictures to upload (under <ext>/<package>/). */
    public static Bitmap image1, image2, image3;
    public static String Pic1SavePathInDevice = "", Pic2SavePathInDevice = "", Pic3SavePathInDevice = "";
    /** Which picture slot started the picker. */
    public static int reqCode;
    public static int imageSize;

    public static ArrayList<MainNewModal> itemNew = new ArrayList<>(), itemJobNew = new ArrayList<>(), itemKalaNew = new ArrayList<>();
    public static ArrayList<MainProgressModal> itemProgress = new ArrayList<>(), itemKalaProgress = new ArrayList<>();
    public static ArrayList<MainEndModal> itemEnd = new ArrayList<>(), itemKalaEnd = new ArrayList<>();
    public static ArrayList<PanelNewModal> itemPNew = new ArrayList<>(), itemPCustomer = new ArrayList<>(),
            itemECustomer = new ArrayList<>(), itemJobPNew = new ArrayList<>(), itemkalaPNew = new ArrayList<>(),
            itemkalaPCustomer = new ArrayList<>(), itemkalaECustomer = new ArrayList<>();
    public static ArrayList<PanelNotEndModal> itemPNotEnd = new ArrayList<>(), itemJobPNotEnd = new ArrayList<>(),
            itemkalaPNotEnd = new ArrayList<>();
    public static ArrayList<PanelProgressModal> itemPProgress = new ArrayList<>(), itemkalaPProgress = new ArrayList<>();
    public static ArrayList<PanelEndModal> itemPEnd = new ArrayList<>(), itemkalaPEnd = new ArrayList<>();
    public static ArrayList<SearchModal> itemSearch = new ArrayList<>(), itemJobSearch = new ArrayList<>(),
            itemGoodsSearch = new ArrayList<>();
    public static ArrayList<MainProfileProgressModal> itemProfileProgress = new ArrayList<>();
    public static ArrayList<MainProfileEndModal> itemProfileEnd = new ArrayList<>();
    public static ArrayList<SendMessageModal> itemSMess = new ArrayList<>();
    public static ArrayList<ServiceManBidModal> itemSManBid = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        context = getApplicationContext();
        inflater = LayoutInflater.from(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The screens set currentActivity in onCreate; a screen shown again by going back sets it here.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { currentActivity = activity; }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public MyPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new MyPreferenceManager(this);
        }
        return pref;
    }
}
