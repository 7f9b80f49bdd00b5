/*
 * Bridges a native push-notification library to the app. A static initializer loads the library,
 * and static native methods set it up, subscribe or unsubscribe a UID, and tear it down. Two
 * instance callbacks receive status codes and event notifications. eventNotifyCB turns each
 * event's numbers into strings and hands them to the MessageDealReceiver singleton, tagged
 * "upush".
 */
package com.sylato.IOTC;

import android.util.Log;

import cn.sylato.UbiaApplication;
import cn.sylato.push.MessageDealReceiver;

public class EventNotify {
    public EventNotify() {
        super();
    }

    public static native int UBIE_DeInitialize();

    public static native int UBIE_GetLibVer(String version);

    public static native int UBIE_Initialize(int googlecloudport, int udppushport, String oauthpath);

    public static native int UBIE_SetCallBack(Object callback);

    public static native int UBIE_Subscribe(String UID);

    public static native int UBIE_UnSubscribe(String UID);

    public void statusInfoCB(long nLogInfo) {
        Log.e("UBIE", "statusInfoCB Callback, nLogInfo=" + nLogInfo);
        System.out.println("[parent] statusInfoCB Callback, nLogInfo=" + nLogInfo);
    }

    /**
     * Depends on UbiaApplication.getInstance() returning a live application for its context.
     * snapurl is passed twice: once as is, and once through String.valueOf, which turns a null
     * into the text "null".
     */
    public void eventNotifyCB(String uid, String snapurl, String airesult, int nEvent, int URLExpireTime, int eventTime, int zoneid, int battery) {

        MessageDealReceiver.getInstance().onReceivePassThroughMessage(UbiaApplication.getInstance().getApplicationContext()
                , uid
                , String.valueOf(nEvent)
                , snapurl
                , String.valueOf(eventTime)
                , String.valueOf(URLExpireTime)
                , String.valueOf(snapurl)
                , String.valueOf(zoneid)
                , String.valueOf(battery)
                , airesult
                , ""
                , "upush"
                , "");

        Log.e("UBIE", "\u6536\u5230 upush \u63a8\u9001: event=" + nEvent + ", timestamp=" + eventTime + ", UID=" + uid + ".status=" + URLExpireTime
                + ",value=" + snapurl + ",zoneid=" + zoneid + ".battery=" + battery + ".airesult=" + airesult);
    }

    static {
        try {
            // If loading fails, the error is only printed, and each native method above then
            // throws UnsatisfiedLinkError when it is called.
            System.loadLibrary("UBIENotify");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadLibrary(UBIENotify)," + e.getMessage());
        }
    }

    public static String currentDeviceLive = "";
}
