/*
 * Persists small app-wide and per-device settings through Android SharedPreferences, with one
 * static get/set pair per setting and no state held in the class itself. Each pair uses its own
 * private preferences file (mode 0), named by the string value of one constant. Some pairs store a
 * single value under that same constant as the key. Others store one value per caller-supplied
 * uid, id or tag inside that file. Getters first check whether the whole file is empty and return
 * a fixed fallback if so, and setters write synchronously with commit().
 */
package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sylato.UBell.R;

import java.util.Arrays;

public class SharedPreferencesMaganger {

	/**
	 * The string value, not the Java name, is the on-disk file name and often the key, so changing
	 * a value orphans data already saved under the old name.
	 */
	private static final String SHOW_BADGE = "SHOW_BADGE";
	private static final String CLIENT_ID = "CLIENT_ID";
	private static final String IMPORT_STATE = "IMPORT_STATE";
	private static final String BIND_TIME = "BIND_TIME";
	private static final String Keep_Live = "Keep_Live";
	private static final String FRIEND_NAME = "FRIEND_NAME";
	private static final String PUSH_ID = "PUSH_ID";
	private static final String UUID = "UUID";
	private static final String Use_SoundTouch = "Use_SoundTouch";
	private static final String User_Auth = "User_Auth";
	/**
	 * The file and key saved here is "DEVICE_VER", not the constant's name.
	 */
	private static final String DEVICE_FWVER = "DEVICE_VER";
	private static final String DEVICE_UPDATE_VER = "DEVICE_UPDATE_VER";
	/**
	 * The file saved here is "DEVICE_UPDATE_FLAG", not the constant's name.
	 */
	private static final String DEVICE_UPDATE_RED_FLAG = "DEVICE_UPDATE_FLAG";
	private static final String DEVICE_UPDATE_DIALOG_FLAG = "DEVICE_UPDATE_DIALOG_FLAG";
	private static final String GUIDE = "GUIDE";
	/**
	 * The GUIDE_* and PUSH_REGID_* strings are public, unlike the file names, so code outside this
	 * class can pass them as keys; none of them names a file here.
	 */
	public static final String GUIDE_MAIN = "GUIDE_MAIN";
	public static final String GUIDE_MY  = "GUIDE_MY";
	public static final String GUIDE_LIVE = "GUIDE_LIVE";
	public static final String GUIDE_LIVE_EXT = "GUIDE_LIVE_EXT";
	public static final String GUIDE_CLOUD = "GUIDE_CLOUD";
	public static final String GUIDE_PHOTO = "GUIDE_PHOTO";
	private static final String DEFAULT_BRIGHTNESS_LIVE = "DEFAULT_BRIGHTNESS_LIVE";
	private static final String DEVICE_PUSH_TIME = "DEVICE_PUSH_TIME";
	private static final String HW_DEVICE_TOKEN = "HW_DEVICE_TOKEN";
	private static final String DEVICE_TOKEN = "DEVICE_TOKEN";
	private static final String ADMIN_PERMISSION = "ADMIN_PERMISSION";
	private static final String USER_PERMISSION = "USER_PERMISSION";
	private static final String GUEST_PERMISSION = "GUEST_PERMISSION";
	private static final String CUSTOM_PERMISSION = "CUSTOM_PERMISSION";
	private static final String PUSH_REGID = "PUSH_REGID";
	public static final String PUSH_REGID_XIAOMI = "PUSH_REGID_XIAOMI";
	public static final String PUSH_REGID_JI = "PUSH_REGID_JI";
	private static final String OPEN_PUSH = "OPEN_PUSH";
	private static final String FRIEND_JSON = "FRIEND_JSON";
	private static final String DEFAULT_AUDIO_PLAYBACK = "DEFAULT_AUDIO_PLAYBACK";
	private static final String DEFAULT_AUDIO_LIVE = "DEFAULT_AUDIO_LIVE";
	private static final String DEFAULT_QUALITY_LIVE = "DEFAULT_QUALITY_LIVE";
	private static final String DEFAULT_ALARM_RING = "DEFAULT_ALARM_RING";
	private static final String DEFAULT_ALARM_VIBRATE = "DEFAULT_ALARM_VIBRATE";

