/*
 * Keeps a local SQLite record of the user's cameras, hub ("box") devices and per-camera snapshot
 * images, and turns stored rows back into CameraSession objects carrying a filled DeviceInfo. The
 * constructor creates the three tables if they are missing, so it must run with a usable Context
 * before any other method touches the database. Every method opens its own DatabaseHelper and
 * database, does one query, insert, update or delete, and closes them again, so no connection is
 * held between calls. Device rows are found by comparing the uid column: SQL lookups match the uid
 * exactly, while getDevice and getLocalBoxDevice scan rows and compare in Java, ignoring case.
 */
package com.cysatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.CameraSession;
import com.sylato.IOTC.EventNotify;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads of ubox_device_10 and ubox_box_device_1 use column positions rather than names, so the
 * column order in the CREATE TABLE statements below must stay in step with the getInt/getString
 * indices in the read methods.
 */
public class DeviceStore {
	/**
	 * Passed to every DatabaseHelper; it stays null after the no-argument constructor, and only
	 * clearBoxDevices fills it in later.
	 */
	private Context context;
	static final String columns[] = new String[]{"Devid", "UserName" };
	
	/**
	 * A null argument falls back to the application-wide context. If that is also null, no tables
	 * are created.
	 */
	public DeviceStore(Context _context){
		if(_context != null){
			this.context = _context;
		}else{
			this.context = UbiaApplication.context;
		}
		if(this.context != null){
			SQLiteDatabase db = null;
			DatabaseHelper databaseHelper = null;
			try{
				// The helper is opened only to run the CREATE TABLE IF NOT EXISTS statements,
				// which do nothing on later runs. The finally block closes it and the database
				// even when a statement throws.
				databaseHelper = new DatabaseHelper(this.context, null);
				db = databaseHelper.getWritableDatabase();

				// Positional layout used by getLocalDevices and getDevice: 0 _id, 1 dev_nickname,
				// 2 dev_uid, 5 view_acc, 6 view_pwd, 7 event_notification, 8 ask_format_sdcard, 11
				// camera_public, 12 installmode, 17 belong, 18 status, 22 familyId, 25 import, 28
				// alexastatus.
				String ubox_device_sql="CREATE TABLE IF NOT EXISTS ubox_device_10("+
						"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
						"dev_nickname VARCHAR(30) NULL,"+
						"dev_uid VARCHAR(20) NULL,"+
						"dev_name VARCHAR(30) NULL,"+
						"dev_pwd VARCHAR(30) NULL,"+
						"view_acc VARCHAR(30) NULL,"+
						"view_pwd VARCHAR(30) NULL,"+
						"event_notification INTEGER,"+
						"ask_format_sdcard INTEGER,"+
						"camera_channel INTEGER,"+

						"snapshot BLOB,"+
						"camera_public INTEGER,"+
						"installmode INTEGER,"+
						"hardware_pkg INTEGER,"+
						"owner INTEGER,"+
						"permissions VARCHAR(30),"+
						"role_name VARCHAR(30),"+

						"belong VARCHAR(30),"+
						"status INTEGER(30),"+
						"zoneid INTEGER(30),"+
						"iccid VARCHAR(30),"+
						"modelnum INTEGER(30),"+
						"familyId INTEGER(30),"+
						"bind INTEGER(30),"+
						"dev_func INTEGER(30),"+
						"import INTEGER(2),"+
						"workmodecur INTEGER(2),"+
						"workmodenew INTEGER(2),"+
						"alexastatus INTEGER(2),"+
						"amazoncloud INTEGER(2)"+
						");";
				db.execSQL(ubox_device_sql);
				// Box devices have no uniqueness constraint on dev_box_uid, so the same uid can be
				// stored more than once.
				String ubox_box_device_sql = "CREATE TABLE IF NOT EXISTS ubox_box_device_1(" +
						"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
						"dev_box_uid VARCHAR(20) NULL," +
						"dev_box_name VARCHAR(20) NULL," +
						"dev_box_pwd VARCHAR(20) NULL," +
						"dev_box_location VARCHAR(10) NULL," +
						"dev_box_familyid INTEGER(10) NULL," +
						"dev_box_zoneid INTEGER(10) NULL" +
						");";
				db.execSQL(ubox_box_device_sql);
				// Snapshots sit in their own table keyed by dev_uid, separate from the device
				// rows; saveSnapshot and getSnapshot are the only code here that uses it.
				String snapshotsql="CREATE TABLE IF NOT EXISTS snapshot("+
						"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
						"dev_uid VARCHAR(20) NULL,"+
						"snapshot Blob"+
						");";
				db.execSQL(snapshotsql);
			}catch(SQLException ex){
				// Table-creation failures are printed and then swallowed, so construction still
				// succeeds and later queries fail instead.
				ex.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
				if(databaseHelper != null){
					databaseHelper.close();
				}

			}
		}
	}

