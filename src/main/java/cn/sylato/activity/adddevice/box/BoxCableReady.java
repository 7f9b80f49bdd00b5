/*
 * Walks the user through adding a relay box: a Wi-Fi check, a LAN search for the box, naming and
 * area choice, server registration, device setup on the box, and finally a QR code for pairing.
 * The activity registers itself with three SDK callback holders when the search starts. Each
 * asynchronous result (search hits, session states, IOCTRL replies) becomes a numbered message on
 * uiHandler, whose cases switch which step layout is visible. Fields carry data from step to step:
 * boxUid from the search, country, familyId and localInfo from the area picker, password from
 * addBox and boxToken from the server reply, and setupDevice needs all of them. Delayed messages
 * 12 and 6 act as timeouts for the search and for setup, and onPause clears both along with the
 * connection.
 */
package cn.sylato.activity.adddevice.box;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceListJsonBean.DeviceList.Result;
import cn.sylato.bean.json.DeviceListJsonBean.DeviceList.Result.DData.DList;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.WifiAdmin;
import cn.sylato.widget.BoxDeviceListAdapter;
import cn.sylato.widget.DialogUtil;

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
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BoxCableReady extends BaseActivity implements OnClickListener, DeviceListCallback, DeviceUiCallback, IoctrlCallback {

    @BindView(R.id.add_area_tv)
    public TextView areaTv;
    @BindView(R.id.device_name_et)
    public TextView nameEt;
    @BindView(R.id.bell_lv)
    public ListView bellLv;
    @BindView(R.id.step_2a_tip_tv)
    public TextView wifiTipTv;
    @BindView(R.id.qr_iv)
    public ImageView qrImg;
    @BindView(R.id.search_top_img)
    public ImageView searchTopImg;
    @BindView(R.id.refresh_tv)
    public TextView refreshBellTv;
    @BindView(R.id.setting_wifi_tv)
    public TextView settingWifiTv;
    private BoxDeviceListAdapter adapter;
    /**
     * Sessions for the devices the relay reports in IOCTRL 35. The list is rebuilt from scratch on
     * every report, shared with the adapter, and renamed in place by the server sync.
     */
    private List<CameraSession> bellDeviceList = new ArrayList<CameraSession>();
    private ProgressDialog connectProgressDialog;
    private PopupWindow deviceNamePopWindow;
    private CameraSession boxDevice;//盒子设备

    private int familyId;
    /**
     * Device token from the server's add-device reply. setupDevice passes it to initDevice, so
     * setup has to follow a successful add.
     */
    private String boxToken;
    private String country;
    private String boxUid, password;//盒子的密码
    private int bellCount;//中继连接到的设备数量
    private boolean isReplaceSetup;//是否是替换的配置
    private boolean isExistFailed;
    private DeviceStore deviceDB;
    /**
     * Areas loaded when step 3 appears. The area popup indexes into this list by row position, and
     * localInfo holds the chosen entry, whose zone and country setupDevice and the server add
     * read.
     */
    private List<LocalInfo> localInfos;
    private LocalInfo localInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // rotation and initView below read @BindView fields, so they run only after the layout is
        // set and super.onCreate has returned.
        setContentView(R.layout.activity_add_box);
        super.onCreate(savedInstanceState);
        findViewById(R.id.next_btn_1).setOnClickListener(this);
        findViewById(R.id.next_btn_2a).setOnClickListener(this);
        findViewById(R.id.next_btn_3).setOnClickListener(this);
        findViewById(R.id.next_btn_4).setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
        findViewById(R.id.add_area_ll).setOnClickListener(this);
        findViewById(R.id.add_area_tv).setOnClickListener(this);
        findViewById(R.id.setting_wifi_tv).setOnClickListener(this);
        findViewById(R.id.refresh_tv).setOnClickListener(this);
        rotation();
        initView();
        deviceDB = new DeviceStore(this);
    }

    private ObjectAnimator objectAnimator;

    //开始扫描动画
    private void rotation() {
        // Given only an end value, the animator turns from the view's current rotation to 359
        // degrees. With 2000 ms per run, infinite repeats and a linear interpolator, this is a
        // steady spin of about one turn every two seconds.
        objectAnimator = ObjectAnimator.ofFloat(searchTopImg, "rotation", 359);
        objectAnimator.setDuration(2000);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        objectAnimator.setInterpolator(linearInterpolator);
        objectAnimator.start();
    }

    private void initView() {
        setTitle(getString(R.string.add_repeater));
        adapter = new BoxDeviceListAdapter(this);
        bellLv.setAdapter(adapter);
    }

    /**
     * Registers this activity with all three callback holders before the search starts, so search
     * hits, session states and IOCTRL replies all arrive here. Message 12 fires after 60 seconds
     * as the search timeout unless stopSearchRepeater removes it first.
     */
    private void searchRepeater() {
        DeviceUiCallbackHolder.getInstance().setListener(this);
        DeviceListCallbackHolder.getInstance().setListener(this);
        IoctrlCallbackHolder.getInstance().setListener(this);
        UBICAPIs.p4p_client_startlansearch(2, 60, 1000);
        uiHandler.sendEmptyMessageDelayed(12, 60000);
    }

    /**
     * Removing message 12 keeps the timeout dialog from appearing once the box is found or the
     * screen pauses.
     */
    private void stopSearchRepeater() {
        uiHandler.removeMessages(12);
        UBICAPIs.p4p_client_stoplansearch();
    }

    @Override
    public void onClick(View v) {
        // Each button moves on by hiding one step layout and showing another. Steps 3 and 4 are
        // shown by uiHandler messages instead of here.
        switch (v.getId()) {
            case R.id.next_btn_1://下一步
                wifiTipTv.setText(R.string.add_repeat_tip_32);
                findViewById(R.id.step_1_ll).setVisibility(View.GONE);
                setTitle(getString(R.string.add_repeater_title_1));
                // With Wi-Fi on, the user goes straight to the search step. Otherwise step 2a asks
                // them to turn it on and checks again on next_btn_2a.
                if (new WifiAdmin(this).checkState() == WifiManager.WIFI_STATE_ENABLED) {
                    findViewById(R.id.step_2_ll).setVisibility(View.VISIBLE);
                    searchRepeater();
                } else {
                    findViewById(R.id.step_2a_ll).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.next_btn_2a:
                if (new WifiAdmin(this).checkState() == WifiManager.WIFI_STATE_ENABLED) {
                    findViewById(R.id.step_2a_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_2_ll).setVisibility(View.VISIBLE);
                    searchRepeater();
                    break;
                }
                // Wi-Fi is still off, so only a tip is shown and the user stays on step 2a.
                DialogHelper.getInstance().showTextTipDialog(this, getString(R.string.add_repeat_tip_32), getString(R.string.ok), null);
                break;
            case R.id.next_btn_3:
                // addBox repeats the area check. An empty name, or a country never set by setArea,
                // keeps the user on step 3.
                if (nameEt.getText().toString().length() == 0) {
                    getHelper().showMessage(getString(R.string.add_input_name));
                    return;
                }
                if (country == null) {
                    getHelper().showMessage(getString(R.string.add_select_area));
                    return;
                }
                findViewById(R.id.step_2_ll).setVisibility(View.GONE);
                addBox();
                break;
            case R.id.next_btn_4:
                setTitle(getResources().getString(R.string.add_device_2));
                createDefaultQRImage();
                // A default QR built from boxUid is drawn before pairing starts. If the relay
                // later sends its own credentials in IOCTRL 131, message 13 redraws the image.
                boxDevice.sessionHelper.startPairing();
                findViewById(R.id.step_4_ll).setVisibility(View.GONE);
                findViewById(R.id.step_4a_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.foot).setVisibility(View.GONE);
                break;
            case R.id.finish_btn:
                gotoMain(0);
                break;
            case R.id.add_area_ll:
            case R.id.add_area_tv:
                showAreaDialog();
                break;
            case R.id.refresh_tv:
                // The wait dialog is dismissed when the relay's device list is handled as IOCTRL
                // 35, or when the server sync fails.
                showWaitDialog();
                getDeviceList();
                break;
            case R.id.setting_wifi_tv:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    /**
     * Lists the areas from localInfos in a 300dp popup under the area row. Picking a row shows its
     * name, sets country and familyId through setArea, and keeps the entry as localInfo.
     * localInfos is loaded by message 3 when step 3 appears.
     */
    private void showAreaDialog() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.dialog_area, null);
        final PopupWindow pop = new PopupWindow(contentView,
                DialogUtil.dip2px(UbiaApplication.context, 300),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pop.setContentView(contentView);
        ListView familyListView = contentView
                .findViewById(R.id.family_lv);
        // Names are copied in list order, so a clicked position indexes the same entry in
        // localInfos.
        String[] familyName = new String[localInfos.size()];
        int i = 0;
        for (LocalInfo localInfo : localInfos) {
            familyName[i++] = localInfo.getLocalName();
        }
        familyListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                areaTv.setText(localInfos.get(position).getLocalName());
                setArea(localInfos.get(position));
                localInfo = localInfos.get(position);
                pop.dismiss();
            }
        });
        familyListView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, familyName));
        pop.showAsDropDown(findViewById(R.id.add_area_ll));
    }

    private void setArea(LocalInfo localInfo) {
        // The upper-cased code is what goes into the database as country. setupDevice reads the
        // raw code from localInfo instead.
        country = localInfo.getCountry_code().toUpperCase();
        familyId = localInfo.getId();
        Log.d("dbg..Country_code:", country);
    }

    public void showDeviceName(View view) {
        showNameDialog();
    }

    /**
     * Shows the preset-name popup under the name row. selectName fills the name field and closes
     * this popup through deviceNamePopWindow.
     */
    private void showNameDialog() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.dialog_device_name, null);
        deviceNamePopWindow = new PopupWindow(contentView,
                DialogUtil.dip2px(UbiaApplication.context, 350),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        deviceNamePopWindow.setContentView(contentView);
        deviceNamePopWindow.showAsDropDown(findViewById(R.id.device_name_ll));
    }

    /**
     * Maps each preset row, or its text, to a name string. A view that matches none of them leaves
     * the name unchanged, and the popup is dismissed either way.
     */
    public void selectName(View view) {

        if (view.getId() == R.id.name_1_ll || view.getId() == R.id.name_1_tv) {
            nameEt.setText(R.string.frontdoor);
        }
        if (view.getId() == R.id.name_2_ll || view.getId() == R.id.name_2_tv) {
            nameEt.setText(R.string.livingroom);
        }
        if (view.getId() == R.id.name_3_ll || view.getId() == R.id.name_3_tv) {
            nameEt.setText(R.string.backdoor);
        }
        deviceNamePopWindow.dismiss();
    }

    /**
     * Decides between a new box session and a re-setup of a stored one, creates the setup password
     * and starts the connection.
     */
    private void addBox() {
        if (country == null) {
            getHelper().showMessage(getString(R.string.add_select_area));
            return;
        }
        // A name longer than 32 bytes in the platform encoding (UTF-8 on Android) stops here with
        // no message. For example, 11 CJK characters take 33 bytes and are rejected, while 32
        // ASCII letters pass.
        if (nameEt.getText().toString().getBytes().length > 32) {
            return;
        }
        // Message 6 is the 30-second setup timeout. Unless IOCTRL 33 removes it first, it reports
        // a connection failure and closes the screen.
        uiHandler.sendEmptyMessageDelayed(6, 30000);
        Log.d("dbg...box", "country=" + country);
        // A box already in the local database counts as a re-setup: its row is updated later
        // instead of added, and it connects with the view password admin.
        boxDevice = new DeviceStore(this).getLocalBoxDevice(boxUid);
        if (boxDevice != null) {
            isReplaceSetup = true;
            boxDevice.deviceInfo.viewPassword = "admin";
        } else {
            boxDevice = new CameraSession(this, boxUid, "admin");
            boxDevice.deviceInfo.nickName = nameEt.getText().toString();
        }
        // Each setup gets a fresh 16-character password: the MD5 string of the user name plus a
        // random long, cut to characters 8 through 23. setupDevice writes it to the session, the
        // database and initDevice, and IOCTRL 33 applies it to the box session.
        password = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + new SecureRandom().nextLong()).substring(8, 24);
        connectAndAddBox(boxDevice);
    }

    /**
     * Starts the connection without waiting. Progress comes back through
     * DeviceStateCallbackToUiInterface, where a P2P or LAN session for boxUid starts the server
     * add.
     */
    private void connectAndAddBox(final CameraSession c) {
        Log.d("dbg..", "connectAndAddBox:" + c.uid);
        showConnectDialog();
        c.connectWithOptions(false, false);
    }

    private void setupDevice(final CameraSession c) {
        // Runs off the UI thread because it writes the database and sends initDevice. It needs
        // localInfo from the area picker and boxToken from the server reply.
        new Thread() {
            @Override
            public void run() {
                // The area keeps its ISO numeric country code in hex, which initDevice takes as a number.
                int country_code_number = Integer.parseInt(localInfo.getCountry_code(), 16);
                // Marks the session online and gives it the new password and fixed type, owner and
                // hardware values before initDevice is sent.
                c.deviceInfo.Status = getString(R.string.status_online);
                c.deviceInfo.online = true;
                c.deviceInfo.offline = false;
                c.deviceInfo.lineing = false;
                c.deviceInfo.connect_count = 3;
                c.deviceInfo.isPublic = false;
                c.deviceInfo.type = 2;
                c.deviceInfo.viewPassword = password;
                c.deviceInfo.owner = 1;
                c.deviceInfo.hardware_pkg = 0x13;
                // The local row is written before initDevice is sent, so it exists whether or not
                // the box confirms. The confirmation arrives later as IOCTRL 33.
                if (isReplaceSetup) {
                    new DeviceStore(BoxCableReady.this).updateBoxDevice(nameEt.getText().toString(), boxUid, password, country, (short) localInfo.getZoneId(), familyId);
                } else {
                    new DeviceStore(BoxCableReady.this).addBoxDevice(nameEt.getText().toString(), boxUid, password, country, (short) localInfo.getZoneId(), familyId);
                }
                // initDevice receives the same name, password, zone and boxToken. The country goes
                // as the number parsed above instead of the upper-cased string kept in the
                // database, and both numbers are narrowed to short.
                c.sessionHelper.initDevice(nameEt.getText().toString(), password, 2, (short) country_code_number, (short) localInfo.getZoneId(), "", "", boxToken);
            }
        }.start();


    }

    /**
     * Server add for the found box, reached from DeviceStateCallbackToUiInterface once the box
     * session is up.
     */
    private void addDeviceToServer() {
        addDeviceToServer(boxUid, nameEt.getText().toString(), country, password, String.valueOf(boxDevice.deviceInfo.modelNum));
    }

    /**
     * Fetches page 1 of the account's devices. Each one whose belong field equals boxUid is added
     * to the local database, or its existing row is updated. Its server name is then copied onto
     * the matching relay-list session before the adapter is refreshed.
     */
    private void loadMyCameraListFromWebServer() {
        String token = getHelper().getConfig("TOKEN");
        DeviceListJsonBean deviceJsonBean = new DeviceListJsonBean();
        DeviceListJsonBean.DeviceList deviceListBean = deviceJsonBean.new DeviceList();
        deviceListBean.setPage(1);
        deviceListBean.setToken(token);
        ApiEndpoints.getInstance().getDeviceList(BoxCableReady.this, deviceListBean,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        String responseString = new String(response);
                        try {
                            JSONObject json = new JSONObject(responseString);
                            String jsonStr = json.toString();
                            Log.d("dbg..getMyDeviceList", "code=" + json.optInt("code"));
                            // Only code 0 is parsed. Any other code leaves the list and the wait
                            // dialog as they are.
                            if ((0 == json.optInt("code"))) {
                                Gson gson = new Gson();
                                Result deviceRet = gson.fromJson(jsonStr, Result.class);
                                if (deviceRet.getData() != null) {
                                    List<DList> dList = deviceRet.getData().getList();
                                    if (dList != null) {
                                        for (int i = 0; i < dList.size(); i++) {
                                            String uid = dList.get(i).getDevice_uid();
                                            String name = dList.get(i).getName();
                                            String password = dList.get(i).getCam_pwd();
                                            String username = dList.get(i).getCam_user();
                                            String location = dList.get(i).getLocation();
                                            int zone_id = dList.get(i).getZone_id();
                                            int family = dList.get(i).getFamily();
                                            CameraSession c = new CameraSession(BoxCableReady.this);
                                            c.uid = uid;
                                            c.deviceInfo.nickName = name;
                                            c.deviceInfo.viewAccount = username;
                                            c.deviceInfo.viewPassword = password;
                                            c.deviceInfo.UID = uid;
                                            c.deviceInfo.location = location;
                                            c.deviceInfo.zoneid = zone_id;
                                            c.deviceInfo.familyId = family;
                                            // Devices belonging to other boxes are skipped
                                            // entirely.
                                            if (boxUid.equals(dList.get(i).getBelong())) {
                                                if (deviceDB.getDevice(uid) == null) {
                                                    // A model number that is not an integer throws here,
                                                    // and the catch below ends the pass over the
                                                    // remaining entries.
                                                    int modelNum = Integer.valueOf(dList.get(i).getModel_num());
                                                    // New rows take boxUid as their parent and the
                                                    // server's name, password, zone, model and family.
                                                    // The other arguments are fixed values.
                                                    deviceDB.addDevice(name, uid, boxUid, "admin", password, 2, 3, 0x13, 1, "1", "admin", 1, zone_id, "", modelNum, family);
                                                } else {
                                                    deviceDB.updateDevice(uid, name, password, 1, zone_id, "", true, 1);
                                                }
                                                // Matching by uid renames the session the adapter
                                                // already holds, so the list shows server names in
                                                // place of raw uids.
                                                for (CameraSession cam : bellDeviceList) {
                                                    if (uid.equals(cam.uid)) {
                                                        Log.d("dbg..", "添加设备:" + name);
                                                        cam.deviceInfo.nickName = name;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Runs even when no server entry matched, so the adapter
                                    // always gets the current relay list after a sync.
                                    adapter.setData(bellDeviceList);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parsing error dismisses the wait dialog here. On success it was
                            // already dismissed while IOCTRL 35 was handled.
                            dismissWaitDialog();
                        }

                        super.onSuccess(statusCode, headers, response);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                          Throwable e) {
                        super.onFailure(statusCode, headers, errorResponse, e);
                        Log.d("dbg..getMyDeviceList", String.valueOf(e.getMessage()));
                        dismissWaitDialog();
                    }
                });
    }

    /**
     * Registers uid with the server. The request carries owner 1, the chosen area's zone id and
     * this install's UUID. A code 0 reply stores device_token as boxToken and starts setupDevice
     * on boxDevice.
     */
    private void addDeviceToServer(final String uid, final String name, String area, String password, String modelNum) {
        DeviceAddBean deviceAddBean = new DeviceAddBean();
        deviceAddBean.setUid(uid);
        deviceAddBean.setOwner(1);
        deviceAddBean.setZone_id(localInfo.getZoneId());
        deviceAddBean.setUuid(SharedPreferencesMaganger.getUUID(this));
        DeviceApi.getInstance().addDevice(this, deviceAddBean,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        Log.d("dbg..", uid + " addDeviceToServer response received");
                        try {
                            String responseString = new String(response);
                            JSONObject json = new JSONObject(responseString);
                            // A non-zero code stops here without setup, and the pending message 6
                            // reports the failure when its 30 seconds run out.
                            if (0 == json.optInt("code")) {
                                // getJSONObject throws when data is missing, so the catch below
                                // skips setup in that case.
                                JSONObject data = json.getJSONObject("data");
                                if (data != null) {
                                    boxToken = data.getString("device_token");
                                    Log.d("dbg..", "添加设备完成，boxToken已获取");
                                }
                                Log.d("dbg..", "添加设备完成，开始配置中继");
                                setupDevice(boxDevice);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    // Nothing is done on failure; the pending message 6 still ends the flow after
                    // its timeout.
                    @Override
                    public void onFailure(int arg0, Throwable arg1, String arg2) {
                    }
                });
    }

    /**
     * Looks up uid in a fresh DeviceStore and returns true when a local row exists.
     */
    private boolean hasExist(String uid) {
        DeviceStore deviceDB = new DeviceStore(this);
        return deviceDB.getDevice(uid) != null;
    }

    /**
     * Uses boxDevice, so addBox must already have created the session.
     */
    private void getDeviceList() {
        Log.d("dbg..", "搜索设备列表");
        boxDevice.sessionHelper.requestDeviceState();
    }

    /**
     * Bundles the stored TOKEN and TOKEN_SECRET config values into an ApiConfig.
     */
    private ApiConfig getHttpToken() {
        String token = getHelper().getConfig("TOKEN");
        String token_secret = getHelper().getConfig("TOKEN_SECRET");
        return new ApiConfig(token, token_secret);
    }

    /**
     * Builds the default relay QR from boxUid alone. The SSID is URelay- plus the first four
     * characters, and the key is everything from index 12 on, upper-cased, so boxUid needs at
     * least 12 characters. A 20-character uid gives an 8-character key.
     */
    private void createDefaultQRImage() {
        String ssid = "URelay-" + boxUid.substring(0, 4);
        char ssidLen = (char) boxUid.length();
        String psk = boxUid.substring(12).toUpperCase();
        createRelayQrCode(ssid, ssidLen, psk, psk.length());
    }

    private void createRelayQrCode(String ssid, int ssidLen, String psk, int pskLen) {
        // Payload layout: a semicolon, the SSID, one character for the key length, the key, one
        // character for the uid length, then the uid. Each length character is the length plus
        // 0x30, so a key of 8 gives '8' and a uid of 20 gives 'D' (0x44).
        String payload = ";" + ssid + (char) (pskLen + 0x30) + psk + (char) ((boxUid.length() + 0x30)) + boxUid;
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The writer scales the code to 640 by 640, so the matrix is read one cell per pixel
            // below.
            BitMatrix bitMatrix = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 640, 640, hints);
            int width = 640;
            int height = 640;
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set cells become opaque black and clear cells opaque white, stored row by
                    // row at index y * width + x.
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
                    else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
            // Stored as ARGB_8888 at 4 bytes per pixel, so the 640 by 640 image takes 1,638,400
            // bytes.
            Bitmap rgb565Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            rgb565Bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            qrImg.setImageBitmap(rgb565Bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the flow: disconnects the box session, reports RESULT_OK to the caller, and dismisses
     * the connect dialog through message 1 before finishing. Code 1 also shows tip 13 when
     * isExistFailed is set.
     */
    private void gotoMain(int code) {
        if (code == 1) {
            if (isExistFailed) {
                uiHandler.sendEmptyMessage(7);
            }
        }
        if (boxDevice != null) {
            boxDevice.disconnect();
        }
        setResult(RESULT_OK);
        uiHandler.sendEmptyMessage(1);
        finish();
    }

    @Override
    public void onPause() {
        if (boxDevice != null) {
            boxDevice.disconnect();
        }
        uiHandler.removeCallbacksAndMessages(null);
        stopSearchRepeater();
        super.onPause();
    }

    /**
     * The spinner dialog is built once and reused. Showing it is left to message 0, which runs on
     * the main thread.
     */
    public void showConnectDialog() {
        if (connectProgressDialog == null) {
            connectProgressDialog = new ProgressDialog(this);
            connectProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            connectProgressDialog.setMessage(getText(R.string.add_connect).toString());
            connectProgressDialog.setCanceledOnTouchOutside(false);
        }
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Counts messages in setupCount. Once the count has reached maxSetupCount (3), each message
     * posts another one 5 seconds later. Traced from 0, the first three messages only count, and
     * from the fourth on the handler keeps rescheduling itself.
     */
    Handler setupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (setupCount >= maxSetupCount) {
                setupHandler.sendEmptyMessageDelayed(0, 5000);
            }
            setupCount++;
            return false;
        }
    });

    /**
     * Created on the main thread together with the activity, so every case runs there. Callbacks
     * from other threads post here instead of touching views.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 0 and 1 show and hide the connect dialog. Each checks the dialog's state
                // first, so a repeated message does nothing.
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
                // Case 3 means the box was found: step 3 is shown and the areas are loaded. When
                // exactly one area exists, it is chosen automatically.
                case 3:
                    findViewById(R.id.step_3_ll).setVisibility(View.VISIBLE);
                    LocalInfoStore localInfoDB = new LocalInfoStore(BoxCableReady.this);
                    localInfos = localInfoDB.queryAll();
                    if (localInfos.size() == 1) {
                        areaTv.setText(localInfos.get(0).getLocalName());
                        setArea(localInfos.get(0));
                        localInfo = localInfos.get(0);
                    }
                    break;
                // Case 4 means the relay list was rebuilt: it is shown at once, then names and
                // database rows are synced from the server.
                case 4:
                    adapter.setData(bellDeviceList);
                    loadMyCameraListFromWebServer();
                    break;
                case 5:
                    getHelper().showMessage(R.string.add_camera_other);
                    break;
                // Case 6 covers the setup timeout and a lost box session. It shows a failure and
                // finishes.
                case 6:
                    getHelper().showMessage(R.string.connection_fail);
                    finish();
                    break;
                case 7:
                    getHelper().showMessage(R.string.add_repeat_tip_13);
                    break;
                // Case 8 means the box rejected the view password; the tip's OK button closes the
                // flow.
                case 8:
                    DialogHelper.getInstance().showTextTipDialog(BoxCableReady.this, getString(R.string.add_4g_noreset), getString(R.string.ok), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogHelper.getInstance().dialog.dismiss();
                            gotoMain(0);
                        }
                    });
                    break;
                // Case 9 swaps step 3 for step 4. It is sent from the OK button of case 10, which
                // IOCTRL 33 triggers when setup ends.
                case 9:
                    findViewById(R.id.step_3_ll).setVisibility(View.GONE);
                    findViewById(R.id.step_4_ll).setVisibility(View.VISIBLE);
                    break;
                case 10:
                    DialogHelper.getInstance().showTextTipDialog(BoxCableReady.this, getString(R.string.add_repeat_tip_27), getString(R.string.ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uiHandler.sendEmptyMessage(9);
                            DialogHelper.getInstance().dialog.dismiss();
                        }
                    });
                    break;
                // Case 11 shows server errors, with the code in arg1 and a message text in obj.
                // Codes -1, 30011 and 30012 get their own texts, and any other code is shown as a
                // number after a retry text.
                case 11:
                    String msgStr;
                    switch (msg.arg1) {
                        case -1:
                            msgStr = (String) msg.obj + "\n" + getString(R.string.remove_camera_failed);
                            break;
                        case 30011:
                            msgStr = getString(R.string.add_camera_other);
                            break;
                        case 30012:
                            msgStr = (String) msg.obj + "\n" + getString(R.string.add_camera_setup_family_err);
                            break;
                        default:
                            msgStr = (String) msg.obj + "\n" + getString(R.string.add_camera_bind_fail_retry) + ":" + msg.arg1;
                            break;
                    }

                    // An open tip dialog is closed first, so only this error is on screen.
                    if (DialogHelper.getInstance().dialog.isShowing()) {
                        DialogHelper.getInstance().dialog.dismiss();
                    }
                    DialogHelper.getInstance().showTextTipDialog(BoxCableReady.this, msgStr, getString(R.string.ok), null);
                    break;
                // Case 12 means the 60-second search ran out without finding a box; OK closes the
                // flow.
                case 12:
                    DialogHelper.getInstance().showTextTipDialog(BoxCableReady.this, getString(R.string.add_repeat_tip_19), getString(R.string.ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoMain(0);
                        }
                    });
                    break;
                // Case 13 carries relay credentials from IOCTRL 131. Byte 0 is the SSID length and
                // byte 1 is the key length plus one. The SSID starts at offset 4 and the key at
                // offset 68.
                case 13:
                    byte[] relay = (byte[]) msg.obj;
                    if (relay == null || relay.length < 4) {
                        break;
                    }
                    byte ssidLen = relay[0];
                    int pskLen = relay[1] - 1;
                    byte binlen = relay[2];
                    // Rejects negative lengths and any field that would run past the array.
                    // Example: relay[0]=10 and relay[1]=9 give a 10-byte SSID and an 8-byte key,
                    // which need at least 14 and 76 bytes, so a 76-byte array passes.
                    if (ssidLen < 0 || pskLen < 0 || 4 + ssidLen > relay.length || 68 + pskLen > relay.length) {
                        break;
                    }

                    byte[] ssid = new byte[ssidLen];
                    System.arraycopy(relay, 4, ssid, 0, ssid.length);
                    byte[] psk = new byte[pskLen];
                    System.arraycopy(relay, 68, psk, 0, pskLen);
                    String ssidStr = ByteUtil.getString(ssid);
                    String pskStr = ByteUtil.getString(psk);
                    Log.d("dbg..", "ssid=" + ssidStr + ",ssidLen=" + ssidLen + ",pskLen=" + pskLen);
                    // Redraws the QR with the relay's own SSID and key, replacing the default
                    // built from boxUid.
                    createRelayQrCode(ssidStr, ssidLen, pskStr, pskLen);
                    break;
            }
            return false;
        }
    });

    private int maxSetupCount = 3;
    private int setupCount = 0;

    /**
     * The first uid found is taken as the box while boxUid is null. After that only the same uid
     * triggers again, so hits from other devices are ignored. Stopping the search also removes the
     * 60-second timeout.
     */
    @Override
    public void DeviceListCallbackInterface(String uuid, int result) {
        if (boxUid == null || boxUid.equals(uuid)) {
            boxUid = uuid;
            stopSearchRepeater();
            uiHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String uid, final int state) {
        switch (state) {
            case -2004:
            case UBICAPIs.CLI_SESSION_TIMEOUT:
            case -2013:
                if (uid.equals(boxDevice.uid)) {
                    Log.d("dbg..", "连接中继超时");
                    uiHandler.sendEmptyMessage(6);
                    gotoMain(0);
                }
                break;
            case UBICAPIs.CLI_SESSION_P2P:
            case UBICAPIs.CLI_SESSION_LAN:
                if (uid.equals(boxUid)) {
                    Log.d("dbg..", "局域网上线，开始添加中继");
                    addDeviceToServer();
                }
                break;
            case UBICAPIs.CLI_WRONG_VIEWACCPWD:
                uiHandler.sendEmptyMessage(8);
                break;
        }
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int nIOCtrlType, byte[] nArrayData, int nSizeOfArrayData) {
        // IOCTRL 131 carries relay Wi-Fi credentials, which are parsed on the UI thread through
        // message 13. IOCTRL 33 ends setup, and IOCTRL 35 carries the relay's device list, which
        // is read into bellDeviceList on the UI thread, where the server sync reads it.
        if (nIOCtrlType == 131) {
            Message m = new Message();
            m.obj = nArrayData;
            m.what = 13;
            uiHandler.sendMessage(m);
        }
        // IOCTRL 37 is only logged.
        if (nIOCtrlType == 37) {
            Log.d("dbg..", "添加设备完成");
        }
        if (nIOCtrlType == 33) {
            // Removing message 6 first keeps the 30-second timeout from closing the screen after
            // setup has succeeded. Message 10 then asks the user to go on to step 4.
            uiHandler.removeMessages(6);
            uiHandler.sendEmptyMessage(10);
            Log.d("dbg..", "配置中继完成");
            // From here the box session uses the password set during setup instead of admin.
            boxDevice.deviceInfo.viewPassword = password;
            uiHandler.sendEmptyMessage(1);
        }
        if (nIOCtrlType == 35) {
            // The list is rebuilt on the main thread, since bellDeviceList is also read there by
            // the adapter and the server sync.
            runOnUiThread(() -> {
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessage(1);
                // Byte 4 holds the count as a signed byte, so a value above 127 reads as negative
                // and ends as 0 after the clamp below.
                bellCount = (nArrayData != null && nArrayData.length > 4) ? nArrayData[4] : 0;
                Log.d("dbg..", "中继搜索到设备列表,count=" + bellCount);
                // Holds at most 8 entries of 24 bytes each, copied from offset 8 of the payload.
                byte[] cam = new byte[24 * 8];
                byte[] uidString = new byte[20];
                // Copies only what the payload has after its 8-byte header, capped at 192 bytes; a
                // null or short payload copies nothing.
                int camLen = nArrayData == null ? 0 : Math.min(cam.length, Math.max(0, nArrayData.length - 8));
                if (camLen > 0) {
                    System.arraycopy(nArrayData, 8, cam, 0, camLen);
                }
                // The count is limited to the whole entries actually copied. Example: a 56-byte
                // payload gives camLen 48, so even a count of 5 reads only 2 entries.
                bellCount = Math.max(0, Math.min(bellCount, camLen / 24));
                bellDeviceList.clear();
                dismissWaitDialog();
                for (int i = 0; i < bellCount; i++) {
                    try {
                        // Entry layout: bytes 0 to 19 hold the uid, byte 20 the type, and bytes 22
                        // and 23 a little-endian status short. uidString is reused, but all 20
                        // bytes are overwritten for each entry.
                        byte[] camNode = new byte[24];
                        System.arraycopy(cam, i * 24, camNode, 0, 24);
                        System.arraycopy(camNode, 0, uidString, 0, 20);
                        String uid = new String(uidString, "UTF-8");
                        byte type = camNode[20];
                        short status = Packet.byteArrayToShort_Little(camNode, 22);
                        Log.d("dbg..", "中继搜索到设备列表:uid=" + uid + ",type=" + type + ",state=" + status);
                        // Each entry becomes a session with the view password admin. The server
                        // sync later sets its nickName when the uid matches.
                        CameraSession c = new CameraSession(BoxCableReady.this, uid, "admin");
                        c.uid = uid;
                        c.deviceInfo.UUID = uid;
                        c.deviceInfo.UID = uid;
                        c.deviceInfo.status = status;
                        c.deviceInfo.viewPassword = "admin";
                        bellDeviceList.add(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Message 4 shows the new list and starts the server sync.
                uiHandler.sendEmptyMessage(4);
            });
        }
    }

    /**
     * Login results are not used by this screen.
     */
    @Override
    public void DeviceLoginCallbackToUiInterface(String uuid, byte[] nLoginInfo,
                                                 String bindPrefix) {
    }
}
