/*
 * Opens the app's SQLite database at schema version 10 and, on an upgrade to version 10, adds an
 * amazoncloud integer column defaulting to 0 to the device table.
 */
package com.cysatec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, "Ubox.db", factory, 10);
    }

    /**
     * Creates no tables, so a fresh database starts empty.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a target version of 10 runs the change; an exception, e.g. when the column already
        // exists, is printed and the upgrade still completes.
        if (newVersion==10) {
            try {
                db.execSQL("ALTER TABLE ubox_device_10 ADD COLUMN amazoncloud INTEGER DEFAULT 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
