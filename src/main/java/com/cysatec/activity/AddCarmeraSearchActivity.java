/*
 * Adds a camera in the last wizard step. It sends the Wi‑Fi name and key to the device through
 * WiFiDirectConfig, and also through HisiLibApi and a sound-wave encoding when the application
 * flags allow, while a percentage counter runs. When the SDK reports a device UID, it connects a
 * CameraSession and sends setup parameters up to three times. It waits for an IO-control reply,
 * then saves the device locally and registers it with the server. For packages 25 and 26 it skips
 * broadcasting and connects to a UID from the intent instead. Four main-thread Handlers sequence
 * these steps and show the result dialogs, with state passed between callbacks through fields such
 * as selectedUid, camera and password.
 */
package com.cysatec.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.adddevice.AddCameraInfoActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.activity.adddevice.AddCameraSearchFailActivity;
import cn.sylato.activity.adddevice.AddCameraWifiActivity;
import cn.sylato.activity.adddevice.AddCarmeraReadyActivity;
import cn.sylato.activity.adddevice.CaptureActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.MyVoicePlayer;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.database.DeviceStore;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.hisilicon.hisilinkapi.HisiLibApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.WiFiDirectConfig;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.http.Header;
import org.json.JSONObject;

import voice.StringEncoder;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import com.sylato.p4p.UBICAPIs;

public class AddCarmeraSearchActivity extends BaseActivity implements DeviceUiCallback, IoctrlCallback, IRegisterUBIAListener {
    /**
     * Taken from waveView's background in onCreate and stopped by stopNetConfig.
     */
    private AnimationDrawable waveAnimation;
    ImageView waveView;
    TextView progressText;
    String ssid;
    String key;
    private VoicePlayer voicePlayer;
    /**
     * Set in onResume for packages 25 and 26. It changes how the online callback, the login
     * callback and the end of the progress count behave.
     */
    private boolean isPkgSpecial = false;
    private WifiAdmin wifiAdmin;
    private LocalInfo localInfo;
    /**
     * Parsed from the "pkg" extra, which arrives as a string. It stays 0 when the extra is absent,
     * and parseInt throws on a non-numeric value.
     */
    private int packageId;
    /**
     * Guards the retry loop. The state callback can fire for ONLINE, P2P and LAN, but only the
     * first of these starts sending setup parameters.
     */
    private boolean netConfigSent;
    /**
     * With retryCount starting at 0, retryHandler sends setup at most three times before it gives
     * up.
     */
    private int maxRetries = 3;
    private int retryCount = 0;
    /**
     * Becomes true once a scanned UID arrives in onActivityResult. connectCamera then uses the
     * fixed "admin" password instead of generating one.
     */
    private boolean resultReceived;
    /**
     * Filled from the SDK callback, the "selectUID" extra or a scan result. Every later connect,
     * store and server call uses it.
     */
    private String selectedUid;
    /**
     * Chooses between updating an existing DeviceStore row and adding a new one, both when setting
     * fields and when binding.
     */
    private boolean deviceExists;
    /**
     * Produced in connectCamera, then sent to the device by sendSetupParams and saved by
     * bindCamera.
     */
    private String password;
    private String devName;
    private String token;
    /**
     * Stays at -1 in this class and is passed unchanged to the device setup and to
     * DeviceStore.addDevice.
     */
    private int installMode = -1;
    private CameraSession camera;
    private String requestId;
    private ProgressDialog progressDialog;
    /**
     * Null until startHiLinkConfig runs, so stopNetConfig can skip it when the HiLink path was
     * never started.
     */
    private com.hisilicon.a.a hiLinkConfig = null;
    static {
        // Runs once when the class is first initialized. If the native library is missing, an
        // UnsatisfiedLinkError is thrown before any instance exists.
        System.loadLibrary("voiceRecog");
    }

    /**
     * 创建等待连接的提示框
     */
    public void showConnectDialog() {
        // Builds a spinner dialog that touching outside cannot close.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.add_connect).toString());
        progressDialog.setCanceledOnTouchOutside(false);
        resultHandler.sendEmptyMessage(0);
    }