	/**
	 * Leaves context null and creates no tables. Callers must rely on an earlier constructor call
	 * having created them.
	 */
	public DeviceStore() {}
	
	/**
	 * Works as an upsert: it first overwrites the blob of an existing row for this uid, and
	 * inserts a new row only when the update touched none. The result is true when a row was
	 * updated or a row id came back from the insert.
	 */
	public boolean saveSnapshot(String uid,byte [] sPicture) {
		ContentValues values = null;
		boolean result = false;
		DatabaseHelper databaseHelper = new DatabaseHelper(context, null);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		values = new ContentValues();
		values.put("snapshot", sPicture);
		// update returns the number of rows changed, so 0 here means no snapshot has been stored
		// for this uid yet.
		long row = db.update("snapshot", values, "dev_uid = ?", new String[]{String.valueOf(uid)});
		if(row>0) {
			result = true;
    	}
		else {  
            values = new ContentValues();  
            values.put("dev_uid", uid);  
            values.put("snapshot", sPicture);  
            // insert returns -1 on failure, which leaves result false.
            row = db.insert("snapshot", null, values);  
            if(row>0) {
            	result =true;
        	}
        }
		db.close();
		databaseHelper.close();
		return result;
	}

	/**
	 * Returns the first stored blob whose dev_uid equals uid exactly, or null when none exists.
	 */
	public byte [] getSnapshot(String uid) {
		byte [] cameraImage =null;
		DatabaseHelper databaseHelper = new DatabaseHelper(context, null);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("snapshot", null, "dev_uid = ?", new String []{uid}, null, null, null, null);
		while(cursor.moveToNext()) {  
			// Index 1 is dev_uid in the snapshot table. The Java equals check repeats the SQL
			// filter, so the match stays case-sensitive.
			String id = cursor.getString(1);
			if (uid.equals(id)) {
				cameraImage = cursor.getBlob(cursor.getColumnIndex("snapshot"));
				break;
			}
		}
		cursor.close();
		db.close();
		databaseHelper.close();
		return cameraImage;
	}
	
	/**
	 * Scans up to 128 box rows in _id order and returns the first one whose uid equals _uid
	 * ignoring case, or null. Each non-matching row is built into a CameraSession and then
	 * dropped.
	 */
	public CameraSession getLocalBoxDevice(String _uid) {
		DatabaseHelper databaseHelper = new DatabaseHelper(this.context, null);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		CameraSession cameraSession = null;
		// The LIMIT is added through the orderBy argument, which becomes "_id LIMIT 128". Rows
		// past the 128th by _id are never seen.
		Cursor cursor = database.query(
				"ubox_box_device_1", null, null, null,
				null, null, BaseColumns._ID + " LIMIT " + 128);
		Log.d("guo..getLocalBoxDevice", cursor.getCount() + "");
		while (cursor.moveToNext()) {
			String devuid = cursor
					.getString(1);
			Log.d("guo..getLocalBoxDevice", "dev_uid=" + devuid);
			String nickname = cursor
					.getString(2);
			String password = cursor
					.getString(3);
			String location = cursor.getString(4);
			
			int dev_box_familyid = cursor.getInt(5);

			int dev_box_zoneid = cursor.getInt(6);

			// The box password is stored into deviceInfo.viewPassword and the box name into
			// nickName.
			cameraSession = new CameraSession(
					this.context);
			cameraSession.uid =devuid;
			cameraSession.deviceInfo = new DeviceInfo();
			cameraSession.deviceInfo.UID = devuid;
			cameraSession.deviceInfo.nickName = nickname;
			cameraSession.deviceInfo.viewPassword = password;
			cameraSession.deviceInfo.location = location;
			cameraSession.deviceInfo.familyId = dev_box_familyid;
			cameraSession.deviceInfo.zoneid = dev_box_zoneid;

			// The session is cleared on a mismatch, so leaving the loop without a match returns
			// null rather than the last row.
			if(cameraSession.deviceInfo.UID.equalsIgnoreCase(_uid))
				break;
			else
				cameraSession = null;
		}
		database.close();
		databaseHelper.close();
		cursor.close();
		return cameraSession;
	}

