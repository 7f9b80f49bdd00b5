/*
 * Shows a camera's advanced settings, fills them from the device's replies and sends the user's
 * changes back to the device. onCreate finds the CameraSession by UID, first in
 * MainCameraFragment's list and then in DeviceStore, and asks it for network info, with one retry
 * a second later. Replies come in through IOCtrlResultCallback to updateDataToUI. That method
 * parses the 961 info packet into the shared DeviceSettings and DeviceInfo, or passes other types
 * to uiHandler, which updates the views. A click opens ViewOfSettingSelect with a request code,
 * and onActivityResult maps the chosen index to a DeviceSettings setter. Firmware update and
 * restart set the updating and restarting flags, which DeviceStateCallbackToUiInterface and
 * uiHandler messages 0, 1 and 2 use to report progress, success or failure.
 */
package com.cysatec.activity.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.DeviceEditBean;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.ShowDialogCallback;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.MyProgressBar;

import com.api.ApiClient;
import com.cysatec.api.ApiConfig;
import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.activity.ViewOfSettingSelect;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.database.DeviceStore;
import com.cysatec.device.DeviceSettings;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.Packet;

import org.apache.http.Header;
import com.sylato.p4p.UBICAPIs;

/**
 * Gets device replies and session state changes only while it is the listener in
 * IoctrlCallbackHolder and DeviceUiCallbackHolder, which is from onResume until onPause.
 */
public class AdvancedSettingActivity  extends BaseActivity implements View.OnClickListener, DeviceUiCallback, IoctrlCallback
{
    @BindView(R.id.update_info_tv)
    public TextView updateInfoTv;
    @BindView(R.id.version_4g)
    public TextView version4gTv;
    @BindView(R.id.setting_mac_tv)
    public TextView macTv;
    @BindView(R.id.setting_ip_tv)
    public TextView ipTv;
    @BindView(R.id.setting_wifiname_tv)
    public TextView wifiNameTv;
    @BindView(R.id.lock_pwd_tv)
    public TextView lockPwdTv;
    @BindView(R.id.setting_ap_rl)
    public RelativeLayout settingApRl;
    @BindView(R.id.setting_name_rl)
    public RelativeLayout settingNameRl;
    @BindView(R.id.update_btn)
    public TextView updateBtn;
    @BindView(R.id.setting_checkversion_rl)
    public RelativeLayout settingCheckVersionRl;
    @BindView(R.id.setting_defence_rl)
    public RelativeLayout settingDefenceRl;
    @BindView(R.id.setting_asytime_rl)
    public RelativeLayout settingAsyTimeRl;
    @BindView(R.id.setting_asytimezone_rl)
    public RelativeLayout settingAsyTimeZoneRl;
    @BindView(R.id.setting_timezone_rl)
    public RelativeLayout settingTimezoneRl;
    @BindView(R.id.setting_dst_rl)
    public RelativeLayout settingDstRl;
    /**
     * Red dot on the version row. initViews shows it when this device's stored firmware red flag
     * is 1, and showFirmwareUpdateDialog hides it.
     */
    @BindView(R.id.setting_checkversion_iv)
    public ImageView redDotImg;
    @BindView(R.id.setting_power_rl)
    public RelativeLayout settingPowerRl;
    @BindView(R.id.setting_lockpwd_rl)
    public RelativeLayout settingLockPwdRl;
    @BindView(R.id.setting_record_rl)
    public RelativeLayout settingRecordModeRl;
    @BindView(R.id.setting_alarm_rl)
    public RelativeLayout settingAlarmRl;
    @BindView(R.id.setting_lighting_rl)
    public RelativeLayout settingLightRl;
    @BindView(R.id.setting_ir_rl)
    public RelativeLayout settingPirRl;
    @BindView(R.id.setting_sd_rl)
    public RelativeLayout settingSdRl;
    @BindView(R.id.setting_sd_tv)
    public TextView settingSdTv;
    @BindView(R.id.setting_alarm_tv)
    public TextView settingAlarmTv;
    @BindView(R.id.setting_lighting_tv)
    public TextView settingLightTv;
    @BindView(R.id.setting_piralarm_tv)
    public TextView pirAlarmTv;
    @BindView(R.id.setting_ir_tv)
    public TextView settingPirTv;
    @BindView(R.id.setting_record_tv)
    public TextView settingRecordModeTv;
    @BindView(R.id.setting_power_tv)
    public TextView settingPowerTv;
    @BindView(R.id.setting_timezone_tv)
    public TextView settingTimezoneTv;
    @BindView(R.id.setting_piralarm_rl)
    public RelativeLayout settingPirAlarmRl;
    @BindView(R.id.setting_plugout_rl)
    public RelativeLayout settingPlugoutRl;
    /**
     * Switch image. The 961 handler sets it to on or off from deviceSettings.enableDST.
     */
    @BindView(R.id.dst_img)
    public ImageView settingDstImg;
    @BindView(R.id.setting_plugout_tv)
    public TextView settingPlugoutTv;
    @BindView(R.id.setting_restart_rl)
    public RelativeLayout settingRestartRl;
    @BindView(R.id.setting_ev_rl)
    public RelativeLayout settingEvRl;
    @BindView(R.id.setting_ev_tv)
    public TextView settingEvTv;
    @BindView(R.id.setting_env_rl)
    public RelativeLayout settingEnvRl;
    @BindView(R.id.setting_flip_rl)
    public RelativeLayout settingFlipRl;
    @BindView(R.id.setting_dt_rl)
    public RelativeLayout settingDtRl;
    @BindView(R.id.setting_dt_tv)
    public TextView settingDtTv;
    @BindView(R.id.setting_wifi_rl)
    public RelativeLayout settingWifiRl;
    @BindView(R.id.setting_wifiname_rl)
    public RelativeLayout settingWifiNameRl;
    @BindView(R.id.setting_mac_rl)
    public RelativeLayout settingMacRl;
    @BindView(R.id.setting_ip_rl)
    public RelativeLayout settingIpRl;

    @BindView(R.id.setting_deviceversion_tv)
    public TextView settingVersionTv;
    @BindView(R.id.setting_devicemode_tv)
    public TextView settingModeTv;
    @BindView(R.id.setting_deviceproducts_tv)
    public TextView settingProductsTv;
    @BindView(R.id.setting_flip_tv)
    public TextView settingFlipTv;
    @BindView(R.id.setting_md_tv)
    public TextView settingMdTv;
    @BindView(R.id.setting_devicename_tv)
    public TextView settingNameTv;
    @BindView(R.id.setting_deviceid_tv)
    public TextView settingIdTv;
    @BindView(R.id.setting_env_tv)
    public TextView settingEnvTv;
    @BindView(R.id.setting_md_rl)
    public RelativeLayout settingMdRl;
    @BindView(R.id.setting_deviceversion_4g_rl)
    public RelativeLayout settingVersion4gRL;
    @BindView(R.id.setting_deviceversion_4g_tv)
    public TextView settingVersion4gTv;
    @BindView(R.id.setting_defence_tv)
    public TextView settingDefenceTv;
    @BindView(R.id.setting_led_rl)
    public RelativeLayout settingLedRl;
    @BindView(R.id.setting_led_tv)
    public TextView settingLedTv;
    /**
     * The same object as camera.deviceInfo, so edits made here (evMode, nickName, viewPassword,
     * iccid) change the session's copy too.
     */
    private  DeviceInfo deviceInfo;
    private boolean needsReload = false;
    private String logTag = "zed..Settings";
    /**
     * Starts from the "apmode" extra and becomes true when a parsed workMode is 3. It decides
     * whether the name label shows the SSID, whether the name row is hidden, and whether the AP
     * warning opens Wi-Fi settings.
     */
    private boolean apMode = false;
    private CameraSession camera;
    /**
     * Read from the "battery" extra and 0 when the extra is absent. The low-battery checks need a
     * value above 0, so 0 counts as unknown.
     */
    public int battery =0;
    private ApiConfig helper = ApiConfig.getInstance();

