/*
 * Declares the JNI entry points of a P4P client library and the Java callbacks that receive its
 * results. p4p_mgmt_init does setup, while LAN search and per-device sessions are started and
 * stopped by device ID. Ioctrl, data and AV commands are sent with an int first argument. The
 * callback methods decode raw arguments such as UID bytes or packed ints and forward them to
 * singleton holder classes. Most of them swallow exceptions, so nothing escapes to their caller.
 */
package com.sylato.p4p;

import android.util.Log;

import cn.sylato.util.ByteUtil;

import com.cysatec.callback.DeviceCallbackHolder;
import com.cysatec.callback.DeviceListCallbackHolder;
import com.cysatec.callback.FrameDataCallbackHolder;
import com.cysatec.callback.FrameDataTimedCallbackHolder;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.callback.ThreeIntCallbackHolder;
import com.sylato.IOTC.Packet;

public class UBICAPIs {
    static public native int p4p_client_startlansearch(int a, int something, int six);

    static public native int p4p_client_stoplansearch();

    /**
     * @brief 用于设置一些回调函数指针，用于接收数据.
     * @return void
     */
    static public native void p4p_client_set_callback(Object object);

    /**
     * port is a Java short, so port numbers above 32767 must be passed as their wrapped negative
     * value, for example 40000 as -25536.
     */
    static public native int p4p_mgmt_init(int UDP_port, short port, String optionIP, int something, Object object);

    static public native int p4p_mgmt_exit();

    static public native int p4p_mgmt_setnetmode(int mode);

    static public native int p4p_client_randomID(String devID);

    static public native int p4p_client_start(st_P4PClient param, int pwdMode);

    static public native int p4p_client_stop(String devID, int channel);

    static public native int p4p_client_stopvideo(String devID, int channel, int timestap0, int timestap1, int timestap2);

    static public native int p4p_client_stopaudio(String devID, int channel, int timestap0, int timestap1);

    static public native int p4p_client_startspeak(String devID, int channel, int something);

    static public native int p4p_client_stopspeak(String devID, int channel, int something);

    /**
     * The start and stop calls name the device by its ID string, but this one takes the int
     * clientptr handle, the same kind the callbacks below receive.
     */
    static public native int p4p_client_send_ioctrl(int clientptr, int channel, int nIOType, byte[] pData, int DataSize);

    static public native int p4p_client_startvideo(String devID, int channel, int withStatis, int TimestampMode, int timestap2);

    static public native int p4p_client_startaudio(String devID, int channel, int timestap0, int timestap1);

    static public native int p4p_client_send_data(int devID, int channel, byte[] nIOType, int nDataSize, byte[] pData, int DataSize);

    static public native int p4p_client_send_video(int devID, int channel, byte[] pData, int nDataSize, byte[] pData2, int DataSize);

    static public native int p4p_client_send_audio(int devID, int channel, byte[] pData, int nDataSize, byte[] pData2, int DataSize);

    static public native int p4p_client_send_avcommand(int devID, int channel, stP4PAVCmd stP4PAVCmdInst);

    /**
     * Session state codes run consecutively from 0 to 8. The negative values below are error
     * codes.
     */
    public static final int CLI_SESSION_CREATE = 0;
    public static final int CLI_SESSION_WAKEUP = 1;
    public static final int CLI_SESSION_CONNECT = 2;
    public static final int CLI_SESSION_ONLINE = 3;
    public static final int CLI_SESSION_P2P = 4;
    public static final int CLI_SESSION_LAN = 5;
    public static final int CLI_SESSION_TIMEOUT = 6;
    public static final int CLI_SESSION_CLOSE = 7;
    public static final int CLI_SESSION_CONNECTING = 8;

    public static final int CLI_SESSION_MAXLIMIT = -2010;

    public static final int CLI_WRONG_OFFLINE = -1004;

    public static final int CLI_WRONG_VIEWACCPWD = -2005;


    /**
     * The IOTC_ER codes run from -1 to -5, apart from the client codes in the thousands around
     * them.
     */
    public static final int IOTC_ER_SERVER_NOT_RESPONSE = -1;

    public static final int IOTC_ER_FAIL_RESOLVE_HOSTNAME = -2;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_FAIL_CREATE_MUTEX = -4;
    public static final int IOTC_ER_FAIL_CREATE_THREAD = -5;


