package com.cybevio.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store of the app's older versions: one table of name/value rows (deviceId, token, addr,
 * lat, lng). SplashScreen copies what it finds into the preferences; nothing writes it any more.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Returned by getToken when the store has no row for the name.
     */
    public static final String NULL = "NULL";

    private static final String DATABASE_NAME = "cybevio.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "tokens";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the valueColumn of the row whose keyColumn equals key, e.g.
     * getToken("name", "value", "deviceId"). Gives NULL when there is no such row or its value is
     * null.
     */
    public String getToken(String keyColumn, String valueColumn, String key) {
        String value = NULL;
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{valueColumn},
                keyColumn + " = ?", new String[]{key}, null, null, null);
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }
}