    /**
     * True from the moment the user confirms a firmware update until uiHandler handles message 1
     * or 2. While it is true, parseDeviceInfo compares versions and the session callbacks track
     * reconnection.
     */
    private boolean updating = false;
    /**
     * Set when the user confirms a restart and cleared by uiHandler message 1 (success) or 2
     * (failure or timeout).
     */
    private boolean restarting;
    private boolean waitingResult = true;
    /**
     * Same object as camera.sessionHelper. It holds the parsed device values and sends every
     * command. It stays null when no camera is found, and then loadDevice sends no request.
     */
    private DeviceSettings deviceSettings;
    private String deviceUid;
    /**
     * Created by showProgressDialog3 on a 4632 message, or on the first 4630 message if none
     * exists yet. It then shows upgrade percentages and the simulated reboot countdown.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in initViews and shown while a firmware update command is being sent.
     */
    private MyProgressBar progressBar;
    /**
     * Network-info retries so far; reset to 0 when a 961 reply arrives.
     */
    private int retryCount = 0;

    // receives the result of the firmware version check
    Handler firmwareHandler = new Handler(new android.os.Handler.Callback() {

        // what 0 shows the update dialog at once. what 1 with arg1 0 on a 4G or type 3 device runs
        // a second checkVersion and passes this handler again. Every other what 1 shows the
        // dialog.
        @Override
        public boolean handleMessage(android.os.Message msg) {
            int result = msg.arg1;
            Log.d("zed..", "updateHandler:result=" + result + ",what=" + msg.what);
            switch (msg.what) {
                case 0:
                    showFirmwareUpdateDialog();
                    break;
                case 1:
                    if(msg.arg1==0 && (deviceInfo.is4GDevice|| deviceInfo.deviceType == 3)){
                        // Unlike checkFirmwareVersion, this query passes 0 for the model number
                        // and true for the last flag.
                        deviceSettings.checkVersion(AdvancedSettingActivity.this, camera, getHelper().getConfig("TOKEN"), 0, deviceInfo.deviceType, deviceSettings.firmwareVersionText, deviceSettings.moduleVersionText, true, firmwareHandler);
                    }else {
                        showFirmwareUpdateDialog();
                    }
                    break;
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    /**
     * Each message is one retry, and only loadDevice schedules one, one second after the first
     * request. updateDataToUI removes it when a 961 reply comes first.
     */
    Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            retryCount++;
            // Caps the count at 3. A message past that only resets the count and sends no request.
            if (retryCount <= 3) {
                deviceSettings.requestNetworkInfo();
            } else
                retryCount = 0;
            return false;
        }
    });
    /**
     * Asks the session to reconnect after a delay. Session timeouts during a restart or update
     * schedule it 5 seconds later. It is removed when the session comes online and in onPause.
     */
    Handler deviceStateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            camera.connectDelayed();
            return false;
        }
    });
    /**
     * Created on the activity's thread, so every view change it makes runs there. msg.obj is a
     * byte array only for messages posted by updateDataToUI and is null for empty messages.
     */
    Handler uiHandler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            byte[] IOTCBuffer = (byte[])msg.obj;
            switch (msg.what) {
                // simulated progress while the device reboots after the upgrade
                case 0: {
                    // pendingState goes up by one each second, from wherever it stands, and the
                    // dialog closes when it reaches 100. Starting from 0 the dialog shows 0% to
                    // 99% over about 100 seconds and never shows 100%.
                    if (deviceSettings.pendingState == 100) {
                        deviceSettings.pendingState = 0;
                        progressDialog.dismiss();
                        break;
                    }
                    String toast = getString(R.string.page10_u_firmware_update_toast);
                    progressDialog.setMessage(deviceSettings.pendingState + "%..." + toast);
                    deviceSettings.pendingState++;
                    // Reschedules itself. The chain stops at 100, or when the session comes back
                    // online or onPause removes message 0.
                    uiHandler.sendEmptyMessageDelayed(0, 1000);
                }
                break;
                // Success. For an update it closes both progress views and finishes the activity.
                // For a restart it shows success and closes the wait text.
                case 1: {
                    if (updating) {
                        progressBar.dismiss();
                        getHelper().showMessage(R.string.firmware_update_success);
                        progressDialog.dismiss();
                        updating = false;
                        finish();
                    }
                    if (restarting) {
                        getHelper().showMessage(R.string.setting_restart_success);
                        dismissTextDialog();
                        restarting = false;
                    }
                }
                break;
                // Failure. For an update, parseDeviceInfo posts it when the reported version has
                // not changed. For a restart, it is the 30-second timeout posted in
                // showRestartDialog unless the session comes back online first.
                case 2: {
                    if (updating) {
                        DialogHelper.getInstance().showTextTipDialog(AdvancedSettingActivity.this, getString(R.string.firmware_update_fail), getString(R.string.ok), null);
                        progressDialog.dismiss();
                        deviceSettings.pendingState = 0;
                        updating = false;
                    }
                    if (restarting) {
                        getHelper().showMessage(R.string.connection_fail);
                        dismissTextDialog();
                        restarting = false;
                    }
                }
                break;
                case 819: {
                    // saveDeviceInfo dismisses the wait dialog again at once, stores the unchanged
                    // name and password, and shows the password-changed message because isPassWord
                    // and change are both true.
                    showWaitDialog();
                    saveDeviceInfo(deviceInfo.nickName, deviceInfo.viewPassword, true, true);
                }
                break;
                case 51: {
                    // Byte 7 of the reply is read as the result: 0 counts as success and any other
                    // value as a wrong old password. The result is also kept in the
                    // "isChangeLockPwd" config.
                    if (IOTCBuffer[7] == 0x00) {
                        Toast.makeText(AdvancedSettingActivity.this, R.string.setting_lock_success, Toast.LENGTH_LONG).show();
                        getHelper().saveConfig("isChangeLockPwd", "True");
                    } else {
                        Toast.makeText(AdvancedSettingActivity.this, R.string.page10_tips_old_password_is_wrong, Toast.LENGTH_LONG).show();
                        getHelper().saveConfig("isChangeLockPwd", "False");
                    }
                }
                break;
                // device time sync result
                case 41: {
                    getHelper().showMessage(R.string.setting_AP_sync_time_success);
                }
                break;
                case 53: {
                    // AP mode warning; in AP mode it opens the system Wi-Fi settings
                    DialogUtil.getInstance().showAdvancedTextTipDialog(AdvancedSettingActivity.this, getString(R.string.setting_AP_tip), getString(R.string.ok), new DialogUtil.DialogCallback() {
                        @Override
                        public void cancel() {
                            if(apMode){
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                            finish();
                        }
                        @Override
                        public void commit() {}
                        @Override
                        public void commit(String viewPassword) {}
                    }, getResources().getColor(R.color.text_color_light), Gravity.CENTER);
                }
                break;
                case 897: {
                    if (IOTCBuffer != null) {
                        // Byte 5 is signed. Values below 100, including bytes 0x80 to 0xFF read as
                        // negative, set totalSize to 0. Exactly 100 reads the new sizes and
                        // updates the open SD popup. 101 to 127 show the failure message.
                        if (IOTCBuffer[5] < 100) {
                            deviceSettings.totalSize = 0;
                        } else if (IOTCBuffer[5] == 100) {
                            // Total and free sizes are little-endian ints at offsets 8 and 12 of
                            // the reply.
                            deviceSettings.totalSize = Packet.byteArrayToInt_Little(IOTCBuffer, 8);
                            deviceSettings.freeSize = Packet.byteArrayToInt_Little(IOTCBuffer, 12);
                            getHelper().showMessage(R.string.page10_tips_format_sdcard_success);
                            PopupWindow popupWindow = DialogUtil.getInstance().getPopupWindow();
                            TextView freeTv = popupWindow.getContentView().findViewById(R.id.setting_devicefree_tv);
                            TextView totalTv = popupWindow.getContentView().findViewById(R.id.setting_devicetotal_tv);
                            if (freeTv != null) {
                                if (deviceSettings.sdMemoryDisplay != 1) {
                                    // Sizes are divided by 1024 to show GB. For example, a
                                    // freeSize of 30720 shows "30.00 GB".
                                    freeTv.setText(String.format("%.2f", deviceSettings.freeSize / 1024.0F) + " GB");
                                    totalTv.setText(String.format("%.2f", deviceSettings.totalSize / 1024.0F) + " GB");
                                } else {
                                    // Percentage mode shows free space as a whole percent of the
                                    // total. For example, free 5120 and total 20480 give 0.25 ×
                                    // 100, so "25%".
                                    freeTv.setText((int) ((double) deviceSettings.freeSize / deviceSettings.totalSize * 100.0) + "%");
                                }
                            }
                            dismissWaitDialog();
                        } else
                            getHelper().showMessage(R.string.page10_tips_format_sdcard_failed);
                    }
                }
                break;
                case 961: {
                    // 设置显示
                    settingModeTv.setText(deviceSettings.deviceMode);
                    settingVersionTv.setText(deviceSettings.firmwareVersionText);
                    settingProductsTv.setText(deviceSettings.deviceProduct);
                    Log.d("zed..", "EvMode=" + deviceInfo.evMode);
                    // evMode 0 leaves the label alone. Values above 2 are clamped to 2 and written
                    // back. The array index is evMode - 1, so 1 selects entry 0 and 2 selects
                    // entry 1.
                    if (deviceInfo.evMode > 0) {
                        if (deviceInfo.evMode > 2) {
                            deviceInfo.evMode = 2;
                        }
                        settingEvTv.setText(getResources().getStringArray(R.array.ev_mode)[deviceInfo.evMode - 1]);
                    }
                    // Cloud storage takes precedence over any SD size.
                    if (deviceSettings.providerCloud == 1) {
                        settingSdTv.setText(R.string.cloud);
                    } else {
                        // totalSize / 1024 is integer division, so a size is shown when it is from
                        // 0 to 132095, that is below 129 × 1024. Negative or larger values show
                        // the no-format text. For example, 30720 shows "30.00 GB" and 200000 shows
                        // the no-format text.
                        if ((deviceSettings.totalSize / 1024) <= 128 && deviceSettings.totalSize >= 0) {
                            if (deviceSettings.totalSize == 0) {
                                settingSdTv.setText(R.string.page26_btnFormat_noSd);
                            } else {
                                if (deviceSettings.sdMemoryDisplay != 1) {
                                    float size = (float) deviceSettings.totalSize / 1024;
                                    settingSdTv.setText(String.format("%.2f", size) + " GB");
                                } else {
                                    // Free space as a whole percent of the total. For example,
                                    // free 1024 and total 4096 give "25%".
                                    int perSize = (int) ((double) ((double) deviceSettings.freeSize / (double) deviceSettings.totalSize) * 100);
                                    settingSdTv.setText(perSize + "%");
                                }
                            }
                        } else {
                            settingSdTv.setText(R.string.setting_sdcord_noformat);
                        }
                    }

                    // In AP mode the label shows the SSID stored in the session instead of the
                    // nickname.
                    if (apMode) {
                        settingNameTv.setText(camera.sessionHelper.ssid);
                    } else {
                        settingNameTv.setText(deviceInfo.nickName);
                    }

                    settingIdTv.setText(deviceInfo.UID);
                    // Only values 0 to 3 index video_flip. Other values leave the previous text.
                    if (deviceSettings.videoFlips >= 0 && deviceSettings.videoFlips <= 3) {
                        String deviceflip = getResources().getStringArray(R.array.video_flip)[deviceSettings.videoFlips];
                        settingFlipTv.setText(deviceflip);
                    }

                    if (deviceSettings.motionSensitivity == 0) {
                        settingMdTv.setText(R.string.page10_u_off);
                    } else {
                        settingMdTv.setText(R.string.page10_u_on);
                    }

                    if ((deviceInfo.is4GDevice || deviceInfo.deviceType == 3)) {
                        settingVersion4gTv.setText(deviceSettings.moduleVersionText);
                    }

                    // An envMode of 5 is folded to 4 and written back before the lookup, so 4 and
                    // 5 show the same entry.
                    if (deviceSettings.envMode >= 0 && deviceSettings.envMode <= 5) {
                        if (deviceSettings.envMode == 5) {
                            deviceSettings.envMode = 4;
                        }
                        String devicemode = getResources().getStringArray(R.array.environment_mode)[deviceSettings.envMode];
                        settingEnvTv.setText(devicemode);
                    }
                    // A dormancyTime of 0xff shows entry 0 whatever pir is. Otherwise pir indexes
                    // pirmode_quality, and devices with hardware_pkg 23 take the label from
                    // motion_detection instead.
                    if (deviceSettings.pir >= 0 && deviceSettings.pir <= 3) {
                        String[] list = getResources().getStringArray(R.array.pirmode_quality);
                        if (deviceSettings.dormancyTime == 0xff) {
                            settingPirTv.setText(list[0]);
                        } else {
                            settingPirTv.setText(list[deviceSettings.pir]);
                            if (deviceInfo.hardware_pkg == 23) {
                                String[] moveMode = getResources().getStringArray(R.array.motion_detection);
                                settingPirTv.setText(moveMode[deviceSettings.pir]);
                            }
                        }
                    }

                    pirAlarmTv.setText(getResources().getStringArray(R.array.motion_detection)[deviceSettings.pirAlarm]);
                    if (deviceSettings.alarmMode == 0) {
                        settingAlarmTv.setText(R.string.page10_u_off);
                    } else {
                        settingAlarmTv.setText(R.string.page10_u_on);
                    }

                    // 15, 30, 60 and 255 map to dormancytime entries 0 to 3. 255 greys the PIR
                    // label and makes its row unclickable, and the other three restore it. Any
                    // other positive value blanks the text, and 0 or below leaves it unchanged.
                    if (deviceSettings.dormancyTime > 0) {
                        String[] list = getResources().getStringArray(R.array.dormancytime);
                        switch (deviceSettings.dormancyTime) {
                            case 15:
                                settingDtTv.setText(list[0]);
                                settingPirTv.setTextColor(getResources().getColor(R.color.color_setting_title));
                                settingPirRl.setClickable(true);
                                break;
                            case 30:
                                settingDtTv.setText(list[1]);
                                settingPirTv.setTextColor(getResources().getColor(R.color.color_setting_title));
                                settingPirRl.setClickable(true);
                                break;
                            case 60:
                                settingDtTv.setText(list[2]);
                                settingPirTv.setTextColor(getResources().getColor(R.color.color_setting_title));
                                settingPirRl.setClickable(true);
                                break;
                            case 255:
                                settingDtTv.setText(list[3]);
                                settingPirTv.setTextColor(getResources().getColor(R.color.help_button_view));
                                settingPirRl.setClickable(false);
                                break;
                            default:
                                settingDtTv.setText("");
                                break;
                        }
                    }

                    // Only 0 and 1 index the led array.
                    if (deviceSettings.led >= 0 && deviceSettings.led < 2) {
                        String deviceled = getResources().getStringArray(R.array.led)[deviceSettings.led];
                        settingLedTv.setText(deviceled);
                    }

                    if (deviceSettings.plugOutDetect == 0) {
                        settingPlugoutTv.setText(R.string.page10_u_off);
                    } else {
                        settingPlugoutTv.setText(R.string.page10_u_on);
                    }

                    if (deviceSettings.recordMode >= 0 && deviceSettings.recordMode <= 2) {
                        String devicerecord = getResources().getStringArray(R.array.recording_mode)[deviceSettings.recordMode];
                        settingRecordModeTv.setText(devicerecord);
                    }

                    if (deviceSettings.enableDST > 0) {
                        settingDstImg.setImageDrawable(getResources().getDrawable(R.mipmap.live_btn_switch_on));
                    } else {
                        settingDstImg.setImageDrawable(getResources().getDrawable(R.mipmap.live_btn_switch_off));
                    }

                    if (deviceSettings.acPowerFreq >= 0 && deviceSettings.acPowerFreq <= 1) {
                        String devicepower = getResources().getStringArray(R.array.powerfreq)[deviceSettings.acPowerFreq];
                        settingPowerTv.setText(devicepower);
                    }

                    // The Wi-Fi, IP and MAC rows are only made visible here and never hidden again
                    // on a later reply.
                    if (!StringUtils.isEmpty(deviceSettings.wifiName)) {
                        wifiNameTv.setText(deviceSettings.wifiName);
                        settingWifiNameRl.setVisibility(View.VISIBLE);
                    }

                    if (deviceInfo.localipaddr != 0) {
                        settingIpRl.setVisibility(View.VISIBLE);
                        ipTv.setText(deviceInfo.ip);
                    }

                    if (!StringUtils.isEmpty(deviceInfo.mac)) {
                        settingMacRl.setVisibility(View.VISIBLE);
                        macTv.setText(deviceInfo.mac);
                    }

                    if (deviceInfo.sleepMode == 1) {
                        settingDefenceTv.setText(R.string.setting_pir_set_active_time_record);
                    }

                    // Runs after the labels so that a workMode just parsed (3 means AP mode) can
                    // switch apMode and the row visibility.
                    updateFeatureVisibility();
                }
                break;
                case 4630: {
                    // Firmware upgrade progress. The percent is a little-endian int at offset 4 of
                    // the reply. For example, 45 shows the updating text followed by "45%".
                    if (IOTCBuffer != null) {
                        progressBar.dismiss();
                        // Once initialized is true, later 4630 messages are ignored. It is set
                        // here at 100% or above, or by a session timeout.
                        if (!deviceSettings.initialized) {
                            String mUpdating = AdvancedSettingActivity.this.getText(R.string.page10_u_firmware_updating).toString();
                            if (null == progressDialog) {
                                showProgressDialog3();
                            }

                            int state = Packet.byteArrayToInt_Little(IOTCBuffer, 4);
                            Log.d("zed..", "fw update:" + state);
                            progressDialog.setMessage(mUpdating + state + "%");
                            if (state >= 100) {
                                // At 100% it waits 3 seconds and then starts the one-per-second
                                // reboot countdown of message 0.
                                uiHandler.sendEmptyMessageDelayed(0, 3000);
                                deviceSettings.initialized = true;
                            }
                        }
                    }
                }
                break;
                case 4632:
                    // Starts a new progress dialog at "0%", replacing any earlier one.
                    showProgressDialog3();
                    break;
                case 4677: {
                    Log.d("zed..", "EvMode=" + deviceInfo.evMode);
                    // Clamps values above 2 to 2, and the label index is evMode - 1, as in the 961
                    // handler.
                    if (deviceInfo.evMode > 2) {
                        deviceInfo.evMode = 2;
                    }
                    settingEvTv.setText(getResources().getStringArray(R.array.ev_mode)[deviceInfo.evMode - 1]);
                }
                break;
            }
            return false;
        }
    });
    /**
     * Wires the rows to onClick and applies the owner rules. An owner (owner 1) gets the
     * lock-password row when function[3] is 1, and the name row is clickable unless in AP mode.
     * Other users lose the sync-time and name rows and see the lock-password row greyed with no
     * listener. Needs camera, so onCreate calls loadDevice first.
     */
    private void initViews() {
        setTitle(getString(R.string.page10_dialog_AdvancedSetting));
        settingSdRl.setOnClickListener(this);
        settingRestartRl.setOnClickListener(this);
        settingPirRl.setOnClickListener(this);
        settingEvRl.setOnClickListener(this);
        settingEnvRl.setOnClickListener(this);
        settingFlipRl.setOnClickListener(this);
        settingDtRl.setOnClickListener(this);
        settingWifiRl.setOnClickListener(this);
        settingDefenceRl.setOnClickListener(this);
        settingLedRl.setOnClickListener(this);

        settingMdRl.setOnClickListener(this);
        settingAlarmRl.setOnClickListener(this);
        settingRecordModeRl.setOnClickListener(this);
        settingPowerRl.setOnClickListener(this);
        settingTimezoneRl.setOnClickListener(this);
        settingAsyTimeZoneRl.setOnClickListener(this);
        settingAsyTimeRl.setOnClickListener(this);
        settingCheckVersionRl.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        settingApRl.setOnClickListener(this);
        settingPirAlarmRl.setOnClickListener(this);
        settingPlugoutRl.setOnClickListener(this);
        if (camera.deviceInfo.owner == 1) {
            if (camera.deviceInfo.function[3] == 1) {
                settingLockPwdRl.setVisibility(View.VISIBLE);
                settingLockPwdRl.setOnClickListener(this);
            }
            if (apMode) {
                updateInfoTv.setTextColor(getResources().getColor(R.color.img_gary));
            } else {
                settingNameRl.setOnClickListener(this);
            }
        } else {
            settingAsyTimeRl.setVisibility(View.GONE);
            if (camera.deviceInfo.function[3] == 1) {
                settingLockPwdRl.setVisibility(View.VISIBLE);
                lockPwdTv.setTextColor(getResources().getColor(R.color.img_gary));
            }
            updateInfoTv.setTextColor(getResources().getColor(R.color.img_gary));
            settingNameRl.setVisibility(View.GONE);
        }

        View backLayout = findViewById(R.id.left_ll);
        backLayout.setOnClickListener(this);

        progressBar = new MyProgressBar(this, null);
        // The red dot appears only when this device's stored flag is exactly 1.
        // showFirmwareUpdateDialog stores 0 and a started update stores -1.
        if (SharedPreferencesMaganger.getFwRedFlag(this, deviceUid) == 1) {
            redDotImg.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Registers before connecting so replies from the new connection reach this activity.
     * waitingResult is cleared when returning from the selector screen.
     */
    @Override
    protected void onResume() {
        registerListeners();
        waitingResult = false;
        UbiaApplication.currentDeviceLive = "";
        camera.connectWithOptions(false, false);
        super.onResume();
    }

    /**
     * Sets both holder listeners to null and drops every pending uiHandler message and the
     * reconnect message. This stops the simulated progress and the 30-second restart timeout while
     * the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        IoctrlCallbackHolder.getInstance().setListener(null);
        DeviceUiCallbackHolder.getInstance().setListener(null);
        uiHandler.removeCallbacksAndMessages(null);
        deviceStateHandler.removeMessages(0);
    }

    /**
     * loadDevice must run before initViews because initViews reads camera.deviceInfo and apMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_setting);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.page10_dialog_AdvancedSetting));

        ActivityManager.getAppManager().addActivity(this);
        loadDevice();
        initViews();

    }

    /**
     * Reads dev_uid, battery and apmode from the intent. It then looks for the camera first among
     * MainCameraFragment's live sessions and then in DeviceStore. If neither has it, deviceInfo
     * and deviceSettings stay null.
     */
    private void loadDevice() {
        Intent data = getIntent();
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                this.deviceUid = bundle.getString("dev_uid");
                this.battery = bundle.getInt("battery");
                this.apMode = bundle.getBoolean("apmode");
            }
        }
        camera = MainCameraFragment.findDeviceByUid(this.deviceUid);
        if (camera == null) {
            DeviceStore ds = new DeviceStore(this);
            camera = ds.getDevice(this.deviceUid);
        }

        if (camera != null) {
            this.deviceInfo = camera.deviceInfo;
            this.deviceSettings = camera.sessionHelper;
        }

        if (deviceSettings != null) {
            // Asks for device info now and schedules one retry after a second. A 961 reply cancels
            // the retry.
            deviceSettings.requestNetworkInfo();
            retryHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void registerListeners() {
        IoctrlCallbackHolder.getInstance().setListener(this);
        DeviceUiCallbackHolder.getInstance().setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    boolean stopped = true;
    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    /**
     * Makes a new spinner dialog on every call and replaces the stored reference. It is shown only
     * if the activity is not finishing.
     */
    public void showProgressDialog3() {
        Log.e("SettingActivity...zed", "showDialog");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String mUpdating = getText(R.string.page10_u_firmware_updating).toString();
        progressDialog.setMessage(mUpdating + "0%");
        progressDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Routes a device reply by its ioType. Type 27 updates the server time offset. Types that
     * change views go through uiHandler with the reply as msg.obj. Type 961 is parsed here first.
     */
    private void updateDataToUI(int type, byte[] data) {
        switch (type) {
            case 27:
                updateDeviceTimeDiff();
                break;
            case 41:
            case 51:
            case 53:
            case 819:
            case 897:
            case 4630:
            case 4632:
            case 4677: {
                Message msg = uiHandler.obtainMessage();
                msg.what = type;
                msg.obj = data;
                uiHandler.sendMessage(msg);
            }
            break;
            case 961: {
                // The info has arrived, so the pending retry is cancelled and the count reset.
                this.retryHandler.removeMessages(0);
                retryCount = 0;
                parseDeviceInfo(data);
            }
            break;
            default:
                Log.d(logTag, "updateDataToUI: default:" + type);
                // Any reply type not listed above triggers a new network-info request, and its 961
                // reply redraws the screen.
                deviceSettings.requestNetworkInfo();
                break;
        }
    }

    private void parseDeviceInfo(byte[] data) {

        // only packets carrying the '~' marker at offset 48 are parsed
        if((char)data[48]=='~') {
            // Packet layout read below: mode text 0 to 15, product text 16 to 31, ICCID 120 to
            // 143, 32 bytes at 144, device AP password 176 to 207.
            byte[] deviceModeByte = new byte[16];
            byte[] deviceKernelByte = new byte[16];
            byte[] deviceICCID = new byte[24];
            byte[] ipIPData = new byte[32];
            byte[] APD = new byte[32];

            // Byte 256 (SD display mode) and byte 258 (plug-out detection) are read only when the
            // packet is long enough.
            if (data.length > 256)
                deviceSettings.sdMemoryDisplay = data[256];

            System.arraycopy(data, 0, deviceModeByte, 0, 16);
            System.arraycopy(data, 16, deviceKernelByte, 0, 16);
            System.arraycopy(data, 120, deviceICCID, 0, 24);
            System.arraycopy(data, 144, ipIPData, 0, 32);
            System.arraycopy(data, 176, APD, 0, 32);

            if (data.length > 256)
                deviceSettings.sdMemoryDisplay = data[256];

            // Devices with newMagic 1 carry the pir alarm at 212, the video-to-SD value at 213 and
            // a 42-byte Wi-Fi name at 214. If copying these throws, newMagic becomes 0, so this
            // block is skipped next time and updateFeatureVisibility no longer shows the PIR alarm
            // row.
            if (camera.deviceInfo.newMagic == 1) {
                try {
                    byte[] ssidName = new byte[42];
                    System.arraycopy(data, 214, ssidName, 0, 42);
                    deviceSettings.wifiName = ByteUtil.getString(ssidName);
                    deviceSettings.pirAlarm = data[212];
                    deviceSettings.videoToSd = data[213];
                } catch (Exception e) {
                    camera.deviceInfo.newMagic = 0;
                }
            }

            // After an update, an unchanged version means the update did not take (what 2), and
            // any other version counts as success (what 1). Plain devices compare offset 32 with
            // localVersion; 4G and type 3 devices also compare offset 116 with moduleVersion. This
            // must run before localVersion is overwritten below.
            if (updating) {
                uiHandler.removeMessages(1);
                if (!deviceInfo.is4GDevice && deviceInfo.deviceType != 3) {
                    if (Packet.byteArrayToInt_Little(data, 32) == deviceSettings.localVersion) {
                        uiHandler.sendEmptyMessage(2);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                } else if (Packet.byteArrayToInt_Little(data, 32) == deviceSettings.localVersion && Packet.byteArrayToInt_Little(data, 116) == deviceSettings.moduleVersion) {
                    uiHandler.sendEmptyMessage(2);
                } else {
                    uiHandler.sendEmptyMessage(1);
                }
            }
            // Clearing the server-side versions makes both offers in showFirmwareUpdateDialog
            // fail, because they need lastFwVer above 0 and firmwareVersion not 0, until they are
            // set again.
            deviceSettings.firmwareVersion = 0;
            deviceInfo.lastFwVer = 0;
            deviceSettings.localVersion = Packet.byteArrayToInt_Little(data, 32);
            // With no model number or no stored version string, the text is built from the numeric
            // version at offset 32. Otherwise the stored string is used and modelNum is copied
            // into regionCode.
            if (deviceInfo.modelNum == 0 || camera.deviceInfo.firmwareVersion == null) {
                deviceSettings.firmwareVersionText = deviceSettings.formatVersion(AdvancedSettingActivity.this, deviceSettings.localVersion, false, deviceUid);
            } else {
                deviceSettings.firmwareVersionText = camera.deviceInfo.firmwareVersion;
                deviceSettings.regionCode = deviceInfo.modelNum;
            }

            String[] apps = deviceSettings.firmwareVersionText.split("\\.");
            deviceInfo.fwVer = (Integer.parseInt(apps[1]) << 16) | (Integer.parseInt(apps[2]) << 8) | (Integer.parseInt(apps[3]) << 0);
            SharedPreferencesMaganger.setDeviceFwVer(AdvancedSettingActivity.this, camera.uid, deviceInfo.fwVer);

            deviceSettings.moduleVersion = Packet.byteArrayToInt_Little(data, 116);
            deviceSettings.moduleVersionText = deviceSettings.formatVersion(AdvancedSettingActivity.this, deviceSettings.moduleVersion, true, deviceUid);
            deviceSettings.iccid = ByteUtil.getString(deviceICCID);
            // A 4G device whose ICCID changed has it stored, with change false, so no message is
            // shown.
            if ((deviceInfo.is4GDevice) && (!deviceSettings.iccid.equals(deviceInfo.iccid))) {
                deviceInfo.iccid = deviceSettings.iccid;
                saveDeviceInfo(deviceInfo.nickName, deviceInfo.viewPassword, false, false);
            }
            deviceSettings.deviceMode = ByteUtil.getString(deviceModeByte);
            deviceSettings.deviceProduct = ByteUtil.getString(deviceKernelByte);
            // These bytes are read signed. Only dormancyTime is masked to 0 to 255, so 0xFF
            // becomes 255 and matches the 255 and 0xff checks, where it would otherwise be -1.
            deviceSettings.acPowerFreq = data[75];
            deviceSettings.freeSize = Packet.byteArrayToInt_Little(data, 44);
            deviceSettings.totalSize = Packet.byteArrayToInt_Little(data, 40);
            deviceSettings.alarmMode = data[53];
            deviceSettings.audioCodec = data[55];
            deviceSettings.country = data[76];
            deviceSettings.dormancyTime = data[80] & 0xFF;
            deviceSettings.enableDST = data[73];
            deviceSettings.envMode = data[51];
            deviceSettings.led = data[79];
            deviceSettings.motionSensitivity = data[52];
            deviceSettings.osdEnable = data[70];
            deviceSettings.providerCloud = data[77];
            deviceSettings.pir = data[56];
            // Short little-endian value at offsets 208 and 209.
            deviceSettings.delayTime = Packet.byteArrayToShort_Little(data, 208);
            deviceSettings.recordMode = data[54];
            deviceSettings.timeZone = data[69];
            deviceSettings.videoFlips = data[50];
            deviceSettings.videoQuality = data[49];
            deviceSettings.workMode = data[82];

            // The phone's current Wi-Fi name with the surrounding quotes that Android adds
            // removed. The AP info dialog uses it as its SSID.
            deviceSettings.ssid = new WifiAdmin(AdvancedSettingActivity.this).getSSID().replace("\"", "");
            deviceSettings.devicePassword = ByteUtil.getString(APD);
            if (data.length > 258) {
                deviceSettings.plugOutDetect = data[258];
            }
            // Posted after every field is set, so the 961 view code reads one complete packet's
            // values.
            uiHandler.sendEmptyMessage(961);
            Log.d(logTag, deviceSettings.toString());

        }
    }

    /**
     * Shows the wait dialog and asks for the latest versions, passing the model number and false.
     * The answer comes back to firmwareHandler.
     */
    private void checkFirmwareVersion() {
        showWaitDialog();
        deviceSettings.checkVersion(AdvancedSettingActivity.this, camera, getHelper().getConfig("TOKEN"), deviceInfo.modelNum, deviceInfo.deviceType, deviceSettings.firmwareVersionText, deviceSettings.moduleVersionText, false, firmwareHandler);
    }

    /**
     * Decides which update, if any, to offer. The main firmware is offered first when the server
     * version (lastFwVer) is newer than fwVer and isOlderThan returns false for "0.1.18"; in that
     * case the method returns. Otherwise the module firmware is offered when firmwareVersion is
     * above moduleVersion. If neither applies, the "already latest" tip is shown.
     */
    private void showFirmwareUpdateDialog() {
        // Checking marks the firmware as seen: the dot is hidden, this device's red flag is stored
        // as 0, and the dialog flag is stored under the current version text.
        try {
            dismissWaitDialog();
            redDotImg.setVisibility(View.GONE);
            SharedPreferencesMaganger.setFwRedFlag(AdvancedSettingActivity.this, deviceUid, 0);
            SharedPreferencesMaganger.setFwDialogFlag(AdvancedSettingActivity.this, deviceSettings.firmwareVersionText, 1);
            Log.d("zed..", "lastVersion=" + deviceInfo.lastFwVer + ".localVersion=" + deviceInfo.fwVer);
            if (deviceInfo.fwVer > 0 && deviceInfo.lastFwVer > 0 &&   deviceInfo.lastFwVer > deviceInfo.fwVer && !getHelper().isOlderThan(deviceSettings.firmwareVersionText,"0.1.18")) {
                String content=getString(R.string.page10_u_firmware_update_newversion)+ deviceSettings.latestVersion +" \n" + deviceSettings.lastFirmwareDescription;
                getHelper().showDialog(getString(R.string.page10_u_firmware_update_prompt), content, new ShowDialogCallback() {
                    @Override
                    public void callback(boolean isYes) {
                        if (isYes) {
                            // At 30% battery or less the update is refused, except on hardware_pkg
                            // 23. A battery of 0 (extra missing) counts as unknown, as in onClick.
                            if (battery > 0 && battery <= 30 && deviceInfo.hardware_pkg !=23) {
                                DialogUtil.getInstance().showTextTipDialog(AdvancedSettingActivity.this, getString(R.string.live_lowpower_ota), getString(R.string.ok),null);
                            } else {
                                // Stores -1 as the red flag, which initViews does not treat as 1,
                                // so the dot stays hidden on later visits.
                                SharedPreferencesMaganger.setFwRedFlag(AdvancedSettingActivity.this, deviceUid, -1);
                                progressBar.show();
                                deviceSettings.initialized = false;
                                updating = true;
                                // Stays set until onDestroy clears it.
                                UbiaApplication.isSetupDevice = true;
                                // false selects the main firmware and true the module firmware, as
                                // in the second offer. A false return hides the progress bar and
                                // shows a network error.
                                if (!deviceSettings.sendFirmwareUpdate(false)) {
                                    progressBar.dismiss();
                                    getHelper().showMessage(R.string.login_neterror);
                                }
                            }
                        } else {
                            progressBar.dismiss();
                        }
                    }
                });
                return;
            }
            Log.d("zed..", "lastVersion4G=" + deviceSettings.firmwareVersion + ".localVersion4G=" + deviceSettings.moduleVersion);
            // Module offer: the server's firmwareVersion must be non-zero and greater than the
            // moduleVersion read from offset 116.
            if (deviceSettings.firmwareVersion != 0 &&  deviceSettings.firmwareVersion > deviceSettings.moduleVersion) {
                String content=getString(R.string.page10_u_firmware_update_newversion)+deviceSettings.hostVersion+" \n"+ deviceSettings.firmwareDescription;
                getHelper().showDialog(getString(R.string.page10_u_firmware_update_prompt), content, new ShowDialogCallback() {
                    @Override
                    public void callback(boolean isYes) {
                        if (isYes) {
                            if (battery > 0 && battery <= 30 && deviceInfo.hardware_pkg !=23) {
                                DialogUtil.getInstance().showTextTipDialog(AdvancedSettingActivity.this, getString(R.string.live_lowpower_ota), getString(R.string.ok),null);
                            } else {
                                deviceSettings.initialized = false;
                                updating = true;
                                progressBar.show();
                                if (!deviceSettings.sendFirmwareUpdate(true)) {
                                    progressBar.dismiss();
                                    getHelper().showMessage(R.string.login_neterror);
                                }
                            }
                        } else {
                            progressBar.dismiss();
                        }
                    }
                });
            } else {
                DialogUtil.getInstance().showAdvancedTextTipDialog(AdvancedSettingActivity.this, getString(R.string.page10_u_firmware_update_lastversion), getString(R.string.ok), null, getResources().getColor(R.color.text_color_light), Gravity.CENTER);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets rows VISIBLE or GONE from DeviceInfo capability flags and the parsed workMode, after
     * each 961 reply. hardware_pkg 23 shows motion, record and alarm rows and hides environment
     * and power. Any value below 19 shows motion, time zone, zone sync, record and DST rows and
     * hides power.
     */
    private void updateFeatureVisibility() {
        if (deviceInfo.hardware_pkg == 23) {
            settingMdRl.setVisibility(View.VISIBLE);
            settingRecordModeRl.setVisibility(View.VISIBLE);
            settingEnvRl.setVisibility(View.GONE);
            settingAlarmRl.setVisibility(View.VISIBLE);
            settingPowerRl.setVisibility(View.GONE);
        }
        if (deviceInfo.hardware_pkg < 19) {
            settingMdRl.setVisibility(View.VISIBLE);
            settingTimezoneRl.setVisibility(View.VISIBLE);
            settingAsyTimeZoneRl.setVisibility(View.VISIBLE);
            settingRecordModeRl.setVisibility(View.VISIBLE);
            settingPowerRl.setVisibility(View.GONE);
            settingDstRl.setVisibility(View.VISIBLE);
        }

        Log.d("zed..", "pir=" + deviceInfo.pir);
        if (deviceInfo.evMode == 0) {
            settingEvRl.setVisibility(View.GONE);
        }
        if (deviceInfo.pir == 0) {
            settingPirRl.setVisibility(View.GONE);
        }

        if (deviceInfo.is4GDevice) {
            settingVersion4gRL.setVisibility(View.VISIBLE);
        }
        if (deviceInfo.wifi == 1) {
            settingWifiRl.setVisibility(View.VISIBLE);
        }

        if (deviceInfo.defence == 1) {
            settingDefenceRl.setVisibility(View.VISIBLE);
        }

        // workMode 3 switches to AP mode: the sync-time and AP rows appear, the update text is
        // greyed and the name row loses its listener, and the next check then hides it.
        if (deviceSettings.workMode == 3) {
            apMode = true;
            settingAsyTimeRl.setVisibility(View.VISIBLE);
            settingApRl.setVisibility(View.VISIBLE);
            updateInfoTv.setTextColor(getResources().getColor(R.color.img_gary));
            settingNameRl.setOnClickListener(null);
        }

        if (apMode) {
            settingNameRl.setVisibility(View.GONE);
        }

        // Type 3 devices reuse the 4G version row with the Wi-Fi version label.
        if (deviceInfo.deviceType == 3) {
            settingVersion4gRL.setVisibility(View.VISIBLE);
            version4gTv.setText(R.string.setting_wifi_ver);
        }

        if (deviceInfo.reset == 1) {
            settingRestartRl.setVisibility(View.VISIBLE);
        }

        if (deviceInfo.newMagic == 1) {
            settingPirAlarmRl.setVisibility(View.VISIBLE);
        }
        if (deviceInfo.plugOutDetect == 1) {
            settingPlugoutRl.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each code is the request code of startActivityForResult and the "code" extra.
     * onActivityResult matches on it, so the lighting and power rows, which both pass POWER_CODE,
     * both end in setAcPower.
     */
    private static final int PIR_CODE = 2;
    private static final int ENV_CODE = 1;
    private static final int FLIP_CODE = 3;
    private static final int DT_CODE = 4;
    private static final int LED_CODE = 5;
    private static final int MD_CODE = 6;
    private static final int ALARM_CODE = 7;
    private static final int RECORD_CODE = 8;
    private static final int POWER_CODE = 9;
    private static final int TIMEZONE_CODE = 10;
    private static final int EV_CODE = 15;
    private static final int PIR_ALARM_CODE = 17;
    private static final int PLUGOUT_CODE = 18;
    /**
     * Opens the picker with the item list, the current value's text and a title, using what as the
     * request code. The chosen index comes back in the "result" extra.
     */
    private void startSettingSelect(String title,String[] items,String text,int what) {
        waitingResult = true;
        Intent intent = new Intent();
        intent.setClass(this, ViewOfSettingSelect.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", what);
        bundle.putStringArray("item", items);
        bundle.putString("text", text);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivityForResult(intent, what);
    }

    /**
     * Edits the device's AP name and password. The dialog returns "name,password": the part before
     * the first comma becomes apName, the nickname and the new account name, and the second part
     * is the password. For example, "Cam1,abc123" gives name Cam1 and password abc123. Input with
     * no comma makes split(",")[1] throw.
     */
    private void showApInfoDialog() {
        DialogUtil.getInstance().showApInfoDialog(AdvancedSettingActivity.this, deviceSettings.ssid, deviceSettings.devicePassword, new DialogUtil.DialogCallback() {
            @Override
            public void commit() {}

            @Override
            public void commit(String info) {
                Log.d("zed..ap", info);
                UbiaUtil.apName = info.split(",")[0];
                settingNameTv.setText(UbiaUtil.apName);
                deviceInfo.nickName = UbiaUtil.apName;
                String newUser = info.split(",")[0];
                String newPwd = info.split(",")[1];
                camera.sessionHelper.setCloudAccount(newUser, newPwd);
                Log.d("zed..ap", newUser + ".." + newPwd);
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 设置设备appname和设备密码
     */
    private void showNameDialog(boolean isLockPwd) {
        DialogUtil.getInstance().showNamePwdDialog(this, camera.deviceInfo.owner, isLockPwd, new DialogUtil.DialogCallback() {
            @Override
            public void commit(String input) {
                // Empty names are refused, and an unchanged name does nothing.
                if (TextUtils.isEmpty(input)) {
                    getHelper().showMessage(R.string.add_input_name);
                    return;
                }
                if (!deviceInfo.nickName.equals(input)) {
                    // 更新昵称
                    showWaitDialog();
                    saveDeviceInfo(input, deviceInfo.viewPassword, false, true);
                    settingNameTv.setText(input);
                }
            }

            @Override
            public void commit() {

            }

            @Override
            public void cancel() {
            }
        }, new DialogUtil.DialogCallback() {
            @Override
            public void commit(String input) {
                if (!deviceInfo.viewPassword.equals(input)) {
                    // 修改设备密码
                    showWaitDialog();
                    // The old password is passed before the local copy is replaced. An unchanged
                    // password sends nothing.
                    camera.sessionHelper.setServerInfo(deviceInfo.viewPassword, input, deviceInfo.nickName, camera.deviceInfo.location);
                    deviceInfo.viewPassword = input;
                }
            }

            @Override
            public void commit() {

            }

            @Override
            public void cancel() {
            }
        }, new DialogUtil.DialogcallPasswordback() {
            @Override
            public void commit(String account, String pwd) {
                deviceSettings.setPppoeAccount(account, pwd);
            }

            @Override
            public void commit() {

            }

            @Override
            public void cancel() {
            }
        });

    }

    /**
     * On confirm it sets restarting, schedules the 30-second failure message, shows the waiting
     * text and calls requestSettings. A session coming back online then posts success and removes
     * the failure message.
     */
    private void showRestartDialog() {
        DialogHelper.getInstance().showConfirmDialog(this, getString(R.string.setting_restart), getString(R.string.ok), getString(R.string.setting_restart_tip), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restarting = true;
                uiHandler.sendEmptyMessageDelayed(2, 30000); // reports failure if the device does not reconnect within 30 seconds
                showTextDialog(getString(R.string.setting_restart_wait));
                deviceSettings.requestSettings();

                DialogHelper.getInstance().dismiss();
            }
        });
    }

    /**
     * Shows SD size and options with the current values. On cancel, device info is requested again
     * when totalSize is not negative.
     */
    private void showSdInfoDialog() {
        DialogUtil.getInstance().showSDInfoDialog(this, camera, deviceSettings.providerCloud, getString(R.string.page10_btnSDCard),  deviceSettings.totalSize, deviceSettings.freeSize, deviceSettings.regionCode, deviceSettings.videoToSd, deviceSettings.sdMemoryDisplay, new DialogUtil.DialogCallback() {
            @Override
            public void cancel() {
                if (deviceSettings.totalSize >= 0) {
                    deviceSettings.requestNetworkInfo();
                }
            }

            @Override
            public void commit() {
              showWaitDialog(50);
            }

            @Override
            public void commit(String viewPassword) {

            }
        });
    }

    /**
     * Updates the in-memory DeviceInfo, then the DeviceStore row, keeping status, zone, ICCID,
     * import and owner. It shows the password or name message only when change is true, and closes
     * the wait dialog and any open popup. ApiClient.reset runs first.
     */
    private void saveDeviceInfo(String nickName, String newPassword, boolean isPassWord, boolean change) {
        ApiClient.reset();
        dismissWaitDialog();
        deviceInfo.viewPassword = newPassword;
        deviceInfo.nickName = nickName;
        new DeviceStore(this).updateDevice(deviceUid, nickName, newPassword, deviceInfo.status, deviceInfo.zoneid, deviceInfo.iccid, camera.deviceInfo.isImport, deviceInfo.owner);
        if(change) {
            if (isPassWord) {
                getHelper().showMessage(R.string.password_modify_success);
            } else {
                getHelper().showMessage(R.string.page10_success_to_update_device_name);
            }
        }
        if (DialogUtil.getInstance().getPopupWindow() != null) {
            DialogUtil.getInstance().getPopupWindow().dismiss();
        }

    }

    /**
     * Sends the phone's DST state and its time-zone offset in seconds to the server for this UID.
     * The response is only logged and failures are ignored.
     */
    private void updateDeviceTimeDiff() {
        DeviceApi api = DeviceApi.getInstance();
        DeviceEditBean edit = new DeviceEditBean();
        edit.setUuid(""+ SharedPreferencesMaganger.getUUID(this));
        edit.setUid(this.deviceUid);
        edit.setEnable_dst(UbiaUtil.isDaylightTime() ? 1 : 0);
        edit.setTime_diff(UbiaUtil.getTimeZoneDiffSec());
        api.updateDevice(this, edit, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.d("zed..", "updateDeviceTimeDiff resp:" + new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    private void onFirmwareCheckClicked() {
        // 检测固件版本
        checkFirmwareVersion();
    }
    @Override
    public void onClick(View view) {
        // A battery from 1 to 14 on firmware older than 8.11 blocks every click with a low-power
        // tip. The check runs before the switch, so it also covers the back button.
        if(battery<15 && battery>0 && deviceSettings.isOlderVersion(deviceSettings.firmwareVersionText, "8.11")) {
            DialogUtil.getInstance().showTextTipDialog(this, getString(R.string.live_lowpower_setting), getString(R.string.ok), null);
            return;
        }
        switch (view.getId()) {
            case R.id.setting_alarm_rl:
            String[] atype = getResources().getStringArray(R.array.motion_detection);
            // Each picker gets the current value's entry as its preselected text, indexing the
            // array directly with the parsed device value.
            startSettingSelect(getString(R.string.page10_alarm_alert),atype,atype[deviceSettings.alarmMode],ALARM_CODE);
            break;
            case R.id.setting_ap_rl:
                showApInfoDialog();
                break;
            case R.id.setting_asytime_rl:
                deviceSettings.syncTime(this);
                updateDeviceTimeDiff();
                // 同步时间还需要同步到服务器
                break;
            case R.id.setting_asytimezone_rl:
                // Sends the phone's time-zone offset in hours to the device.
                int timediff = UbiaUtil.getTimeZoneDiffHor();
                deviceSettings.setTimeZone(timediff);
                break;
            case R.id.setting_checkversion_rl:                          // 检查软件版本
            case R.id.update_btn:
                onFirmwareCheckClicked();
                break;
            case R.id.setting_defence_rl:
                Intent intent=new Intent(this, DefenceSettingActivity.class);
                intent.putExtra("uid", deviceUid);
                startActivity(intent);
                break;
            case R.id.setting_dt_rl:
                String[] dt = getResources().getStringArray(R.array.dormancytime);
                // Maps dormancy seconds to picker entries the same way the 961 handler does.
                // Unknown values preselect entry 0.
                int sel = 0;
                switch (deviceSettings.dormancyTime) {
                    case 15: sel = 0; break;
                    case 30: sel = 1; break;
                    case 60: sel = 2; break;
                    case 255:sel = 3; break;
                    default: sel = 0; break;
                }
                startSettingSelect(getString(R.string.setting_dormancytime),dt, dt[sel], DT_CODE);
                break;
            case R.id.setting_env_rl:
                String[] envtype = getResources().getStringArray(R.array.environment_mode);
                startSettingSelect(getString(R.string.page10_txtEnvironment),envtype, envtype[deviceSettings.envMode], ENV_CODE);
                break;
            case R.id.setting_ev_rl:
                String[] evtype = getResources().getStringArray(R.array.ev_mode);
                // An evMode of 0 is written back as 1 so that evMode - 1 is a valid index.
                if (deviceInfo.evMode == 0) deviceInfo.evMode = 1;
                startSettingSelect(getString(R.string.setting_ev_mode),evtype, evtype[deviceInfo.evMode - 1], EV_CODE);
                break;
            case R.id.setting_flip_rl:
                String[] filptype = getResources().getStringArray(R.array.video_flip);
                startSettingSelect(getString(R.string.page10_txtVideoFlip),filptype,filptype[deviceSettings.videoFlips],FLIP_CODE);
                break;
            case R.id.setting_ir_rl:
                String[] ptype = getResources().getStringArray(R.array.pirmode_quality);
                startSettingSelect(getString(R.string.page10_alarm_pirmode),ptype, ptype[deviceSettings.pir], PIR_CODE);
                break;
            case R.id.setting_led_rl:
                String[] led = getResources().getStringArray(R.array.led);
                startSettingSelect(getString(R.string.setting_led),led, led[deviceSettings.led], LED_CODE);
                break;
            case R.id.setting_lighting_rl:
                String[] lightingtype = getResources().getStringArray(R.array.lighting_mode);
                startSettingSelect(getString(R.string.setting_lighting_mode),lightingtype,lightingtype[deviceSettings.acPowerFreq], POWER_CODE);
                break;
            case R.id.setting_lockpwd_rl:
                showNameDialog(false);
                break;
            case R.id.setting_md_rl:
                String[] mtype = getResources().getStringArray(R.array.motion_detection);
                startSettingSelect(getString(R.string.page10_txtMotionDetectionSetting),mtype, mtype[deviceSettings.motionSensitivity], MD_CODE);
                break;
            case R.id.setting_name_rl:
                showNameDialog(true);
                break;
            case R.id.setting_piralarm_rl:
                String[] astype = getResources().getStringArray(R.array.motion_detection);
                startSettingSelect(getString(R.string.setting_pir_alarm),astype,astype[deviceSettings.pirAlarm], PIR_ALARM_CODE);
                break;
            case R.id.setting_plugout_rl:
                String[] psitype = getResources().getStringArray(R.array.motion_detection);
                startSettingSelect(getString(R.string.plug_out_alert),psitype,psitype[deviceSettings.plugOutDetect], PLUGOUT_CODE);
                break;
            case R.id.setting_power_rl:
                String[] powertype = getResources().getStringArray(R.array.powerfreq);
                startSettingSelect(getString(R.string.page10_power),powertype,powertype[deviceSettings.acPowerFreq],POWER_CODE);
                break;
            case R.id.setting_record_rl:
                String[] rtype = getResources().getStringArray(R.array.recording_mode);
                startSettingSelect(getString(R.string.page10_txtRecordSetting),rtype,rtype[deviceSettings.recordMode],RECORD_CODE);
                break;
            case R.id.setting_restart_rl:
                showRestartDialog();
                break;
            case R.id.setting_sd_rl:
                showSdInfoDialog();
                break;
            case R.id.setting_timezone_rl:
                // Builds 25 labels from GMT-12 to GMT+12, where entry i means offset i - 12. For
                // example, i = 20 gives "GMT+8" and i = 12 gives "GMT0". The current value's text
                // is built the same way, so it matches an entry.
                String[] zones = new String[25];
                for (int i = 0; i < zones.length; i++)
                    zones[i] = "GMT" + (i > 12 ? "+" : "") + (i - 12);
                startSettingSelect(getString(R.string.setting_timezone), zones, "GMT" + (deviceSettings.timeZone > 0 ? "+" : "") + deviceSettings.timeZone, TIMEZONE_CODE);
                break;
            case R.id.left_ll:
                back(view);
                break;
            case R.id.setting_wifi_rl:
                Intent intent1=new Intent(this, WifiSettingActivity.class);
                intent1.putExtra("uid", deviceUid);
                startActivity(intent1);
                break;
            default:
                break;

        }
    }

    /**
     * Every device reply goes through updateDataToUI.
     */
    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] data, int dataSize) {
        updateDataToUI(ioType, data);
    }

    /**
     * Ignores sessions it cannot find and UIDs other than this screen's. Online states end the
     * update or restart wait. Timeout states keep the update progress going and schedule
     * reconnects.
     */
    @Override
    public void DeviceStateCallbackToUiInterface(String deviceuid, int state) {
        CameraSession camera = MainCameraFragment.findDeviceByUid(deviceuid);
        if (camera == null || !TextUtils.equals(deviceuid, deviceUid)) return;
        switch (state) {
            case UBICAPIs.CLI_SESSION_ONLINE:
            case UBICAPIs.CLI_SESSION_P2P:
            case UBICAPIs.CLI_SESSION_LAN:
                Log.d(logTag, "升级完成 isUpdating=" + updating);
                // After an update, the countdown and reconnect are cancelled and success is
                // scheduled for 2 seconds later. A new info request goes out, and if its 961 reply
                // comes first, parseDeviceInfo removes that success and posts its own result.
                if (updating) {
                    uiHandler.removeMessages(0);
                    deviceStateHandler.removeMessages(0);
                    uiHandler.sendEmptyMessageDelayed(1, 2000);
                    camera.sessionHelper.requestNetworkInfo();
                }
                if (restarting) {
                    uiHandler.removeMessages(2);
                    uiHandler.sendEmptyMessage(1);
                }
                break;
            case -2013:
            case UBICAPIs.CLI_SESSION_TIMEOUT:
                // While restarting, one reconnect is scheduled 5 seconds later. While the upgrade
                // dialog is showing, a reconnect is scheduled too, the countdown restarts from 0
                // if not already running, and initialized is set so later 4630 progress is
                // ignored.
                if (updating || restarting) {
                    if (restarting && !deviceStateHandler.hasMessages(0)) {
                        deviceStateHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        deviceStateHandler.sendEmptyMessageDelayed(0, 5000);
                        if (!uiHandler.hasMessages(0)) {
                            deviceSettings.pendingState = 0;
                            uiHandler.sendEmptyMessage(0);
                        }
                        deviceSettings.initialized = true;
                    }
                }
                break;
        }
    }

    /**
     * No data, as when the picker closes without a result, changes nothing. The result index
     * defaults to 0 and is passed to the setter for its request code. Time zone subtracts 12, EV
     * adds 1, and a dormancy choice of 3 must be confirmed first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
           final int result = data.getIntExtra("result", 0);
            Log.d(logTag, "onActivityResult result=" + result);
            if (requestCode == PIR_CODE) {
                Log.d(logTag, "onActivityResult requestCode = PIR_CODE");
                deviceSettings.setPir(result);
            }
            if (requestCode == ENV_CODE) {
                Log.d(logTag, "onActivityResult requestCode = ENV_CODE");
                deviceSettings.setEnvMode(result);
            }
            if (requestCode == FLIP_CODE) {
                Log.d(logTag, "onActivityResult requestCode = FLIP_CODE");
                deviceSettings.setFlip(result);
            }
            if (requestCode == DT_CODE) {
                Log.d(logTag, "onActivityResult requestCode = DT_CODE");
                if (result == 3) {
                    DialogHelper.getInstance().showConfirmIconDialog(this, R.mipmap.notice, getString(R.string.ok), getString(R.string.setting_dormancytime_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deviceSettings.setDayTimeMode(result);
                            DialogHelper.getInstance().dismiss();
                        }
                    });
                } else {
                    deviceSettings.setDayTimeMode(result);
                }
            }
            if (requestCode == LED_CODE) {
                Log.d(logTag, "onActivityResult requestCode = LED_CODE");
                deviceSettings.setLed(result);
            }
            if (requestCode == MD_CODE) {
                Log.d(logTag, "onActivityResult requestCode = MD_CODE");
                deviceSettings.setMotionDetect(result);
            }

            if (requestCode == POWER_CODE) {
                Log.d(logTag, "onActivityResult requestCode = POWER_CODE");
                deviceSettings.setAcPower(result);
            }
            if (requestCode == ALARM_CODE) {
                Log.d(logTag, "onActivityResult requestCode = ALARM_CODE");
                deviceSettings.setAlarmOutput(result);
            }
            if (requestCode == RECORD_CODE) {
                Log.d(logTag, "onActivityResult requestCode = RECORD_CODE");
                deviceSettings.setRecordMode(result);
            }
            if (requestCode == TIMEZONE_CODE) {
                Log.d(logTag, "onActivityResult requestCode = TIMEZONE_CODE");
                deviceSettings.setTimeZone(result - 12);
            }
            if (requestCode == EV_CODE) {
                Log.d(logTag, "onActivityResult requestCode = EV_CODE");
                deviceSettings.setSnapshotMode(result + 1);
                deviceInfo.evMode = result + 1;
            }
            if(requestCode == PIR_ALARM_CODE) {
                Log.d(logTag, "onActivityResult requestCode = PIR_ALARM_CODE:" + result);
                deviceSettings.setRecordSwitch(result);
            }
            if(requestCode == PLUGOUT_CODE) {
                Log.d(logTag, "onActivityResult requestCode = PLUGOUT_CODE:" + result);
                deviceSettings.setPlugOutMode(result);
            }
        }
    }

    /**
     * Clears the flag set when a main firmware update starts and removes the activity from
     * ActivityManager.
     */
    @Override
    protected void onDestroy() {
        UbiaApplication.isSetupDevice = false;
        ActivityManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    /**
     * Login results are not used on this screen.
     */
    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] result, String versionInfo) {
    }
}
