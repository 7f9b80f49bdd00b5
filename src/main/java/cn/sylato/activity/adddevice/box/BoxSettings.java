/*
 * Shows a box device's id, name, model, vendor and two version labels, lets the user rename it
 * through the server API, and runs firmware and system updates with progress dialogs. onCreate
 * registers the activity with both callback holders and looks up the shared session by uid. If the
 * session is already connected, it fills the labels and runs the version lookups at once;
 * otherwise it connects on a worker thread and the login callback does the same. Status packets of
 * type 4632 reach uiHandler, which tracks download progress; at 100% it schedules a reconnect
 * after 40 s and starts a percent countdown. When the session is online again during an update,
 * message 2 compares the old and new version text to report the outcome, with isUpdating,
 * isUpdateFw and the initialized and pendingState fields of advancedSettings as the state these
 * steps share.
 */
package cn.sylato.activity.adddevice.box;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.DeviceEditBean;
import cn.sylato.util.ShowDialogCallback;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.MyProgressBar;

import com.cysatec.api.ApiEndpoints;
import com.cysatec.device.DeviceSettings;
import com.cysatec.database.DeviceStore;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.Packet;

import org.apache.http.Header;
import org.json.JSONObject;
import com.sylato.p4p.UBICAPIs;

public class BoxSettings extends BaseActivity implements View.OnClickListener, DeviceUiCallback, IoctrlCallback {
    @BindView(R.id.setting_deviceid_tv)
    public TextView settingIdTv;
    @BindView(R.id.setting_devicename_tv)
    public TextView settingNameTv;
    @BindView(R.id.setting_devicemode_tv)
    public TextView settingModelTv;
    @BindView(R.id.setting_deviceversion_tv)
    public TextView settingVersionTv;
    @BindView(R.id.setting_system_version_tv)
    public TextView systemVersionTv;
    @BindView(R.id.setting_deviceproducts_tv)
    public TextView settingProductsTv;
    @BindView(R.id.setting_name_rl)
    public RelativeLayout nameRl;
    @BindView(R.id.setting_checkversion_rl)
    public RelativeLayout settingCheckVersionRl;
    @BindView(R.id.update_btn)
    public TextView updateBtn;
    private ProgressDialog progressDialog;
    private MyProgressBar mProgressBar;
    /**
     * Set once a progress packet is read. While true, timeouts queue a reconnect instead of
     * disconnecting, going online triggers message 2, and the login callback leaves the labels
     * alone. Message 2 clears it.
     */
    private boolean isUpdating = false;
    /**
     * True after a main firmware update is sent and false after a system update. It picks the
     * countdown tick (1 s or 3 s) and decides which label message 2 compares.
     */
    private boolean isUpdateFw = false;