	/**
	 * Updates only existing rows with this exact uid and never inserts; the number of affected
	 * rows, possibly 0, is only logged.
	 */
	public void updateBoxDevice(String nickname, String uid, String viewPwd, String location, int zoneid, int familyId) {
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase _db = null;
		long row = -1;

		databaseHelper = new DatabaseHelper(this.context, null);
		_db = databaseHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("dev_box_uid", uid);
		values.put("dev_box_name", nickname);
		values.put("dev_box_pwd", viewPwd);
		values.put("dev_box_location", location);
		values.put("dev_box_familyid", familyId);
		values.put("dev_box_zoneid", zoneid);
		row = _db.update(
				"ubox_box_device_1", values, "dev_box_uid = ?",
				new String[]{String.valueOf(uid)});
		Log.e(this.getClass().getName(),  "guo..修改名称结果：" + row + ",dev_box_uid="+uid);
		_db.close();
		databaseHelper.close();
	}
	
	/**
	 * Returns the new row id, or -1 when the insert throws, for example when the context is null.
	 */
	public long addBoxDevice(String nickname, String uid, String viewPwd, String location,int zoneid,int familyId) {
		Log.d("guo..", "addBoxDevice:" + nickname);
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase _db = null;
		long row = -1;
		
		try {
			ContentValues values = new ContentValues();
			values.put("dev_box_uid", uid);
			values.put("dev_box_name", nickname);
			values.put("dev_box_pwd", viewPwd);
			values.put("dev_box_location", location);
			values.put("dev_box_familyid", familyId);
			values.put("dev_box_zoneid", zoneid);

			databaseHelper = new DatabaseHelper(this.context, null);
			_db = databaseHelper.getWritableDatabase();
			
			// insertOrThrow raises an exception instead of returning -1, and the catch below turns
			// that exception into the -1 return value.
			row = _db.insertOrThrow(
					"ubox_box_device_1", null, values);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (_db != null) {
				_db.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}
		}
		return row;
	}

	/**
	 * The event subscription is dropped before the rows are deleted, even if no row matches the
	 * uid.
	 */
	public void removeBoxDevice(String uid) {
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase _db = null;
		EventNotify.UBIE_UnSubscribe(uid);
		databaseHelper = new DatabaseHelper(this.context, null);
		_db = databaseHelper.getWritableDatabase();
		_db.delete(
				"ubox_box_device_1", "dev_box_uid = ?", new String[]{String.valueOf(uid)});
		_db.close();
		databaseHelper.close();
	}
	
