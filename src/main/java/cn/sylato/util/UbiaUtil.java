/*
 * Static helpers for an Android app: a main-process check, time-zone offsets, screen brightness,
 * app version lookup, Wi-Fi access-point detection and background file writing. The main path is
 * updateAppInfo. It reads cached push tokens and a UUID through SharedPreferencesMaganger, and on
 * first use it generates and persists a client id through getClientId. It replaces absent tokens
 * with "fail" and posts an APPInfoBean through DeviceApi. A code 0 reply stores the returned UUID
 * and update time, and checkBindTime later compares that update time with the current epoch
 * second.
 */
package cn.sylato.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.bean.json.APPInfoBean;
import cn.sylato.push.PhoneCallActivity;

import com.cysatec.api.DeviceApi;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.util.MobileInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

public class UbiaUtil {

    /**
     * Holds the SSID, with quotes stripped, that isAPMode last found to start with the app name
     * plus an underscore; it is reset to null whenever that check fails.
     */
    public static String apName = null;
    public static PhoneCallActivity phoneMessageActivity = null;

    /**
     * Returns true only when a running process entry has this process's pid and a name equal to
     * the package name, so processes with any other name return false.
     */
    public static boolean shouldInitPush(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        for (RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 获取当前时区
     */
    public static String getCurrentTimeZone(){
        // The daylight flag is false, so the short standard-time name is returned even while
        // daylight saving is in effect.
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }


    /**
     * Reads the system brightness setting and scales it by 255 to the 0.0–1.0 form used by window
     * brightness; for example, 128 gives about 0.502, and a missing setting gives 0.
     */
    public static float getScreenBrightness(Activity activity) {
        ContentResolver cr = activity.getContentResolver();
        int defVal = 0;
        try {
            int value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
            Log.d("getScreenBrightness",value+"");
            defVal = value;
        } catch (Settings.SettingNotFoundException e) {
        }
        return defVal/255.0f;
    }

    public static void updateAppInfo(final Context context){
        String clientId = SharedPreferencesMaganger.getClientId(context);
        if(StringUtils.isEmpty(clientId)){
            clientId = UbiaUtil.getClientId(context);
            SharedPreferencesMaganger.setClientId(context,clientId);
        }
        Log.d("guo..","ClientId="+clientId);
        // A zero UUID means none has been stored yet, so the request carries a client id from
        // getClientId instead and isGetUUID is false; otherwise the stored UUID is sent.
        long uuid = SharedPreferencesMaganger.getUUID(context);
        String mipushId = SharedPreferencesMaganger.getPushId(context,"MI");
        String hwId  = SharedPreferencesMaganger.getPushId(context,"HuaWei");
        SharedPreferencesMaganger.getPushId(context, "JI");
        String jgId  = "";
        String oppoId= SharedPreferencesMaganger.getPushId(context,"OPPO");
        String fcmId = SharedPreferencesMaganger.getPushId(context,"Google");
        boolean isGetUUID = true;
        APPInfoBean request = new APPInfoBean();
        if(uuid==0){
            request.setClient_id(getClientId(context));
            isGetUUID = false;
        }else{
            request.setUuid(uuid);
        }
        // Huawei tokens of 20 characters or fewer are replaced by "fail", as are empty ones; the
        // other tokens fall back to "fail" only when empty.
        if(StringUtils.isEmpty(hwId) || hwId.length()<=20)
            hwId = "fail";
        request.setToken_hw(hwId);

        if(StringUtils.isEmpty(oppoId))
        	oppoId = "fail";
        request.setRegid_oppo(oppoId);

        if(StringUtils.isEmpty(fcmId))
            fcmId = "fail";
        request.setToken_fcm(fcmId);

        if(StringUtils.isEmpty(jgId))
            jgId = "fail";
        request.setRegid_jg(jgId);

        if(StringUtils.isEmpty(mipushId))
            mipushId = "fail";
        request.setRegid_xm(mipushId);
        String brand = MobileInfoUtils.getMobileType();
        
		// An OPPO brand in any letter case is sent as "oppo_ex".
		if(brand.toLowerCase().equals("oppo")){
			brand = "oppo_ex";
		}
		request.setBrand(brand);
        // The notification type comes from the MESSAGETYPE_CHECK preference and defaults to
        // UbiaApplication.DefaultReceiverType.
        int noticeType = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK", UbiaApplication.DefaultReceiverType);
        request.setNotice_type(noticeType);
        //调用接口
        DeviceApi deviceApi = new DeviceApi();
        deviceApi.getAppInfo(context, isGetUUID, request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String json = response.toString();
                Log.d("guo..", "getAppInfo response:"+json);
                // Code 0 means the server accepted the request, and the raw JSON is parsed again
                // into APPInfoBean.Resp. The UUID and update time are stored together only when
                // the returned UUID is non-zero; otherwise a toast shows the response code.
                if(response.optInt("code") == 0){
                    APPInfoBean.Resp resp = new Gson().fromJson(json,APPInfoBean.Resp.class);
                    long uuidTemp = resp.getData().getUuid();
                    int  update_time = resp.getData().getUpdate_time();
                    if(uuidTemp!=0){
                        SharedPreferencesMaganger.setUUID(context,uuidTemp);
                        SharedPreferencesMaganger.setUpdateTime(context,update_time);
                    }else{
                        Toast.makeText(context,"获取UUID失败："+resp.getCode(),Toast.LENGTH_LONG).show();
                    }
                    // Cleared after any code 0 reply, whether or not a UUID was stored.
                    UbiaApplication.updatePushToken = false;
                }else{
                    // For any non-zero code the callback thread pauses 100 ms and calls
                    // updateAppInfo again, which rebuilds the whole request from preferences.
                    SystemClock.sleep(100);
                    updateAppInfo(context);
                }

                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.d("guo..", "getAppInfo onFailure:"+throwable.getMessage());
                // A transport failure takes the same path: a 100 ms pause and then a full rebuild
                // and resend.
                SystemClock.sleep(100);
                updateAppInfo(context);
                super.onFailure(statusCode, headers, responseBody, throwable);
            }
        });
    }