    public static final int UT_ERR_UNKNOWN_DEVICE = -1009;


    /**
     * Decodes the UID with ByteUtil.getString and forwards only it and eventCode to
     * DeviceCallbackHolder. eventType is logged under the label sid, and eventID is dropped.
     */
    public void clientStatusCB(byte[] sUID, int eventType, int eventID, int eventCode) {

        // Any exception from decoding or from the listener is printed and swallowed, so it never
        // reaches the caller.
        try {
            String devID = ByteUtil.getString(sUID);
            Log.d("guo..clientStatusCB", "devUID=" + devID + ",sid=" + eventType + ", statusCode=" + eventCode);

            DeviceCallbackHolder.getInstance().onDeviceState(devID, eventCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * \if CHINESE 回调函数内容包括音视频的命令,比如播放/停止,快进等命令 \param[in] clientptr ptt_p4pClientInst_t 对象本身的指针
     * \param[in] channel 当前客户端相关联的视频通道 \param[in] pData 用于存放正式的音视频命令数据 \param[in] nDataSize 当前命令数据的长度值 \return
     * 无
     */
    public void clientAvctrlCB(int clientptr, int channel, byte[] pData, int nDataSize) {
        try {
            Log.d("guo..ubic", " clientAvctrlCB, ,sid=" + clientptr);
            // Reads three 32-bit ints at byte offsets 0, 4 and 8, so pData needs at least 12
            // bytes. nDataSize is not consulted, and anything thrown for a short buffer lands in
            // the catch below.
            int time = Packet.byteArrayToInt_Little(pData, 0);
            int modes = Packet.byteArrayToInt_Little(pData, 4);
            int seq = Packet.byteArrayToInt_Little(pData, 8);
            ThreeIntCallbackHolder.getInstance().onThreeInts(time, modes, seq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes every argument through unchanged and has no try block, so an exception from the
     * holder propagates to the caller.
     */
    public void clientIoctrlCB(int clientptr, int nChannel, int nIOType, byte[] pIOData, int nIODataSize) {
        IoctrlCallbackHolder.getInstance().IOCtrlResultCallback(clientptr, nChannel, nIOType, pIOData, nIODataSize);
    }

    /**
     * 回调函数内容是会话登录/断开路由/断开视频通道/断开音频通道的登录信息提示内容.
     */
    public void clientLoginCB(byte[] sUID, int reserved1, int reserved2, int reserved3, byte[] pbyData, int iLength) {
        try {
            // Decodes the whole sUID array as UTF-8, so any trailing zero bytes stay in the
            // string. pbyData goes on whole, and iLength is ignored.
            String username = new String(sUID, "UTF-8");
            DeviceCallbackHolder.getInstance().onDeviceData(username, pbyData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调函数内容提供实际视频流
     */
    public void clientVideoCB(int clientptr, int channel, int streamindex, byte[] pFrameBuf, int nFrameBufSize, byte[] framCode, int codeSize) {
        // Stamps each frame with System.currentTimeMillis() at the moment it reaches Java. This is
        // the only value added to the incoming arguments.
        FrameDataTimedCallbackHolder.getInstance().onFrameDataTimed(clientptr, channel, streamindex, pFrameBuf, nFrameBufSize, framCode, codeSize, System.currentTimeMillis());
    }

    /**
     * 回调函数内容提供实际音频流
     */
    public void clientAudioCB(int clientptr, int channel, int nBufSize, byte[] pFrmHdrBuf, int nHdrBufSize, byte[] pFrameBuf, int nFrameBufSize) {
        FrameDataCallbackHolder.getInstance().onFrameData(clientptr, channel, nBufSize, pFrmHdrBuf, nHdrBufSize, pFrameBuf, nFrameBufSize);
    }

    public void clientLansearchCB(byte[] sUID, byte[] nTrackMode, int reserved, byte[] pPubExtra, int nExtraLen) {
        try {
            String sUIDS = new String(sUID, "UTF-8");
            // Only the first byte of nTrackMode is passed on, and pPubExtra and nExtraLen are
            // ignored. An empty nTrackMode throws ArrayIndexOutOfBoundsException, which the catch
            // absorbs.
            DeviceListCallbackHolder.getInstance().DeviceListCallbackInterface(sUIDS, nTrackMode[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
