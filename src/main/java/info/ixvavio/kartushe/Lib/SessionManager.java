/*
 * Keeps session flags and small settings in the private SharedPreferences file "KartusheLogin",
 * with one key per value. Every setter writes through the single editor made in the constructor
 * and calls commit, so the value is stored before the call returns. Every getter reads with a
 * default that applies when the key was never written. DrawAllFrag uses it for the login flag, the
 * notification-sound switch, the token flag and the catid that names a GCM topic.
 */
package info.ixvavio.kartushe.Lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Manages the user session state.
 */
public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "KartusheLogin";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String catid = "catid";
    private static final String goods_catid = "goods_catid";
    private static final String catid2 = "catid2";
    private static final String goods_catid2 = "goods_catid2";
    private static final String endless = "endless";
    private static final String check1 = "check1";
    private static final String check2 = "check2";
    private static final String switchs = "switchs";
    private static final String splash = "splash";
    private static final String token = "token";
    private static final String guest = "guest";
    private static final String KEY_NOTIFICATIONS_ID = "notifications_id";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }


    /**
     * catid is stored as an int, while catid2 under its own key is a String; the goods pair
     * follows the same split.
     */
    public void setCatid(int catids) {
        editor.putInt(catid, catids);
        editor.commit();
    }

    public void setCatid2(String catids) {
        editor.putString(catid2, catids);
        editor.commit();
    }

    public void setGoodscatid(int catids) {
        editor.putInt(goods_catid, catids);
        editor.commit();
    }

    public void setGoodscatid2(String catids) {
        editor.putString(goods_catid2, catids);
        editor.commit();
    }

    public void setEndless(int Endless) {
        editor.putInt(endless, Endless);
        editor.commit();
    }

    public void setToken(boolean Token) {
        editor.putBoolean(token, Token);
        editor.commit();
    }


    /**
     * This reads the current counter and writes it back plus one, so starting from an unset
     * counter (read as 0) the first call stores 1 and the next stores 2.
     */
    public void setId() {
        editor.putInt(KEY_NOTIFICATIONS_ID, getId() + 1);
        editor.commit();
    }

    public int getId() {
        return pref.getInt(KEY_NOTIFICATIONS_ID, 0);
    }

    public void setGuest(boolean Token) {
        editor.putBoolean(guest, Token);
        editor.commit();
    }

    public void setSwitchs(boolean Token) {
        editor.putBoolean(switchs, Token);
        editor.commit();
    }

    public void setCheck1(boolean Token) {
        editor.putBoolean(check1, Token);
        editor.commit();
    }

    public void setCheck2(boolean Token) {
        editor.putBoolean(check2, Token);
        editor.commit();
    }

    public void setSplashChecked(boolean Token) {
        editor.putBoolean(splash, Token);
        editor.commit();
    }

    public boolean ischeck1() {
        // Defaults to false when never stored, as does check2, so each tour runs on its first start.
        return pref.getBoolean(check1, false);
    }

    public int getCatid() {
        return pref.getInt(catid, 0);
    }

    public String getCatid2() {
        return pref.getString(catid2, "");
    }

    public int getGoodscatid() {
        return pref.getInt(goods_catid, 0);
    }

    public String getGoodscatid2() {
        return pref.getString(goods_catid2, "");
    }

    /**
     * Returns 10 until setEndless stores another value.
     */
    public int getEndless() {
        return pref.getInt(endless, 10);
    }

    /**
     * The primitive result is boxed, so this never returns null.
     */
    public Boolean getGuest() {
        return pref.getBoolean(guest, false);
    }

    public boolean ischeck2() {
        return pref.getBoolean(check2, false);
    }

    /**
     * Defaults to true, which is why DrawAllFrag shows the switch on before the user ever changes
     * it.
     */
    public boolean isSwitchs() {
        return pref.getBoolean(switchs, true);
    }
    public boolean isSplashChecked() {
        return pref.getBoolean(splash, false);
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    /**
     * Reads the flag written by setToken, which DrawAllFrag sets to true on logout; it is false
     * until first written.
     */
    public boolean doChangeToken() {
        return pref.getBoolean(token, false);
    }
}
