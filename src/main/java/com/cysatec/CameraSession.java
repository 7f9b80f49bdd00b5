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
import com.sylato.p4p.UBICAPIs;
import com.sylato.p4p.st_P4PClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One device's P2P session: its saved info, its command helper (whose sessionId is the native
 * client pointer) and its connection state, kept up to date from the native state callbacks.
 */
public class CameraSession
{
    private static final List<CameraSession> started = new CopyOnWriteArrayList<>();

    static
    {
        // Native states arrive per UID; they mark the started sessions of that UID and go on to the UI.
        DeviceCallbackHolder.getInstance().setListener(new DeviceCallback()
        {
            @Override
            public void onDeviceState(String did, int state)
            {
                for (CameraSession s : started)
                    if (did.equals(s.uid))
                        s.connected = state >= UBICAPIs.CLI_SESSION_ONLINE && state <= UBICAPIs.CLI_SESSION_LAN;
                DeviceUiCallbackHolder.getInstance().DeviceStateCallbackToUiInterface(did, state);
            }

            @Override
            public void onDeviceData(String did, byte[] msg)
            {
                // The login data is the device's "model,vendor,firmware,module" text, versions dotted.
                String info = msg == null ? null : ByteUtil.getString(msg);
                String[] v = info == null ? new String[0] : info.split(",");
                for (CameraSession s : started)
                    if (v.length == 4 && did.equals(s.uid))
                    {
                        s.deviceInfo.model = v[0];
                        s.deviceInfo.vendor = v[1];
                        s.deviceInfo.fullFwVer = s.sessionHelper.parseVersion(v[2]);
                        s.deviceInfo.fwVer4G = s.sessionHelper.parseVersion(v[3]);
                    }
                DeviceUiCallbackHolder.getInstance().DeviceLoginCallbackToUiInterface(did, msg, info);
            }
        });
    }

    public String uid;
    public boolean connected;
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
        started.remove(this);
        connected = false;
        UBICAPIs.p4p_client_stop(uid, 0);
    }

    private void start(String password, boolean videoOn, boolean listenOn)
    {
        st_P4PClient client = new st_P4PClient();
        copy(uid, client.devUID);
        copy(deviceInfo.viewAccount, client.devLoginID);
        copy(password, client.devLoginPwd);
        client.videoOn = (byte)(videoOn ? 1 : 0);
        client.listenOn = (byte)(listenOn ? 1 : 0);
        client.zoneID = (byte)deviceInfo.zoneid;
        if (!started.contains(this))
            started.add(this);
        sessionHelper.sessionId = UBICAPIs.p4p_client_start(client, 0);
    }

    private static void copy(String s, byte[] to)
    {
        byte[] b = s == null ? new byte[0] : s.getBytes();
        System.arraycopy(b, 0, to, 0, Math.min(b.length, to.length));
    }
}