	/**
	 * Deletes every box row. It is the only method that recovers a null context from the
	 * application, and that context stays stored in the field for later calls.
	 */
	public void clearBoxDevices(){
		Log.d("guo..cleanBoxDevice", "context=" + context);
		// Leaves context unchanged when the application context is also null, in which case
		// nothing is deleted.
		if(context == null)
			context = UbiaApplication.context;
		if(context != null){
			DatabaseHelper databaseHelper = new DatabaseHelper(context, null);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete("ubox_box_device_1", null, null);
			db.close();
		}
	}
	/**
	 * Builds one CameraSession per camera row, up to 128 rows in _id order, and returns an empty
	 * list when the table is empty.
	 */
	public List<CameraSession> getLocalDevices() {
		DatabaseHelper databaseHelper = new DatabaseHelper(this.context, null);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		CameraSession cameraSession = null;
		
		Cursor cursor = database.query(
				"ubox_device_10", null, null, null, null,
				null, BaseColumns._ID + " LIMIT " + 128);
		List<CameraSession> list = new ArrayList<CameraSession>();
		
		while (cursor.moveToNext()) {
			long dbid = cursor.getLong(0);
			String nickname = cursor
					.getString(1);
			String devuid = cursor
					.getString(2);
			String userName = cursor.getString(5);
			String passwd = cursor.getString(6);
			int eventnotification = cursor.getInt(7);
			int ask_format_sdcard = cursor.getInt(8);
			int show_tips = cursor.getInt(10);
			int isPublic = cursor.getInt(11);
			
			int installMode = cursor.getInt(12);
			int hardware_pkg = cursor.getInt(13);
			int owner = cursor.getInt(14);
			String permissions = cursor.getString(15);
			String role_name = cursor.getString(16);
			
			String belong = cursor.getString(17);
			int status = cursor.getInt(18);
			int zoneid = cursor.getInt(19);
			String iccid = cursor.getString(20);
			int modelnum = cursor.getInt(21);
			int familyId = cursor.getInt(22);

			int bind = cursor.getInt(23);
			int dev_func= cursor.getInt(24);

			// import is stored as 1 or 0 by addDevice, so any other value reads back as false.
			boolean isImport = cursor.getInt(25)==1?true:false;
			int workmodecur = cursor.getInt(26);
			int workmodenew = cursor.getInt(27);
			int alexastatus = cursor.getInt(28);
			cursor.getInt(29);

			cameraSession = new CameraSession(
					this.context);
			cameraSession.uid =devuid;
			cameraSession.deviceInfo = new DeviceInfo(dbid,devuid,nickname,
					devuid,userName,passwd,"",
					eventnotification,ask_format_sdcard,
					null,
					owner,role_name,permissions);
			
			cameraSession.deviceInfo.setDBID(dbid);
			cameraSession.deviceInfo.installmode=installMode;
			cameraSession.deviceInfo.hardware_pkg=hardware_pkg;
			// The country code is not stored in the table; it comes from preferences under a key
			// built from the upper-cased uid, e.g. uid "abc12" gives "COUNTRYCODEABC12".
			cameraSession.deviceInfo.country = PreferenceUtil.getInstance().getInt("COUNTRYCODE"+cameraSession.deviceInfo.UID.toUpperCase());
			cameraSession.deviceInfo.isPublic = (isPublic==1)?true:false;
			cameraSession.deviceInfo.ShowTipsForFormatSDCard = (show_tips==1)?true:false;

			cameraSession.deviceInfo.belong = belong;
			cameraSession.deviceInfo.status = status;
			cameraSession.deviceInfo.zoneid	= zoneid;
			cameraSession.deviceInfo.iccid	= iccid;
			cameraSession.deviceInfo.modelNum	= modelnum;
			cameraSession.deviceInfo.familyId = familyId;
			cameraSession.deviceInfo.bind = bind;
			cameraSession.deviceInfo.dev_func = dev_func;
			cameraSession.deviceInfo.isImport = isImport;

			cameraSession.deviceInfo.uConWorkModeCur 	= workmodecur;
			cameraSession.deviceInfo.uConWorkModeNew 	= workmodenew;
			// The active work mode starts out equal to the stored current mode.
			cameraSession.deviceInfo.uConWorkMode 	= workmodecur;
			cameraSession.deviceInfo.alexaStatus		= alexastatus;
			
			list.add(cameraSession);
		}
		database.close();
		databaseHelper.close();
		cursor.close();
		return list;
	}
	
