/*
 * Stores at most one user in a single SQLite table. addUser empties the table before inserting,
 * getUserDetails reads the first row into a map keyed by column names, and deleteUsers empties the
 * table. Each method opens and closes the database itself, so calls need no set order.
 */
package info.ixvavio.kartushe.Lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the logged-in user: one row with the server's key and the role ("1" customer, "2" service man).
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "kartushe";
    private static final String TABLE_LOGIN = "login";
    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "person_username";
    private static final String KEY_SID = "person_sid";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the rowid alias, so SQLite assigns it on insert.
        db.execSQL("CREATE TABLE " + TABLE_LOGIN + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_USERNAME + " TEXT, " + KEY_SID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored user, and the user has to log in again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
        onCreate(db);
    }

    /** Stores the user, replacing any earlier one. */
    public void addUser(String user_seckey, String sid) {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row, which keeps the table at one row after the
        // insert.
        db.delete(TABLE_LOGIN, null, null);
        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, user_seckey);
        values.put(KEY_SID, sid);
        db.insert(TABLE_LOGIN, null, values);
        db.close();
    }

    /** The stored user's person_username and person_sid; empty when nobody is logged in. */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_LOGIN, new String[]{KEY_USERNAME, KEY_SID}, null, null, null, null, null);
        // On an empty table moveToFirst returns false and the map stays empty, so get on either
        // key returns null.
        if (cursor.moveToFirst()) {
            // Column indexes 0 and 1 follow the order of the projection passed to query.
            user.put(KEY_USERNAME, cursor.getString(0));
            user.put(KEY_SID, cursor.getString(1));
        }
        cursor.close();
        db.close();
        return user;
    }

    public void deleteUsers() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_LOGIN, null, null);
        db.close();
    }
}
