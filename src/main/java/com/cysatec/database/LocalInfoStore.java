/*
 * Stores address records in the SQLite table u_local, opened through DatabaseHelper. The Context
 * constructor creates the table if it is missing. queryAll, insert and delete each open their own
 * helper and database and close them when done, so no connection is held between calls. queryAll
 * returns at most 50 rows ordered by _id, insert returns the new row id or -1, and delete removes
 * one row by _id. Columns are read back by position, so the CREATE TABLE column order and the
 * indexes in queryAll must stay aligned.
 */
package com.cysatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.sylato.bean.LocalInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalInfoStore {
    /**
     * Null when the store is built with the no-argument constructor. Every method passes this
     * value to DatabaseHelper.
     */
    private Context context;

    public LocalInfoStore(Context context) {
        this.context = context;
        // With a null context, the table setup is skipped entirely.
        if (this.context != null) {
            DatabaseHelper databaseHelper = null;
            SQLiteDatabase db = null;
            try {
                databaseHelper = new DatabaseHelper(this.context, null);
                db = databaseHelper.getWritableDatabase();
                // IF NOT EXISTS lets the store be constructed again without error. An existing
                // table, even one with a different column layout, is left as it is.
                db.execSQL("CREATE TABLE IF NOT EXISTS u_local("
                        + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + "country_code VARCHAR(8) NULL,"
                        + "province VARCHAR(20) NULL,"
                        + "city VARCHAR(30) NULL,"
                        + "addr_1 VARCHAR(128) NULL,"
                        + "addr_2 VARCHAR(128) NULL,"
                        + "zip_code VARCHAR(30) NULL,"
                        + "local_name VARCHAR(30) NULL,"
                        + "country_name VARCHAR(30) NULL,"
                        + "id INTEGER(30) NULL,"
                        + "zone_id INTEGER(30) NULL"
                        + ");");
            } catch (SQLException e) {
                // A failed CREATE is printed and swallowed, and construction still completes.
                e.printStackTrace();
            } finally {
                // These are closed in finally so both are released whether or not the CREATE
                // succeeded.
                if (db != null) {
                    db.close();
                }
                if (databaseHelper != null) {
                    databaseHelper.close();
                }
            }
        }
    }

    /**
     * Leaves context null and creates no table.
     */
    public LocalInfoStore() {}

    /**
     * 获取本地地址信息列表
     *
     * @return LocalInfo列表，最多50条
     */
    public List<LocalInfo> queryAll() {
        // Unlike insert, this method has no try block, so a database error propagates to the
        // caller.
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        helper = new DatabaseHelper(context, null);
        db = helper.getReadableDatabase();
        // The order-by string is placed after ORDER BY, so the query becomes ORDER BY _id LIMIT
        // 50. That returns the 50 lowest _id values, which follow insertion order for an
        // AUTOINCREMENT key.
        Cursor cursor = db.query("u_local", null, null, null, null, null,
                "_id LIMIT 50");
        List<LocalInfo> arrayJson = new ArrayList<LocalInfo>();
        while (cursor.moveToNext()) {
            // Selecting null columns returns them in table order, so index 0 is _id and index 10
            // is zone_id. Any schema change must update these indexes.
            long _id = cursor.getLong(0);
            String country_code = cursor.getString(1);
            String province = cursor.getString(2);
            String city = cursor.getString(3);
            String addr_1 = cursor.getString(4);
            String addr_2 = cursor.getString(5);
            String zip_code = cursor.getString(6);
            String local_name = cursor.getString(7);
            String country_name = cursor.getString(8);
            int id = cursor.getInt(9);
            int zone_id = cursor.getInt(10);
            // Both _id and id are passed: _id is the row key, while id is an ordinary column
            // stored from the record.
            LocalInfo localInfo = new LocalInfo(_id, country_code, province, city, addr_1, addr_2, zip_code, local_name, country_name, id, zone_id);
            arrayJson.add(localInfo);
        }
        // Returns an empty list when the table has no rows; the cursor, database and helper are closed.
        cursor.close();
        db.close();
        helper.close();
        return arrayJson;
    }

    /**
     * 新增一条 Local 信息到本地数据库
     */
    public long insert(LocalInfo localInfo) {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        // Stays -1 unless insertOrThrow returns a row id.
        long id = -1L;
        try {
            ContentValues values = new ContentValues();
            values.put("country_code", localInfo.getCountry_code());
            values.put("province", localInfo.getProvince());
            values.put("city", localInfo.getCity());
            values.put("addr_1", localInfo.getAddr_1());
            values.put("addr_2", localInfo.getAddr_2());
            values.put("zip_code", localInfo.getZip_code());
            // Getter names differ from column names here: getLocalName fills local_name, and
            // getCountryName fills country_name.
            values.put("local_name", localInfo.getLocalName());
            values.put("country_name", localInfo.getCountryName());
            // The record's own id goes into column id. The value this method returns is the
            // separate AUTOINCREMENT _id.
            values.put("id", localInfo.getId());
            values.put("zone_id", localInfo.getZoneId());
            helper = new DatabaseHelper(context, null);
            db = helper.getWritableDatabase();
            // insertOrThrow throws on failure instead of returning -1, so every failure reaches
            // the catch below. On a table that has never held rows, the first row id is 1.
            id = db.insertOrThrow("u_local", null, values);
        } catch (Exception e) {
            // Catches any Exception, including a NullPointerException from a null localInfo, and
            // reports -1.
            e.printStackTrace();
            return -1;
        } finally {
            // The finally block also runs after the return -1, so the database and helper are
            // closed on both paths.
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return id;
    }

    /**
     * Removes the row whose _id equals id. An id that matches no row deletes nothing and raises no
     * error, while a database error propagates.
     */
    public void delete(long id) {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        helper = new DatabaseHelper(this.context, null);
        db = helper.getWritableDatabase();
        // For id 7, the clause reads _id = '7'. SQLite applies the column's integer affinity to
        // the quoted text, so the clause matches the row with _id 7.
        db.delete("u_local", "_id = '" + id + "'", null);
        db.close();
        helper.close();
    }
}