	/**
	 * Inserts a new camera row and returns its row id, or -1 on any exception. The same uid is not
	 * checked first, so repeated calls create duplicate rows.
	 */
	public long addDevice(String nickname, String devuid,String belong, String userName,
			String passwd,int eventnotification,int installMode,int hardware_pkg,int owner,String permissions,String role_name,
			int status,int zoneid,String iccid,int modelnum,int familyId,int bind,int dev_func,boolean isImport
			,int workmodecur,int workmodenew,int alexastatus) {
		Log.d("guo..", "addDevice:" + nickname + " , owner:" + owner);
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase _db = null;
		long row = -1;
		
		try {
			ContentValues values = new ContentValues();
			values.put("dev_nickname", nickname);
			values.put("dev_uid", devuid);
			// The device account and password columns are always written as empty strings, while
			// the supplied credentials go into view_acc and view_pwd.
			values.put("dev_name", "");
			values.put("dev_pwd", "");
			values.put("view_acc", userName);
			values.put("view_pwd", passwd);
			values.put("event_notification", eventnotification);
			values.put("installmode", installMode);
			values.put("hardware_pkg", hardware_pkg);
			values.put("owner", owner);
			values.put("permissions", permissions);
			values.put("role_name", role_name);
			values.put("belong", belong);
			values.put("status", status);
			values.put("zoneid", zoneid);
			values.put("iccid", iccid);
			values.put("modelnum", modelnum);
			values.put("familyId", familyId);
			values.put("bind", bind);
			values.put("dev_func", dev_func);
			values.put("import", isImport?1:0);
			values.put("workmodecur", workmodecur);
			values.put("workmodenew", workmodenew);
			// SQLite column names ignore case, so this key writes the alexastatus column.
			values.put("alexaStatus", alexastatus);
			// ask_format_sdcard, camera_channel, snapshot and camera_public are not set here and
			// stay NULL in the new row.
			values.put("amazoncloud", 0);

			databaseHelper = new DatabaseHelper(this.context, null);
			_db = databaseHelper.getWritableDatabase();
			
			row = _db.insertOrThrow(
					"ubox_device_10", null, values);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (_db != null) {
				_db.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}
		}
		return row;
	}
	/**
	 * Shorter form that fills the remaining fields with fixed defaults: bind 1, dev_func 0, import
	 * true, both work modes 0 and alexastatus 0.
	 */
	public long addDevice(String nickname, String devuid,String belong, String userName,
						  String passwd,int eventnotification,int installMode,int hardware_pkg,int owner,String permissions,String role_name,
						  int status,int zoneid,String iccid,int modelnum,int familyId) {

		return addDevice(nickname,devuid,belong,userName,passwd,eventnotification,installMode,hardware_pkg,owner,permissions,role_name,
				status,zoneid,iccid,modelnum,familyId,1,0,true,0,0,0);
	}
	/**
	 * Reads the same columns as getLocalDevices but stops at the first row whose uid equals _uid
	 * ignoring case, closing everything before returning. It returns null when no row among the
	 * first 128 by _id matches.
	 */
	public CameraSession getDevice(String _uid) {
		DatabaseHelper databaseHelper = new DatabaseHelper(this.context, null);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		CameraSession cameraSession = null;
		Cursor cursor = database.query(
				"ubox_device_10", null, null, null, null,
				null, BaseColumns._ID + " LIMIT " + 128);
		while (cursor.moveToNext()) {
			long dbid = cursor.getLong(0);
			String nickname = cursor
					.getString(1);
			String devuid = cursor
					.getString(2);
			String userName = cursor.getString(5);
			String passwd = cursor.getString(6);
			int eventnotification = cursor.getInt(7);
			int ask_format_sdcard = cursor.getInt(8);
			int show_tips = cursor.getInt(10);
			int isPublic = cursor.getInt(11);
			
			int installMode = cursor.getInt(12);
			int hardware_pkg = cursor.getInt(13);
			int owner = cursor.getInt(14);
			String permissions = cursor.getString(15);
			String role_name = cursor.getString(16);

			String belong = cursor.getString(17);
			int status = cursor.getInt(18);
			int zoneid = cursor.getInt(19);
			String iccid = cursor.getString(20);
			int modelnum = cursor.getInt(21);
			int familyId = cursor.getInt(22);
			int bind = cursor.getInt(23);
			int dev_func= cursor.getInt(24);
			boolean isImport = cursor.getInt(25)==1?true:false;
			int workmodecur = cursor.getInt(26);
			int workmodenew = cursor.getInt(27);
			int alexastatus = cursor.getInt(28);

			cameraSession = new CameraSession(
					context);
			cameraSession.uid =devuid;
			cameraSession.deviceInfo = new DeviceInfo(dbid,devuid,nickname,
					devuid,userName,passwd,"",
					eventnotification,
					ask_format_sdcard, null,
					owner,
					role_name,
					permissions);
			
			cameraSession.deviceInfo.setDBID(dbid);
			cameraSession.deviceInfo.installmode=installMode;
			cameraSession.deviceInfo.hardware_pkg=hardware_pkg;
			cameraSession.deviceInfo.country = PreferenceUtil.getInstance().getInt("COUNTRYCODE"+cameraSession.deviceInfo.UID.toUpperCase());
			cameraSession.deviceInfo.isPublic = (isPublic==1)?true:false;
			cameraSession.deviceInfo.owner = owner;
			cameraSession.deviceInfo.role_name = role_name;
			cameraSession.deviceInfo.nickName = nickname;
			cameraSession.deviceInfo.permissions=permissions;
			cameraSession.deviceInfo.belong = belong;
			// type is fixed at 0 for every camera read from this table.
			cameraSession.deviceInfo.type	= 0;
			cameraSession.deviceInfo.status = status;
			cameraSession.deviceInfo.zoneid	= zoneid;
			cameraSession.deviceInfo.iccid	= iccid;
			cameraSession.deviceInfo.modelNum	= modelnum;
			cameraSession.deviceInfo.familyId = familyId;
			cameraSession.deviceInfo.bind = bind;
			cameraSession.deviceInfo.dev_func = dev_func;
			cameraSession.deviceInfo.isImport = isImport;
			cameraSession.deviceInfo.uConWorkModeCur 	= workmodecur;
			cameraSession.deviceInfo.uConWorkModeNew 	= workmodenew;
			cameraSession.deviceInfo.alexaStatus		= alexastatus;
			cameraSession.deviceInfo.ShowTipsForFormatSDCard = (show_tips==1)?true:false;
			
			// The comparison ignores case, unlike the exact SQL match used by removeDevice,
			// updateStatus and the other uid-based updates.
			if(cameraSession.deviceInfo.UID.equalsIgnoreCase(_uid)){
				if (database != null) {
					database.close();
				}
				databaseHelper.close();
				if(cursor!=null)
					cursor.close();
				return cameraSession;
			}
		}
		database.close();
		databaseHelper.close();
		cursor.close();
		return null;
	}
	
