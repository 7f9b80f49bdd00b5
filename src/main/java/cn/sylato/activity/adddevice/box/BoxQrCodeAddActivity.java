/*
 * Shows a QR code that carries a Wi-Fi name, a key and the box uid, and lists the cameras the box
 * reports. onCreate draws a default code from the uid, registers this activity for ioctrl replies
 * and asks the box for its device state and Wi-Fi status. A cmd 131 reply is parsed on the UI
 * thread and redraws the code with the SSID and key the box sent. A cmd 35 reply rebuilds
 * deviceList and the box's bell list, then fetches the server device list to sync names and the
 * local store before message 0 refreshes the adapter.
 */
package cn.sylato.activity.adddevice.box;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.BoxBell;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceListJsonBean.DeviceList;
import cn.sylato.bean.json.DeviceListJsonBean.DeviceList.Result;
import cn.sylato.bean.json.DeviceListJsonBean.DeviceList.Result.DData.DList;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.BoxDeviceListAdapter;

import com.cysatec.api.ApiEndpoints;
import com.cysatec.CameraSession;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;
import com.cysatec.dialog.DialogHelper;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.Packet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class BoxQrCodeAddActivity extends BaseActivity implements View.OnClickListener, IoctrlCallback {

    @BindView(R.id.fq_code_iv)
    public ImageView qr_code_iv;
    @BindView(R.id.finish_btn)
    public TextView finishBtn;
    @BindView(R.id.dev_lv)
    public ListView deviceLv;
    Bitmap bitmap;
    private DeviceStore deviceDB;
    private List<CameraSession> deviceList = new ArrayList<>();
    private BoxDeviceListAdapter adapter;
    String boxUid;
    private CameraSession boxDevice;
    /**
     * Created with the activity, so messages run on the main looper: what 0 refreshes the list, 1
     * shows a bind result dialog, and 2 parses the box's Wi-Fi reply.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0://加载我的设备列表
                    adapter.setData(deviceList);
                    break;
                case 1://绑定设备提示
                    int errno = msg.arg1;
                    String uid = (String) msg.obj;
                    String tip;
                    // arg1 holds the error number and obj the uid. -1 gets the removal-failure
                    // text and 30011 a text without the uid. Any other code gets the retry text
                    // with the number appended, so 30020 ends in ":30020".
                    if (errno == -1) {
                        tip = uid + "\n" + getString(R.string.remove_camera_failed);
                    } else {
                        switch (errno) {
                            case 30011:
                                tip = getString(R.string.add_camera_other);
                                break;
                            case 30012:
                                tip = uid + "\n" + getString(R.string.add_camera_setup_family_err);
                                break;
                            default:
                                tip = uid + "\n" + getString(R.string.add_camera_bind_fail_retry) + ":" + errno;
                                break;
                        }
                    }
                    // Any dialog already showing is dismissed first so the tip does not stack on
                    // top of it.
                    if (DialogHelper.getInstance().dialog != null && DialogHelper.getInstance().dialog.isShowing()) {
                        DialogHelper.getInstance().dialog.dismiss();
                    }
                    DialogHelper.getInstance().showTextTipDialog(BoxQrCodeAddActivity.this,
                            tip, getString(R.string.ok), null);
                    break;
                case 2://盒子返回的wifi名称和密码
                    byte[] acceptByte = (byte[]) msg.obj;
                    // Layout as read here: byte 0 is the SSID length, byte 1 is the key length
                    // plus one, the SSID starts at offset 4 and the key at offset 68. Both bounds
                    // are checked before copying, so a short reply or a negative length drops the
                    // message instead of throwing.
                    if (acceptByte == null || acceptByte.length < 4) {
                        break;
                    }
                    // ssidLen is a signed byte, so a value above 127 reads as negative and is
                    // rejected below.
                    byte ssidLen = acceptByte[0];
                    int temp = acceptByte[1];
                    int cmd = acceptByte[2];
                    // Example: byte 1 = 9 gives pskLen 8, so the key is bytes 68 to 75 and the
                    // reply must be at least 76 bytes long.
                    int pskLen = temp - 1;
                    if (ssidLen < 0 || pskLen < 0
                            || 4 + ssidLen > acceptByte.length
                            || 68 + pskLen > acceptByte.length) {
                        break;
                    }

                    byte[] ssidb = new byte[ssidLen];
                    System.arraycopy(acceptByte, 4, ssidb, 0, ssidb.length);

                    byte[] pskb = new byte[pskLen];
                    System.arraycopy(acceptByte, 68, pskb, 0, pskLen);

                    String ssid = ByteUtil.getString(ssidb);
                    String psk = ByteUtil.getString(pskb);
                    Log.d("tian..", "ssid=" + ssid + ",ssidLen=" + ssidLen + "." + "pskLen=" + pskLen);
                    // Replaces the default code drawn in onCreate.
                    createQRImage(ssid, ssidLen, psk, pskLen);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_box_qr);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_device_2));
        // Requires a uid extra that matches a shared device in DeviceRegistry, because boxDevice
        // is used without a null check at the end of onCreate.
        boxUid = getIntent().getStringExtra("uid");
        boxDevice = DeviceRegistry.findSharedByUid(boxUid);
        deviceDB = new DeviceStore(this);
        initView();
        // Registers before the requests below are sent so their replies reach
        // IOCtrlResultCallback.
        initCallback();
        UbiaUtil.setMaxScreenBrightness(this);
        //请求盒子下的摄像机列表
        boxDevice.sessionHelper.requestDeviceState();
        // Replies handled in IOCtrlResultCallback rebuild the list (cmd 35) and redraw the code
        // (cmd 131).
        boxDevice.sessionHelper.requestWifiStatus();
    }

    private void initView() {
        findViewById(R.id.camera_saveqr_rl).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
        adapter = new BoxDeviceListAdapter(this);
        deviceLv.setAdapter(adapter);
        createDefaultQRImage();
    }

    private void createDefaultQRImage() {

        // Needs a boxUid of at least 13 characters. For a 20-character uid the key is its last 8
        // characters upper-cased, and the SSID is the fixed prefix plus the first 4 characters.
        String ssid = "URelay-" + boxUid.substring(0, 4);
        char ssidLen = (char) boxUid.length();
        String psk = boxUid.substring(12).toUpperCase();
        char pskLen = (char) psk.length();
        createQRImage(ssid, ssidLen, psk, pskLen);

    }

    private void gotoMain() {
        finish();
    }

    //从服务器加载摄像机列表，同步盒子下摄像机的信息
    private void loadMyCameraListFromWebServer() {
        // Asks for page 1 of the account's device list, using the stored token.
        String token = getHelper().getConfig("TOKEN");
        DeviceListJsonBean deviceListJsonBean = new DeviceListJsonBean();
        DeviceList deviceList = deviceListJsonBean.new DeviceList();
        deviceList.setPage(1);
        deviceList.setToken(token);
        ApiEndpoints.getInstance().getDeviceList(this, deviceList, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String rs = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(rs);
                    String result = json.toString();
                    Log.d("tian..getMyDeviceList", "code=" + json.optInt("code"));
                    if (json.optInt("code") == 0) {//成功
                        // Gson maps the whole response onto Result. Message 0 is posted whenever
                        // data is present, even if its list is null.
                        Result result2 = new Gson().fromJson(result, Result.class);
                        if (result2.getData() != null) {
                            List<DList> list = result2.getData().getList();
                            if (list != null) {

                                for (int k = 0; k < list.size(); k++) {

                                    // Each server device is acted on only when a camera with the
                                    // same uid is already in the box's list.
                                    String did = list.get(k).getDevice_uid();
                                    String name = list.get(k).getName();
                                    String cam_pwd = list.get(k).getCam_pwd();
                                    String cam_user = list.get(k).getCam_user();
                                    String location = list.get(k).getLocation();
                                    int zone_id = list.get(k).getZone_id();
                                    int family = list.get(k).getFamily();

                                    CameraSession device = new CameraSession(BoxQrCodeAddActivity.this);
                                    device.uid = did;
                                    device.deviceInfo.nickName = name;
                                    device.deviceInfo.viewAccount = cam_user;
                                    device.deviceInfo.viewPassword = cam_pwd;
                                    device.deviceInfo.UID = did;
                                    device.deviceInfo.location = location;
                                    device.deviceInfo.zoneid = zone_id;
                                    device.deviceInfo.familyId = family;

                                    // Written with the outer class name because the local
                                    // DeviceList named deviceList above shadows the field.
                                    for (CameraSession camera : BoxQrCodeAddActivity.this.deviceList) {

                                        if (did.equals(camera.uid)) {
                                            //盒子下局域网摄像机
                                            if (boxUid.equals(list.get(k).getBelong())) {
                                                // For a camera the server says belongs to this box,
                                                // a new one is added to the local store and a known
                                                // one gets the server name and password.
                                                // Integer.valueOf throws on a non-numeric model
                                                // number, which the outer catch turns into a
                                                // dismissed wait dialog with no list refresh.
                                                if (deviceDB.getDevice(did) == null) {
                                                    int model = Integer.valueOf(list.get(k).getModel_num());
                                                    deviceDB.addDevice(name, did, boxUid, "admin", cam_pwd, 2, 3, 19, 1, "1", "admin", 1,
                                                            zone_id, "", model, family);
                                                } else {//把webserver上摄像机昵称名称同步到本地数据库，

                                                    deviceDB.updateDevice(did, name, cam_pwd, 1, zone_id, "", true, 1);
                                                }
                                            } else {
                                                // A camera in the box's list that the server ties to
                                                // another owner, with status 0 or 1, is passed to
                                                // setDeviceName on the box and a fresh state request
                                                // follows. The return leaves onSuccess at once,
                                                // which skips the name sync, message 0 and
                                                // super.onSuccess.
                                                if (camera.deviceInfo.status == 1 || camera.deviceInfo.status == 0) {
                                                    //删除盒子下的其它摄像机
                                                    boxDevice.sessionHelper.setDeviceName(camera.uid);
                                                    boxDevice.sessionHelper.requestDeviceState();
                                                    return;
                                                }
                                            }
                                            //同步服务器的名字
                                            camera.deviceInfo.nickName = name;
                                        }

                                    }
                                }
                            }

                            uiHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e1) {

                    // A parse error or a bad model number ends here. The wait dialog is dismissed
                    // and the list keeps its last content.
                    e1.printStackTrace();
                    dismissWaitDialog();
                }
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, byte[] responseBody,
                                  Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Log.d("tian..getMyDeviceList", String.valueOf(error.getMessage()));
                // String.valueOf turns a null message into the text "null".
                dismissWaitDialog();
            }
        });

    }

    public void createQRImage(String ssid, int ssidLen, String psk, int pskLen) {
        // The payload is ";" + SSID + one length char + key + one length char + uid, where each
        // length char is the length plus 0x30. For example, an 8-character key gives '8' and a
        // 20-character uid gives 'D' (0x44). The ssidLen argument is not part of the string.
        String mStrings = ";" + ssid + (char) (pskLen + 0x30) + psk + (char) (boxUid.length() + 0x30) + boxUid;
        mStrings = StringUtils.replaceNewLine(mStrings);
        try {
            Map<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            //设置字符编码
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //生成QR二维码数据––这里只是得到一个编码后的数据矩阵
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // The matrix is requested at the same 640 by 640 size that the pixel loop below reads
            // cell by cell.
            BitMatrix bm = qrCodeWriter.encode(mStrings, BarcodeFormat.QR_CODE, 640, 640, hst);
            //开始利用二维码数据创建Bitmap图片，分别设为黑白
            int w = 640;
            int h = 640;
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bm.get(x, y)) {
                        // Set modules become opaque black and the rest opaque white. The pixels
                        // are stored row by row, so index y*w+x matches setPixels with stride w.
                        pixels[y * w + x] = 0xff000000;

                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            qr_code_iv.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCallback() {
        IoctrlCallbackHolder.getInstance().setListener(this);
    }

    @Override
    public void onPause() {
        // Every pause reports RESULT_CANCELED, including the one as the activity finishes, so the
        // caller gets that result from this screen.
        setResult(RESULT_CANCELED);
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back falls through to finish_btn, so both close the screen. camera_saveqr_rl has a
            // listener but no case here, so clicks on it do nothing.
            case R.id.back:

            case R.id.finish_btn:
                finish();
                break;

        }
    }

    /**
     * Called off the UI thread. Cmd 131 is handed to uiHandler, and cmd 35 changes deviceList on
     * the UI thread, where the adapter and the server sync read it.
     */
    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int cmd, byte[] data, int len) {
        // Hands the raw reply to uiHandler as message 2 so it is parsed on the UI thread.
        if (cmd == 131) {
            Message msg = new Message();
            msg.obj = data;
            msg.what = 2;
            uiHandler.sendMessage(msg);
        }
        if (cmd == 35) {
            runOnUiThread(() -> {
                // Layout: byte 4 holds the camera count, and up to eight 24-byte entries start at
                // offset 8. Each entry has a 20-byte uid and a little-endian status short at
                // offset 22.
                if (data == null || data.length < 8 + 192) {
                    return;
                }
                byte ssidLen = data[4];
                byte[] idb = new byte[192];
                byte[] uid = new byte[20];
                System.arraycopy(data, 8, idb, 0, idb.length);

                // Both lists are cleared and rebuilt from scratch on each reply, so a camera
                // absent from the reply disappears from the screen and from the box's bells.
                deviceList.clear();
                boxDevice.boxBells.clear();
                // The loop stops at the reported count or at the 8 entries that fit in 192 bytes,
                // whichever is smaller. A count that reads negative gives no entries. For example,
                // a count of 3 reads the entries at 0, 24 and 48.
                for (int k = 0; k < ssidLen && (k + 1) * 24 <= idb.length; k++) {
                    try {
                        byte[] devInfo = new byte[24];
                        System.arraycopy(idb, k * 24, devInfo, 0, devInfo.length);
                        System.arraycopy(devInfo, 0, uid, 0, 20);
                        String deviceuid = new String(uid, "UTF-8");
                        short status = Packet.byteArrayToShort_Little(devInfo, 22);
                        Log.d("tian..boxlist", "uid=" + deviceuid + ",state=" + status);
                        DeviceStore store = new DeviceStore(this);
                        // A camera already in the local store is reused as stored and keeps its
                        // nickname. Only a new one gets the status from the reply, and it starts
                        // with its uid as its nickname.
                        CameraSession device = store.getDevice(deviceuid);
                        if (device == null) {
                            device = new CameraSession(this);
                            device.deviceInfo.status = status;
                            device.uid = deviceuid;
                            device.deviceInfo.nickName = deviceuid;
                        }
                        deviceList.add(device);
                        BoxBell bell = new BoxBell(deviceuid, device.deviceInfo.nickName, status, 1);
                        boxDevice.boxBells.add(bell);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Runs after the list is rebuilt, so the server sync matches against the current
                // box cameras.
                loadMyCameraListFromWebServer();
            });
        }
    }

}