    /**
     * Sets full brightness (1.0) for this window only; the system setting read by
     * getScreenBrightness is left as it is.
     */
    public static void setMaxScreenBrightness(Activity context){
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.screenBrightness = 1;
        context.getWindow().setAttributes(params);
    }

    /**
     * 判断缓存的bindtime是否已经过时
     */
    public static boolean checkBindTime(Context context){
        // The stored update time is in epoch seconds. For example, a stored value of 1000 with the
        // current second at 1001 returns true, while equal values return false.
        int updateTime = SharedPreferencesMaganger.getUpdateTime(context);
        long currMin = System.currentTimeMillis()/1000;
        Log.d("guo..checkBindTime", "updateTime="+updateTime+",currMin="+currMin);
        if((int)currMin>updateTime){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns a 32-character upper-case hex MD5 of build-field digits, the Android ID, the Wi-Fi
     * MAC and the current millisecond time. Because the time is part of the input, each call gives
     * a different id, which is why updateAppInfo stores the first one. A SecurityException while
     * reading these values returns null.
     */
    public static String getClientId(Context context){
        try {
            StringBuilder paramBuilder = new StringBuilder();
            // The fixed prefix is followed by one digit per build field, each being that field's
            // length mod 10; for example, a 14-character MODEL adds 4. This gives 3 + 12 = 15
            // characters.
            paramBuilder.append("351");
            paramBuilder.append(Build.BOARD.length() % 10);
            paramBuilder.append(Build.BRAND.length() % 10);
            paramBuilder.append(Build.DEVICE.length() % 10);
            paramBuilder.append(Build.DISPLAY.length() % 10);
            paramBuilder.append(Build.HOST.length() % 10);
            paramBuilder.append(Build.ID.length() % 10);
            paramBuilder.append(Build.MANUFACTURER.length() % 10);
            paramBuilder.append(Build.MODEL.length() % 10);
            paramBuilder.append(Build.PRODUCT.length() % 10);
            paramBuilder.append(Build.TAGS.length() % 10);
            paramBuilder.append(Build.TYPE.length() % 10);
            paramBuilder.append(Build.USER.length() % 10);
            String param1 = paramBuilder.toString();
            /**
             * 获取AND_ID
             */
            String param2 = Settings.Secure.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            /**
             * 获取设备wifi的mac地址
             */
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wiinfo = wifi.getConnectionInfo();
            String wifi_mac = wiinfo.getMacAddress();

            String temp = param1 + param2 + wifi_mac + String.valueOf(System.currentTimeMillis());
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            byte[] input = temp.getBytes();
            digest.update(input, 0, temp.length());
            input=digest.digest();
            /**
             * 字节数组转换为 十六进制 数
             */
            String md5str = "";
            // Each byte is masked to 0–255 and written as two hex digits, with values up to 0xF
            // given a leading zero. For example, 0x0A becomes "0a" and 0xB3 becomes "b3", so 16
            // bytes give 32 characters before upper-casing.
            for(int i=0;i<input.length; i++){
                int byteNum=input[i]&0xFF;
                if(byteNum<=0xF){
                    md5str = md5str + "0";
                }
                md5str = md5str + Integer.toHexString(byteNum);
            }
            return md5str.toUpperCase();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }

    }
    
    /**
     * 判断是夏令时还是冬令时，如果为true，说明是夏令时
     */
    public static boolean isDaylightTime(){
    	
    	// Tests the current instant against the default zone's daylight-saving rules.
    	TimeZone tz = TimeZone.getDefault();   
    	return tz.inDaylightTime(new Date());
    }
    /**
     * 判断是不是中国
     */
    public static boolean isCN(Context context) {
		// Only the language code is checked, so a "zh" language returns true whatever the region.
		String language = Locale.getDefault().getLanguage();
		if (language.equals("zh")) {
			return true;
		}
		return false;
	}

    /**
     * 获取当前的UTC时间（秒）
     */
    public static int getUtcTimeSec(){
        // Epoch seconds are already UTC, so no zone offset or DST adjustment is applied.
        return (int)(System.currentTimeMillis()/1000);
    }

    /**
     * 获取当前时区和格林尼治时间之间差了几小时
     */
    public static int getTimeZoneDiffHor(){
        // getOffset includes daylight saving at the given instant, and subtracting one hour while
        // it is active gives the standard offset. Integer division truncates toward zero: +5:30
        // (19,800,000 ms) gives 5, and -3:30 gives -3.
        int diff = TimeZone.getDefault().getOffset( System.currentTimeMillis()) / 3600000;
        if(isDaylightTime())
        	diff = diff - 1;
        return diff;
    }

    /**
     * 获取当前时区和格林尼治时间之间差了多少秒
     */
    public static int getTimeZoneDiffSec(){
        // The same standard-offset calculation in seconds keeps half-hour zones exact. For
        // example, +5:30 gives 19800, and a +1 zone in summer reports 7200 live and returns 3600.
        int diff = TimeZone.getDefault().getOffset( System.currentTimeMillis()) / 1000;
        if(isDaylightTime())
        	diff = diff - 3600;
        return diff;
    }

    /**
     * Returns this package's manifest versionName, or an empty string if the package lookup fails.
     */
    public static String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return localVersion;
    }

    public static boolean isAPMode(Context context){
        WifiAdmin wifiAdmin = new WifiAdmin(context);
        String ApName = wifiAdmin.getSSID();
        // Android reports SSIDs wrapped in double quotes, so "\"Name_1\"" becomes Name_1. The
        // length check keeps a lone quote from reaching substring with an end index before its
        // start.
        if(ApName.startsWith("\"") && ApName.length()>2)
            ApName = ApName.substring(1, ApName.length()-1);
        Log.d("guo..ApName", ApName);
        // A match also records the name in apName, and a miss clears it, so apName always reflects
        // the latest call.
        if(ApName.startsWith(context.getString(R.string.app_name)+"_")){
            UbiaUtil.apName = ApName;
            return true;
        }else{
            UbiaUtil.apName = null;
            return false;
        }
    }
    /**
     * 转换所有的字母为小写
     */
    public static String lowCaseAccount(String text){
    	// Lower-cases using the default locale and then trims surrounding whitespace; a null text
    	// throws.
    	return text.toLowerCase().trim();

    }
    /**
     * The write runs on a newly started thread, so synchronized covers only the thread start, and
     * the method returns before any bytes are written.
     */
    public static synchronized void writeFileToSDCard( final byte[] context, final String dir, final String fileName, final boolean isRandomAccess, final boolean newLine ) {
        new Thread( new Runnable() {
            @Override
            public void run() {
                // Nothing is written unless external storage is mounted. The target is the storage
                // root, or the subdirectory dir created on demand, and the method gives up
                // silently if mkdirs fails.
                if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
                    String dirPath = TextUtils.isEmpty( dir ) ? Environment.getExternalStorageDirectory() + File.separator : Environment.getExternalStorageDirectory() + File.separator + dir + File.separator;
                    File fileDir = new File( dirPath );
                    if( !fileDir.exists() ) {
                        if( !fileDir.mkdirs() ) {
                            return;
                        }
                    }
                    // An empty fileName falls back to app_push_log.txt in the chosen directory.
                    File file = TextUtils.isEmpty( fileName ) ? new File( dirPath + "app_push_log" + ".txt" ) : new File( dirPath + fileName );
                    RandomAccessFile rf = null;
                    FileOutputStream fis = null;
                    try {
                        // Random-access mode appends: seeking to the current length places the
                        // bytes after the existing content, optionally followed by a newline.
                        // Stream mode replaces the file's contents instead.
                        if( isRandomAccess ) {
                            rf = new RandomAccessFile( file, "rw" );
                            rf.seek( file.length() );
                            rf.write( context );
                            if( newLine ) {
                                rf.write( "\n".getBytes() );
                            }
                        } else {
                            fis = new FileOutputStream( file );
                            fis.write( context );
                            fis.flush();
                        }
                    } catch( IOException e ) {
                        e.printStackTrace();
                    } finally {
                        // Each branch opens exactly one handle, so only one of these is non-null
                        // when it is closed here.
                        try {
                            if( rf != null ) {
                                rf.close();
                            }
                            if( fis != null ) {
                                fis.close();
                            }
                        } catch( IOException e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } ).start();
    }
}