    /**
     * 启动sdk配网
     */
    private void startNetConfig() {
        // The listener is registered before the config starts, so found devices reach
        // CallbackNetConfigStatus. The fourth argument is 180 * 1000 ms, which is 180 s.
        WiFiDirectConfig.registerUBICListener(this);
        WiFiDirectConfig.StartnetConfig("", ssid, key, 180 * 1000, 1);
    }

    private int configTimeout=180;
    /**
     * 海思配网
     */
    private void configHiLink() {
       // 配置参数开始配置初始化
        int secureType = "".equals(key) ? 0 : wifiAdmin.getSecurity();
       // 1131短连接端口
        int socketPort = WiFiDirectConfig.GetSocketSrcPort();
        // One connection, combined below with the phone's current IP address and the same ssid and
        // key that the other paths send.
        int socketConSum = 1;
        String ipAddress = wifiAdmin.getIPAddress();
        HisiLibApi.setNetworkInfo(secureType, socketPort, socketConSum, ipAddress, ssid, key, "hi1131s随身拍5388");
        // Started only after setNetworkInfo, so the HiLink component sees the parameters set
        // above.
        startHiLinkConfig();
    }

    /**
     * 声波配网
     */
    private void startSonicPlay() {
        // Runs on a worker thread because buildSendData sleeps in 200 ms steps while it polls the
        // SDK, which would block the UI.
        new Thread(new Runnable() {

            @Override
            public void run() {
                voicePlayer = MyVoicePlayer.getInstance();
                // Gives 19 tones spaced 150 Hz apart: 4000, 4150, and so on up to 4000 + 18 * 150
                // = 6700 Hz.
                int[] freqs = new int[19];
                for (int i = 0; i < freqs.length; i++) {
                    freqs[i] = 4000 + i * 150;
                }
                voicePlayer.setFreqs(freqs);
                Log.e("wifi", "StartConfigPlay,,,," + ssid + "[" + key + "]");
                // Both conversions use UTF-8. If the charset were not supported they would return
                // null, but Java always supports UTF-8.
                DataEncoder.setStringEncoder(new StringEncoder() {

                    @Override
                    public byte[] string2Bytes(String input) {
                        byte[] b = null;
                        try {
                            b = input.getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        return b;
                    }

                    @Override
                    public String bytes2String(byte[] b, int off, int len) {
                        String s = null;
                        try {
                            s = new String(b, off, len, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        return s;
                    }
                });
                // The payload is built here on the worker thread, so the poll for the socket port
                // blocks only this thread.
                String encodedString = DataEncoder.encodeString(buildSendData(ssid, key));
                Log.e("wifi", "StartConfigPlay,,,,End");

                voicePlayer.play(encodedString, 100, 3000);
            }
        }).start();
    }

    private void registerListeners() {
        // Sends device state and login events, as well as IO-control results, to this activity's
        // callbacks.
        DeviceUiCallbackHolder.getInstance().setListener(this);
        IoctrlCallbackHolder.getInstance().setListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on so the device is not interrupted by sleep during the config window,
        // which can take up to 180 s.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_sonic_two);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_connect));
        waveView = this.findViewById(R.id.iv_configure_anim);
        waveView.setBackgroundResource(R.drawable.send_sound_wave);
        progressText = findViewById(R.id.ivRotateCircleProcess);
        localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        devName = getIntent().getStringExtra("devName");
        token = getIntent().getStringExtra("token");
        requestId = getIntent().getStringExtra("requestId");
        // getExtras() must not be null, since the extras must carry "ssidStr" and "key". Otherwise
        // the next line throws a NullPointerException.
        Bundle bundle_params = getIntent().getExtras();
        ssid = bundle_params.getString("ssidStr");
        key = bundle_params.getString("key");
        wifiAdmin = new WifiAdmin(this);

        if (getIntent().getStringExtra("pkg") != null) {
            packageId = Integer.parseInt(getIntent().getStringExtra("pkg"));
        }
        // The send_sound_wave background must be an AnimationDrawable, or this cast throws.
        waveAnimation = (AnimationDrawable) waveView.getBackground();
        waveAnimation.start();
    }


    @Override
    public void back(View v) {
        // Disconnects any camera session before finishing. Broadcasting is stopped separately by
        // onPause.
        cancelCameraConfig();
        finish();
    }

    /**
     * Each tick sends message 2, which adds 1 to progress on the main thread. With 1800 ms per
     * tick, going from 0 to 100 takes about 180 s, matching the SDK config timeout. The loop ends
     * when progress reaches 100 or when stopNetConfig clears progressRunning.
     */
    private void startProgressThread(final int time_count) {
        new Thread() {
            public void run() {
                // 进度未到100前循环刷新进度
                while (progressRunning) {
                    progressHandler.sendEmptyMessage(2);
                    // At 100 % the special packages show the "no device found" dialog through case
                    // 3. The normal flow only stops counting.
                    if (progress >= 100) {
                        progressRunning = false;
                        if (isPkgSpecial) {
                            progressHandler.sendEmptyMessage(3);
                        }
                    }
                    try {
                        Thread.sleep(time_count);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the payload in this order: one length character (length + '0'), the SSID, one length
     * character, the key, then 4 hex digits of port and 8 hex digits of IP. Example: SSID "Home"
     * and key "12345678" give "4Home812345678" followed by the hex digits. The SSID length counts
     * UTF-8 bytes, while the key length counts chars.
     */
    private String buildSendData(String ssid, String key) {
        Log.e("getSendData ", ssid + ".." + key);
        int password_len;
        int ip_int;
        short sport_short;
        short socket_src_port = 0;
        int socket_src_ip_addr = 0;
        // Repeats until the SDK reports a nonzero source port, with no limit on attempts. This is
        // why callers run it off the main thread.
        while (socket_src_port == 0) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
            socket_src_port = WiFiDirectConfig.GetSocketSrcPort();
            socket_src_ip_addr = WiFiDirectConfig.GetSocketSrcIPAddr();

            Log.e("getSendData ", "socket_src_port.." + socket_src_port + ",,," + socket_src_ip_addr);
        }
        final StringBuilder strArray = new StringBuilder();
        int ssid_len = 0;
        try {
            ssid_len = new String(ssid.getBytes(), "UTF-8").getBytes().length;
            password_len = key.length();
            // A length of 10 becomes ':' because the value is simply offset from '0' (0x30) and is
            // not a decimal digit string.
            strArray.append((char) (ssid_len + 0x30));
            strArray.append(new String(ssid.getBytes(), "UTF-8"));
            strArray.append((char) (password_len + 0x30));
            strArray.append(key);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String result;
        // Both values are put in network byte order first. Formatter prints a negative short as
        // its 16-bit two's complement, so %04x always yields 4 digits and %08x yields 8.
        sport_short = ByteUtil.htons(socket_src_port);
        ip_int = ByteUtil.htonl(socket_src_ip_addr);
        result = String.format("%s%04x%08x", strArray.toString(), sport_short, ip_int);

        if (localInfo != null && token != null) {
            // 高4位为zoneid，低4位为token首位的十六进制值
            StringBuilder zone = new StringBuilder();
            int intzone = localInfo.getZoneId();
            // A lowercase hex letter maps to 10–15 and a digit to 0–9. For example, zoneId 2 and
            // token "a3f…" give 'a' → 10, and (2 << 4) | 10 = 0x2A, which is '*', followed by
            // "3f…".
            int highbit = token.charAt(0);
            if(highbit>=0x61){
                highbit=highbit-0x61+10;
            }
            else {
                highbit = highbit - 48;
            }
            String tokenRest = token.substring(1);

            zone.append((char) ((intzone << 4) | (highbit & 0xf)));


            result = result + zone.append(tokenRest).toString();
        }
        return result;
    }

    private void finishAddFlow() {
        // Closes the earlier wizard screens kept by ActivityManager, then this one, so the user
        // returns to the screen before the wizard.
        ActivityManager.getAppManager().finishActivity(AddCameraWifiActivity.class);
        ActivityManager.getAppManager().finishActivity(AddCarmeraReadyActivity.class);
        ActivityManager.getAppManager().finishActivity(AddCameraInfoActivity.class);
        ActivityManager.getAppManager().finishActivity(AddCameraMainActivity.class);
        finish();
    }

    //向服务器添加设备
    private void addDeviceToServer(String uid) {
        DeviceAddBean dab = new DeviceAddBean();
        dab.setUid(uid);
        // localInfo must be non-null here, or getZoneId() throws.
        dab.setZone_id(localInfo.getZoneId());
        dab.setUuid(SharedPreferencesMaganger.getUUID(AddCarmeraSearchActivity.this));
        dab.setOwner(1);
        dab.setDev_name(devName);
        dab.setApp(getString(R.string.app_name));
        // onStart shows the wait dialog, and both success and failure hide it again.
        DeviceApi.getInstance().addDevice(AddCarmeraSearchActivity.this, dab, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                dismissWaitDialog();
                String response = new String(responseBody);
                Log.d("dev..", "addDeviceToServer response:" + response);
                // Broadcasting stops once the server answers, whether or not it accepted the
                // device.
                stopNetConfig();
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 0 is success; any other code shows the bind failure with that code.
                    // Code 20002 also triggers an app-info update.
                    if (object.toString() != null) {
                        if (object.optInt("code") == 0) {
                            onAddSuccess();
                        } else {
                            resultHandler.obtainMessage(5, object.optInt("code"), 0).sendToTarget();
                        }
                        if (object.optInt("code") == 20002) {
                            UbiaUtil.updateAppInfo(AddCarmeraSearchActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // On an HTTP failure only the wait dialog is closed, and the user stays on this
                // screen.
                dismissWaitDialog();
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, and onPause stops the config, so returning here starts a new
        // progress thread and config. progress is not reset, so counting continues from the
        // earlier value.
        progressRunning = true;
        Log.d("dev..", "key=" + key + "..ssidStr=" + ssid + "..pkg=" + packageId);
        if (packageId == 25 || packageId == 26) {
            ((TextView) findViewById(R.id.textView_1)).setText(R.string.add_sonic_setupwifi2);
            ((TextView) findViewById(R.id.textView_2)).setText(R.string.add_sonic_adddevice);
            ((TextView) findViewById(R.id.textView_3)).setText(R.string.add_device_2);
            isPkgSpecial = true;
            selectedUid = getIntent().getStringExtra("selectUID");
            if (selectedUid != null) {
                // An existing session for this UID is reused. Otherwise a new one is made with
                // owner 1 and added to DeviceRegistry so other screens can find it.
                CameraSession device = MainCameraFragment.findDeviceByUid(selectedUid);
                if (device != null) {
                    camera = device;
                    camera.connectWithPassword("admin");
                } else {
                    camera = new CameraSession(this, selectedUid, "admin");
                    camera.deviceInfo.owner = 1;
                    camera.connectWithOptions(false, false);
                    DeviceRegistry.devices.add(camera);
                }
                // The progress thread and listeners start only when "selectUID" is present, so
                // without a UID these packages just show their texts.
                startProgressThread(1800);
                registerListeners();
            }
        } else {
            startConfigFlow();
        }
    }

    /**
     * The SDK config always runs. The HiLink and sound paths run alongside it when their
     * UbiaApplication flags are set.
     */
    private void startConfigFlow() {
        startProgressThread(1800);
        startNetConfig();
        if (UbiaApplication.isSupportHiLinkConfig) {
            configHiLink();
        }
        if (UbiaApplication.isSupportSonicConfig) {
            startSonicPlay();
        }
    }
    private void stopNetConfig() {
        // Clears the flag so the progress thread exits. Each component is checked for null, so
        // this is safe to call before a given path has started.
        progressRunning = false;
        if (hiLinkConfig != null) {
            hiLinkConfig.b();
        }
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        WiFiDirectConfig.StopConfig();
        WiFiDirectConfig.unregisterUBICListener(this);
        progressRunning = false;
        waveAnimation.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Disconnects any camera before the default back handling finishes the activity.
                cancelCameraConfig();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancelCameraConfig() {
        if (camera != null)
            camera.disconnect();
    }

    protected void onPause() {
        // Stops broadcasting and cancels a pending failure prompt. 4G devices keep their session
        // across the pause.
        stopNetConfig();
        connectHandler.removeMessages(0);
        if (camera != null && !camera.deviceInfo.is4GDevice) {
            camera.disconnect();
        }
        super.onPause();
    }

    protected void onDestroy() {
        Log.i("wifi", "WiFiDirectConfig.unregisterUBICListener(this).......");
        // Removes pending messages from these three handlers, so no delayed step or dialog fires
        // after the activity is gone.
        progressHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        connectHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void connectAndAddCamera() {
        registerListeners();
        Log.d("dev...addCamera", "connectAndAddCamera");
        // The local lookup decides later whether sendSetupParams and bindCamera update an existing
        // row or create a new one.
        if (checkDeviceExists()) {
            deviceExists = true;
        }
        connectCamera();
        // 15s timeout.
        connectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onConnectTimeout();
            }
        }, 15000);

    }

    private void connectCamera() {
        Log.d("dev...addCamera", "connectCamera：" + selectedUid);
        if (resultReceived) {
            password = "admin";
        } else {
            // Takes chars 8 to 23 of the MD5 hex of the stored USER_NAME plus a random 0–9999,
            // giving 16 characters. The session itself still opens with "admin".
            password = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + new SecureRandom().nextInt(10000)).substring(8, 24);
        }
        if (camera != null) {
            // Any earlier session is dropped first, so only one connection to the device is open
            // at a time.
            camera.disconnect();
        }
        camera = new CameraSession(this, selectedUid, "admin");
        camera.connectWithOptions(false, false);
    }

    private boolean checkDeviceExists() {
        DeviceStore cameraHelper = new DeviceStore(this);
        return cameraHelper.getDevice(selectedUid) != null;
    }

    private void sendSetupParams() {
        // The country code is read as hex, so "1A" becomes 26. A non-hex value throws
        // NumberFormatException.
        int code = Integer.parseInt(localInfo.getCountry_code(), 16);
        // A known device only gets its status and display fields refreshed, while a new one gets
        // the full set of defaults.
        if (deviceExists) {
            camera.deviceInfo.Status = getString(R.string.status_online);
            camera.deviceInfo.connect_count = 3;
            camera.deviceInfo.type = 1;
            camera.deviceInfo.viewPassword = "admin";
            camera.deviceInfo.nickName = devName;
        } else {
            camera.deviceInfo.Status = getString(R.string.status_online);
            camera.deviceInfo.online = true;
            camera.deviceInfo.UUID = selectedUid;
            camera.deviceInfo.offline = false;
            camera.deviceInfo.lineing = false;
            camera.deviceInfo.device_connect_state = 3;
            camera.deviceInfo.isPublic = false;
            camera.deviceInfo.installmode = installMode;
            camera.deviceInfo.hardware_pkg = 19;
            camera.deviceInfo.nickName = devName;
            camera.deviceInfo.viewPassword = "admin";
            camera.deviceInfo.owner = 1;
            camera.deviceInfo.type = 1;
        }
        Log.d("dev...setup", "zoneid=" + localInfo.getZoneId() + ".lbsCode=" + code);
        camera.sessionHelper.setupDevice(devName, password, installMode, (short) code, (short) localInfo.getZoneId(), 1);
        // Each setup send schedules connectHandler case 1 two seconds later, which reconnects and
        // restarts the 15 s timeout.
        connectHandler.sendEmptyMessageDelayed(1, 2000);
    }

    private void onConnectTimeout() {
        resultHandler.sendEmptyMessage(3);
    }

    private void bindCamera(int status, boolean force) {
        // Existing rows are updated and new devices are added, and both paths then register the
        // UID with the server.
        if (deviceExists) {
            DeviceStore cameraHelper = new DeviceStore(this);
            cameraHelper.updateDevice(selectedUid, devName, password, 1, localInfo.getZoneId(), camera.deviceInfo.iccid, camera.deviceInfo.isImport, 1);
        } else {
            DeviceStore cameraHelper = new DeviceStore(this);
            cameraHelper.addDevice(devName, selectedUid, "", "admin", password, 3, installMode, 19, 1, "1", "admin", 1, localInfo.getZoneId(), camera.deviceInfo.iccid,
                    camera.deviceInfo.modelNum,localInfo.getId(), status, 0, force, 0, 0, 0);
        }
        addDeviceToServer(selectedUid);
    }

    private void onAddSuccess() {
        // Broadcasting stops before the success dialog. Its OK button closes the whole wizard.
        stopNetConfig();
        resultHandler.sendEmptyMessage(1);
        SoundPoolUtil.getInstance().play(this,8);
        DialogHelper.getInstance().showTextTipDialog(this, getString(R.string.add_camera_success), getString(R.string.ok), (new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishAddFlow();
            }
        }));
    }

    //扫描结束回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("wifi", "SearchCarmeraFragmentActivity onActivityResult:" + requestCode + "," + resultCode);
        switch (requestCode) {
            // Request 100 is the QR scan started from the failure dialogs. Its "result" extra
            // becomes the UID to connect. Any other request code finishes this screen.
            case 100:
                if (data != null) {
                    String uid = data.getStringExtra("result");
                    this.selectedUid = uid;
                    resultReceived = true;
                    showConnectDialog();
                    connectAndAddCamera();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Shared by the progress worker thread, which reads it, and progressHandler on the main
     * thread, which increments and clamps it.
     */
    int progress = 0;
    boolean progressRunning = false;

    @Override
    public void DeviceStateCallbackToUiInterface(String uid, int state) {
        switch (state) {
            // All three connected states are handled the same way. The special packages move to
            // the setup screen after 2 s, and the normal flow starts the setup retry loop once.
            case UBICAPIs.CLI_SESSION_ONLINE:
            case UBICAPIs.CLI_SESSION_P2P:
            case UBICAPIs.CLI_SESSION_LAN:
                //局域网连接成功下一步
                Log.d("dev..", "局域网上线，开始配置设备");
                if (isPkgSpecial) {
                    progressHandler.sendEmptyMessageDelayed(1, 2000);
                    Log.d("dev..4G", "CONNSTATUS_STARTDEVICECLIENT_4G");
                } else {
                    if (!netConfigSent) {
                        netConfigSent = true;
                        retryHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
                break;
            case UBICAPIs.CLI_WRONG_VIEWACCPWD:
                //连接失败提示
                progressHandler.sendEmptyMessage(5);
                break;
            default:
                break;
        }
    }

    /**
     * Message codes: 0 is the failure prompt with a rescan option, 1 opens the setup screen, 2 is
     * a progress tick, 3 is no device found, 5 is a cloud connect failure, and 6 is a delayed
     * reconnect with "admin".
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // show add fail (not found) tip
                    DialogHelper.getInstance().showConfirmDialogWithCancel(AddCarmeraSearchActivity.this, getString(R.string.add_camera_setup_fail), getString(R.string.ok),
                            getString(R.string.page11_p6_fail_note_2), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogHelper.getInstance().dismiss();
                                    Intent cont = new Intent();
                                    cont.setClass(AddCarmeraSearchActivity.this, CaptureActivity.class);
                                    cont.putExtra("setup", true);
                                    startActivityForResult(cont, 100);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogHelper.getInstance().dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(AddCarmeraSearchActivity.this, AddCameraSearchFailActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    break;
                }
                case 1: {// connected
                    // The device listener is cleared first, so later state changes do not reach
                    // this activity while it finishes.
                    DeviceUiCallbackHolder.getInstance().setListener(null);
                    Intent intent = new Intent();
                    intent.setClass(AddCarmeraSearchActivity.this, AddCameraSetupActivity.class);
                    intent.putExtra("selectUID", selectedUid);
                    intent.putExtra("pkg", packageId);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 2: {
                    progress++;
                    // Keeps the displayed value at most 100 % even if extra ticks arrive before
                    // the worker thread exits.
                    if (progress > 100) {
                        progress = 100;
                    }
                    progressText.setText(progress + "%");
                    break;
                }
                case 3: {
                    DialogHelper.getInstance().showTextTipDialog(AddCarmeraSearchActivity.this, getString(R.string.add_camera_findnodevice), getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelCameraConfig();
                                    Intent intent1 = new Intent();
                                    intent1.setClass(AddCarmeraSearchActivity.this, AddCameraSearchFailActivity.class);
                                    intent1.putExtra("is4G", true);
                                    startActivity(intent1);
                                    finish();
                                }
                            });
                    break;
                }
                case 5:// cloud connect fail.
                    DialogHelper.getInstance().showTextTipDialog(AddCarmeraSearchActivity.this, getString(R.string.add_4g_noreset), getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelCameraConfig();
                                    finish();
                                }
                            });
                    break;
                case 6:
                    camera.connectWithPasswordDelayed("admin");
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] data, String iccid) {
        // The ICCID is kept only for the special packages. bindCamera later passes
        // camera.deviceInfo.iccid to DeviceStore.
        if (isPkgSpecial) {
            camera.deviceInfo.iccid = iccid;
        }
    }


    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] buf, int size) {
        // All three handlers are cleared before binding, so a 15 s timeout or a spent retry loop
        // cannot show a failure dialog after success.
        if (ioType == 43) {//设备配置跳网完成
            Log.d("dev..", "配置设备完成:ICCID=" + camera.deviceInfo.iccid);
            connectHandler.removeCallbacksAndMessages(null);
            resultHandler.removeCallbacksAndMessages(null);
            retryHandler.removeCallbacksAndMessages(null);
            camera.deviceInfo.viewPassword = password;
            connectHandler.sendEmptyMessage(2);
        }
    }

    //配网状态处理：0失败提示，1连接并添加设备，2保存设备
    private Handler connectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The codes come both from the SDK's type value in CallbackNetConfigStatus and from
            // sendSetupParams, which sends 1.
            switch (msg.what) {
                // 配置失败提示
                case 0:
                    DialogHelper.getInstance().showConfirmDialogWithCancel(AddCarmeraSearchActivity.this,
                            getString(R.string.add_camera_setup_fail), getString(R.string.ok),
                            getString(R.string.page11_p6_fail_note_2), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent cont = new Intent();
                                    cont.setClass(AddCarmeraSearchActivity.this,
                                            CaptureActivity.class);
                                    cont.putExtra("setup", true);
                                    startActivityForResult(cont, 100);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(AddCarmeraSearchActivity.this,
                                            AddCameraSearchFailActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    break;
                case 1:
                    connectAndAddCamera();
                    break;
                 // 添加账号密码存入数据库
                case 2: {
                    camera.deviceInfo.viewPassword = password;
                    // Passes status 1 and force true to DeviceStore for a new device, then
                    // registers the device with the server.
                    bindCamera(1, true);
                }
                break;
            }
            return false;
        }
    });
    @Override
    public void CallWifiConfigToAddDevice(int status, Bundle message) {
    }

    @Override
    public void CallbackNetConfigStatus(int type, String devices, int select) {
        Log.d("dev..CallbackNet", type + "," + devices + "," + select);
        selectedUid = devices;
        if (selectedUid != null) {
            connectHandler.sendEmptyMessage(type);
        }
    }

    /**
     * Each message sends setup once and queues the next one 2 s later. After the online state this
     * gives sends at about 2, 4 and 6 s, with retryCount reaching 3. The message at 8 s shows the
     * failure dialog, unless ioType 43 removes the pending messages first.
     */
    Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (retryCount < maxRetries) {
                sendSetupParams();
                retryHandler.sendEmptyMessageDelayed(0, 2000);
                retryCount++;
            } else {
                resultHandler.sendEmptyMessage(3);
            }
            return false;
        }
    });

    /**
     * Each case shows its error text and closes the whole wizard through finishAddFlow when OK is
     * pressed. Case 5 appends the server's code taken from arg1.
     */
    Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    DialogHelper.getInstance().showTextTipDialog(AddCarmeraSearchActivity.this, getString(R.string.add_camera_other), getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    finishAddFlow();
                                }
                            });
                    break;
                }
                case 3: {
                    DialogHelper.getInstance().showTextTipDialog(AddCarmeraSearchActivity.this, getString(R.string.add_camera_setup_fail_retry), getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    finishAddFlow();
                                }
                            });
                    break;
                }
                case 4: {
                    DialogHelper.getInstance().showTextTipDialog(AddCarmeraSearchActivity.this, getString(R.string.add_camera_setup_family_err), getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    finishAddFlow();
                                }
                            });
                    break;
                }
                case 5: {
                    int error = msg.arg1;
                    DialogHelper.getInstance().showTextTipDialog(AddCarmeraSearchActivity.this, getString(R.string.add_camera_bind_fail_retry) + ":" + error,
                            getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    finishAddFlow();
                                }
                            });
                    break;
                }
            }
            return false;
        }
    });

    ///海思组件配置入口函数
    public int startHiLinkConfig() {
        // The instance is kept in hiLinkConfig so stopNetConfig can reach it, and the method
        // always returns 0.
        hiLinkConfig = new com.hisilicon.a.a(this);
        hiLinkConfig.a();
        return 0;
    }
}
