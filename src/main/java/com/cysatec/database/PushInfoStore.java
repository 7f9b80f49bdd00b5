/*
 * Keeps notification records in the SQLite table Push through DatabaseHelper. The Context
 * constructor creates the table if it is absent, and queryAll, insert and clear each open a fresh
 * helper and database for the call. insert maps a ListBean's fields onto six columns and returns
 * the new row id or -1. queryAll rebuilds ListBeans from every row with no limit, and clear
 * deletes all rows while keeping the table.
 */
package com.cysatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.sylato.bean.json.OamPushAckBean;

import java.util.ArrayList;
import java.util.List;

public class PushInfoStore {
    /**
     * Null after the no-argument constructor.
     */
    private Context context;

    public PushInfoStore(Context context) {
        this.context = context;
        // Skipped when the context is null, so no table is created.
        if (this.context != null) {
            DatabaseHelper databaseHelper = null;
            SQLiteDatabase db = null;
            try {
                databaseHelper = new DatabaseHelper(this.context, null);
                db = databaseHelper.getWritableDatabase();
                // IF NOT EXISTS leaves an existing Push table unchanged on every later
                // construction.
                db.execSQL("CREATE TABLE IF NOT EXISTS Push("
                        + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + "dev_uid VARCHAR(20) NULL,"
                        + "time VARCHAR(30) NULL,"
                        + "event VARCHAR(2) NULL,"
                        + "channel VARCHAR(2) NULL,"
                        + "account VARCHAR(64) NULL,"
                        + "uuid VARCHAR(64) NULL"
                        + ");");
            } catch (SQLException e) {
                // The exception is printed and swallowed, and the constructor completes either
                // way.
                e.printStackTrace();
            } finally {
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
    public PushInfoStore() {}

    /**
     * 获取本地通知列表信息
     *
     * @return ListBean列表
     */
    public List<OamPushAckBean.ListBean> queryAll() {
        // No try block here, so a database error propagates to the caller.
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        helper = new DatabaseHelper(context, null);
        db = helper.getReadableDatabase();
        // No ordering or limit is given: every row is returned, in whatever order SQLite yields
        // them.
        Cursor cursor = db.query("Push", null, null, null, null, null, null);
        List<OamPushAckBean.ListBean> list = new ArrayList<OamPushAckBean.ListBean>();
        OamPushAckBean.ListBean pushInfo;
        while (cursor.moveToNext()) {
            // _id 与 event 列读取后不使用
            cursor.getLong(0);
            String deviceUid = cursor.getString(1);
            // time is a VARCHAR column read with getInt, and SQLite converts the stored text on
            // read, so text 42 comes back as the int 42.
            int time = cursor.getInt(2);
            cursor.getInt(3);
            // channel is likewise stored as text and converted to an int on read.
            int channel = cursor.getInt(4);
            String account = cursor.getString(5);
            String uuid = cursor.getString(6);
            // ListBean is an inner class, so each row creates a new OamPushAckBean to act as its
            // enclosing instance.
            pushInfo = new OamPushAckBean().new ListBean();
            pushInfo.setDevice_uid(deviceUid);
            pushInfo.setEvent_time(time);
            pushInfo.setChannel(channel);
            pushInfo.setAccount(account);
            pushInfo.setUuid(uuid);
            list.add(pushInfo);
        }
        // Returns an empty list when the table has no rows; the cursor and database are closed first.
        cursor.close();
        db.close();
        helper.close();
        return list;
    }

    /**
     * 新增一条ListBean信息到本地通知数据库
     */
    public long insert(OamPushAckBean.ListBean pushInfo) {
        // This line runs before the try, so a null pushInfo throws a NullPointerException here
        // instead of returning -1.
        Log.d("zed..db", "addPushInfo：" + pushInfo.getDevice_uid());
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        long id = -1L;
        try {
            ContentValues values = new ContentValues();
            values.put("dev_uid", pushInfo.getDevice_uid());
            values.put("time", pushInfo.getEvent_time());
            // getType fills column event, so the type is stored but is not restored into the bean
            // by queryAll.
            values.put("event", pushInfo.getType());
            values.put("channel", pushInfo.getChannel());
            values.put("account", pushInfo.getAccount());
            values.put("uuid", pushInfo.getUuid());
            helper = new DatabaseHelper(context, null);
            db = helper.getWritableDatabase();
            // Throws on failure, sending every error to the catch. The first row in a table that
            // has never held rows gets id 1.
            id = db.insertOrThrow("Push", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Also runs after the return -1, closing the database and helper on both paths.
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
     * 删除表Push中数据
     */
    public void clear() {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        helper = new DatabaseHelper(this.context, null);
        db = helper.getWritableDatabase();
        // A null where clause deletes every row but keeps the table. AUTOINCREMENT then continues
        // from the highest _id ever used rather than restarting at 1.
        db.delete("Push", null, null);
        db.close();
    }

}
