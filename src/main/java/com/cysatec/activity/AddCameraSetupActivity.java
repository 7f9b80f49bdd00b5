/*
 * Final step of adding a camera: the user picks an area and a name, the app connects to the
 * device, sends it the name, a fresh random password and the area codes, then registers it with
 * the server and stores it locally. Control moves through handlers and callbacks. The session
 * state callback starts retryHandler, which sends the setup up to three times. An IO-control
 * result of type 43 stops those retries and, 5 s later, starts the server call. Two 15 s timers on
 * timeoutHandler bound the connect step and the server step, and every dialog that ends the flow
 * leaves through closeSetup.
 */
package com.cysatec.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.activity.adddevice.AddCameraWifiActivity;
import cn.sylato.activity.adddevice.AddCarmeraReadyActivity;
import cn.sylato.activity.adddevice.apn.ApnInfoActivity;
import cn.sylato.activity.adddevice.apn.QrCodeAPNActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.MD5Util;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.widget.DialogUtil;

import com.cysatec.api.DeviceApi;
import com.cysatec.database.DeviceStore;
import com.cysatec.database.LocalInfoStore;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.security.SecureRandom;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import com.sylato.p4p.UBICAPIs;

/**
 * onCreate registers this activity with both callback holders, and onDestroy sets both listeners
 * back to null.
 */
public class AddCameraSetupActivity extends BaseActivity implements DeviceUiCallback, IoctrlCallback {

    @BindView(R.id.device_name_et)
    public EditText nameEt;
    @BindView(R.id.add_area_tv)
    public TextView areaTv;
    @BindView(R.id.add_btn)
    public TextView addBtn;
    @BindView(R.id.add_area_ll)
    public RelativeLayout areaLL;

    /**
     * Null until showNamePopup first runs; selectName dismisses it, so selectName needs the popup
     * to have been opened.
     */
    private PopupWindow namePopup;
    
    private CameraSession camera;

    /**
     * Set with countryCode by onAreaSelected; a null countryCode means no area is chosen yet, and
     * addCamera refuses to go on.
     */
    private int areaId;
    private String countryCode;
    /**
     * Assigned in the same blocks that call onAreaSelected, so it is non-null once addCamera has
     * passed its countryCode check; registerDevice, updateDeviceInfo and addDeviceToServer all
     * read it.
     */
    private LocalInfo selectedArea;
    private List<LocalInfo> areaList;
    private int hardwarePkg;
    private boolean is4GSetup;
    private Drawable eyeDrawable;
    private Drawable eyeGrayDrawable;
    /**
     * True when DeviceStore already holds a row for this uid; it picks update versus insert in
     * addDeviceToServer and which fields updateDeviceInfo writes.
     */
    private boolean isDeviceFound;
    private ProgressDialog progressDialog;
    /**
     * Made anew on each connectCamera call; sent to the device by updateDeviceInfo and saved in
     * DeviceStore.
     */
    private String randomPassword;
    /**
     * Makes only the first online/P2P/LAN state callback start the setup retries; later state
     * changes are ignored.
     */
    private boolean configSent;
    private int maxAttempts = 4;
    private int maxRetries = 4;
    private int defaultMode = 0;
    private String uid = "";
    private int installMode = -1;
    /**
     * Holds both 15 s timeouts; removeCallbacksAndMessages(null) on it cancels whichever is
     * pending.
     */
    private Handler timeoutHandler = new Handler();
    private int maxRetryCount = 3;
    private int retryTimes = 0;
    /**
     * Set by addDeviceToServer so that whichever of the server reply and the add timeout comes
     * second does not store the device again.
     */
    private boolean deviceSaved;

