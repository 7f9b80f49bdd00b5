/*
 * Builds fixed-layout byte payloads for device settings and requests, and sends them over the p4p
 * client on the session held in sessionId. It also asks a web service for firmware versions. Each
 * request method fills a zero-initialised array at fixed offsets and hands it to sendIoCtrl with a
 * command type; multi-byte integers are written little-endian through Packet, and playback goes
 * through sendAvCommand instead. checkVersion clears the version state, then its asynchronous
 * callback stores the server's version and builds one of three update requests before posting a
 * Handler message. sendHostUpdate and sendFirmwareUpdate send whichever request was stored, so
 * they return false until a matching check has succeeded. The class also packs and unpacks dotted
 * version strings.
 */
package com.cysatec.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.PirTime;
import cn.sylato.bean.json.CheckVerJsonBean;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.api.DeviceApi;
import com.cysatec.database.DeviceStore;
import com.cysatec.CameraSession;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;
import com.sylato.p4p.stP4PAVCmd;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeviceSettings
{
    private String logTag = "dev..AdvancedSettings";
    /**
     * Session handle passed to every p4p send in sendIoCtrl and sendAvCommand, so it must be set
     * before any request method is called.
     */
    public int sessionId;

    public int acPowerFreq;
    public int delayTime;

    public int alarmMode;
    public int timeZone;

    public int audioCodec;
    public int videoQuality;
    public int videoFlips;
    public int envMode;
    public int motionSensitivity;
    public int pir;

    public int led;
    public int dormancyTime;
    public int workMode;

    public int reserved;

    /**
     * Packed host version from the last successful 4G or host check, with one byte per dotted
     * part; checkVersion resets it to 0 when it starts.
     */
    public int firmwareVersion;
    public int moduleVersion;

    public String deviceMode;

    public int pirAlarm;
    public int videoToSd;

    public int plugOutDetect;
    public int newMagic;

    /**
     * setTimeZone reads this field and writes it into its payload, so it must hold the wanted
     * value before that call.
     */
    public int enableDST;
    public int providerCloud;
    public String ssid;
    public String wifiName;
    public String deviceProduct;
    /**
     * checkVersion's non-4G result compares this text with "0.1.18" through isOlderThan before it
     * flags an update.
     */
    public String firmwareVersionText;

    public int osdEnable;

    /**
     * Dotted version text from the server, set by the 4G and host branches of checkVersion.
     */
    public String hostVersion;
    public String latestVersion;
    public String firmwareDescription;
    public String lastFirmwareDescription;
    public String iccid;

    public boolean initialized = false;

    public int pendingState = 0;
    public int totalSize;
    public int freeSize;

    public String moduleVersionText;
    public String devicePassword;
    public String deviceUid;

    /**
     * Packed server version from the module branch of checkVersion, used as the version in
     * deviceUpdateReq.
     */
    public int wifiVersion;
    /**
     * checkVersion takes its top byte as the model number when is4G is false and modelNum is 0.
     */
    public int localVersion;
    public int recordMode;
    public int picktype;

    public int country;
    public int sdMemoryDisplay;

    /**
     * checkVersion's callback builds three update requests: this one for a non-4G check with
     * modelNum 0, deviceUpdateReq for a non-4G check with a nonzero modelNum, and fourGUpdateReq
     * for a 4G check. Each stays null until a matching check succeeds.
     */
    public AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq hostUpdateReq;
    public AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq deviceUpdateReq;
    /**
     * Set by formatVersion from the top byte of a non-cloud version, and stored per uid through
     * DeviceStore.
     */
    public int regionCode;
    public AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq fourGUpdateReq; // for 4G

    /**
     * The 136-byte payload holds the name length at byte 5, the password length at byte 6 and sid
     * at byte 7. The name starts at offset 8 and the password at offset 72, each in a 64-byte
     * slot. A password longer than 64 bytes makes arraycopy throw IndexOutOfBoundsException.
     */
    public void setAccount(String name, String password, int sid)
    {
        byte[] data = new byte[136]; // bufSize 8+64+64
        byte[] sz1 = name.getBytes();
        byte[] sz2 = password.getBytes();

        // Lengths are stored in single bytes, so only their low 8 bits are kept.
        data[5] = (byte)sz1.length;
        data[6] = (byte)sz2.length;
        data[7] = (byte)sid;

        System.arraycopy(sz1, 0, data, 8, sz1.length);
        System.arraycopy(sz2, 0, data, 8 + 64, sz2.length);

        sendIoCtrl(data, 0x003E);
    }

    /**
     * Uses an 8-byte payload with 1 at byte 5 and the value at byte 6. setAlarmOutput,
     * setRecordSwitch, setRecordPick and setCloudSave use the same layout with other command
     * types.
     */
    public void setPlugOutMode(int mode)
    {
        byte[] data = new byte[8];
        data[5] = 1;
        data[6] = (byte)mode;

        sendIoCtrl(data, 0x010A);
    }

    public void setAlarmOutput(int value)
    {
        byte[] data = new byte[8];
        data[5] = 1;
        data[6] = (byte)value;

        sendIoCtrl(data, 0x0108);
    }

    /**
     * Layout: fileType at offset 4, sid at byte 9, packIndex as a 16-bit value at 10, and 1200
     * file bytes at 12. dataLen follows at 1212, then reserved at 1216 and pktSize at 1220. The
     * full 1200 bytes are copied whatever dataLen says, so fileData must hold at least 1200 bytes
     * or arraycopy throws. The reserved parameter hides the field of the same name.
     */
    public void sendFileData(int sid, int fileType, int dataLen, int reserved, int pktSize, int packIndex, byte[] fileData)
    {
        byte[] data = new byte[1224];
        System.arraycopy(Packet.intToByteArray_Little(fileType), 0, data, 4, 4);
        data[9] = (byte)sid;
        // packIndex and dataLen are cut to 16 bits, so 65536 is sent as 0.
        System.arraycopy(Packet.shortToByteArray_Little((short)packIndex), 0, data, 10, 2);
        System.arraycopy(fileData, 0, data, 12, 1200);
        System.arraycopy(Packet.shortToByteArray_Little((short)dataLen), 0, data, 1212, 2);
        System.arraycopy(Packet.intToByteArray_Little(reserved), 0, data, 1216, 4);
        System.arraycopy(Packet.intToByteArray_Little(pktSize), 0, data, 1220, 4);
        sendIoCtrl(data, 0x0106);
    }

    /**
     * Layout: day at byte 5, time as an int at offset 8, typeId as a 16-bit value at 12, and start
     * and end at bytes 14 and 15.
     */
    public void setSchedule(int day, int time, int typeId, int start, int end)
    {
        byte[] data = new byte[16];
        data[5] = (byte)day;
        System.arraycopy(Packet.intToByteArray_Little(time), 0, data, 8, 4);
        System.arraycopy(Packet.shortToByteArray_Little((short)typeId), 0, data, 12, 2);

        data[14] = (byte)start;
        data[15] = (byte)end;
        sendIoCtrl(data, 0x0104);
    }

    /**
     * requestStatus, requestSettings and requestDeviceInfo send the same 8-byte payload with only
     * byte 5 set to 1; only the command type differs.
     */
    public void requestStatus()
    {
        byte[] data = new byte[8];
        data[5] = 1;
        sendIoCtrl(data, 0x003C);
    }

    public void requestSettings()
    {
        byte[] data = new byte[8];
        data[5] = 1;
        sendIoCtrl(data, 0x0040);
    }

    public void setRecordSwitch(int value)
    {
        byte[] data = new byte[8];
        data[5] = 1;
        data[6] = (byte)value;

        sendIoCtrl(data, 0x0042);
    }

    public void requestDeviceInfo()
    {
        byte[] data = new byte[8];
        data[5] = 1;
        sendIoCtrl(data, 0x003A);
    }

    public void setPirTimeTable(int day, int type, int valid, List<PirTime> list)
    {
        // day, type and valid take bytes 5 to 7. That leaves 40 bytes after the 8-byte header,
        // room for five 8-byte entries, so a sixth entry throws ArrayIndexOutOfBoundsException.
        // Unused slots stay zero, and an empty list sends only the header.
        byte[] data = new byte[48];
        data[5] = (byte)day;
        data[6] = (byte)type;
        data[7] = (byte)valid;

        // each entry takes 8 bytes: 5 values followed by 3 bytes of padding
        int offset = 8;
        for (PirTime tui : list)
        {
            data[offset++] = (byte)tui.startHour;
            data[offset++] = (byte)tui.startMin;
            data[offset++] = (byte)tui.endHour;
            data[offset++] = (byte)tui.endMin;
            data[offset++] = (byte)tui.valid;
            offset += 3;
        }
        sendIoCtrl(data, 0x0038);
    }

    /**
     * The key is copied from offset 8 and must fit the 32 bytes before offset 40, where flag is
     * written as a little-endian int.
     */
    public void setWifiKey(String key, int flag)
    {
        byte[] data = new byte[44];
        byte[] sz1 = key.getBytes();
        data[6] = 0;
        System.arraycopy(sz1, 0, data, 8, sz1.length);
        System.arraycopy(Packet.intToByteArray_Little(flag), 0, data, 40, 4);
        sendIoCtrl(data, 0x0036);
    }

    /**
     * Asks the box to take in a new bell; the box answers 0x25 once one is added.
     */
    public void startPairing()
    {
        sendIoCtrl(new byte[4], 0x0024);
    }

    /**
     * Calls the p4p library directly, with no session or payload.
     */
    public void stopLanSearch()
    {
        UBICAPIs.p4p_client_stoplansearch();
    }

    public void setRecordPick(int value)
    {
        byte[] data = new byte[8];
        data[5] = 1;
        data[6] = (byte)value;

        sendIoCtrl(data, 0x010C);
    }

    public void setCloudSave(int value)
    {
        byte[] data = new byte[8];
        data[5] = 1;
        data[6] = (byte)value;

        sendIoCtrl(data, 0x010E);
    }

    /**
     * The payload is four zero bytes.
     */
    public void requestApList()
    {
        byte[] data = new byte[4];
        sendIoCtrl(data, 0x002C);
    }

    /**
     * The payload is just the int 1 in little-endian order, with no header bytes.
     */
    public void requestDeviceState()
    {
        byte[] data = new byte[4];
        System.arraycopy(Packet.intToByteArray_Little(1), 0, data, 0, 4);
        sendIoCtrl(data, 0x0022);
    }

    /**
     * The mode goes at byte 5 of an 8-byte payload.
     */
    public void setSnapshotMode(int mode)
    {
        byte[] data = new byte[8];
        data[5] = (byte)mode;
        sendIoCtrl(data, 0x1244);
    }

    /**
     * Layout: diskIndex at byte 5, the constant 8 at byte 6 and type at byte 10.
     */
    public void setSdFormat(int diskIndex, int type)
    {
        byte[] data = new byte[12];
        data[5] = (byte)diskIndex;
        data[6] = 8;
        data[10] = (byte)type;
        sendIoCtrl(data, 0x1001);
    }

    /**
     * Sends the same payload and command as setSdFormat(index, 0), because byte 10 stays zero.
     */
    public void formatSdCard(int index)
    {
        byte[] data = new byte[12];
        data[5] = (byte)index;
        data[6] = 8;
        sendIoCtrl(data, 0X1001);
    }

    /**
     * The name and phone lengths go at bytes 6 and 7. The name starts at offset 8 and the phone at
     * 40, each in a 32-byte slot.
     */
    public void setCloudAccount(String name, String phone)
    {
        byte[] data = new byte[72];
        byte[] sz1 = name.getBytes();
        byte[] sz2 = phone.getBytes();

        data[6] = (byte)sz1.length;
        data[7] = (byte)sz2.length;

        System.arraycopy(sz1, 0, data, 8, sz1.length);
        System.arraycopy(sz2, 0, data, 8 + 32, sz2.length);

        sendIoCtrl(data, 0x0034);
    }

    public void setNetworkConfig(int mode, String ip)
    {
        int cnt = 8 + 4 + 12;
        byte[] data = new byte[cnt];
        for (int i = 0; i < data.length; i++)
            data[i] = 0;

        byte[] sz = ip.getBytes();
        data[6] = (byte)mode;
        data[7] = (byte)sz.length;

        System.arraycopy(sz, 0, data, 8, sz.length);
        sendIoCtrl(data, 0x0018);
    }

    /**
     * Both commands carry the same 12-byte payload with enable at byte 6. code 1 selects 0x002E
     * and any other value selects 0x0030.
     */
    public void setUpnpEnable(int enable, int code)
    {
        int cnt = 8 + 4;

        byte[] data = new byte[cnt];
        data[6] = (byte)enable;

        if (code == 1)
            sendIoCtrl(data, 0x002E);
        else
            sendIoCtrl(data, 0x0030);
    }

    /**
     * This copies at most 20 bytes from name.getBytes(). A shorter name leaves the remaining bytes
     * zero.
     */
    public void setDeviceName(String name)
    {
        byte[] data = new byte[8 + 24];
        // Bytes 4 and 28 are both set to 1. The 20-byte cap keeps the name within bytes 8 to 27,
        // so it never overwrites byte 28.
        data[4] = 1;
        System.arraycopy(name.getBytes(), 0, data, 8, Math.min(name.getBytes().length, 20));
        data[28] = 1;
        sendIoCtrl(data, 0x0026);
    }

    /**
     * The SSID starts at offset 4 and the password at 68, each in a 64-byte slot. Their lengths
     * and the mode come after them, at bytes 132 to 134.
     */
    public void setWifiConfig(String ssid, String pwd, int mode)
    {
        byte[] data = new byte[136];
        byte[] sz1 = ssid.getBytes();
        byte[] sz2 = pwd.getBytes();

        System.arraycopy(sz1, 0, data, 4, sz1.length);
        System.arraycopy(sz2, 0, data, 4 + 64, sz2.length);
        data[132] = (byte)sz1.length;
        data[133] = (byte)sz2.length;
        data[134] = (byte)mode;

        sendIoCtrl(data, 0x0080);
    }

    /**
     * The payload is only the 4-byte little-endian int 1.
     */
    public void requestWifiStatus()
    {
        byte[] data = Packet.intToByteArray_Little(1);
        sendIoCtrl(data, 0x0082);
    }

    /**
     * Builds a 400-byte setup block. Bytes 0 to 79 hold account, security, size and time data.
     * After that the block carries the wifi name at 144, domain at 208, uid at 272, the constant 8
     * at byte 339, and rtmpKey at 340, which leaves 60 bytes for the key.
     */
    public void initDevice(String wifiName, String password, int securityMode, short width, short height, String domain, String uid, String rtmpKey)
    {
        // The time-zone offset in seconds and the current Unix time in seconds (cast to int) are
        // written at offsets 76 and 72.
        int mytimezone = UbiaUtil.getTimeZoneDiffSec();
        int now = (int)(System.currentTimeMillis() / 1000);
        byte[] data = new byte[400];
        byte[] admin = "admin".getBytes();
        byte[] pwd = password.getBytes();

        // The fixed user name "admin" goes at offset 0 and the password at 32, each in a 32-byte
        // slot.
        System.arraycopy(admin, 0, data, 0, admin.length);
        System.arraycopy(pwd, 0, data, 32, pwd.length);

        byte[] sz1 = wifiName.getBytes();
        byte[] sz3 = domain.getBytes();
        byte[] sz4 = uid.getBytes();
        byte[] sz5 = rtmpKey.getBytes();

        // Byte 65 is always 1, byte 66 is 1 when daylight time is in effect, and byte 67 holds the
        // wifi name length.
        data[64] = (byte)securityMode;
        data[64 + 1] = 1;
        data[64 + 2] = (byte)(UbiaUtil.isDaylightTime() ? 1 : 0);
        data[64 + 3] = (byte)sz1.length;
        // short
        int offset = 68;
        System.arraycopy(Packet.shortToByteArray_Little(width), 0, data, offset, 2);
        System.arraycopy(Packet.shortToByteArray_Little(height), 0, data, offset + 2, 2);

        System.arraycopy(Packet.intToByteArray_Little(now), 0, data, offset + 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(mytimezone), 0, data, offset + 8, 4);

        // for wifi data
        System.arraycopy(sz1, 0, data, 144, sz1.length);

        System.arraycopy(sz3, 0, data, 208, sz3.length); // domain

        System.arraycopy(sz4, 0, data, 272, sz4.length);
        data[339] = 8;
        System.arraycopy(sz5, 0, data, 340, sz5.length);

        sendIoCtrl(data, 0x0020);
    }

    /**
     * Writes the same first 80 bytes and the SSID at 144 as initDevice, and sets byte 339 to 8. It
     * leaves out the domain, uid and key strings and uses command 0x002A.
     */
    public void setupDevice(String ssid, String pwd, int authMode, short width, short height, int xx)
    {
        Log.d(logTag, "setupDevice:.." + "name=" + ssid);
        int mytimezone = UbiaUtil.getTimeZoneDiffSec();
        int now = (int)(System.currentTimeMillis() / 1000);
        byte[] data = new byte[400];
        byte[] admin = "admin".getBytes();
        byte[] pwd2 = pwd.getBytes();
        System.arraycopy(admin, 0, data, 0, admin.length);
        System.arraycopy(pwd2, 0, data, 32, pwd2.length);
        byte[] sz1 = ssid.getBytes();
        data[64] = (byte)authMode;
        data[64 + 1] = 1;
        data[64 + 2] = (byte)(UbiaUtil.isDaylightTime() ? 1 : 0);
        data[64 + 3] = (byte)ssid.getBytes().length;
        // short
        int offset = 68;
        System.arraycopy(Packet.shortToByteArray_Little(width), 0, data, offset, 2);
        System.arraycopy(Packet.shortToByteArray_Little(height), 0, data, offset + 2, 2);
        System.arraycopy(Packet.intToByteArray_Little(now), 0, data, offset + 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(mytimezone), 0, data, offset + 8, 4);
        System.arraycopy(sz1, 0, data, 144, sz1.length);

        data[339] = 8;
        sendIoCtrl(data, 0x002A);
    }

    public void setPppoeAccount(String name, String pwd)
    {
        // The name length goes at byte 6 and the password length at byte 7. The name starts at
        // offset 8 and the password at 24, each in a 16-byte slot.
        byte[] data = new byte[40]; // 8+16+16
        for (int i = 0; i < data.length; i++)
            data[i] = 0;

        byte[] sz1 = name.getBytes();
        byte[] sz2 = pwd.getBytes();
        data[6] = (byte)sz1.length; // name
        data[7] = (byte)sz2.length; // pass word

        System.arraycopy(sz1, 0, data, 8, sz1.length);
        System.arraycopy(sz2, 0, data, 24, sz2.length);
        sendIoCtrl(data, 0x0032);
    }

    /**
     * Sends an 8-byte payload of zeros; writing the int 0 leaves it unchanged.
     */
    public void resetDevice()
    {
        byte[] data = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(0), 0, data, 0, 4);
        sendIoCtrl(data, 0x0380);
    }

    /**
     * The 284-byte payload holds daylightHour at byte 6, the daylight-time flag at byte 7, and the
     * zone offset in seconds at offset 8. All other bytes are zero.
     */
    public void setTimeZoneInfo(int daylightHour)
    {
        int mytimezone = UbiaUtil.getTimeZoneDiffSec();

        byte[] data = new byte[8 + 276];
        data[6] = (byte)daylightHour;
        data[7] = (byte)(UbiaUtil.isDaylightTime() ? 1 : 0);
        System.arraycopy(Packet.intToByteArray_Little(mytimezone), 0, data, 8, 4);
        sendIoCtrl(data, 0x001A);
    }

    /**
     * The 20-byte payload has the constant 60 at byte 6, and start and end as little-endian ints
     * at offsets 8 and 12.
     */
    public void setAlarmWindow(int start, int end)
    {
        byte[] data = new byte[20];
        data[6] = 60;
        System.arraycopy(Packet.intToByteArray_Little(start), 0, data, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(end), 0, data, 12, 4);
        sendIoCtrl(data, 0x0100);
    }

    /**
     * serverAddr starts at offset 0 and rtspUrl at 32, each in a 32-byte slot. The short -18 is
     * stored at 64 as bytes 0xEE, 0xFF. Byte 66 is 0 when the country code maps to 45 and 1 for
     * any other result.
     */
    public void setServerInfo(String serverAddr, String rtspUrl, String authToken, String countryCode)
    {
        byte[] data = new byte[196];

        byte[] sz1 = serverAddr.getBytes();
        byte[] sz2 = rtspUrl.getBytes();
        System.arraycopy(sz1, 0, data, 0, sz1.length);
        System.arraycopy(sz2, 0, data, 32, sz2.length);
        System.arraycopy(Packet.shortToByteArray_Little((short)(-18)), 0, data, 64, 2);
        Log.e("", "UbiaApplication.myCountryCode:" + UbiaApplication.myCountryCode);
        int result = StringUtils.getCurrentLocaltionISOCountryCodeNumber(countryCode);
        if (result == 45)
            data[66] = 0;
        else
            data[66] = 1;
        
        // Base64.DEFAULT wraps long output and ends it with a newline, which is counted in the
        // length byte and copied. For example, "abc" becomes "YWJj\n", five bytes.
        String sss = new String(Base64.encode(authToken.getBytes(), Base64.DEFAULT));
        
        // URL-safe variant of the Base64 text, with ',' in place of '='; the length byte is
        // unsigned, and the text is cut to the 128 bytes left after offset 68.
        data[67] = (byte)Math.min(sss.getBytes().length, data.length - 68);
        System.arraycopy(sss.replace("+", "-").replace("/", "_").replace("=", ",").getBytes(),0, data,68,data[67] & 0xFF);
        
        sendIoCtrl(data, 0x0332);
    }

    /**
     * The 274-byte payload has the daylight flag at byte 6 and the clock format at byte 7, then
     * the Unix time at offset 12 and the zone offset at 16; bytes 8 to 11 stay zero.
     */
    public void syncTime(Context context)
    {
        int mytimezone = UbiaUtil.getTimeZoneDiffSec();
        int now = (int)(System.currentTimeMillis() / 1000);
        byte[] data = new byte[8 + 266];
        data[6] = (byte)(UbiaUtil.isDaylightTime() ? 1 : 0);
        String systemVal = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // Byte 7 is 0 when the 12/24 setting is unset or "24", and 1 for any other value such as
        // "12".
        if (systemVal == null)
            data[7] = 0;
        else if (systemVal.equals("24"))
            data[7] = 0;
        else
            data[7] = 1;

        System.arraycopy(Packet.intToByteArray_Little(now), 0, data, 12, 4);
        System.arraycopy(Packet.intToByteArray_Little(mytimezone), 0, data, 16, 4);
        sendIoCtrl(data, 0x0028);
    }

    public void setTimeZone(int timezone)
    {
        Log.d(logTag, "setTimeZone:" + timezone);
        // The first int in the 268-byte payload is the payload length, 268. The enableDST field
        // goes at offset 4 and timezone at 8. Copying the empty string writes nothing, so the rest
        // stays zero.
        int offset = 264 + 4;
        byte[] data = new byte[offset];
        System.arraycopy(Packet.intToByteArray_Little(offset), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(enableDST), 0, data, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(timezone), 0, data, 8, 4);
        System.arraycopy("".getBytes(), 0, data, 12,"".getBytes().length);
        sendIoCtrl(data, 0x03B0);
    }

    /**
     * setAcPower, setLed, setEnvMode, setPir and setDayTimeMode share a 12-byte payload with the
     * value at byte 6.
     */
    public void setAcPower(int var)
    {
        Log.d(logTag, "setAcPower:" + var);
        byte[] data = new byte[8 + 4];
        data[6] = (byte)var;
        sendIoCtrl(data, 0x0010);
    }

    public void setRecordMode(int mode)
    {
        Log.d(logTag, "setRecordMode:" + mode);
        byte[] data = new byte[8 + 4];
        // This local sessionId holds the int 0 and hides the field. The field still supplies the
        // session inside sendIoCtrl.
        byte[] sessionId = Packet.intToByteArray_Little(0);
        byte[] modeval = Packet.intToByteArray_Little(mode);

        System.arraycopy(sessionId, 0, data, 0, 4);
        System.arraycopy(modeval, 0, data, 4, 4);
        sendIoCtrl(data, 0x0310);
    }

    public void setOsdEnable(int var)
    {
        // The value goes at byte 4 of an 8-byte payload.
        byte[] data = new byte[8];
        data[4] = (byte)var;
        sendIoCtrl(data, 0x0406);
    }

    public void setMotionDetect(int level)
    {
        Log.d(logTag, "setMotionDetect:" + level);
        // The level is scaled by 25, so level 4 sends 100 as a little-endian int at offset 4,
        // after a zero int.
        int sensitivity = level * 25;

        byte[] data = new byte[8];
        byte[] currentVer = Packet.intToByteArray_Little(0);
        byte[] sensBuf = Packet.intToByteArray_Little(sensitivity);

        System.arraycopy(currentVer, 0, data, 0, 4);
        System.arraycopy(sensBuf, 0, data, 4, 4);
        sendIoCtrl(data, 0x0324);
    }

    public void setLed(int led)
    {
        Log.d(logTag, "setLed:" + led);
        byte[] data = new byte[8 + 4];
        data[6] = (byte)led;
        sendIoCtrl(data, 0x001C);
    }

    public void setDayTimeMode(int mode)
    {
        // Modes 0, 1 and 2 map to 15, 30 and 60, and mode 3 maps to 255. Mode 3 also sends
        // setPir(0) before this command goes out. Any other value is sent as is, cut to its low 8
        // bits.
        int value = mode;

        switch (value)
        {
            case 0:
                value = 15;
                break;
            case 1:
                value = 30;
                break;
            case 2:
                value = 60;
                break;
            case 3:
                value = 255;
                setPir(0);
                break;
            default:
                break;
        }
        Log.d(logTag, "setDt:" + value);
        byte[] data = new byte[8 + 4];
        data[6] = (byte)value;
        sendIoCtrl(data, 0x001E);
    }

    public void setFlip(int flip)
    {
        Log.d(logTag, "setFlip:" + flip);
        // A zero int goes at offset 0, then the flip byte overwrites byte 4.
        byte[] data = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(0), 0, data, 0, 4);
        data[4] = (byte)flip;
        sendIoCtrl(data, 0x0370);
    }

    public void setEnvMode(int mode)
    {
        Log.d(logTag, "setEnv:" + mode);
        byte[] data = new byte[8 + 4];
        data[6] = (byte)mode;
        sendIoCtrl(data, 0x0012);
    }

    public void setPir(int pir)
    {
        Log.d(logTag, "setPir:" + pir);
        byte[] data = new byte[8 + 4];
        data[6] = (byte)pir;
        sendIoCtrl(data, 0x0014);
    }

    /**
     * Returns false without sending until checkVersion has stored a host update request.
     */
    public boolean sendHostUpdate()
    {
        if (hostUpdateReq != null)
        {
            sendIoCtrl(hostUpdateReq.getData(), 0X1217);
            return true;
        }
        return false;
    }

    /**
     * is4G selects between the 4G and device requests. Both go out as command 0x1217, and the
     * method returns false when the selected request is still null.
     */
    public boolean sendFirmwareUpdate(boolean is4G)
    {
        if (is4G)
        {
            if (fourGUpdateReq != null)
            {
                sendIoCtrl(fourGUpdateReq.getData(), 0X1217);
                return true;
            }
        }
        else
        {
            if (deviceUpdateReq != null)
            {
                sendIoCtrl(deviceUpdateReq.getData(), 0X1217);
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the device's model number, UUID, versions and zone to the version service. The
     * callback records the server version and prepares an update request, then reports to handler.
     * message.what is 0 for 4G and 1 otherwise, and arg1 is 1 only when an update is flagged.
     * Every failure path sends arg1 0.
     */
    public void checkVersion(final Context context, final CameraSession session, String token, int modelNum, final int deviceType, String currentVersion,
            String currentModuleVersion, final boolean is4G, final Handler handler)
    {
        // Clears the previous result, so stale versions from an earlier check cannot decide this
        // one.
        session.deviceInfo.lastFwVer = 0;
        firmwareVersion = 0;
        DeviceApi api = DeviceApi.getInstance();
        CheckVerJsonBean bean = new CheckVerJsonBean();
        bean.setUuid(SharedPreferencesMaganger.getUUID(context));
        // The top byte of the version gives the model number. When both conditions below are
        // false, localVersion is used. A 4G check or a zero modelNum uses fwVer4G instead. A
        // nonzero modelNum overrides both.
        int modelNum31 = (this.localVersion & 0xFF000000) >> 24;
        if (is4G || modelNum == 0){
            modelNum31 = (session.deviceInfo.fwVer4G & 0xFF000000) >> 24; 
        }
                
        if (modelNum != 0){
            modelNum31 = modelNum; 
        }
        // The int shift keeps the sign, so a top byte of 0x85 gives -123; adding 0x100 restores
        // 133.
        if (modelNum31 < 0)
            modelNum31 += 0x100;
        bean.setModel_num(modelNum31 + "");
        Log.d("dev..", "getLastVersion:" + modelNum31);
        if (currentVersion != null)
            bean.setHost_version(currentVersion);
        if (currentModuleVersion != null)
        {
            // Device type 3 sends currentModuleVersion as the wifi version. Any other type sends it as the 4G
            // version.
            if (deviceType == 0x03)
                bean.setWifi_version(currentModuleVersion);
            else
                bean.setVersion_4g(currentModuleVersion);
        }

        bean.setZone_id(session.deviceInfo.zoneid);
        // The callback runs after this method returns, so the fields and update requests are
        // written later. Callers should act on the handler message.
        api.checkVersion(context, bean, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                super.onSuccess(statusCode, headers, responseBody);
                String response = new String(responseBody);
                try
                {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    Log.d(logTag, "checkVersion:response=" + response);
                    if (code == 0)
                    {
                        CheckVerJsonBean.Result bean = new Gson().fromJson(response, CheckVerJsonBean.Result.class);
                        CheckVerJsonBean.Result.Data data = bean.getData();
                        if (data != null)
                        {
                            if (is4G)
                            {
                                hostVersion = data.getVersion();
                                // A version with fewer than four dotted parts, or with a part that
                                // is not a number, throws. The catch below then reports arg1 0.
                                String[] strs = hostVersion.split("\\.");
                                firmwareVersion = (
                                        ((Integer.parseInt(strs[0]) << 24) | (Integer.parseInt(strs[1]) << 16) | (Integer.parseInt(strs[2]) << 8) |
                                                (Integer.parseInt(strs[3]) << 0)));
                                firmwareDescription = data.getDsc();
                                String md5Str = data.getMd5();
                                String fileName = data.getfilename();

                                fourGUpdateReq = new AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq();
                                fourGUpdateReq.setVersion(firmwareVersion);
                                fourGUpdateReq.setFile_type((byte)data.getfile_type());
                                fourGUpdateReq.setFile_size(data.getfile_size());
                                // The stored lengths come from String.length cast to a byte, while
                                // the bytes themselves come from the default charset.
                                fourGUpdateReq.setFile_md5_len((byte)md5Str.length());
                                fourGUpdateReq.setMd5sum(md5Str.getBytes());

                                fourGUpdateReq.setFile_url(fileName.getBytes());
                                fourGUpdateReq.setFile_url_len((byte)fileName.length());

                                // For 4G, any version returned by the server flags an update (arg1
                                // 1); it is not compared with the current one.
                                if (handler != null)
                                {
                                    Message message = new Message();
                                    message.what = 0;
                                    message.arg1 = 1;
                                    handler.sendMessage(message);
                                }
                            }
                            else
                            {
                                String md5Str = data.getMd5();
                                String fileName = data.getfilename();
                                // A nonzero modelNum fills the module fields and deviceUpdateReq.
                                // A zero modelNum fills the host fields and hostUpdateReq.
                                if (modelNum != 0)
                                {
                                    latestVersion = data.getVersion();
                                    String[] strs = latestVersion.split("\\.");
                                    wifiVersion = (Integer.parseInt(strs[0]) << 24) |
                                            (Integer.parseInt(strs[1]) << 16) | (Integer.parseInt(strs[2]) << 8) | (Integer.parseInt(strs[3]) << 0);
                                    lastFirmwareDescription = data.getDsc();
                                    session.deviceInfo.lastFwVer =
                                             (Integer.parseInt(strs[1]) << 16) | (Integer.parseInt(strs[2]) << 8) | (Integer.parseInt(strs[3]) << 0);
                                    session.deviceInfo.lastVersion = latestVersion;
                                    
                                    deviceUpdateReq = new AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq();
                                    deviceUpdateReq.setVersion(wifiVersion);
                                    deviceUpdateReq.setFile_type((byte)data.getfile_type());
                                    deviceUpdateReq.setFile_size(data.getfile_size());
                                    deviceUpdateReq.setFile_md5_len((byte)md5Str.length());
                                    deviceUpdateReq.setMd5sum(md5Str.getBytes());
                                    deviceUpdateReq.setFile_url(fileName.getBytes());
                                    deviceUpdateReq.setFile_url_len((byte)fileName.length());
                                }
                                else
                                {
                                    hostVersion = data.getVersion();
                                    String[] strs = hostVersion.split("\\.");
                                    firmwareVersion = (Integer.parseInt(strs[0]) << 24) | (Integer.parseInt(strs[1]) << 16) |
                                            (Integer.parseInt(strs[2]) << 8) | (Integer.parseInt(strs[3]) << 0);
                                    firmwareDescription = data.getDsc();
                                    hostUpdateReq = new AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq();
                                    hostUpdateReq.setVersion(firmwareVersion);
                                    hostUpdateReq.setFile_type((byte)data.getfile_type());
                                    hostUpdateReq.setFile_size(data.getfile_size());
                                    hostUpdateReq.setFile_md5_len((byte)md5Str.length());
                                    hostUpdateReq.setMd5sum(md5Str.getBytes());
                                    hostUpdateReq.setFile_url(fileName.getBytes());
                                    hostUpdateReq.setFile_url_len((byte)fileName.length());
                                }
                                Log.d("dev..", "md5Sum=" + md5Str + ".len=" + md5Str.length());
                                if (handler != null)
                                {
                                    // After a host result, lastFwVer still holds the 0 set at the
                                    // start, so arg1 ends up 0 in that case.
                                    Message message = new Message();
                                    // An update is flagged only when both versions are known, the
                                    // server's is newer, and isOlderThan is false for the current
                                    // firmware text against "0.1.18".
                                    if (session.deviceInfo.fwVer > 0 && session.deviceInfo.lastFwVer > 0 && session.deviceInfo.lastFwVer > session.deviceInfo.fwVer){
                                        if (!new ActivityHelper(context).isOlderThan(firmwareVersionText, "0.1.18")){
                                            message.arg1 = 1;
                                        }else{
                                            message.arg1 = 0;
                                        }
                                    }else{
                                        message.arg1 = 0;
                                    }
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                        else
                        { // NO version
                            // A success code with no data means there is no version to offer, so
                            // arg1 is 0 and what follows is4G.
                            if (handler != null)
                            {
                                Message message = new Message();
                                if (is4G)
                                {
                                    message.what = 0;
                                    message.arg1 = 0;
                                }
                                else
                                {
                                    message.what = 1;
                                    message.arg1 = 0;
                                }
                                handler.sendMessage(message);
                            }
                        }
                    }

                    else
                    { // error post

                        // A nonzero service code is reported the same way as no data.
                        if (handler != null)
                        {
                            Message message = new Message();
                            if (is4G)
                            {
                                message.what = 0;
                                message.arg1 = 0;
                            }
                            else
                            {
                                message.what = 1;
                                message.arg1 = 0;
                            }
                            handler.sendMessage(message);
                        }
                    }
                }

                catch (Exception ex)
                {
                    // Covers bad JSON and bad version strings. Fields already assigned before the
                    // exception keep their new values.
                    if (handler != null)
                    {
                        Message message = new Message();
                        if (is4G)
                        {
                            message.what = 0;
                            message.arg1 = 0;
                        }
                        else
                        {
                            message.what = 1;
                            message.arg1 = 0;
                        }
                        handler.sendMessage(message);
                    }
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStart()
            {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // A transport failure also reports arg1 0, using the same what values as the other
                // failure paths.
                Log.d("dev..checkVersion", "" + error.getMessage());
                if (handler != null)
                {
                    Message message = new Message();

                    if (is4G)
                    {
                        message.what = 0;
                        message.arg1 = 0;
                    }
                    else
                    {
                        message.what = 1;
                        message.arg1 = 0;
                    }
                    handler.sendMessage(message);
                }
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * Byte 6 holds the fixed value 0x91, with option and shiftPt as little-endian ints at offsets
     * 8 and 12.
     */
    public void setRtspOption(int option, int shiftPt)
    {
        byte[] data = new byte[8 + 12];
        data[6] = (byte)0x91;
        System.arraycopy(Packet.intToByteArray_Little(option), 0, data, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(shiftPt), 0, data, 12, 4);
        sendIoCtrl(data, 0x0102);
    }

    public void requestNetworkInfo()
    {
        // The payload is four zero bytes.
        byte[] data = Packet.intToByteArray_Little(0);
        sendIoCtrl(data, 0x03C0);
    }

    /**
     * Playback uses the AV command channel, not IO control. command 7 starts playback, with
     * stTimeDay set to the offset and reqseq to reqSeq.
     */
    public void playRecord(int offset, short reqSeq)
    {
        stP4PAVCmd cmd = new stP4PAVCmd();
        cmd.command = stP4PAVCmd.P4PAVCMD_PLAY_SEEKTIME;
        cmd.stTimeDay = offset;
        cmd.reqseq = reqSeq;
        cmd.playrecord = 1;
        sendAvCommand(cmd);
    }

    /**
     * Command 9 carries type in stTimeDay, and reqSeq pairs the request with its reply.
     */
    public void requestRecordStop(int type, short reqSeq)
    {
        stP4PAVCmd cmd = new stP4PAVCmd();
        cmd.command = 9;
        cmd.stTimeDay = type;
        cmd.reqseq = reqSeq;
        sendAvCommand(cmd);
    }

    /**
     * Every AV command goes to channel 0 of the current session.
     */
    private void sendAvCommand(stP4PAVCmd cmd)
    {
        Log.d(logTag, "sendAvCtrl:" + (int)cmd.command);
        UBICAPIs.p4p_client_send_avcommand(sessionId, 0, cmd);
    }

    /**
     * Every IO control request passes through here. The full array length is sent, so zero padding
     * goes out as part of the fixed layout.
     */
    private void sendIoCtrl(byte[] data, int type)
    {
        Log.d(logTag, " sendIoCtrl:" + type + ",sid=" + sessionId);
        UBICAPIs.p4p_client_send_ioctrl(sessionId, 0, type, data, data.length);
    }

    public boolean isOlderVersion(String paramVersion, String compareVersion)
    {
        String[] strs = paramVersion.split("\\.");
        int v1 = (Integer.parseInt(strs[2]) << 24) | (Integer.parseInt(strs[3]) << 16);

        String[] lastStrs = compareVersion.split("\\.");
        int v2 = (Integer.parseInt(lastStrs[0]) << 24) | (Integer.parseInt(lastStrs[1]) << 16);
        return v1 < v2;
    }

    public int parseVersion(String paramVersion)
    {
        String[] strs = paramVersion.split("\\.");
        return (Integer.parseInt(strs[0]) << 24) | (Integer.parseInt(strs[1]) << 16) |
                (Integer.parseInt(strs[2]) << 8) | (Integer.parseInt(strs[3]) << 0);
    }

    public String formatVersion(final Context context, int value, boolean isCloud, String uid)
    {
        byte[] addr = new byte[4];

        StringBuffer buffer = new StringBuffer();
        addr[3] = (byte)value;
        addr[2] = (byte)(value >>> 8);
        addr[1] = (byte)(value >>> 16);
        addr[0] = (byte)(value >>> 24);
        buffer.append((addr[0] & 0xff)).append('.').append((addr[1] & 0xff)).append('.').append((addr[2] & 0xff)).append('.').append((addr[3] & 0xff));
        if (!isCloud)
            regionCode = (addr[0] & 0xff);

        new DeviceStore(context).updateModelNum(uid, this.regionCode);
        return buffer.toString();
    }

    /**
     * Drops the top byte, so 0x05010203 gives "1.2.3".
     */
    public String toDottedString(int value)
    {
        byte[] addr = new byte[4];
        StringBuffer buffer = new StringBuffer();

        addr[3] = (byte)value;
        addr[2] = (byte)(value >>> 8);
        addr[1] = (byte)(value >>> 16);
        buffer.append((addr[1] & 0xff)).append('.').append((addr[2] & 0xff)).append('.').append((addr[3] & 0xff));
        return buffer.toString();
    }

    @Override
    public String toString()
    {
        StringBuffer temp = new StringBuffer();
        temp.append("localVersion:").append(localVersion).append('\n');
        temp.append("videoQuality:").append(videoQuality).append('\n');
        temp.append("videoFlips:").append(videoFlips).append('\n');
        temp.append("envMode:").append(envMode).append('\n');
        temp.append("motionSensitivity:").append(motionSensitivity).append('\n');
        temp.append("alarmMode:").append(alarmMode).append('\n');
        temp.append("audioCodec:").append(audioCodec).append('\n');
        temp.append("recordMode:").append(recordMode).append('\n');
        temp.append("pir:").append(pir).append('\n');
        temp.append("delayTime:").append(delayTime).append('\n');
        temp.append("timeZone:").append(timeZone).append('\n');
        temp.append("osdEnable:").append(osdEnable).append('\n');
        temp.append("enableDST:").append(enableDST).append('\n');
        temp.append("acPowerFreq:").append(acPowerFreq).append('\n');
        temp.append("country:").append(country).append('\n');
        temp.append("freeSize:").append(freeSize).append('\n');
        temp.append("totalSize:").append(totalSize).append('\n');

        temp.append("iccid:").append(iccid).append('\n');
        temp.append("providerCloud:").append(providerCloud).append('\n');
        temp.append("led:").append(led).append('\n');
        temp.append("dormancyTime:").append(dormancyTime).append('\n');
        temp.append("workMode:").append(workMode).append('\n');
        temp.append("firmwareVersion:").append(firmwareVersionText).append('\n');
        temp.append("deviceMode:").append(deviceMode).append('\n');
        temp.append("deviceProduct:").append(deviceProduct).append('\n');
        temp.append("ssid:").append(ssid).append('\n');
        temp.append("pirAlarm:").append(pirAlarm).append('\n');
        temp.append("videoToSd:").append(videoToSd).append('\n');

        temp.append("sdMemoryDisplay:").append(sdMemoryDisplay).append('\n');

        temp.append("plugOutDetect:").append(plugOutDetect).append('\n');
        // Removes "ffffff" from the hex text, so a newMagic of -2 ("fffffffe") prints as "fe".
        temp.append("newMagic:").append(Integer.toHexString(newMagic).replace("ffffff", "")).append('\n');
        temp.append("sdMemoryDisplay:").append(sdMemoryDisplay).append('\n');

        return temp.toString();
    }
}
