package com.cysatec;

import android.content.Context;
import android.os.SystemClock;

import cn.sylato.bean.BoxBell;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.util.ByteUtil;

import com.cysatec.callback.DeviceCallback;
import com.cysatec.callback.DeviceCallbackHolder;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.device.DeviceSettings;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;
import com.sylato.p4p.st_P4PClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One device's P2P session: its saved info, its command helper (whose sessionId is the native
 * client pointer) and its connection state, kept up to date from the native state callbacks.
 */
public class CameraSession
{
    /**
     * The native callbacks walk this list while start() and disconnect() change it. A
     * copy-on-write list lets both happen without a lock or a ConcurrentModificationException.
     */
    private static final List<CameraSession> started = new CopyOnWriteArrayList<>();

    static
    {
        // Native states arrive per UID; they mark the started sessions of that UID and go on to the UI.
        DeviceCallbackHolder.getInstance().setListener(new DeviceCallback()
        {
            @Override
            public void onDeviceState(String did, int state)
            {
                // Every started session with this UID takes the state, not only the first.
                for (CameraSession s : started)
                    if (did.equals(s.uid))
                    {
                        s.state = state;
                        s.connected = state >= UBICAPIs.CLI_SESSION_ONLINE && state <= UBICAPIs.CLI_SESSION_LAN;
                        // && binds before ||, so this reads as (CREATE <= state < ONLINE) or
                        // CONNECTING.
                        s.connecting = state >= UBICAPIs.CLI_SESSION_CREATE && state < UBICAPIs.CLI_SESSION_ONLINE || state == UBICAPIs.CLI_SESSION_CONNECTING;
                    }
                // The UI gets every state, even for a UID with no started session.
                DeviceUiCallbackHolder.getInstance().DeviceStateCallbackToUiInterface(did, state);
            }

            @Override
            public void onDeviceData(String did, byte[] msg)
            {
                // The login data: model and vendor (16 bytes each) at 0 and 16, the firmware and module
                // versions (little-endian) at 32 and 36, the SIM's ICCID (24 bytes, empty without a SIM)
                // at 40, IP (16) at 64, MAC (20) at 80, the device type at 100, the capabilities wifi,
                // defence, reset, newMagic, plugOutDetect, pir, evMode, downloadSd and alexaSupport at
                // 101..109, the eight function flags at 110 and sleepMode (recording, not detection, in the
                // defence schedule) at 118. The ICCID goes on to the UI.
                boolean login = msg != null && msg.length >= 119;
                String iccid = login ? text(msg, 40, 24) : "";
                for (CameraSession s : started)
                    if (login && did.equals(s.uid))
                    {
                        DeviceInfo d = s.deviceInfo;
                        d.model = text(msg, 0, 16);
                        d.vendor = text(msg, 16, 16);
                        d.fullFwVer = Packet.byteArrayToInt_Little(msg, 32);
                        d.fwVer4G = Packet.byteArrayToInt_Little(msg, 36);
                        d.is4GDevice = !iccid.isEmpty();
                        d.ip = text(msg, 64, 16);
                        // An empty IP is stored as 0; any other IP goes through parseVersion.
                        d.localipaddr = d.ip.isEmpty() ? 0 : s.sessionHelper.parseVersion(d.ip);
                        d.mac = text(msg, 80, 20);
                        d.deviceType = msg[100];
                        d.wifi = msg[101];
                        d.defence = msg[102];
                        d.reset = msg[103];
                        d.newMagic = msg[104];
                        d.plugOutDetect = msg[105];
                        d.pir = msg[106];
                        d.evMode = msg[107];
                        d.downloadSd = msg[108];
                        d.alexaSupport = msg[109];
                        // The length of d.function decides how many flags are read. More than
                        // eight entries would read sleepMode's byte as a flag.
                        for (int i = 0; i < d.function.length; i++)
                            d.function[i] = msg[110 + i];
                        d.sleepMode = msg[118];
                    }
                DeviceUiCallbackHolder.getInstance().DeviceLoginCallbackToUiInterface(did, msg, iccid);
            }
        });
    }

    public String uid;
    public boolean connected;
    /** A session is started and has not yet reported whether it came online. */
    private volatile boolean connecting;
    /** The session's last state from the natives. */
    private volatile int state;
    public DeviceInfo deviceInfo = new DeviceInfo();
    public DeviceSettings sessionHelper = new DeviceSettings();
    public List<BoxBell> boxBells = new ArrayList<>();

    public CameraSession(Context context)
    {
    }

    public CameraSession(Context context, String uid, String account)
    {
        this.uid = uid;
        deviceInfo.UID = uid;
        deviceInfo.viewAccount = account;
        // The factory password, which the setup flows log in with.
        deviceInfo.viewPassword = "admin";
    }

    public void connect()
    {
        connectWithPassword(deviceInfo.viewPassword);
    }

    public void connectDelayed()
    {
        connectWithPasswordDelayed(deviceInfo.viewPassword);
    }

    public void connectWithPassword(String password)
    {
        start(password, true, true);
    }

    /**
     * Reconnects from a worker thread after a second, so the device has time to come back.
     */
    public void connectWithPasswordDelayed(final String password)
    {
        new Thread()
        {
            public void run()
            {
                // SystemClock.sleep ignores interrupts, so the thread always waits the full
                // second.
                SystemClock.sleep(1000);
                connectWithPassword(password);
            }
        }.start();
    }

    public void connectWithOptions(boolean videoOn, boolean listenOn)
    {
        start(deviceInfo.viewPassword, videoOn, listenOn);
    }

    public void disconnect()
    {
        // The session is removed first, so states caused by the stop no longer mark it. Those
        // states still reach the UI.
        started.remove(this);
        // Both flags are cleared, so the next start() opens a new native session.
        connected = connecting = false;
        UBICAPIs.p4p_client_stop(uid, 0);
    }

    private void start(String password, boolean videoOn, boolean listenOn)
    {
        // a session that is online or connecting stays the camera's session; an online one tells its state
        // again to the caller that asked to connect
        if (connected)
            DeviceCallbackHolder.getInstance().onDeviceState(uid, state);
        if (connected || connecting)
            return;
        // This is set before the native start, so a call made before the first state arrives
        // returns early.
        connecting = true;
        st_P4PClient client = new st_P4PClient();
        copy(uid, client.devUID);
        copy(deviceInfo.viewAccount, client.devLoginID);
        copy(password, client.devLoginPwd);
        client.videoOn = (byte)(videoOn ? 1 : 0);
        client.listenOn = (byte)(listenOn ? 1 : 0);
        // The cast keeps only the low 8 bits, so a zoneid of 300 is sent as 44.
        client.zoneID = (byte)deviceInfo.zoneid;
        // List.remove drops only one entry, so a duplicate here would stay listed after
        // disconnect().
        if (!started.contains(this))
            started.add(this);
        sessionHelper.sessionId = UBICAPIs.p4p_client_start(client, 0);
    }

    private static String text(byte[] b, int from, int len)
    {
        // Arrays.copyOfRange pads with zeros past the end of b.
        return ByteUtil.getString(Arrays.copyOfRange(b, from, from + len));
    }

    private static void copy(String s, byte[] to)
    {
        // A null string is copied as nothing. Bytes past the end of the field are dropped.
        byte[] b = s == null ? new byte[0] : s.getBytes();
        System.arraycopy(b, 0, to, 0, Math.min(b.length, to.length));
    }
}