	public void removeDevice(String uid) {
		//必须反订阅
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase _db = null;
		// Unsubscribing happens before the delete, so it runs even when no row has this uid.
		EventNotify.UBIE_UnSubscribe(uid);
		databaseHelper = new DatabaseHelper(this.context, null);
		_db = databaseHelper.getWritableDatabase();
		// Deletes every row with this exact uid, so duplicate rows from repeated addDevice calls
		// go together; the count is only logged.
		long row =_db.delete(
				"ubox_device_10", "dev_uid = ?", new String[]{String.valueOf(uid)});
		Log.d("guo..", "removeDevice:" + row);
		_db.close();
		databaseHelper.close();
	}

	
	/**
	 * Changes only the status column of every row with this exact uid; a missing uid changes
	 * nothing and only logs 0.
	 */
	public void updateStatus(String devuid,int status){
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase _db = null;
		long row = -1;
		
		databaseHelper = new DatabaseHelper(this.context, null);
		_db = databaseHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("status", status);
		row = _db.update(
				"ubox_device_10", values, "dev_uid = ?",
				new String[]{String.valueOf(devuid)});
		Log.e(this.getClass().getName(),  "guo..修改在线状态：" + row + ",dev_uid="+devuid+",status="+status);
		_db.close();
		databaseHelper.close();
	}
	
	/**
	 * Same pattern as updateStatus but for modelnum, and the number of affected rows is not
	 * checked.
	 */
	public void updateModelNum(String devuid,int modelnum){
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase _db = null;
		
		databaseHelper = new DatabaseHelper(this.context, null);
		_db = databaseHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("modelnum", modelnum);
		_db.update(
				"ubox_device_10", values, "dev_uid = ?",
				new String[]{String.valueOf(devuid)});
		Log.e(this.getClass().getName(),  "guo..modelnum：" + "dev_uid="+devuid+",modelnum="+modelnum);
		_db.close();
		databaseHelper.close();
	}

	/**
	 * Overwrites nickname, status, zone, iccid, import flag and owner on every row with this uid;
	 * no row is added when none matches.
	 */
	public void updateDevice(String uid, String nickname, String viewPwd,
							 int status, int zoneid,String iccid, boolean isImport, int owner) {
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase _db = null;
		long row = -1;
		
		databaseHelper = new DatabaseHelper(this.context, null);
		_db = databaseHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickname);
		values.put("status", status);
		values.put("zoneid", zoneid);
		values.put("iccid", iccid);
		values.put("import", isImport);
		values.put("owner", owner);
		// A null viewPwd leaves the stored view password unchanged instead of clearing it.
		if(viewPwd!=null)
			values.put("view_pwd", viewPwd);
		row = _db.update(
				"ubox_device_10", values, "dev_uid = ?",
				new String[]{String.valueOf(uid)});
		Log.e(this.getClass().getName(),  "guo..修改名称结果：" + row + ",dev_uid="+uid);
		_db.close();
		databaseHelper.close();
	}
	
	/**
	 * Returns the _id of the first row, in _id order, whose dev_uid equals uid exactly.
	 */
	public long getDeviceId(String uid){
		DatabaseHelper databaseHelper = new DatabaseHelper(this.context, null);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		Cursor cursor = database.query(
				"ubox_device_10", new String[]{BaseColumns._ID}, "dev_uid = ?", new String[]{String.valueOf(uid)}, null,
				null, BaseColumns._ID + " LIMIT " + 128);
		if (cursor.moveToNext()) {
			long dbid = cursor.getLong(0);
			database.close();
			cursor.close();
			databaseHelper.close();
			return dbid;
		}
		database.close();
		cursor.close();
		// 0 signals that no row matched. AUTOINCREMENT ids start at 1, so 0 cannot be mistaken for
		// a real id.
		return 0;
	}
}
