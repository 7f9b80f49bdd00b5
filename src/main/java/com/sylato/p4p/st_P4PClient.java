/*
 * Login parameters handed to p4p_client_start: device type, stream and channel selection, media
 * switches, and fixed-size byte buffers for the device UID and credentials.
 */
package com.sylato.p4p;

/**
 * @brief 客户端的登陆参数
 */
public class st_P4PClient {
    public byte playrecord;
    public byte streamindex;
    public byte channel;
    public byte resv;
    public byte zoneID;
    public byte UT_DEV_TYPE_NULL;
    public byte UT_DEV_TYPE_BELL;
    public byte UT_DEV_TYPE_WBOX;
    public byte UT_DEV_TYPE_WNVR;
    public byte UT_DEV_TYPE_IPC;
    public byte UT_DEV_TYPE_NVR;
    public byte UT_DEV_TYPE_ALL;
    public byte devType;    /* 设备类型，区分门铃、网关、录像机 */
    public byte videoOn;    /* 视频是否开启 */
    public byte listenOn;  /* 语音是否开启 */
    public byte speakOn;
    public byte[] devUID; /* 设备帐号 */
    public byte[] devLoginID;/* 用户帐号 */
    public byte[] devLoginPwd;/* 用户密码 */
    {
        // The device type codes 0 to 6 are per-instance fields, not constants, so each object
        // carries its own copy that code could overwrite.
        UT_DEV_TYPE_NULL = 0;    /* 无效设备 */
        UT_DEV_TYPE_BELL = 1;    /* 门铃*/
        UT_DEV_TYPE_WBOX = 2;    /* 无线设备网关/适配器 */
        UT_DEV_TYPE_WNVR = 3; /* 无线录像机  */
        UT_DEV_TYPE_IPC = 4;     /* 网络摄像机  */
        UT_DEV_TYPE_NVR = 5;    /* 文件录像机 */
        UT_DEV_TYPE_ALL = 6;    /* 所有设备类型 */

        devType = UT_DEV_TYPE_BELL;
        videoOn = 1;
        listenOn = 1;
        speakOn = 0; // 0就是禁止说话

        // Buffer lengths are fixed at 20, 16 and 20 bytes. Copying a longer value in past these
        // lengths throws an index exception.
        devUID = new byte[20];
        devLoginID = new byte[16];
        devLoginPwd = new byte[20];
    }
}