    private CameraSession device;
    /**
     * Taken from device.sessionHelper. It holds the latest versions read by checkVersion() and the
     * initialized flag and pendingState counter used during updates.
     */
    private DeviceSettings advancedSettings;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_setting);
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        device = DeviceRegistry.findSharedByUid(uid);
        // Both holders are given this activity, so state, login and ioctrl callbacks arrive here.
        DeviceUiCallbackHolder.getInstance().setListener(BoxSettings.this);
        IoctrlCallbackHolder.getInstance().setListener(BoxSettings.this);
        initView();
        if (device != null) {
            advancedSettings = device.sessionHelper;
            // When the session is not yet connected, the label fill and version lookups wait for
            // DeviceLoginCallbackToUiInterface.
            if (device.connected) {
                uiHandler.sendEmptyMessage(0);
                getLastVersion();
            } else {
                connect();
            }
        }
    }

    /**
     * Each call starts a new thread for device.connect(), so the main thread is not blocked;
     * reconnectHandler also goes through here.
     */
    private void connect() {
        Thread thread = new Thread() {
            public void run() {
                device.connect();
            }
        };
        thread.start();
    }

    /**
     * Called on start when already connected, and on each login while no update runs. The unsigned
     * shift keeps the top byte positive: fullFwVer 0x05020103 >>> 24 gives 5, and 0xC0000000 >>>
     * 24 gives 192 rather than a negative value.
     */
    private void getLastVersion() {
        String token = getHelper().getConfig("TOKEN");
        // A box's model number is the top byte of its firmware version; 0 asks for its system (4G) firmware.
        advancedSettings.checkVersion(this, device, token, device.deviceInfo.fullFwVer >>> 24, device.deviceInfo.deviceType, advancedSettings.firmwareVersionText, advancedSettings.moduleVersionText, false, null);
        advancedSettings.checkVersion(this, device, token, 0, device.deviceInfo.deviceType, advancedSettings.firmwareVersionText, advancedSettings.moduleVersionText, false, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Hooks the rename row, the check-version row and the update button to onClick, and shows the
     * uid and stored nickname before any connection; the other labels wait for message 0.
     */
    private void initView() {
        mProgressBar = new MyProgressBar(this, null);
        nameRl.setOnClickListener(this);
        settingCheckVersionRl.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        settingIdTv.setText(uid);
        settingNameTv.setText(device.deviceInfo.nickName);
    }

    /**
     * Builds a new dialog each time at 0%; message 4632 calls it when no dialog is showing, so
     * each later update gets a fresh one.
     */
    public void showDialog() {
        Log.e("SettingActivity...guo", "showDialog");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String text = getText(R.string.page10_u_firmware_updating).toString();
        progressDialog.setMessage(text + "0%");
        progressDialog.setCanceledOnTouchOutside(false);
        // Showing a dialog for a finishing activity can fail for lack of a valid window, so in
        // that case the dialog is only built.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_name_rl:
                showPwdNameDialog();
                break;

            case R.id.setting_checkversion_rl:
            // The version row and the update button lead to the same check.
            case R.id.update_btn:
                checkVersion();
                break;

            default:
                break;
        }

    }

    /**
     * Main firmware comes first: the system firmware is checked only when wifiVersion is not above
     * fullFwVer, and then firmwareVersion must be non-zero and above moduleVersion. Example:
     * wifiVersion 0x05020104 against fullFwVer 0x05020103 opens the firmware prompt; with both
     * equal and firmwareVersion 0, the already-latest message shows.
     */
    private void checkVersion() {
        Log.d("guo..", "lastVersion=" + advancedSettings.wifiVersion + ".localVer=" + device.deviceInfo.fullFwVer);
        if (advancedSettings.wifiVersion > device.deviceInfo.fullFwVer) {
            String str = getString(R.string.page10_u_firmware_update_newversion)
                    + advancedSettings.latestVersion + " \n"
                    + advancedSettings.lastFirmwareDescription;
            getHelper().showDialog(getString(R.string.page10_u_firmware_update_prompt), str,
                    new ShowDialogCallback() {

                        @Override
                        public void callback(boolean ok) {
                            if (ok) {
                                mProgressBar.show();
                                // Clearing initialized lets message 4632 read progress from the
                                // status packets again.
                                advancedSettings.initialized = false;
                                // A false return closes the spinner and leaves isUpdateFw at its
                                // old value.
                                if (!advancedSettings.sendFirmwareUpdate(false)) {
                                    mProgressBar.dismiss();
                                } else {
                                    isUpdateFw = true;
                                }
                            } else {
                                mProgressBar.dismiss();
                            }
                        }
                    });
        } else {
            Log.d("guo..", "lastSystemVer=" + advancedSettings.firmwareVersion + ".localSystemVer=" + device.deviceInfo.fwVer4G);
            if (advancedSettings.firmwareVersion != 0
                    && advancedSettings.firmwareVersion > advancedSettings.moduleVersion) {
                String str = getString(R.string.page10_u_firmware_update_newversion)
                        + advancedSettings.hostVersion + " \n"
                        + advancedSettings.firmwareDescription;
                getHelper().showDialog(getString(R.string.page10_u_firmware_update_prompt), str,
                        new ShowDialogCallback() {

                            @Override
                            public void callback(boolean ok) {
                                if (ok) {
                                    // Same reset as for firmware; isUpdateFw false then gives 3 s
                                    // countdown ticks and makes message 2 compare the system
                                    // version label.
                                    advancedSettings.initialized = false;
                                    if (!advancedSettings.sendHostUpdate()) {
                                        mProgressBar.dismiss();
                                    } else {
                                        isUpdateFw = false;
                                    }
                                } else {
                                    mProgressBar.dismiss();
                                }
                            }
                        });
            } else {
                getHelper().showMessage(R.string.page10_u_firmware_update_lastversion);
            }
        }
    }

    /**
     * 设置名字
     */
    private void showPwdNameDialog() {
        // Only the one-argument commit acts. An empty name shows a prompt, a name equal to the
        // current nickname does nothing, and any other name opens the wait dialog and is sent to
        // the server.
        DialogUtil.getInstance().showNamePwdDialog(BoxSettings.this, device.deviceInfo.owner, true,
                new DialogUtil.DialogCallback() {

                    @Override
                    public void commit(String name) {
                        if (TextUtils.isEmpty(name)) {
                            getHelper().showMessage(R.string.add_input_name);
                        } else {
                            if (!device.deviceInfo.nickName.equals(name)) {
                                showWaitDialog();
                                updateDevice(name);
                            }
                        }
                    }

                    @Override
                    public void commit() {
                    }

                    @Override
                    public void cancel() {
                    }
                }, null, null);
    }

    /**
     * Built during activity construction with the main thread's looper, so every case runs on the
     * main thread and may touch views; callbacks hand data over as messages.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Fills every label from the session's deviceInfo; sent on connect, on login and
                // after a rename.
                case 0:
                    settingIdTv.setText(uid);
                    settingModelTv.setText(device.deviceInfo.model);
                    settingNameTv.setText(device.deviceInfo.nickName);
                    String softVer = advancedSettings.formatVersion(BoxSettings.this, device.deviceInfo.fullFwVer, false, uid);
                    settingVersionTv.setText(softVer);
                    Log.d("guo..", "fullFwVer=" + device.deviceInfo.fullFwVer + ":" + advancedSettings.parseVersion("70.0.0.0") + ":" + device.deviceInfo.fwVer4G);
                    // 固件版本为 70.0.0.0 时显示 MCU 版本，否则显示 4G 版本
                    if (device.deviceInfo.fullFwVer != advancedSettings.parseVersion("70.0.0.0")) {
                        systemVersionTv.setText(advancedSettings.formatVersion(BoxSettings.this, device.deviceInfo.fwVer4G,
                                false, uid));
                    } else {
                        systemVersionTv.setText(advancedSettings.formatVersion(BoxSettings.this, device.deviceInfo.mcuVer,
                                false, uid));
                    }
                    settingProductsTv.setText(device.deviceInfo.vendor);
                    break;
                case 1:
                    // Countdown shown after progress reaches 100: each tick shows pendingState%
                    // and adds one. Ticks are 1 s apart for firmware and 3 s apart for system
                    // updates, so from 0 the countdown reaches 100 after about 100 s or 300 s,
                    // unless an online state or a failure stops it first.
                    if (advancedSettings.pendingState == 100) {
                        advancedSettings.pendingState = 0;
                        progressDialog.dismiss();
                        // Drops any tick still queued so the countdown ends here.
                        uiHandler.removeMessages(1);
                        return false;
                    }
                    String message = getString(R.string.page10_u_firmware_update_toast);
                    progressDialog.setMessage(advancedSettings.pendingState + "%..."
                            + message);
                    advancedSettings.pendingState++;

                    if (isUpdateFw) {
                        uiHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(1, 3000);
                    }

                    break;
                case 2:
                    // Posted 2 s after the session reports online during an update. The outcome is
                    // judged only by text: if the freshly formatted version equals what the label
                    // already shows, the update counts as failed; otherwise the label takes the
                    // new text.
                    progressDialog.dismiss();
                    isUpdating = false;
                    advancedSettings.pendingState = 0;
                    String newVer = advancedSettings.formatVersion(BoxSettings.this, device.deviceInfo.fullFwVer, false, uid);
                    String newSystemVer = advancedSettings.formatVersion(BoxSettings.this, device.deviceInfo.fwVer4G, false, uid);
                    if (isUpdateFw) {
                        Log.d("guo..", "isUpdateFw:" + isUpdateFw + ".newVer=" + newVer + ",oldVer=" + settingVersionTv.getText().toString());
                        if (newVer.equals(settingVersionTv.getText().toString())) {
                            getHelper().showMessage(R.string.firmware_update_fail);
                        } else {
                            settingVersionTv.setText(newVer);
                            getHelper().showMessage(R.string.firmware_update_success);
                        }
                    } else {
                        Log.d("guo..", "isUpdateFw:" + isUpdateFw + ".newVer=" + newSystemVer + ",oldVer=" + systemVersionTv.getText().toString());
                        if (newSystemVer.equals(systemVersionTv.getText().toString())) {
                            getHelper().showMessage(R.string.firmware_update_fail);
                        } else {
                            systemVersionTv.setText(newSystemVer);
                            getHelper().showMessage(R.string.firmware_update_success);
                        }
                    }

                    break;
                case 4632:
                    // 固件下载/升级状态
                    byte[] status = (byte[]) msg.obj;
                    // The int at offset 0 is a result code, and 2 is handled as a download
                    // failure; any other value is treated as progress, with the percent read from
                    // offset 4.
                    int result = Packet.byteArrayToInt_Little(status, 0);
                    Log.d("guo..", "fw result:" + result);
                    if (result == 2) {
                        // Failure closes both dialogs, stops the countdown and sets initialized,
                        // so later packets no longer change the text.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            advancedSettings.pendingState = 0;
                            progressDialog.dismiss();
                            mProgressBar.dismiss();
                            uiHandler.removeMessages(1);
                            advancedSettings.initialized = true;

                        }
                        getHelper().showMessage(R.string.download_fail);
                    } else {
                        // The first progress packet replaces the spinner with a fresh progress
                        // dialog.
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            mProgressBar.dismiss();
                            showDialog();
                        }
                        String fw = getText(R.string.page10_u_firmware_updating).toString();
                        if (!advancedSettings.initialized) {
                            int pro = Packet.byteArrayToInt_Little(status, 4);
                            Log.d("guo..", "fw progress:" + pro);
                            progressDialog.setMessage(fw + pro + "%");
                            isUpdating = true;
                            // Reaching 100 schedules one reconnect after 40 s and starts the
                            // countdown after 1 s. Setting initialized makes later packets skip
                            // this block, so both are scheduled once. Example: pro 100 shows the
                            // updating text with 100% and queues message 1 and the reconnect.
                            if (pro >= 100) {
                                if (progressDialog.isShowing()) {
                                    reconnectHandler.sendEmptyMessageDelayed(0, 40000);
                                    uiHandler.sendEmptyMessageDelayed(1, 1000);
                                    advancedSettings.initialized = true;
                                }
                            }
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Any message reconnects the session; the handler runs on the main thread, so the connect
     * call is passed to a worker thread through connect().
     */
    Handler reconnectHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            connect();
            return false;
        }
    });

    /**
     * Only types 4632 and 4630 with non-null data are posted, with the byte array as msg.obj;
     * other types are dropped.
     */
    private void updateDataToUI(int ioType, byte[] data) {
        switch (ioType) {
            case 4632:
                if (data != null && data != null) {
                    Message msg = new Message();
                    msg.obj = data;
                    msg.what = 4632;
                    uiHandler.sendMessage(msg);
                }
                break;
            case 4630:
                if (data != null && data != null) {
                    Message msg = new Message();
                    msg.obj = data;
                    msg.what = 4630;
                    uiHandler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * 更新设备昵称
     *
     * @param name
     */
    private void updateDevice(String name) {
        // Success needs a code of 0 in the JSON body and a non-null parse into
        // DeviceEditBean.Result; then the in-memory nickname, the local DeviceStore row and the
        // labels are updated. A non-zero code shows a failure message, parse errors are only
        // logged, and an HTTP failure only closes the wait dialog.
        ApiEndpoints api = ApiEndpoints.getInstance();
        final DeviceEditBean devicebean = new DeviceEditBean();
        devicebean.setDev_name(name);
        devicebean.setUid(uid);
        api.editDevice(this, devicebean, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers,
                                  byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                dismissWaitDialog();
                // new String(byte[]) decodes with the platform default charset.
                String resultJson = new String(responseBody);
                Log.d("guo..updateDevice", "response=" + resultJson);
                try {
                    JSONObject json = new JSONObject(resultJson);
                    int result = json.getInt("code");
                    if (result == 0) {
                        DeviceEditBean.Result bean = new Gson().fromJson(resultJson, DeviceEditBean.Result.class);
                        if (bean != null) {
                            device.deviceInfo.nickName = name;
                            DeviceStore store = new DeviceStore(BoxSettings.this);
                            // The stored password, location, zone and family values are written
                            // back unchanged beside the new name.
                            store.updateBoxDevice(name, uid, device.deviceInfo.viewPassword, device.deviceInfo.location, device.deviceInfo.zoneid, device.deviceInfo.familyId);
                            dismissWaitDialog();
                            uiHandler.sendEmptyMessage(0);
                            getHelper().showMessage(R.string.page10_success_to_update_device_name);
                            settingNameTv.setText(name);
                        }
                    } else {
                        getHelper().showMessage(R.string.fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] data, int dataSize) {
        // Every ioctrl result is forwarded; updateDataToUI filters by type.
        updateDataToUI(ioType, data);
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String uID, int state) {
        // For the two error codes and a session timeout during an update, one reconnect is queued
        // at once unless one is already pending. In every other case, including a timeout while a
        // reconnect is queued, the wait dialog closes and the session disconnects.
        switch (state) {
            case -2013:
            case -2004:
            case UBICAPIs.CLI_SESSION_TIMEOUT:
                if (isUpdating && !reconnectHandler.hasMessages(0)) {
                    reconnectHandler.sendEmptyMessage(0);
                } else {
                    dismissWaitDialog();
                    device.disconnect();
                }
                break;
            case UBICAPIs.CLI_SESSION_ONLINE:
            case UBICAPIs.CLI_SESSION_P2P:
            case UBICAPIs.CLI_SESSION_LAN:
                // Coming back online during an update stops the countdown and posts message 2
                // after 2 s to judge the result.
                if (isUpdating) {
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessageDelayed(2, 2000);
                }
                break;
        }
    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] loginData, String iccid) {
        Log.d("guo..getLastVersion", "localVersion4G=" + advancedSettings.moduleVersion);
        // Skipped while updating: message 0 would rewrite the version labels from the current
        // deviceInfo, so message 2 could then find equal text and report failure.
        if (!isUpdating) {
            getLastVersion();
            uiHandler.sendEmptyMessage(0);
        }
    }

}
