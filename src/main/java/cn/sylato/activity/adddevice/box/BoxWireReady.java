/*
 * Walks the user through adding a wireless relay box. The phone first joins the box's own network
 * and finds the box by LAN search, then asks it for nearby WiFi networks and sends it the chosen
 * network's credentials. The phone then joins that same network, finds the box again, registers it
 * with the server, stores it locally, and lists the bells the box reports. Each step shows or
 * hides a step layout, and most moves between steps go through uiHandler message codes; several of
 * these are delayed timeouts that are cancelled when the expected device reply arrives. startFlag
 * decides what the box coming online means, while boxUid, boxDevice, wifiInfo, password and
 * localInfo carry state that later steps read.
 */
package cn.sylato.activity.adddevice.box;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.WifiInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.NetBroadcastReceiver;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.WifiAdmin;
import cn.sylato.widget.BoxDeviceListAdapter;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.WifiListAdapter;

import com.cysatec.api.ApiConfig;
import com.cysatec.api.ApiEndpoints;
import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.callback.DeviceListCallback;
import com.cysatec.callback.DeviceListCallbackHolder;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.database.DeviceStore;
import com.cysatec.database.LocalInfoStore;
import com.cysatec.dialog.DialogHelper;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description:中继设备添加
 */

public class BoxWireReady extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DeviceListCallback, DeviceUiCallback, IoctrlCallback {

    @BindView(R.id.search_top_img1)
    public ImageView searchTopImg1;
    @BindView(R.id.search_top_img)
    public ImageView searchTopImg;
    @BindView(R.id.qr_iv)
    public ImageView qrImg;
    @BindView(R.id.device_name_et)
    public TextView nameEt;
    @BindView(R.id.add_area_tv)
    public TextView areaTv;
    @BindView(R.id.bell_lv)
    public ListView bellLv;
    @BindView(R.id.edtKey)
    public EditText edtKEY;
    @BindView(R.id.step_3b_tip_tv)
    public TextView connectWifiTipTv;
    @BindView(R.id.step_3_tip_tv)
    public TextView deviceInfoTipTv;
    @BindView(R.id.setting_wifi_tv)
    public TextView settingWifiTv;
    @BindView(R.id.wifi_lv)
    public ListView wifiLv;