    /**
     * The file saved here is "ICCID", not the constant's name.
     */
    private final static String DEVICE_ICCID="ICCID";

	/**
	 * Gives true both when the file is empty and when the key is absent, so the flag stays on
	 * until setKeepLive(ctx, false) has been committed.
	 */
	public static boolean isKeepLive(Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(Keep_Live, 0);
		// Calling getAll() copies the whole map only to test emptiness; because the fallback
		// equals the getBoolean default, the result is the same on either branch.
		if(!preferences.getAll().isEmpty())
			return preferences.getBoolean(Keep_Live, true);
		return true;
	}
	public static void setKeepLive(Context ctx, boolean state){
		// commit() writes to disk on the calling thread, and its boolean result is not checked
		// here.
		ctx.getSharedPreferences(Keep_Live, 0).edit().putBoolean(Keep_Live, state).commit();
	}
	
	/**
	 * -1 marks a uid with no stored import state; any other int is returned exactly as
	 * setImportState saved it.
	 */
	public static int getImportState(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(IMPORT_STATE, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getInt(uid, -1);
		return -1;
	}
	public static void setImportState(Context ctx, String uid, int value){
		ctx.getSharedPreferences(IMPORT_STATE, 0).edit().putInt(uid, value).commit();
	}
	
	/**
	 * Reads the single int stored under BIND_TIME, with 0 meaning it was never set.
	 */
	public static int getUpdateTime(Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(BIND_TIME, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getInt(BIND_TIME, 0);
		return 0;
	}
	public static void setUpdateTime(Context ctx,int value ){
		ctx.getSharedPreferences(BIND_TIME, 0).edit().putInt(BIND_TIME, value).commit();
	}

	//获取标签名字（标签标识 + 标签名称(此时：标签名称可以省略)）
	public static String getShareTagName(Context ctx,String tag){
		// Values are keyed by the caller's tag inside the FRIEND_NAME file, and an unknown tag
		// yields an empty string, never null.
		SharedPreferences preferences = ctx.getSharedPreferences(FRIEND_NAME, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(tag, "");
		return "";
	}
	//设置标签名字（标签标识 + 标签名称）
	public static void setShareTagName(Context ctx,String tag,String value ){
		ctx.getSharedPreferences(FRIEND_NAME, 0).edit().putString(tag, value).commit();
	}
	//获取推送id
	public static String getPushId(Context ctx,String tag){
		// Keyed by tag inside the PUSH_ID file; an unknown tag yields an empty string.
		SharedPreferences preferences = ctx.getSharedPreferences(PUSH_ID, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(tag, "");
		return "";
	}
	//设置推送Id
	public static void setPushId(Context ctx,String tag,String value ){
		ctx.getSharedPreferences(PUSH_ID, 0).edit().putString(tag, value).commit();
	}

	/**
	 * Unlike most string getters here, the unset result is null rather than empty, so callers must
	 * test for null.
	 */
	public static String getClientId(Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(CLIENT_ID, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(CLIENT_ID, null);
		return null;
	}
	public static void setClientId(Context ctx, String clientId ){
		ctx.getSharedPreferences(CLIENT_ID, 0).edit().putString(CLIENT_ID, clientId).commit();
	}

	//获取唯一标识
	public static long getUUID(Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(UUID, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getLong(UUID, 0l);
		return 0l;
	}
	//设置唯一标识
	public static void setUUID(Context ctx, long id ){
		ctx.getSharedPreferences(UUID, 0).edit().putLong(UUID, id).commit();
	}

	/**
	 * Per-uid flag; a uid that was never written reads as true.
	 */
	public static boolean isUseSoundTouch(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(Use_SoundTouch, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getBoolean(uid, true);
		return true;
	}
	public static void useSoundTouch(Context ctx, String uid, boolean use){
		ctx.getSharedPreferences(Use_SoundTouch, 0).edit().putBoolean(uid, use).commit();
	}
	
	/**
	 * A uid with no stored value reads as 1.
	 */
	public static int getUserAuth(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(User_Auth, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getInt(uid, 1);
		return 1;
	}
	public static void setUserAuth(Context ctx, String uid, int useAuth){
		ctx.getSharedPreferences(User_Auth, 0).edit().putInt(uid, useAuth).commit();
	}
	
	/**
	 * Integer version per uid in file "DEVICE_VER", 0 when unknown. It is kept apart from the
	 * string version that getFwVer reads from DEVICE_UPDATE_VER.
	 */
	public static int getDeviceFwVer(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(DEVICE_FWVER, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getInt(uid, 0);
		return 0;
	}
	public static void setDeviceFwVer(Context ctx, String uid, int ver){
		ctx.getSharedPreferences(DEVICE_FWVER, 0).edit().putInt(uid, ver).commit();
	}

	/**
	 * Returns null when no string version has been saved for the uid.
	 */
	public static String getFwVer(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(DEVICE_UPDATE_VER, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(uid, null);
		return null;
	}

	public static void setFwVer(Context ctx, String uid, String ver){
		ctx.getSharedPreferences(DEVICE_UPDATE_VER, 0).edit().putString(uid, ver).commit();
	}

	/**
	 * The two unset cases differ. An empty file yields 0, but a file holding other uids and not
	 * this one yields -1. For example, after setFwDialogFlag(ctx, "A", 2), getFwDialogFlag(ctx,
	 * "B") gives -1, whereas on a fresh install it gives 0.
	 */
	public static int getFwDialogFlag(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(DEVICE_UPDATE_DIALOG_FLAG, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getInt(uid, -1);
		return 0;
	}

	public static void setFwDialogFlag(Context ctx, String uid, int flag){
		ctx.getSharedPreferences(DEVICE_UPDATE_DIALOG_FLAG, 0).edit().putInt(uid, flag).commit();
	}

	/**
	 * An unknown uid gives -1 whether or not the file is empty.
	 */
	public static int getFwRedFlag(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(DEVICE_UPDATE_RED_FLAG, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getInt(uid, -1);
		return -1;
	}

	public static void setFwRedFlag(Context ctx, String uid, int flag){
		ctx.getSharedPreferences(DEVICE_UPDATE_RED_FLAG, 0).edit().putInt(uid, flag).commit();
	}

	/**
	 * A null context yields false, so no guide is shown. Otherwise a guide is shown until
	 * setGuided clears its tag.
	 */
	public static boolean isGuideNeeded(Context ctx, String tagDlg){
		if (ctx != null) {
			SharedPreferences preferences = ctx.getSharedPreferences(GUIDE, 0);
			if (!preferences.getAll().isEmpty())
				return preferences.getBoolean(tagDlg, true);
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Writing true shows the guide for tagDlg again, and writing false hides it.
	 */
	public static void setGuided(Context ctx, String tagDlg, boolean value){
		ctx.getSharedPreferences(GUIDE, 0).edit().putBoolean(tagDlg, value).commit();
	}
	/**
	 * Marks the guide as seen; the same as setGuided(ctx, tagDlg, false).
	 */
	public static void setGuided(Context ctx, String tagDlg){
		ctx.getSharedPreferences(GUIDE, 0).edit().putBoolean(tagDlg, false).commit();
	}

	/**
	 * -1.0f signals that no brightness has been saved; a saved value is returned unchanged, with
	 * no range applied here.
	 */
	public static float getBrightness(Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(DEFAULT_BRIGHTNESS_LIVE, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getFloat(DEFAULT_BRIGHTNESS_LIVE, -1.0f);
		return -1.0f;
	}
	public static void setBrightness(Context ctx, float brightness){
		ctx.getSharedPreferences(DEFAULT_BRIGHTNESS_LIVE, 0).edit().putFloat(DEFAULT_BRIGHTNESS_LIVE, brightness).commit();
	}

	/**
	 * Per-uid timestamp, 0 when unset; setPushTimeStamp writes to the same keys, calling them tag.
	 */
	public static long getPushTimestamp(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(DEVICE_PUSH_TIME, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getLong(uid, 0l);
		return 0l;
	}

	//设置推送Id的时间戳
	public static void setPushTimeStamp(Context ctx,String tag,long timeStamp ){
		ctx.getSharedPreferences(DEVICE_PUSH_TIME, 0).edit().putLong(tag, timeStamp).commit();
	}

	/**
	 * The unset result is an empty string, while getDeviceToken returns null when unset.
	 */
	public static String getHwDeviceToken(Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(HW_DEVICE_TOKEN, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(HW_DEVICE_TOKEN, "");
		return "";
	}

	public static void setHwDeviceToken(Context ctx, String deviceToken){
		ctx.getSharedPreferences(HW_DEVICE_TOKEN, 0).edit().putString(HW_DEVICE_TOKEN, deviceToken).commit();
	}

	/**
	 * The unset result is null, not the empty string that getHwDeviceToken uses.
	 */
	public static String getDeviceToken(Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(DEVICE_TOKEN, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(DEVICE_TOKEN, null);
		return null;
	}

	public static void setDeviceToken(Context ctx, String deviceToken){
		ctx.getSharedPreferences(DEVICE_TOKEN, 0).edit().putString(DEVICE_TOKEN, deviceToken).commit();
	}

	/**
	 * The fallback is the admin_permission string-array resource flattened to a comma list.
	 * Arrays.toString turns {"a","b"} into "[a, b]", and the replaces remove the brackets and
	 * every space, leaving "a,b". Spaces inside an element are removed as well, and the resource
	 * is read on each call even when a saved value is returned.
	 */
	public static String getAdminPermission(Context ctx) {
		String p = Arrays.toString(ctx.getResources().getStringArray(R.array.admin_permission)).replace("[", "").replace("]", "").replace(" ", "");
		SharedPreferences preferences = ctx.getSharedPreferences(ADMIN_PERMISSION, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(ADMIN_PERMISSION, p);
		return p;
	}

	public static void setAdminPermission(Context ctx, String permission) {
		ctx.getSharedPreferences(ADMIN_PERMISSION, 0).edit().putString(ADMIN_PERMISSION, permission).commit();
	}

	/**
	 * Same flattening as getAdminPermission, applied to the user_permission array.
	 */
	public static String getUserPermission(Context ctx) {
		String p = Arrays.toString(ctx.getResources().getStringArray(R.array.user_permission)).replace("[", "").replace("]", "").replace(" ", "");
		SharedPreferences preferences = ctx.getSharedPreferences(USER_PERMISSION, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(USER_PERMISSION, p);
		return p;
	}

	public static void setUserPermission(Context ctx, String permission) {
		ctx.getSharedPreferences(USER_PERMISSION, 0).edit().putString(USER_PERMISSION, permission).commit();
	}

	/**
	 * Same flattening as getAdminPermission, applied to the guest_permission array.
	 */
	public static String getGuestPermission(Context ctx) {
		String p = Arrays.toString(ctx.getResources().getStringArray(R.array.guest_permission)).replace("[", "").replace("]", "").replace(" ", "");
		SharedPreferences preferences = ctx.getSharedPreferences(GUEST_PERMISSION, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(GUEST_PERMISSION, p);
		return p;
	}

	public static void setGuestPermission(Context ctx, String permission) {
		ctx.getSharedPreferences(GUEST_PERMISSION, 0).edit().putString(GUEST_PERMISSION, permission).commit();
	}

	/**
	 * No resource fallback here: the result is an empty string until setCustomPermission saves a
	 * value.
	 */
	public static String getCustomPermission(Context ctx) {
		String p = "";
		SharedPreferences preferences = ctx.getSharedPreferences(CUSTOM_PERMISSION, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(CUSTOM_PERMISSION, p);
		return p;
	}
	public static void setCustomPermission(Context ctx, String permission) {
		ctx.getSharedPreferences(CUSTOM_PERMISSION, 0).edit().putString(CUSTOM_PERMISSION, permission).commit();
	}

	/**
	 * A uid with no stored state reads as 1.
	 */
	public static int getPushState(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(OPEN_PUSH, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getInt(uid, 1);
		return 1;
	}
	public static void setPushState(Context ctx, String uid, int notification){
		ctx.getSharedPreferences(OPEN_PUSH, 0).edit().putInt(uid, notification).commit();
	}

	/**
	 * A null id returns an empty string before any preferences file is opened; every other unknown
	 * id also yields an empty string.
	 */
	public static String getFriendJson(Context ctx, String id){
        if(id == null)
            return "";
		SharedPreferences preferences = ctx.getSharedPreferences(FRIEND_JSON, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(id, "");
		return "";
	}

	public static void setFriendJson(Context ctx, String id, String json){
		ctx.getSharedPreferences(FRIEND_JSON, 0).edit().putString(id, json).commit();
	}

	/**
	 * Per-id flag that defaults to false.
	 */
	public static boolean getDefaultMutePlayback(Context ctx, String id){
		SharedPreferences preferences = ctx.getSharedPreferences(DEFAULT_AUDIO_PLAYBACK, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getBoolean(id, false);
		return false;
	}

	public static void setDefaultMutePlayback(Context ctx, String id, boolean playback){
		ctx.getSharedPreferences(DEFAULT_AUDIO_PLAYBACK, 0).edit().putBoolean(id, playback).commit();
	}

	/**
	 * Unlike the playback flag, the live flag defaults to true for an id that was never written.
	 */
	public static boolean getDefaultMuteLive(Context ctx, String id){
		SharedPreferences preferences = ctx.getSharedPreferences(DEFAULT_AUDIO_LIVE, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getBoolean(id, true);
		return true;
	}

	public static void setDefaultMuteLive(Context ctx, String id, boolean live){
		ctx.getSharedPreferences(DEFAULT_AUDIO_LIVE, 0).edit().putBoolean(id, live).commit();
	}

	/**
	 * 0 for an id with no saved quality.
	 */
	public static int getDefaultVideoQuality(Context ctx, String id){
		SharedPreferences preferences = ctx.getSharedPreferences(DEFAULT_QUALITY_LIVE, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getInt(id, 0);
		return 0;
	}

	public static void setDefaultVideoQuality(Context ctx, String id, int quality){
		ctx.getSharedPreferences(DEFAULT_QUALITY_LIVE, 0).edit().putInt(id, quality).commit();
	}

	/**
	 * Per-id flag that defaults to false.
	 */
	public static boolean getDefaultAlarmRingMute(Context ctx, String id){
		SharedPreferences preferences = ctx.getSharedPreferences(DEFAULT_ALARM_RING, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getBoolean(id, false);
		return false;
	}

	public static void setDefaultAlarmRingMute(Context ctx, String id, boolean mute){
		ctx.getSharedPreferences(DEFAULT_ALARM_RING, 0).edit().putBoolean(id, mute).commit();
	}

	/**
	 * Per-id flag that defaults to false.
	 */
	public static boolean getDefaultAlarmVibrate(Context ctx, String id){
		SharedPreferences preferences = ctx.getSharedPreferences(DEFAULT_ALARM_VIBRATE, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getBoolean(id, false);
		return false;
	}

	public static void setDefaultAlarmVibrate(Context ctx, String id, boolean vibrate){
		ctx.getSharedPreferences(DEFAULT_ALARM_VIBRATE, 0).edit().putBoolean(id, vibrate).commit();
	}
	/**
	 * Per-id flag that defaults to false, so nothing is shown until setBadge stores true.
	 */
	public static boolean getBadge(Context ctx, String id){
		SharedPreferences preferences = ctx.getSharedPreferences(SHOW_BADGE, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getBoolean(id, false);
		return false;
	}

	public static void setBadge(Context ctx, String id,  boolean showBadge){
		ctx.getSharedPreferences(SHOW_BADGE, 0).edit().putBoolean(id, showBadge).commit();
	}

	/**
	 * An empty string for an unknown uid; setDeviceIccid writes the same keys, calling them id.
	 */
	public static String getDeviceIccid(Context ctx, String uid){
		SharedPreferences preferences = ctx.getSharedPreferences(DEVICE_ICCID, 0);
		if(!preferences.getAll().isEmpty())
			return preferences.getString(uid, "");
		return "";
	}



    public static void setDeviceIccid(Context ctx, String id, String iccid){
        ctx.getSharedPreferences(DEVICE_ICCID, 0).edit().putString(id, iccid).commit();
    }

}
