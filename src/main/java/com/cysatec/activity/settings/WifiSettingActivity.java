/*
 * Lets the user pick a Wi-Fi network reported by a camera and send it the credentials. On create
 * it finds the camera session for the uid extra and, if it has settings, asks the device for its
 * status. Replies arrive in IOCtrlResultCallback, which parses up to seven networks into wifiList,
 * sorts them by signal and posts to resultHandler to refresh the list or report success or
 * failure. Picking a row hides the list and stores the choice. OK checks the key, calls
 * setAccount, then reconnects after five seconds so the next scan can confirm the join.
 */
package com.cysatec.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.WifiInfo;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.WifiListAdapter;

import com.cysatec.CameraSession;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.database.DeviceStore;
import com.cysatec.device.DeviceSettings;
import com.cysatec.fragment.MainCameraFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.sylato.p4p.UBICAPIs;

public class WifiSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DeviceUiCallback, IoctrlCallback {
    private String TAG = "guo..WifiSettings";
    private WifiListAdapter adapter;
    @BindView(R.id.btn_ok)
    public TextView btnOk;
    private String uid;
    private List<WifiInfo> wifiList = new ArrayList<WifiInfo>();
    @BindView(R.id.edtKey)
    public EditText keyEt;
    @BindView(R.id.refresh_wifi_tv)
    public TextView refreshTv;
    boolean stopped = true;
    @BindView(R.id.tip_tv)
    public TextView tipTv;
    @BindView(R.id.wifi_lv)
    public ListView wifiLv;
    @BindView(R.id.wifi_list_ll)
    public LinearLayout wifiListLl;