    /**
     * Each tick sends the setup while retryTimes is below 3 and schedules the next tick 2 s later.
     * For example, with the first tick at t=0 it sends at 0, 2 and 4 s, and the tick at 6 s shows
     * failure message 3. A type-43 IO result clears the pending ticks.
     */
    Handler retryHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (retryTimes < maxRetryCount) {
                updateDeviceInfo();
                retryHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                retryTimes++;
            } else {
                messageHandler.sendEmptyMessage(3);
            }
            return false;
        }
    });

    /**
     * what codes: 0 shows the progress dialog, 1 dismisses it, and 2 to 5 show a tip dialog whose
     * OK button calls closeSetup.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 2:
                    DialogHelper.getInstance().showTextTipDialog(AddCameraSetupActivity.this,
                            getString(R.string.add_camera_other), getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeSetup();
                                }
                            });
                    break;
                case 3:
                    DialogHelper.getInstance().showTextTipDialog(AddCameraSetupActivity.this,
                            getString(R.string.add_camera_setup_fail_retry), getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeSetup();
                                }
                            });
                    break;
                case 4: {
                    DialogHelper.getInstance().showTextTipDialog(AddCameraSetupActivity.this,
                            getString(R.string.add_camera_setup_family_err), getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeSetup();
                                }
                            });
                }
                break;
                case 5:
                    // arg1 carries the non-zero server code from registerDevice, appended to the
                    // text after a colon.
                    int code = msg.arg1;
                    DialogHelper.getInstance().showTextTipDialog(AddCameraSetupActivity.this,
                            getString(R.string.add_camera_bind_fail_retry) + ":" + code, getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeSetup();
                                }
                            });
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_sonic_three);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_sonic_adddevice));
        // Callbacks are registered before initData, so they are in place before any session work
        // starts.
        registerCallbacks();
        initData();
        initEyeDrawables();
        
        // The sound started here is stopped in onDestroy.
        SoundPoolUtil.getInstance().play(this, 4);
    }

    /**
     * Reads the device uid and hardware package from the extras and looks up an existing session
     * for that uid. It then loads the areas from LocalInfoStore.
     */
    private void initData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            uid = data.getString("selectUID");
            hardwarePkg = data.getInt("pkg");
            // camera stays null when there are no extras or no device matches the uid. The
            // is4GDevice read below is then skipped.
            camera = MainCameraFragment.findDeviceByUid(uid);
        }

        LocalInfoStore store = new LocalInfoStore(this);
        areaList = store.queryAll();
        // With exactly one stored area it is chosen automatically, so addCamera will not ask for
        // one; with several, the user must pick from the area popup.
        if (areaList.size() == 1) {
            areaTv.setText(areaList.get(0).getLocalName());
            onAreaSelected(areaList.get(0));
            selectedArea = areaList.get(0);
        }

        // 4G devices get different step labels in the header texts.
        if (camera != null && camera.deviceInfo.is4GDevice) {
            ((TextView) findViewById(R.id.textView_1)).setText(R.string.add_sonic_setupwifi2);
            ((TextView) findViewById(R.id.textView_2)).setText(R.string.add_sonic_adddevice);
            ((TextView) findViewById(R.id.textView_3)).setText(R.string.add_device_2);
        }
    }

    /**
     * Sets bounds to the intrinsic size; compound drawables set through setCompoundDrawables are
     * drawn only with bounds.
     */
    private void initEyeDrawables() {
        eyeDrawable = getResources().getDrawable(R.mipmap.com_eye);
        eyeGrayDrawable = getResources().getDrawable(R.mipmap.com_eye_gray);
        eyeDrawable.setBounds(0, 0, eyeDrawable.getIntrinsicWidth(), eyeDrawable.getIntrinsicHeight());
        eyeGrayDrawable.setBounds(0, 0, eyeGrayDrawable.getIntrinsicWidth(), eyeGrayDrawable.getIntrinsicHeight());
    }

    private void registerCallbacks() {
        DeviceUiCallbackHolder.getInstance().setListener(this);
        IoctrlCallbackHolder.getInstance().setListener(this);
    }

    /**
     * Back runs closeSetup and still passes the event on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            closeSetup();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.add_area_tv, R.id.add_area_ll})
    public void onViewClicked(View view) {
        showAreaPopup();
    }

    @OnClick(R.id.name_down)
    public void showDeviceName() {
        showNamePopup();
    }

    /**
     * Checks in order: area chosen, name not empty, name at most 32 bytes. Each failure shows a
     * message and stops.
     */
    @OnClick(R.id.add_btn)
    public void addCamera() {
        Log.d("dev...addCamera", "device=" + camera);
        if (null == countryCode) {
            getHelper().showMessage(getString(R.string.add_select_area));
            return;
        }
        if (nameEt.getText().toString().length() == 0) {
            getHelper().showMessage(getString(R.string.add_input_name));
            return;
        }
        if (camera != null) {
            // The limit counts bytes in the platform default charset (UTF-8 on Android), not
            // characters: 11 Chinese characters take 33 bytes and are rejected, while 32 ASCII
            // letters pass.
            if (nameEt.getText().toString().getBytes().length <= 32) {
                connectAndAddCamera();
            } else {
                getHelper().showMessage(R.string.page10_success_to_update_device_name_long);
            }
        } else {
            if (nameEt.getText().toString().getBytes().length <= 32) {
                connectAndAddCamera();
            } else {
                getHelper().showMessage(R.string.page10_success_to_update_device_name_long);
            }
        }
    }

    /**
     * The popup is 350 dp wide, converted to pixels, and focusable; its rows call selectName.
     */
    private void showNamePopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_device_name, null);
        namePopup = new PopupWindow(contentView, DialogUtil.dip2px(UbiaApplication.context, 350.0F), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        namePopup.setContentView(contentView);
        namePopup.showAsDropDown(findViewById(R.id.device_name_ll));
    }

    /**
     * items is built in the same order as areaList, so a clicked list position indexes areaList
     * directly.
     */
    private void showAreaPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
        final PopupWindow areaPopup = new PopupWindow(contentView, (int) (getResources().getDimension(R.dimen.x800)), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        areaPopup.setContentView(contentView);

        ListView familyLV = contentView.findViewById(R.id.family_lv);

        String[] items = new String[areaList.size()];
        for (int i = 0; i < areaList.size(); i++) {
            items[i] = areaList.get(i).getLocalName();
        }

        familyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaTv.setText(areaList.get(position).getLocalName());
                onAreaSelected(areaList.get(position));
                selectedArea = areaList.get(position);
                Log.d("dev...setup", "localInfo=" + selectedArea.getZoneId() + " " + selectedArea.getCountryName() + " " + selectedArea.getLocalName());
                areaPopup.dismiss();
            }
        });

        familyLV.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, items));
        areaPopup.showAsDropDown(findViewById(R.id.add_area_ll));
    }

    /**
     * Maps each preset row or its label to a preset name and always dismisses namePopup, even for
     * an id that matches none.
     */
    public void selectName(View v) {
        if (v.getId() == R.id.name_1_ll || v.getId() == R.id.name_1_tv) {
            nameEt.setText(R.string.frontdoor);
        }
        if (v.getId() == R.id.name_2_ll || v.getId() == R.id.name_2_tv) {
            nameEt.setText(R.string.livingroom);
        }
        if (v.getId() == R.id.name_3_ll || v.getId() == R.id.name_3_tv) {
            nameEt.setText(R.string.backdoor);
        }
        namePopup.dismiss();
    }

    /**
     * Parses the country code as hex: "1A" gives 26, stored under "COUNTRYCODE" plus the
     * upper-cased uid. A code that is not hex makes parseInt throw NumberFormatException.
     */
    private void onAreaSelected(LocalInfo info) {
        countryCode = info.getCountry_code().toUpperCase();
        areaId = info.getId();
        Log.d("dev..Country_code:", countryCode);
        PreferenceUtil.getInstance().putInt("COUNTRYCODE" + uid.toUpperCase(), Integer.parseInt(countryCode, 16));
    }

    /**
     * Plays the success sound, then on OK dismisses the dialog and closes the setup.
     */
    private void showAddSuccess() {
    	
        SoundPoolUtil.getInstance().play(this, 8);
    	
        DialogHelper.getInstance().showTextTipDialog(AddCameraSetupActivity.this, getString(R.string.add_camera_success), getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.getInstance().dismiss();
                        closeSetup();
                    }
                });
    }

    /**
     * Sends uid, zone, phone UUID, ICCID, name and app name to the server. On code 0 it takes the
     * import flag from data and saves the device as a net device. A non-zero code shows message 5.
     */
    private void registerDevice(String uid) {
        DeviceAddBean bean = new DeviceAddBean();
        bean.setUid(uid);
        bean.setZone_id(selectedArea.getZoneId());
        bean.setUuid(SharedPreferencesMaganger.getUUID(this));
        bean.setOwner(1);
        bean.setIcc_id(camera.deviceInfo.iccid);
        bean.setDev_name(nameEt.getText().toString());
        bean.setApp(getString(R.string.app_name));
        DeviceApi.getInstance().addDevice(this, bean, new AsyncHttpResponseHandler() {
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
                Log.d("dev..", "registerUser response:" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.toString() != null) {
                        int code = obj.optInt("code");
                        if (code == 0) {
                            // The add timeout has already saved the device and shown success, so
                            // the reply is dropped.
                            if (deviceSaved) {
                                return;
                            }
                            JSONObject data = obj.optJSONObject("data");
                            camera.deviceInfo.isImport = data.optBoolean("import");
                            addDeviceToServer(1);
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            msg.arg1 = code;
                            messageHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the wait dialog is dismissed here; the pending 15 s timer from addCameraDelayed
            // then saves the device with isNetDev 0.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dismissWaitDialog();
            }
        });
    }

    /**
     * Stores the device in the local DeviceStore: 1 for isNetDev after a server success, 0 after
     * the add timeout. It updates the existing row when isDeviceFound, else inserts a new one.
     */
    private void addDeviceToServer(int isNetDev) {
        // Cancels the pending add timeout so a late timer cannot run this a second time.
        timeoutHandler.removeCallbacksAndMessages(null);
        deviceSaved = true;
        if (isDeviceFound) {
            new DeviceStore(this).updateDevice(uid, nameEt.getText().toString(), randomPassword, 1, selectedArea.getZoneId(), camera.deviceInfo
                    .iccid, camera.deviceInfo.isImport, 1);
        } else {//设置新的
            new DeviceStore(this).addDevice(nameEt.getText().toString(), uid, "", "admin", randomPassword, 3, installMode, hardwarePkg, 1, "1",
                    "admin", 1, selectedArea.getZoneId(), camera.deviceInfo.iccid, camera.deviceInfo.modelNum, areaId, isNetDev, 0, camera.deviceInfo
                    .isImport, 0, 0, 0);
        }
        // Empties the in-memory DeviceRegistry list after the local table has changed.
        DeviceRegistry.devices.clear();
        // progressDialog was created by connectCamera, which always runs before this point.
        progressDialog.dismiss();
        showAddSuccess();//最后弹出配网成功
    }

    //配置设备开始
    private void connectAndAddCamera() {
        // Starts the connection and a 15 s guard. If no type-43 result clears timeoutHandler
        // within that time, onConnectTimeout shows failure message 3.
        Log.d("dev...addCamera", "connectAndAddCamera");
        if (isExistingDevice()) {//以前配过设备,设置true
            isDeviceFound = true;
        }
        connectCamera();//配置开始
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onConnectTimeout();
            }
        }, 15 * 1000);
    }

    /**
     * The 15 s timer is only a fallback. If the server call has not ended by then, the device is
     * still saved locally as a non-net device and setup closes.
     */
    private void addCameraDelayed() {
        // The timer is posted before the server call, so the fallback save runs even if the call
        // never returns.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAddTimeout();
            }
        }, 15 * 1000);
        registerDevice(uid);
    }

    private boolean isExistingDevice() {
        return new DeviceStore(this).getDevice(uid) != null;
    }

    /**
     * Makes the new password and shows the progress dialog. It then connects with the default
     * "admin" password, or, for a 4G device, starts the setup retries at once without connecting
     * here.
     */
    private void connectCamera() {
        Log.d("dev...addCamera", "connectCamera");
        // The MD5 hex string is 32 characters; substring(8, 24) keeps the middle 16. SecureRandom
        // makes the input differ on each call.
        randomPassword = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + new SecureRandom().nextLong()).substring(8, 24);
        showProgressDialog2();
        if (camera != null) {
            if (camera.deviceInfo.is4GDevice) {
                is4GSetup = true;
                retryHandler.sendEmptyMessage(0);
            } else {//设置password
                camera.deviceInfo.viewPassword = "admin";
                camera.connectWithOptions(false, false);
            }
        } else {
            // With no existing session, a new one is made for the uid and connected; its online
            // state callback then starts the setup.
            camera = new CameraSession(this, uid, "admin");
            camera.connectWithOptions(false, false);
        }
    }

    /**
     * Always dismisses the progress dialog. It finishes this screen and the earlier wizard screens
     * only when a session with device info exists; otherwise nothing closes.
     */
    private void closeSetup() {
        messageHandler.sendEmptyMessage(1);
        if (camera == null || camera.deviceInfo == null) {
            return;
        } else {
            ActivityManager.getAppManager().finishActivity(AddCameraWifiActivity.class);
            ActivityManager.getAppManager().finishActivity(AddCarmeraReadyActivity.class);
            ActivityManager.getAppManager().finishActivity(QrCodeAPNActivity.class);
            ActivityManager.getAppManager().finishActivity(ApnInfoActivity.class);
            ActivityManager.getAppManager().finishActivity(AddCameraMainActivity.class);
            finish();
        }
    }

    /**
     * Fallback save as a non-net device, then the wizard closes.
     */
    private void onAddTimeout() {
        addDeviceToServer(0);
        closeSetup();
    }

    private void onConnectTimeout() {
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * Shown through message 0 on messageHandler rather than by calling show() directly.
     */
    public void showProgressDialog2() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.add_connect).toString());
        progressDialog.setCanceledOnTouchOutside(false);
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * Copies the setup into the session's device info and sends name, new password, install mode,
     * area code and zone id through the session helper.
     */
    private void updateDeviceInfo() {
        // The hex country code becomes an int and is later cast to short, for example "1F" becomes
        // 31.
        int lbsCode = Integer.parseInt(selectedArea.getCountry_code(), 16);
        if (isDeviceFound) {
            camera.deviceInfo.Status = getString(R.string.status_online);
            camera.deviceInfo.connect_count = 3;
            camera.deviceInfo.type = 1;
            camera.deviceInfo.viewPassword = "admin";
            camera.deviceInfo.nickName = nameEt.getText().toString();
        } else {
            camera.deviceInfo.Status = getString(R.string.status_online);
            camera.deviceInfo.online = true;
            camera.deviceInfo.UUID = uid;
            camera.deviceInfo.offline = false;
            camera.deviceInfo.lineing = false;
            camera.deviceInfo.device_connect_state = 3;
            camera.deviceInfo.isPublic = false;
            camera.deviceInfo.installmode = installMode;
            camera.deviceInfo.hardware_pkg = hardwarePkg;
            camera.deviceInfo.nickName = nameEt.getText().toString();
            camera.deviceInfo.viewPassword = "admin";
            camera.deviceInfo.owner = 1;
            camera.deviceInfo.type = 1;
        }
        Log.d("dev...setup", "zoneid=" + selectedArea.getZoneId() + ".lbsCode=" + lbsCode);
        camera.sessionHelper.setupDevice(nameEt.getText().toString(), randomPassword, installMode, (short) lbsCode, (short) selectedArea
                .getZoneId(), 1);
    }

    /**
     * Cancels both timer handlers, unregisters the callbacks, stops the sound and disconnects any
     * session opened here.
     */
    @Override
    protected void onDestroy() {//关闭定时器
        super.onDestroy();
        timeoutHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        IoctrlCallbackHolder.getInstance().setListener(null);
        DeviceUiCallbackHolder.getInstance().setListener(null);
        
        SoundPoolUtil.getInstance().stop();
        
        if (camera != null) {
            camera.disconnect();
        }
    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] loginData, String iccid) {
    }

    /**
     * Ignores callbacks for other uids. Online, P2P and LAN states start the setup retries 2 s
     * later, only the first time.
     */
    @Override
    public void DeviceStateCallbackToUiInterface(String uid, final int state) {
        if (!uid.equals(this.uid)) {
            return;
        }
        switch (state) {
            case UBICAPIs.CLI_SESSION_ONLINE:
            case UBICAPIs.CLI_SESSION_P2P:
            case UBICAPIs.CLI_SESSION_LAN:
                Log.d("dev..", "局域网上线，开始配置设备");
                if (!configSent) {
                    configSent = true;
                    retryHandler.sendEmptyMessageDelayed(0, 2 * 1000);
                }
                break;
            // Wrong password and timeout states are only logged or ignored; the 15 s connect timer
            // handles the failure.
            case UBICAPIs.CLI_WRONG_VIEWACCPWD:
                break;
            case UBICAPIs.CLI_SESSION_TIMEOUT:
            case -2013:
                Log.d("dev..", "连接超时");
                break;
        }
    }

    /**
     * Only ioType 43 is handled: it ends the connect phase and, 5 s later, starts the server
     * registration.
     */
    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] data, int dataSize) {
        if (ioType == 43) {
            Log.d("dev..", "配置设备完成:ICCID=" + camera.deviceInfo.iccid);
            timeoutHandler.removeCallbacksAndMessages(null);
            // The messages are cleared before postDelayed, so the new runnable is not removed with
            // them.
            messageHandler.removeCallbacksAndMessages(null);
            retryHandler.removeCallbacksAndMessages(null);
            // From here on the session uses the password just sent to the device.
            camera.deviceInfo.viewPassword = randomPassword;
            messageHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    addCameraDelayed();
                }
            }, 5 * 1000);
        }
    }

}
