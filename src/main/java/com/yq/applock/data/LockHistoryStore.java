/*
 * Opens the history database at schema version 1, creating its table the first time, and appends
 * one row per recordUnlock call stamped with the wall-clock time in milliseconds.
 */
package com.yq.applock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** One row per successful unlock (package, time) in the app's SQLite database. */
public class LockHistoryStore extends SQLiteOpenHelper {

    public LockHistoryStore(Context context) {
        super(context, "lock_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE unlock_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " package_name TEXT NOT NULL, unlock_time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void recordUnlock(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("unlock_time", System.currentTimeMillis());
        // The first getWritableDatabase call creates the file and runs onCreate, so the table
        // exists before this insert.
        getWritableDatabase().insert("unlock_history", null, values);
    }
}