    @BindView(R.id.step_3c_tip_tv)
    public TextView wifiNameTipTv;
    @BindView(R.id.step_2a_tip_tv)
    public TextView wifiTipTv;
    @BindView(R.id.refresh_tv)
    public TextView refreshBellTv;
    @BindView(R.id.refresh_wifi_tv)
    public TextView refreshWifiTv;
    private WifiListAdapter wifiListAdapter;
    private BoxDeviceListAdapter adapter;
    /**
     * Session for the box being added; created in connectBox and reused by every later request to
     * the box, so those paths need the box to have been found first.
     */
    private CameraSession boxDevice;
    private DeviceStore deviceDB;
    /**
     * Bell count read from the latest box device-list reply; it bounds the record loop.
     */
    private int bellCount;
    /**
     * Rebuilt from each device-list reply and then given names by the server sync; the same list
     * object is handed to the adapter.
     */
    private List<CameraSession> bellDeviceList = new ArrayList<>();
    private ObjectAnimator objectAnimator;
    private String country;
    private int familyId;
    private String password;
    private PopupWindow deviceNamePopWindow;
    private List<LocalInfo> localInfos;
    /**
     * True when the uid is already in the local store; setupDevice then updates the stored row
     * instead of inserting one.
     */
    private boolean isReplaceSetup;
    private int maxSetupCount = 3;
    /**
     * Counted up by setupHandler; once it reaches maxSetupCount, every handled message queues
     * another one after 5 s.
     */
    private int setupCount = 0;
    private boolean isExistFailed;
    private LocalInfo localInfo;
    private WifiInfo wifiInfo;
    private List<WifiInfo> wifiList = new ArrayList<>();
    private int startFlag = 1;//1搜索wifi。2切网
    private ProgressDialog connectProgressDialog;
    /**
     * Device token from the server's add-device reply, passed on to initDevice.
     */
    private String boxToken;
    /**
     * Null until the first LAN search hit; after that, search hits from any other uid are ignored.
     */
    private String boxUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because rotation and initView read views from it right after
        // super.onCreate.
        setContentView(R.layout.activity_add_box_wire);
        super.onCreate(savedInstanceState);
        findViewById(R.id.next_btn_1).setOnClickListener(this);
        findViewById(R.id.next_btn_2a).setOnClickListener(this);
        findViewById(R.id.next_btn_3).setOnClickListener(this);
        findViewById(R.id.next_btn_3b).setOnClickListener(this);
        findViewById(R.id.next_btn_3c).setOnClickListener(this);
        findViewById(R.id.no_btn_3c).setOnClickListener(this);
        findViewById(R.id.next_btn_4).setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
        findViewById(R.id.add_area_ll).setOnClickListener(this);
        findViewById(R.id.add_area_tv).setOnClickListener(this);
        findViewById(R.id.refresh_tv).setOnClickListener(this);
        findViewById(R.id.setting_wifi_tv).setOnClickListener(this);
        findViewById(R.id.refresh_wifi_tv).setOnClickListener(this);
        deviceDB = new DeviceStore(this);
        // Starts the spinner at once; nothing in this class stops it.
        rotation();
        initView();

    }


    private void rotation() {
        objectAnimator = ObjectAnimator.ofFloat(searchTopImg1, "rotation", 359f);
        objectAnimator.setDuration(2000);//旋转一周所用的时间2S
        objectAnimator.setRepeatCount(-1);//永远循环
        LinearInterpolator lin = new LinearInterpolator();
        objectAnimator.setInterpolator(lin);
        objectAnimator.start();
    }


    /**
     * wifiList is shared with wifiListAdapter, so clearing or refilling it and sending message 9
     * refreshes what the list shows.
     */
    private void initView() {
        setTitle(getString(R.string.add_repeater));
        adapter = new BoxDeviceListAdapter(this);
        bellLv.setAdapter(adapter);
        wifiListAdapter = new WifiListAdapter(this);
        wifiLv.setAdapter(wifiListAdapter);
        wifiListAdapter.setData(wifiList);
        wifiLv.setOnItemClickListener(this);
    }


    /**
     * Registers this activity on all three callback holders before starting the search, so that
     * search hits, session states and IO replies reach this class.
     */
    private void searchRepeater() {
        Log.d("dev..", "搜索中继....");
        DeviceUiCallbackHolder.getInstance().setListener(this);
        DeviceListCallbackHolder.getInstance().setListener(this);
        IoctrlCallbackHolder.getInstance().setListener(this);
        UBICAPIs.p4p_client_startlansearch(2, 60, 1000);
        // Message 10 fires after 60 s and offers to leave; stopSearchRepeater removes it once the
        // box is found.
        uiHandler.sendEmptyMessageDelayed(10, 1 * 60 * 1000);
    }

    private void stopSearchRepeater() {
        UBICAPIs.p4p_client_stoplansearch();
        uiHandler.removeMessages(10);
    }

    /**
     * From the password step (3b) it goes back to the network list (3a); on any other step it
     * closes the activity.
     */
    private void goBack() {
        if (findViewById(R.id.step_3b_ll).getVisibility() == View.VISIBLE) {
            findViewById(R.id.step_3a_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.step_3b_ll).setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_wifi_tv:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case R.id.refresh_wifi_tv:
                // Message 15 acts as a 15 s timeout; a WiFi list reply clears every pending
                // uiHandler message, including this one.
                uiHandler.sendEmptyMessageDelayed(15, 1000 * 15);
                showWaitDialog();
                getSsidList();
                break;
            case R.id.refresh_tv:
                showWaitDialog();
                // getDeviceList queues its own 10 s timeout (message 15), which a bell list reply
                // removes.
                getDeviceList();
                break;
            case R.id.add_area_ll:
            case R.id.add_area_tv:
                showAreaDialog();
                break;
            case R.id.back:
                if (findViewById(R.id.step_3b_ll).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.step_3a_ll).setVisibility(View.VISIBLE);
                    findViewById(R.id.step_3b_ll).setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.finish_btn:
                gotoMain(0);
                break;
            case R.id.next_btn_1:
                // The tip names the network prefix that the phone must be joined to.
                wifiTipTv.setText(String.format(getString(R.string.add_repeat_tip_17), "URelay"));
                findViewById(R.id.step_2a_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.step_1_ll).setVisibility(View.GONE);
                setTitle(getString(R.string.add_repeater_title_1));
                WifiAdmin wifiAdmin = new WifiAdmin(this);
                // Moves on only when the phone's current SSID contains the prefix and checkState()
                // returns 3; otherwise it stays on step 2a, which tells the user to join the box's
                // network.
                if (!wifiAdmin.getSSID().contains("URelay") || wifiAdmin.checkState() != 3) {
                    findViewById(R.id.step_2a_ll).setVisibility(View.VISIBLE);
                    return;
                }
                showWaitDialog();
                // Message 2 shows the network list step, and message 16 after 30 s is the timeout
                // for the box's WiFi list.
                uiHandler.sendEmptyMessage(2);
                uiHandler.sendEmptyMessageDelayed(16, 30000);
                searchRepeater();
                break;
            case R.id.next_btn_2a:
                WifiAdmin wifiAdmin1 = new WifiAdmin(this);
                setTitle(getString(R.string.add_repeater_title_1));
                // Same check as the first button, for users who joined the box network after
                // seeing the step 2a tip.
                if (wifiAdmin1.getSSID().contains("URelay") && wifiAdmin1.checkState() == 3) {
                    findViewById(R.id.step_1_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_2a_ll).setVisibility(View.GONE);
                    showWaitDialog();
                    uiHandler.sendEmptyMessage(2);
                    searchRepeater();
                    uiHandler.sendEmptyMessageDelayed(16, 30000);
                } else {
                    DialogHelper.getInstance().showTextTipDialog(this, String.format(getString(R.string.add_repeat_tip_17), "URelay"), getString(R.string.ok), null);
                }
                break;
            case R.id.next_btn_3:
                // A new password is made on each press: the MD5 string of the user name plus a
                // random long in hex, characters 8 through 23, which gives 16 characters. It
                // overwrites the uid-based value that connectBox set.
                password = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + Long.toHexString(new SecureRandom().nextLong())).substring(8, 24);
                if (nameEt.getText().toString().length() == 0) {
                    getHelper().showMessage(getString(R.string.add_input_name));
                    return;
                }
                if (this.country == null) {
                    getHelper().showMessage(getString(R.string.add_select_area));
                    return;
                }
                showConnectDialog(getString(R.string.add_repeat_tip_20));
                // Message 1 closes the connect dialog after 5 s even if no reply has come.
                uiHandler.sendEmptyMessageDelayed(1, 5000);
                // Needs boxDevice and localInfo; the server reply leads on to setupDevice.
                addDeviceToServer();
                break;
            case R.id.next_btn_3b:
                // Only authMode 6 skips the key checks; every other mode needs a key of at least 8
                // characters.
                if (wifiInfo.authMode != 6) {
                    if (StringUtils.isEmpty(edtKEY.getText().toString())) {
                        getHelper().showMessage(R.string.add_repeat_tip_22);
                        return;
                    } else if (edtKEY.getText().toString().length() < 8) {
                        getHelper().showMessage(R.string.password_tooshort_8);
                        return;
                    }
                }
                // Message 11 after 3 min shows step 3d if the phone has not rejoined by then;
                // connectWifi and the online callback cancel it.
                uiHandler.sendEmptyMessageDelayed(11, 3 * 60 * 1000);
                uiHandler.sendEmptyMessage(14);
                // The box's reply of type 129 makes the phone disconnect from the box and join the
                // chosen network.
                boxDevice.sessionHelper.setWifiConfig(wifiInfo.ssid, edtKEY.getText().toString(), wifiInfo.authMode);
                break;
            case R.id.next_btn_4:
                // Builds the QR from the box uid; a later reply of type 0x83 rebuilds it from the
                // box's own stored network settings.
                createDefaultQRImage();
                // Asks for the bell list, which arrives as reply type 0x23.
                boxDevice.sessionHelper.requestDeviceState();
                boxDevice.sessionHelper.stopLanSearch();
                findViewById(R.id.step_4_ll).setVisibility(View.GONE);
                findViewById(R.id.step_4a_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.foot).setVisibility(View.GONE);
                setTitle(getResources().getString(R.string.add_device_2));
                break;
            case R.id.next_btn_3c:
                // From here on, the box coming online opens the naming step instead of asking for
                // the WiFi list.
                startFlag = 2;
                uiHandler.sendEmptyMessageDelayed(11, 3 * 60 * 1000);
                uiHandler.sendEmptyMessage(14);
                findViewById(R.id.step_3d_ll).setVisibility(View.GONE);
                // Stops the WiFi settings shortcut from reopening settings while the second search
                // runs.
                settingWifiTv.setClickable(false);
                searchRepeater();
                break;
            case R.id.no_btn_3c:
                Intent intent1 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Needs localInfos, which message 12 loads; the popup lists area names in the same order, so a
     * tapped row index also indexes localInfos.
     */
    private void showAreaDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
        final PopupWindow popupWindow = new PopupWindow(view, DialogUtil.dip2px(UbiaApplication.context, 300), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(view);
        ListView countryLv = view.findViewById(R.id.family_lv);
        String[] strings = new String[localInfos.size()];
        for (int i = 0; i < localInfos.size(); i++) {
            strings[i] = localInfos.get(i).getLocalName();
        }
        countryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                areaTv.setText(localInfos.get(i).getLocalName());
                setArea(localInfos.get(i));
                localInfo = localInfos.get(i);
                popupWindow.dismiss();
            }
        });

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, strings);
        countryLv.setAdapter(arrayAdapter);
        popupWindow.showAsDropDown(findViewById(R.id.add_area_ll));
    }


    private void setArea(LocalInfo localInfo) {
        // The country code is uppercased here, and next_btn_3 refuses to continue while country is
        // null.
        country = localInfo.getCountry_code().toUpperCase();
        familyId = localInfo.getId();
        Log.d("dev..Country_code:", country);
    }

    public void showDeviceName(View view) {
        showNameDialog();
    }

    private void showNameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_name, null);
        deviceNamePopWindow = new PopupWindow(view, DialogUtil.dip2px(UbiaApplication.context, 350), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        deviceNamePopWindow.setContentView(view);
        deviceNamePopWindow.showAsDropDown(findViewById(R.id.device_name_ll));
    }

    /**
     * Needs showNameDialog to have run first, since it dismisses deviceNamePopWindow.
     */
    public void selectName(View view) {
        //名称1
        if (view.getId() == R.id.name_1_ll || view.getId() == R.id.name_1_tv) {
            nameEt.setText(R.string.frontdoor);
        }

        //名称2
        if (view.getId() == R.id.name_2_ll || view.getId() == R.id.name_2_tv) {
            nameEt.setText(R.string.livingroom);
        }

        //名称3
        if (view.getId() == R.id.name_3_ll || view.getId() == R.id.name_3_tv) {
            nameEt.setText(R.string.backdoor);
        }
        deviceNamePopWindow.dismiss();
    }


    private void addBox() {
        if (country == null) {
            getHelper().showMessage(getString(R.string.add_select_area));
            return;
        }
        // A name longer than 32 bytes in the platform's default charset leaves this method without
        // connecting and without any message.
        if (this.nameEt.getText().toString().getBytes().length <= 32) {
            Log.d("dev...box", "country=" + country);
            boxDevice = new CameraSession(this, boxUid, "admin");
            boxDevice.deviceInfo.nickName = this.nameEt.getText().toString();
            this.connectAndAddBox(boxDevice);
        }
    }

    /**
     * Reuses the stored session when the box is already known locally and marks the setup as a
     * replacement. In both branches the password becomes the uid from index 12 on; for a
     * 20-character uid that is the last 8 characters.
     */
    private void connectBox() {
        boxDevice = new DeviceStore(this).getLocalBoxDevice(this.boxUid);
        if (boxDevice != null) {
            this.isReplaceSetup = true;
            boxDevice.deviceInfo.viewPassword = "admin";
        } else {
            this.boxDevice = new CameraSession(this, this.boxUid, "admin");
            this.password = boxDevice.uid.substring(12);
            this.boxDevice.deviceInfo.nickName = this.nameEt.getText().toString();
        }
        this.password = boxDevice.uid.substring(12);
        // Connecting leads to a session state callback; with startFlag 1 that callback asks the
        // box for its WiFi list.
        this.boxDevice.connectWithOptions(false, false);
    }

    /**
     * Sets isReplaceSetup from whether the uid is already in the local store, then connects.
     */
    private void connectAndAddBox(CameraSession sn) {
        if (hasExist(sn.uid)) {
            this.isReplaceSetup = true;
        } else {
            this.isReplaceSetup = false;
        }
        Log.d("dev..", "connectAndAddBox:" + sn.uid + " " + sn.deviceInfo.viewPassword + "." + sn.connected);
        sn.connectWithOptions(false, false);
    }

    /**
     * Runs on a worker thread: it marks the session online, writes or updates the box row, then
     * sends initDevice with the name, password, area and server token. The box's reply of type 33
     * ends this step.
     */
    private void setupDevice(final CameraSession sn) {
        new Thread() {
            @Override
            public void run() {
                // The raw country code is read as hex here, so a code of "1A" gives 26; the stored
                // country is the uppercased text.
                int code = Integer.parseInt(localInfo.getCountry_code(), 16);

                sn.deviceInfo.Status = getString(R.string.status_online);
                sn.deviceInfo.online = true;
                sn.deviceInfo.offline = false;
                sn.deviceInfo.lineing = false;
                sn.deviceInfo.connect_count = 3;
                sn.deviceInfo.isPublic = false;
                sn.deviceInfo.type = 2;
                sn.deviceInfo.viewPassword = password;
                sn.deviceInfo.owner = 1;
                sn.deviceInfo.hardware_pkg = 19;
                if (isReplaceSetup) {
                    new DeviceStore(BoxWireReady.this).updateBoxDevice(nameEt.getText().toString(), boxUid, password, country, (short) localInfo.getZoneId(), familyId);
                } else {
                    new DeviceStore(BoxWireReady.this).addBoxDevice(nameEt.getText().toString(), boxUid, password, country, (short) localInfo.getZoneId(), familyId);
                }

                sn.sessionHelper.initDevice(nameEt.getText().toString(), password, 2, (short) code, (short) localInfo.getZoneId(), "", "", boxToken);
                Log.d("dev..", "配置中继:" + sn.uid + " " + password);
            }
        }.start();
    }

    /**
     * Fetches only page 1 of the user's device list. Entries whose belong field equals boxUid are
     * inserted into or updated in the local store, and matching bells in bellDeviceList take the
     * server's nickname.
     */
    private void loadMyCameraListFromWebServer() {
        String token = getHelper().getConfig("TOKEN");
        DeviceListJsonBean.DeviceList deviceList = (new DeviceListJsonBean()).new DeviceList();
        deviceList.setPage(1);
        deviceList.setToken(token);
        ApiEndpoints.getInstance().getDeviceList(this, deviceList, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String jsonString = new String(bytes);
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    String results = jsonObj.toString();
                    Log.d("dev..getMyDeviceList", results);
                    int code = jsonObj.optInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        DeviceListJsonBean.DeviceList.Result result = gson.fromJson(results, DeviceListJsonBean.DeviceList.Result.class);
                        if (result.getData() != null) {
                            List<DeviceListJsonBean.DeviceList.Result.DData.DList> list = result.getData().getList();
                            if (list != null) {
                                for (int j = 0; j < list.size(); j++) {
                                    String deviceUid = list.get(j).getDevice_uid();
                                    String nickName = list.get(j).getName();
                                    String devicePwd = list.get(j).getCam_pwd();
                                    String cameraAccount = list.get(j).getCam_user();
                                    String location = list.get(j).getLocation();
                                    int zoneId = list.get(j).getZone_id();
                                    int familyId = list.get(j).getFamily();
                                    CameraSession camera = new CameraSession(BoxWireReady.this);
                                    camera.uid = deviceUid;
                                    camera.deviceInfo.nickName = nickName;
                                    camera.deviceInfo.viewAccount = cameraAccount;
                                    camera.deviceInfo.viewPassword = devicePwd;
                                    camera.deviceInfo.UID = deviceUid;
                                    camera.deviceInfo.location = location;
                                    camera.deviceInfo.zoneid = zoneId;
                                    camera.deviceInfo.familyId = familyId;
                                    if (boxUid.equals(list.get(j).getBelong())) {
                                        if (deviceDB.getDevice(deviceUid) == null) {
                                            // model_num comes back as a string and is parsed here;
                                            // text that is not a number throws, and the outer
                                            // catch dismisses the wait dialog.
                                            int modelNum = Integer.valueOf(list.get(j).getModel_num());
                                            deviceDB.addDevice(nickName, deviceUid, boxUid, "admin", devicePwd, 2, 3, 19, 1, "1", "admin", 1, zoneId, "", modelNum, familyId); // add device to db
                                        } else {
                                            deviceDB.updateDevice(deviceUid, nickName, devicePwd, 1, zoneId, "", true, 1);
                                        }
                                        for (CameraSession sn : bellDeviceList) {
                                            if (deviceUid.equals(sn.uid)) {
                                                Log.d("dev..", "添加设备:" + nickName);
                                                sn.deviceInfo.nickName = nickName;
                                            }
                                        }
                                    }
                                }
                            }
                            // Refreshes the bell list even when the server list is null, so rows
                            // still show without server names.
                            adapter.setData(bellDeviceList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissWaitDialog();
                }
                super.onSuccess(i, headers, bytes);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, final Throwable throwable) {
                super.onFailure(i, headers, bytes, throwable);
                Log.d("dev..getMyDeviceList", String.valueOf(throwable.getMessage()));
                dismissWaitDialog();
            }
        });
    }

    /**
     * Reads boxDevice.deviceInfo.modelNum, so the box session must exist before this is called.
     */
    private void addDeviceToServer() {
        addDeviceToServer(boxUid, nameEt.getText().toString(), country, password, 1, String.valueOf(boxDevice.deviceInfo.modelNum));
    }

    /**
     * The request body carries the uid, owner 1, the chosen area's zone id and the stored app
     * UUID.
     */
    private void addDeviceToServer(final String uid, final String deviceName, final String country, String password, int type, String product) {
        Log.d("dev..", "addDeviceToServer...");
        DeviceAddBean deviceAddBean = new DeviceAddBean();
        deviceAddBean.setUid(uid);
        deviceAddBean.setOwner(1);
        deviceAddBean.setZone_id(localInfo.getZoneId());
        deviceAddBean.setUuid(SharedPreferencesMaganger.getUUID(this));
        DeviceApi.getInstance().addDevice(this, deviceAddBean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("dev..", uid + " addDeviceToServer response:" + new String(bytes));
                addHandler.removeMessages(2);
                try {
                    String jsonString = new String(bytes);
                    JSONObject jsonObj = new JSONObject(jsonString);
                    int code = jsonObj.optInt("code");
                    if (code == 0) {
                        // getJSONObject and getString throw when the field is missing; the catch
                        // then logs it and setupDevice is never called.
                        JSONObject data = jsonObj.getJSONObject("data");
                        if (data != null) {
                            boxToken = data.getString("device_token");
                            Log.d("dev..", "添加设备完成，boxToken=" + boxToken);
                        }
                        Log.d("dev..", "添加设备完成，开始配置中继");
                        // Continues only when the server code is 0; any other code ends the flow
                        // here with no message.
                        setupDevice(boxDevice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(i, headers, bytes);
            }

            @Override
            public void onFailure(int i, Throwable throwable, String s) {

            }
        });
    }


    private boolean hasExist(String uid) {
        return new DeviceStore(this).getDevice(uid) != null;
    }


    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        // Message 15 fires after 10 s unless the bell list reply removes it first.
        Log.d("dev..", "搜索设备列表");
        uiHandler.sendEmptyMessageDelayed(15, 10000);
        boxDevice.sessionHelper.requestDeviceState();
    }

    /**
     * 通过中继搜索WiFi列表
     */
    private void getSsidList() {
        // Clears the list before asking, so the reply of type 45 fills it from empty.
        Log.d("dev..", "搜索Wifi列表");
        wifiList.clear();
        if (boxDevice != null) {
            boxDevice.sessionHelper.requestApList();
        }
    }


    private ApiConfig getHttpToken() {
        String token = getHelper().getConfig("TOKEN");
        String tokenSecret = getHelper().getConfig("TOKEN_SECRET");
        return new ApiConfig(token, tokenSecret);
    }


    private void createDefaultQRImage() {
        // Example: a uid starting "ABCD" gives the network name with "-ABCD" after the prefix, and
        // the key is the uid from index 12 uppercased. boxUid must be at least 13 characters, or
        // substring throws.
        String ssidName = "URelay-" + boxUid.substring(0, 4);
        int ssidLen = boxUid.length();
        String password = boxUid.substring(12).toUpperCase();
        int pskLen = password.length();
        createRelayQrCode(ssidName, ssidLen, password, pskLen);
    }

    private void createRelayQrCode(String ssidName, int ssidLen, String password, int pskLen) {
        // Each length is written as a single character with code length + 48: a key of 8 gives
        // '8', and a 20-character uid gives 'D', which has code 68.
        String qrCodeStr = ";" + ssidName + (char) (pskLen + 48) + password + (char) (boxUid.length() + 48) + boxUid;
        try {
            Hashtable hashtable = new Hashtable();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // Encodes at 640 by 640; each module of the matrix becomes an opaque black or opaque
            // white ARGB pixel.
            BitMatrix matrix = writer.encode(qrCodeStr, BarcodeFormat.QR_CODE, 640, 640, hashtable);
            int[] pixels = new int[640 * 640];
            for (int y = 0; y < 640; y++) {
                for (int x = 0; x < 640; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * 640 + x] = 0xff000000;
                    } else {
                        pixels[y * 640 + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 640, 0, 0, 640, 640);
            // Any encoding failure is only logged, and the old image stays in place.
            qrImg.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * what 0 registers the box with the server again; what 1 restarts the LAN search, and
     * connectWifi queues it 15 s after the phone joins the chosen network.
     */
    Handler addHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: //添加设备到服务器
                    addDeviceToServer();
                    break;
                case 1://局域网搜索设备
                    searchRepeater();
                    break;


            }
            return false;
        }
    });
    /**
     * For the first maxSetupCount messages it only counts; after that, each message it handles
     * queues another what 0 after 5 s.
     */
    Handler setupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (setupCount >= maxSetupCount) {
                setupHandler.sendEmptyMessageDelayed(0, 5000);
            }
            setupCount++;
            return false;
        }
    });
    /**
     * Runs every screen change on the main thread; the cases below are step switches, toasts,
     * dialogs and timeouts that other code posts by number.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Messages 0 and 1 show and hide the connect dialog, so background callbacks can
                // open or close it.
                case 0:
                    if (connectProgressDialog != null && !connectProgressDialog.isShowing()) {
                        connectProgressDialog.show();
                    }
                    break;
                case 1:
                    if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
                        connectProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    findViewById(R.id.step_3a_ll).setVisibility(View.VISIBLE);
                    break;
                // Needs wifiInfo, which onItemClick sets just before it posts this message.
                case 3://选择了wifi
                    findViewById(R.id.step_3a_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_3b_ll).setVisibility(View.VISIBLE);
                    connectWifiTipTv.setText(String.format(getString(R.string.add_repeat_tip_14), wifiInfo.ssid));
                    break;
                // Shows the box's bell list right away, then syncs names from the server.
                case 4:
                    adapter.setData(bellDeviceList);
                    loadMyCameraListFromWebServer();
                    break;
                case 5: //设备已经被绑定
                    getHelper().showMessage(R.string.add_camera_other);
                    break;
                case 6: //连接失败
                    getHelper().showMessage(R.string.connection_fail);
                    break;
                case 7:
                    getHelper().showMessage(R.string.add_repeat_tip_13);
                    break;
                // Posted when the session reports a wrong view password; pressing OK leaves the
                // flow.
                case 8: //4G设备忙
                    DialogHelper.getInstance().showTextTipDialog(BoxWireReady.this, BoxWireReady.this.getString(R.string.add_4g_noreset), BoxWireReady.this.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.getInstance().dialog.dismiss();
                            gotoMain(0);
                        }
                    });
                    break;
                case 9:
                    wifiListAdapter.setData(wifiList);
                    break;
                case 10: //1分钟未搜索到设备
                    DialogHelper.getInstance().showTextTipDialog(BoxWireReady.this, getString(R.string.add_repeat_tip_19), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoMain(0);
                        }
                    });
                    break;
                // Hides the spinner and shows step 3d, which lets the user search again
                // (next_btn_3c) or open WiFi settings.
                case 11: //3分钟还搜索不到wifi
                    if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
                        connectProgressDialog.dismiss();
                    }
                    wifiNameTipTv.setText(String.format(getString(R.string.add_repeat_tip_21), wifiInfo.ssid));
                    findViewById(R.id.step_3d_ll).setVisibility(View.VISIBLE);
                    break;
                // The box came online in phase 2, so the naming and area step opens.
                case 12:
                    if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
                        connectProgressDialog.dismiss();
                    }
                    findViewById(R.id.step_3a_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_3b_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_3c_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_3_ll).setVisibility(View.VISIBLE);
                    deviceInfoTipTv.setText(String.format(getString(R.string.add_repeat_tip_15), wifiInfo.ssid));
                    localInfos = new LocalInfoStore(BoxWireReady.this).queryAll();
                    // With exactly one area stored it is chosen automatically; with more, the user
                    // must pick one before next_btn_3 lets them continue.
                    if (localInfos.size() == 1) {
                        areaTv.setText(localInfos.get(0).getLocalName());
                        setArea(localInfos.get(0));
                        localInfo = localInfos.get(0);
                    }
                    connectWifiTipTv.setText(String.format(getString(R.string.add_repeat_tip_15), wifiInfo.ssid));
                    break;
                // Opens step 4, the bell list step.
                case 13:
                    findViewById(R.id.step_2_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_3_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_4_ll).setVisibility(View.VISIBLE);
                    break;
                case 14: //连接中继
                    findViewById(R.id.step_3c_ll).setVisibility(View.VISIBLE);
                    break;
                // Case 15 has no break and falls through into 16, so a refresh timeout shows the
                // same retry dialog.
                case 15:
                    dismissWaitDialog();
                case 16:
                    uiHandler.removeMessages(16);
                    dismissWaitDialog();
                    DialogHelper.getInstance().showConfirmDialog(BoxWireReady.this, null, getString(R.string.add_repeat_tip_8), getString(R.string.add_repeat_tip_25), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogHelper.getInstance().dialog.dismiss();
                            showWaitDialog();
                            getSsidList();
                            // Each retry asks for the list again and queues a fresh 30 s timeout.
                            uiHandler.sendEmptyMessageDelayed(16, 30 * 1000);
                        }
                    });
                    break;
                // Shown after the box confirms setup; OK moves on to step 4.
                case 17:
                    DialogHelper.getInstance().showTextTipDialog(BoxWireReady.this, getString(R.string.add_repeat_tip_27), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            uiHandler.sendEmptyMessage(13);
                            DialogHelper.getInstance().dialog.dismiss();
                        }
                    });
                    break;
                case 18:
                    // Builds the error text from arg1: -1 and 30012 put message.obj before a fixed
                    // text, 30011 shows only the already-bound text, and any other code adds the
                    // code number at the end.
                    String error;
                    switch (message.arg1) {
                        case -1:
                            error = (String) message.obj + "\n" + BoxWireReady.this.getString(R.string.remove_camera_failed);
                            break;
                        default:
                            if (message.arg1 == 30011) {
                                error = BoxWireReady.this.getString(R.string.add_camera_other);
                            } else if (message.arg1 == 30012) {
                                error = (String) message.obj + "\n" + BoxWireReady.this.getString(R.string.add_camera_setup_family_err);
                            } else {
                                error = (String) message.obj + "\n" + BoxWireReady.this.getString(R.string.add_camera_bind_fail_retry) + ":" + String.valueOf(message.arg1);
                            }
                            break;
                    }
                    if (DialogHelper.getInstance().dialog.isShowing()) {
                        DialogHelper.getInstance().dialog.dismiss();
                    }
                    DialogHelper.getInstance().showTextTipDialog(BoxWireReady.this, error, BoxWireReady.this.getString(R.string.ok), null);
                    break;
                case 19: //获取中继配置信息
                    /**
                     typedef struct _tag_Device_PWIFI_Config
                     {
                     u8 ssid_len;//ssid长度
                     u8 pwd_len;//密码长度
                     u8 pwdtype_auth;//authType
                     u8 res4;//保留
                     char ssid[64];//ssid
                     char pwd[64];//密码
                     }Device_PWIFI_Config;
                     */
                    byte[] relayParams = (byte[]) message.obj;
                    // Layout from the struct above: ssid length at byte 0, key length at byte 1,
                    // auth type at byte 2, ssid from byte 4, key from byte 68.
                    byte ssidLen = relayParams[0];
                    // The key length byte counts one byte more than is copied: a stored 9 gives 8
                    // key bytes.
                    int pskLen = relayParams[1] - 1;
                    byte authMode = relayParams[2];
                    byte[] ssidBytes = new byte[ssidLen];
                    System.arraycopy(relayParams, 4, ssidBytes, 0, ssidBytes.length);
                    byte[] pskBytes = new byte[pskLen];
                    System.arraycopy(relayParams, 68, pskBytes, 0, pskLen);
                    String ssid = ByteUtil.getString(ssidBytes);
                    String psk = ByteUtil.getString(pskBytes);
                    Log.d("dev..","ssid="+ssid+",ssidLen="+ssidLen+".psk="+psk+",pskLen="+pskLen);
                    // Replaces the QR image with one built from the network the box itself
                    // reports.
                    createRelayQrCode(ssid,ssidLen,psk,pskLen);
                    break;
            }
            return false;
        }
    });

    /**
     * Always sets RESULT_OK, disconnects the box and closes the connect dialog before finishing;
     * value 1 together with isExistFailed also shows message 7.
     */
    private void gotoMain(int value) {
        if (value == 1 && isExistFailed) {
            uiHandler.sendEmptyMessage(7);
        }
        setResult(RESULT_OK);
        if (boxDevice != null) {
            boxDevice.disconnect();
        }
        uiHandler.sendEmptyMessage(1);
        finish();
    }

    /**
     * Puts the strongest signal first; equal rssi values return 1 in both directions, so their
     * order is not fixed.
     */
    private void sortWifiList() {
        try {
            Collections.sort(wifiList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareRssi((WifiInfo) o1, (WifiInfo) o2);
                }

                public int compareRssi(WifiInfo o1, WifiInfo o2) {
                    if (o1.rssi > o2.rssi) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects the box and clears pending uiHandler and addHandler messages, so no delayed step
     * fires after the activity is gone.
     */
    @Override
    public void onDestroy() {
        if (boxDevice != null) {
            boxDevice.disconnect();
        }
        uiHandler.removeCallbacksAndMessages(null);
        addHandler.removeCallbacksAndMessages(null);
        stopSearchRepeater();
        super.onDestroy();
    }

    /**
     * Creates the dialog once and only changes its text after that; showing it goes through
     * message 0.
     */
    public void showConnectDialog(String tip) {
        if (connectProgressDialog == null) {
            connectProgressDialog = new ProgressDialog(this);
            connectProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            connectProgressDialog.setCanceledOnTouchOutside(false);
        }
        connectProgressDialog.setMessage(tip);
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Registers for connectivity changes and then asks the phone to join the chosen network. The
     * listener keeps retrying until the phone's SSID matches wifiInfo.ssid.
     */
    private void connectWifi() {
        NetBroadcastReceiver receiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Log.v("dev.", "connectWifi = " + wifiInfo.ssid);
        receiver.setNetConnectedListener(new NetBroadcastReceiver.NetConnectedListener() {
            @Override
            public void netContent(boolean connected) {
                WifiAdmin wifiAdmin = new WifiAdmin(BoxWireReady.this);
                Log.d("dev..", "netContent：" + connected + ".SSID=" + wifiAdmin.getSSID());
                // Any connectivity change puts the flow into phase 2, so the next time the box
                // comes online it opens the naming step.
                startFlag = 2;
                if (connected) {
                    // The phone reports its SSID inside double quotes, so the quotes are stripped
                    // before the comparison.
                    if (wifiAdmin.getSSID().replace("\"","").equals(wifiInfo.ssid)) {
                        uiHandler.removeMessages(11);
                        deviceInfoTipTv.setText(String.format(getString(R.string.add_repeat_tip_15), wifiInfo.ssid));
                        // The hasMessages check makes sure that repeated connect events queue only
                        // one delayed search.
                        if (!addHandler.hasMessages(1)) {
                            addHandler.sendEmptyMessageDelayed(1, 15000);
                        }
                        // The receiver is unregistered only on the matching network; in every
                        // other case it stays registered and tries again.
                        unregisterReceiver(receiver);
                    } else {
                        Log.d("dev..", "netContent：" + wifiInfo.ssid);
                        // Connected to some other network: that network is dropped and the chosen
                        // one is added and enabled again.
                        wifiAdmin.disconnectWifi(wifiAdmin.getNetworkId());
                        wifiAdmin.addAndEnableNetwork(wifiInfo.ssid, edtKEY.getText().toString(), wifiInfo.authMode);
                    }
                } else {
                    wifiAdmin.addAndEnableNetwork(wifiInfo.ssid, edtKEY.getText().toString(), wifiInfo.authMode);
                }
            }
        });
        registerReceiver(receiver, filter);
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        wifiAdmin.addAndEnableNetwork(wifiInfo.ssid, edtKEY.getText().toString(), wifiInfo.authMode);
    }


    /******************************* 设备回调  ***************************************/


    @Override
    public void DeviceListCallbackInterface(String s, int i) {
        // The first uid found becomes boxUid; later hits are taken only when they carry the same
        // uid.
        Log.d("dev..", "搜索到中继...." + s + ".." + boxUid);
        if (boxUid == null || boxUid.equals(s)) {
            boxUid = s;
            stopSearchRepeater();
            // Hits that arrive within 1 s of each other lead to a single connectBox call.
            if (!connectHandler.hasMessages(0)) {
                connectHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }


    }

    @Override
    public void DeviceStateCallbackToUiInterface(String uid, int state) {
        // Turns session states into flow steps; only the box's own uid counts for the online
        // states.
        switch (state) {
            case UBICAPIs.CLI_WRONG_VIEWACCPWD:
                uiHandler.sendEmptyMessage(8);
                break;
            case UBICAPIs.CLI_SESSION_ONLINE:
            case UBICAPIs.CLI_SESSION_P2P:
            case UBICAPIs.CLI_SESSION_LAN:
                Log.d("dev..", "局域网上线:" + uid);
                if (uid.equals(boxUid)) {
                    // Phase 1 asks the box for its WiFi list; phase 2 cancels the 3 min timeout
                    // and opens the naming step.
                    if (startFlag == 1) {
                        Log.d("dev..", "局域网上线，开始搜索wifi");
                        getSsidList();
                    } else {
                        uiHandler.removeMessages(11);
                        Log.d("dev..", "局域网上线，配置中继页面");
                        uiHandler.sendEmptyMessage(12);
                    }
                }
                break;
            case -2013:
            case -2004:
            case -2003:
            case UBICAPIs.CLI_SESSION_TIMEOUT:
                // These failure states only end the flow in phase 2, and boxDevice must already
                // exist to be compared.
                if (uid.equals(boxDevice.uid) && startFlag == 2) {
                    Log.d("dev..", "连接中继超时");
                    uiHandler.sendEmptyMessage(6);
                    gotoMain(0);
                }
                break;
        }
    }


    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] loginData, String iccid) {

    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] bytes, int size) {
        // Each reply type starts a different step; the branches that change the screen do so by
        // posting to uiHandler or through runOnUiThread.
        if (ioType == 0x83) {
            Message msg = new Message();
            msg.obj = bytes;
            msg.what = 19;
            uiHandler.sendMessage(msg);
        }

        // Follows setWifiConfig: the box session is closed and the phone is moved onto the chosen
        // network.
        if (ioType == 129) {
            Log.d("dev..", "中继切网完成");
            boxDevice.disconnect();
            connectWifi();
        }
        // Sends the add-device request to the server again after removing any pending retry.
        if (ioType == 43) {
            Log.d("dev..", "配置设备完成");
            addHandler.removeMessages(0);
            addDeviceToServer();
        }
        if (ioType == 37) {
            Log.d("dev..", "添加设备完成");
        }

        // Follows initDevice: the new password is kept on the session, the connect dialog closes,
        // and the completion dialog opens.
        if (ioType == 33) {
            addHandler.removeMessages(0);
            Log.d("dev..", "配置中继完成");
            boxDevice.deviceInfo.viewPassword = password;
            uiHandler.removeMessages(1);
            uiHandler.sendEmptyMessage(1);
            uiHandler.sendEmptyMessage(17);
        }
        if (ioType == 45) {
            dismissWaitDialog();
            // Clears every pending uiHandler message, including the WiFi list timeouts 15 and 16,
            // and also 10 and 11 if they are still queued.
            uiHandler.removeCallbacksAndMessages(null);
            Log.d("dev..", "搜索到Wifi列表");
            // The entry count sits at byte 4; the entries start at byte 8.
            int wifiNum = bytes[4];
            byte[] ssidBytes = new byte[68 * 7];
            // A count of zero shows the retry dialog, but all 7 slots are still read below, and
            // only valid ones are added.
            if (wifiNum == 0) {
                uiHandler.sendEmptyMessage(16);
            }
            // Seven entries of 68 bytes each: name in bytes 0–63, name length at 64, auth at 65,
            // rssi at 66, valid flag at 67.
            System.arraycopy(bytes, 8, ssidBytes, 0, ssidBytes.length);
            try {
                for (int index = 0; index < 7; index++) {
                    byte[] wifiInfoBytes = new byte[68];
                    System.arraycopy(ssidBytes, index * 68, wifiInfoBytes, 0, wifiInfoBytes.length);
                    // The stored length counts one byte more than the name: a stored 9 copies 8
                    // name bytes, and a stored 0 gives an empty name.
                    int ssidLen = wifiInfoBytes[64];
                    if (ssidLen > 0) {
                        ssidLen = ssidLen - 1;
                    }
                    byte[] nameBytes = new byte[ssidLen];
                    System.arraycopy(wifiInfoBytes, 0, nameBytes, 0, ssidLen);
                    String ssid = new String(nameBytes, "UTF-8");
                    byte authMode = wifiInfoBytes[65];
                    byte rssi = wifiInfoBytes[66];
                    byte valid = wifiInfoBytes[67];
                    // Only slots with a non-empty name and a valid flag of 1 become list entries.
                    if (ssidLen > 0 && valid == 1 && ssid.length() > 0) {
                        WifiInfo wifi = new WifiInfo();
                        wifi.ssid = ssid;
                        wifi.rssi = rssi;
                        wifi.authMode = authMode;
                        wifiList.add(wifi);
                    }

                    Log.d("dev..", "搜索到Wifi列表,ssidLen=" + ssidLen + ",ssid=" + ssid + ",authMode=" + authMode + ".rssi=" + rssi + ",valid=" + valid);
                }
                // Sorting happens before message 9, so the list first appears strongest first.
                sortWifiList();
                uiHandler.sendEmptyMessage(9);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The bell list that the screen and its server sync read is changed on the UI thread.
        if (ioType == 0x23) { //中继搜索到设备列表
            runOnUiThread(() -> {
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessage(1);
                uiHandler.removeMessages(15);
                // The bell count is at byte 4; 24-byte records start at byte 8, and at most 8 are
                // copied.
                bellCount = bytes[4];
                Log.d("dev..", "中继搜索到设备列表,count=" + bellCount);
                byte[] bellRecords = new byte[24 * 8];
                byte[] uidBytes = new byte[20];
                dismissWaitDialog();
                System.arraycopy(bytes, 8, bellRecords, 0, bellRecords.length);
                bellDeviceList.clear();
                // With a count above 8, the later records fall outside the 192-byte buffer, and
                // the per-record catch skips them.
                for (int index = 0; index < bellCount; index++) {
                    try {
                        byte[] record = new byte[24];
                        System.arraycopy(bellRecords, index * 24, record, 0, record.length);
                        System.arraycopy(record, 0, uidBytes, 0, uidBytes.length);
                        // The first 20 bytes of each record are the uid, byte 20 is the type, and
                        // bytes 22–23 are the status as a little-endian short.
                        String uid = new String(uidBytes, "UTF-8");
                        int type = record[20];
                        short status = Packet.byteArrayToShort_Little(record, 22);
                        Log.d("dev..", "中继搜索到设备列表:uid=" + uid + ",type=" + type + ",state=" + status);
                        CameraSession camera = new CameraSession(this, uid, "admin");
                        camera.uid = uid;
                        camera.deviceInfo.UUID = uid;
                        camera.deviceInfo.UID = uid;
                        camera.deviceInfo.viewPassword = "admin";
                        camera.deviceInfo.status = status;
                        bellDeviceList.add(camera);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Message 4 shows the rebuilt list and then asks the server for names.
                uiHandler.sendEmptyMessage(4);
            });
        }


    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter was given wifiList itself, so the tapped position indexes straight into it.
        wifiInfo = wifiList.get(i);
        uiHandler.sendEmptyMessage(3);
        Log.d("dev..", "选择WiFi=" + wifiInfo.ssid);

    }

    /**
     * Every message calls connectBox; the search callback queues one 1 s after the box is found.
     */
    Handler connectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            connectBox();
            return false;
        }
    });


    /**
     * The back key always goes through goBack, so from step 3b it returns to the network list
     * instead of closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