    /**
     * Reconnect requests go through this handler so that calls from the Timer thread or device
     * callbacks run connectDelayed on the thread that built the activity.
     */
    Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            cameraSession.connectDelayed();
            return false;
        }
    });

    /**
     * Null until a row is tapped, and OK does nothing while it is null; a later scan reply also
     * uses it to decide whether to report a join result.
     */
    private WifiInfo selectedWifi;

    /**
     * Handles scan outcomes on the main thread: 0 shows the list and cancels the pending timeout,
     * 1 reports success and 2 reports failure. Every message dismisses the wait dialog first,
     * including codes that match no case.
     */
    Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            dismissWaitDialog();
            switch (msg.what) {
                case 0:
                    // A list arrived, so the 10-second timeout queued by startScan must not fire.
                    // An immediate 2 sent just before this 0 by the same callback was queued
                    // earlier and has already run, so only the delayed timeout is dropped.
                    resultHandler.removeMessages(2);
                    adapter.setData(wifiList);
                    break;
                case 1:
                    getHelper().showMessage(getString(R.string.success));
                    break;
                case 2:
                    getHelper().showMessage(getString(R.string.fail));
                    break;
            }
            return false;
        }
    });

    private DeviceSettings deviceSettings;
    private CameraSession cameraSession;
    private DeviceInfo deviceInfo;

    /**
     * Attaches the adapter to the shared wifiList and routes row taps and both buttons to this
     * activity; the title set here replaces the one set earlier in onCreate.
     */
    private void initViews() {
        setTitle(getString(R.string.page10_dialog_AdvancedSetting));
        this.adapter = new WifiListAdapter(this);
        this.wifiLv.setAdapter(this.adapter);
        adapter.setData(wifiList);
        this.wifiLv.setOnItemClickListener(this);
        this.btnOk.setOnClickListener(this);
        refreshTv.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Both listeners are set on every resume; onPause clears only the device UI listener, so
        // the IO control listener stays set while paused.
        registerCallbacks();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceUiCallbackHolder.getInstance().setListener(null);
        // Drops queued results and the pending timeout so no toast or list update runs after the
        // activity leaves the foreground.
        resultHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_setting_wifi);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_wifi));
        ActivityManager.getAppManager().addActivity(this);
        // A scan may already start here, clearing wifiList and showing the wait dialog; the
        // adapter is attached afterwards in initViews, well before the 10-second timeout can fire.
        loadDevice();
        initViews();

    }

    /**
     * Prefers the live session held by MainCameraFragment and falls back to the one from
     * DeviceStore; with neither, deviceSettings stays null and no scan starts.
     */
    private void loadDevice() {
        uid = getIntent().getStringExtra("uid");
        cameraSession = MainCameraFragment.findDeviceByUid(uid);
        if (cameraSession == null) {
            cameraSession = new DeviceStore(this).getDevice(uid);
        }
        if (cameraSession != null) {
            deviceInfo = cameraSession.deviceInfo;
            deviceSettings = cameraSession.sessionHelper;
        }
        if (deviceSettings != null) {
            startScan();
        }
    }

    /*device call back*/
    private void registerCallbacks() {
        IoctrlCallbackHolder.getInstance().setListener(this);
        DeviceUiCallbackHolder.getInstance().setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.stopped = true;
        super.onStop();
    }

    /**
     * Starts one scan round: queues failure message 2 ten seconds ahead as a timeout, shows the
     * wait dialog, empties the list and asks the device for its status, whose type 61 reply is
     * parsed in IOCtrlResultCallback.
     */
    private void startScan() {
        if (deviceSettings == null) {
            return;
        }
        resultHandler.sendEmptyMessageDelayed(2, 1000 * 10);
        showWaitDialog();
        // The reply handler only appends, so without this each refresh would add the same networks
        // again.
        wifiList.clear();
        deviceSettings.requestStatus();
    }

    /**
     * Orders the list strongest first by rssi, e.g. rssi -40 sorts before -70; any exception from
     * the sort is only printed.
     */
    private void sortWifiList() {
        try {
            Collections.sort(this.wifiList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return this.compareBySignal((WifiInfo) lhs, (WifiInfo) rhs);
                }

                public int compareBySignal(WifiInfo lhs, WifiInfo rhs) {
                    // Equal rssi values return 1, never 0.
                    if (lhs.rssi > rhs.rssi)
                        return -1;
                    else
                        return 1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_wifi_tv:
                startScan();
                break;
            case R.id.btn_ok:
                // OK is ignored until a network has been picked from the list.
                if (this.selectedWifi == null) {
                    return;
                }
                // With authMode 6 the key checks are skipped; any other mode needs a non-empty key
                // of at least 8 characters, so a 7-character key is rejected.
                if (this.selectedWifi.authMode != 6) {
                    if (StringUtils.isEmpty(this.keyEt.getText().toString())) {
                        this.getHelper().showMessage(R.string.add_repeat_tip_22);
                        return;
                    }
                    if (this.keyEt.getText().toString().length() < 8) {
                        this.getHelper().showMessage(R.string.password_tooshort_8);
                        return;
                    }
                }
                // For authMode 6 whatever is in the key field, possibly empty, is sent as the key.
                deviceSettings.setAccount(selectedWifi.ssid, keyEt.getText().toString(), selectedWifi.authMode);
                tipTv.setText(String.format(getString(R.string.add_repeat_tip_14), selectedWifi.ssid));
                showWaitDialog();
                // After five seconds the timer asks retryHandler to reconnect; once the session is
                // back online, DeviceStateCallbackToUiInterface starts a new scan whose reply
                // decides success or failure, and the wait dialog stays until then.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        retryHandler.sendEmptyMessage(0);
                    }
                }, 5000);
                break;
        }
    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] loginData, String iccid) {

    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int avIndex, int type, byte[] data, int length) {

        // Byte 5 is read as a result code and the entries begin at byte 8, in a 476-byte block
        // holding exactly 7 entries of 68 bytes.
        if (type == 61) {
            try {
                byte bytes[] = data;
                int resultCode = bytes[5];
                int startPos = 8;

                byte[] nearItem = new byte[476];

                if (resultCode == 0) {
                    // Code 16 matches no case in resultHandler, so there it only dismisses the
                    // wait dialog.
                    this.resultHandler.sendEmptyMessage(16);
                }
                // Throws if data is shorter than 484 bytes (8 + 476); the catch below then drops
                // the whole reply without updating the list.
                System.arraycopy(bytes, startPos, nearItem, 0, nearItem.length);
                boolean joined = false;
                // 7 entries of 68 bytes: ssid length, auth mode, rssi, valid flag, then the ssid
                for (int i = 0; i < 7; i++) {
                    byte[] tmp = new byte[68];
                    System.arraycopy(nearItem, 68 * i, tmp, 0, 68);
                    // ssidLen is a signed byte: a negative length makes the allocation throw, and
                    // a length above 64 overruns the 68-byte entry from offset 4, either way
                    // ending in the catch.
                    int ssidLen = tmp[0];
                    byte[] ssidBytes = new byte[ssidLen];
                    System.arraycopy(tmp, 4, ssidBytes, 0, ssidLen);
                    String ssid = new String(ssidBytes, "UTF-8");
                    byte authMode = tmp[1];
                    byte rssi = tmp[2];
                    byte valid = tmp[3];
                    // The camera marks the network it is on with valid 2.
                    if ((this.selectedWifi != null) && (valid == 2) && (ssid.equals(this.selectedWifi.ssid)))
                        joined = true;
                    // Empty slots in the fixed 7-entry block, and entries with a zero or negative
                    // valid byte, are not listed.
                    if ((ssidLen > 0) && (valid > 0) && (ssid.length() > 0)) {
                        WifiInfo wifiInfo = new WifiInfo();
                        wifiInfo.ssid = ssid;
                        wifiInfo.rssi = rssi;
                        wifiInfo.valid = valid;
                        wifiInfo.authMode = authMode;
                        this.wifiList.add(wifiInfo);
                    }
                    Log.d("guo..", "搜索到Wifi列表,ssidLen=" + ssidLen + ",ssid=" + ssid
                            + ",authMode=" + authMode + ".rssi=" + rssi + ",valid=" + valid);
                }
                sortWifiList();
                // A hidden list means the user already picked a network and sent it.
                if ((this.wifiListLl.getVisibility() == android.view.View.GONE) && (this.selectedWifi != null))
                    resultHandler.sendEmptyMessage(joined ? 1 : 2);
                // The list is shown only after sorting, so rows match the positions onItemClick
                // reads from wifiList.
                this.resultHandler.sendEmptyMessage(0);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String uid, int device_state) {
        // Reacts only to sessions MainCameraFragment knows: online, P2P or LAN posts a fresh scan
        // to the main thread, and any other state asks for another reconnect.
        if (MainCameraFragment.findDeviceByUid(uid) != null) {
            switch (device_state) {
                case UBICAPIs.CLI_SESSION_ONLINE:
                case UBICAPIs.CLI_SESSION_P2P:
                case UBICAPIs.CLI_SESSION_LAN:
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startScan();
                        }
                    });
                    break;
                default:
                    // Each non-online state callback queues one more connectDelayed call.
                    retryHandler.sendEmptyMessage(0);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the returned result extra, defaulting to 0; no state changes.
        if (data != null) {
            int result = data.getIntExtra("result", 0);
            Log.d(this.TAG, "onActivityResult result=" + result);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the scan timeout so no failure toast is posted after destruction.
        resultHandler.removeMessages(2);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes wifiList directly, which holds because the adapter is given this same
        // list after each sort.
        this.selectedWifi = this.wifiList.get(position);
        this.tipTv.setText(String.format(getString(R.string.add_repeat_tip_14), selectedWifi.ssid));
        // A hidden list marks that a network was chosen; the next scan reply checks this to report
        // whether the camera joined it.
        this.wifiListLl.setVisibility(View.GONE);
    }
}
