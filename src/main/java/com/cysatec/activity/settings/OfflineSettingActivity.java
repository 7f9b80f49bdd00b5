/*
 * Settings screen for an offline device. It loads the stored record named by the dev_uid intent
 * extra, shows the offline scroll view, and sends taps on its rows through onClick to QR sharing,
 * tag sharing, SIM flow info, cloud service purchase, notification type selection or deletion.
 * When the camera has a belong value, the matching local box session is connected during setup and
 * disconnected in onDestroy. Server calls use JsonHttpResponseHandler callbacks that show and
 * dismiss a wait dialog. The chosen notification type returns through onActivityResult under
 * request code 11 and is saved in preferences per device.
 */
package com.cysatec.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.SimCardInfoActivity;
import cn.sylato.activity.adddevice.QrCodeShareInfoActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.activity.share.TagListActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.DialogUtil;

import com.cysatec.api.DeviceApi;
import com.cysatec.activity.ViewOfSettingSelect;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.database.DeviceStore;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class OfflineSettingActivity extends BaseActivity implements View.OnClickListener
        , DeviceUiCallback, 	IoctrlCallback{

    /**
     * Labels for the notification type picker, loaded from a string array. Under the OPPO push
     * condition the list is cut to its first two entries, so indexes returned by the picker refer
     * to this possibly shortened array.
     */
    String [] messageTypes;//消息提示类型

    private CameraSession device;
    private String deviceUid;
    private DeviceStore deviceHelper;
    private String logTag = "dev..OfflineSettings";
    private DeviceServiceJsonBean.Resp.DataBean deviceService;
    /**
     * Session of the box the camera belongs to. It stays null when the camera has no belong value
     * or no local box record matches.
     */
    private CameraSession boxDevice;
    /**
     * Any message shows the wait dialog. queryDeviceService posts one with a 500 ms delay and
     * removes it when the request completes, so the dialog appears only if the reply takes longer
     * than that.
     */
    Handler handler= new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            showWaitDialog();
            return false;
        }
    });
    @BindView(R.id.qr_tv)
    public TextView qrTv;
    @BindView(R.id.setting_qr_rl)
    public RelativeLayout qrRl;
    @BindView(R.id.setting_flow_rl)
    public RelativeLayout flowRl;
    @BindView(R.id.setting_share_rl)
    public RelativeLayout shareRl;
    @BindView(R.id.setting_delete_rl)
    public Button deleteBtn;
    @BindView(R.id.uid_tv)
    public TextView uidTv;
    @BindView(R.id.iccid_tv)
    public TextView iccidTv;
    @BindView(R.id.setting_cloud_rl)
    public RelativeLayout cloudRl;
    @BindView(R.id.cloud_tv)
    public TextView cloudTv;
    @BindView(R.id.setting_call_rl)
    public RelativeLayout callRl;
    @BindView(R.id.setting_call_tv)
    public TextView callTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, because initViews reads the device fields that
        // initData loads.
        this.setContentView(R.layout.activity_device_setting);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.page25_base));
        initData();
        initViews();
    }

    private void initData(){
        deviceHelper = new DeviceStore(this);
        messageTypes = getResources().getStringArray(R.array.messagetype);
        Log.d("dev..initData",UbiaApplication.isOppo()+".."+UbiaApplication.isInitOPPOPush);

        // Trimming keeps only the first two labels, so the string array must hold at least two.
        // DefaultReceiverType is set to 1 application-wide here.
        if(UbiaApplication.isOppo() && UbiaApplication.isInitOPPOPush) {
            messageTypes = new String[]{messageTypes[0], messageTypes[1]};
            UbiaApplication.DefaultReceiverType = 1;
        }

        deviceUid = this.getIntent().getStringExtra("dev_uid");
        uidTv.setText(deviceUid);
        // The intent must carry the uid of a stored device, because device is dereferenced right
        // away and every later handler uses it.
        device = deviceHelper.getDevice(deviceUid);
        Log.d("dev..","device="+device.uid+"..owner = " + device.deviceInfo.owner);
        // A camera that belongs to a box: the box is connected so it can drop the camera on deletion.
        if(!StringUtils.isEmpty(device.deviceInfo.belong)){
            // UI and ioctrl callbacks are routed to this activity only for cameras with a belong
            // value; other cameras register neither.
            DeviceUiCallbackHolder.getInstance().setListener(this);
            IoctrlCallbackHolder.getInstance().setListener(this);
            boxDevice = deviceHelper.getLocalBoxDevice(device.deviceInfo.belong);
            Log.d("dev..delete","boxDevice="+boxDevice);
            if(boxDevice !=null){
                boxDevice.connect();
            }
        }
    }

    private void initViews(){
        findViewById(R.id.deviceonline_scrollview).setVisibility(View.GONE);
        findViewById(R.id.deviceoffline_scrollview).setVisibility(View.VISIBLE);

        // Any exception here is only printed, which leaves the views from the failing step onward
        // unconfigured.
        try {
            cloudRl.setOnClickListener(this);

            // An owner value of 0 shows the QR share entry and hides tag sharing; any other value
            // does the reverse, so one of the two is visible.
            if(device.deviceInfo.owner == 0) {
                shareRl.setVisibility(View.GONE);
                qrRl.setVisibility(View.VISIBLE);
                qrRl.setOnClickListener(this);
            }else{
                qrRl.setVisibility(View.GONE);
                shareRl.setVisibility(View.VISIBLE);
                shareRl.setOnClickListener(this);
            }
            // without an ICCID the SIM flow entry is hidden
            if (StringUtils.isEmpty(device.deviceInfo.iccid)
                    && (device.deviceInfo.zoneid != 1 || device.deviceInfo.zoneid != 4)) {
                flowRl.setVisibility(View.GONE);
            } else {
                iccidTv.setText(device.deviceInfo.iccid);
            }

            deleteBtn.setOnClickListener(this);
            callRl.setOnClickListener(this);
            flowRl.setOnClickListener(this);
        }catch (Exception e){e.printStackTrace();}
    }

    private void openQrCodeShare(){
        // Passes the uid, view password, zone id and hardware package from the stored record, with
        // isShare set to true.
        startActivity(new Intent(this, QrCodeShareInfoActivity.class)
                .putExtra("uid", deviceUid)
                .putExtra("password", device.deviceInfo.viewPassword)
                .putExtra("zoneId", device.deviceInfo.zoneid)
                .putExtra("pkg", device.deviceInfo.hardware_pkg)
                .putExtra("isShare",true));
    }

    /**
     * Asks the server for this uid's cloud service data and opens PayServiceActivity for each
     * returned entry whose uid equals deviceUid. A nonzero code only closes the dialog. A zero
     * code with no data list shows the server message.
     */
    private void queryDeviceService(){
        DeviceServiceJsonBean deviceServiceJsonBean= new DeviceServiceJsonBean();
        deviceServiceJsonBean.setUuid(SharedPreferencesMaganger.getUUID(this));
        deviceServiceJsonBean.setUid(new String[]{deviceUid});
        httpClient.getDeviceService(this,deviceServiceJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                handler.sendEmptyMessageDelayed(0,500);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "getDeviceService response:" + response.toString());
                int code = response.optInt("code");
                String msg = response.optString("msg");
                dismissWaitDialog();
                handler.removeMessages(0);
                if (code == 0) {
                    DeviceServiceJsonBean.Resp resp = new Gson().fromJson(response.toString(), DeviceServiceJsonBean.Resp.class);
                    List<DeviceServiceJsonBean.Resp.DataBean> dataBeans = resp.getData();
                    if (dataBeans != null) {
                        for (DeviceServiceJsonBean.Resp.DataBean dataBean : dataBeans) {
                            if(dataBean.getUid().equals(deviceUid)) {
                                deviceService = dataBean;
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // deviceService was just assigned from the matched entry. The
                                // slist extra carries it to PayServiceActivity together with the
                                // uid and nickname.
                                if (deviceService != null) {
                                    bundle.putSerializable("slist", deviceService);
                                }
                                bundle.putSerializable("uid", deviceUid);
                                bundle.putSerializable("name", device.deviceInfo.nickName);
                                intent.putExtras(bundle);
                                intent.setClass(OfflineSettingActivity.this, PayServiceActivity.class);
                                startActivity(intent);
                            }
                        }
                    }else{
                        getHelper().showMessage(msg);
                    }

                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                handler.removeMessages(0);
                dismissWaitDialog();
            }
        });
    }
    /**
     * 跳转选择设置页面
     */
    private void openSelectPage(String[] item, String value, int code){
        // The request code is also sent as the code extra and is returned to onActivityResult,
        // which handles only 11. The text extra carries the label currently shown.
        Intent intent = new Intent();
        intent.setClass(this, ViewOfSettingSelect.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code",code);
        bundle.putStringArray("item", item);
        bundle.putString("text", value);
        bundle.putString("title", getString(R.string.page10_call_alert));
        intent.putExtras(bundle);
        startActivityForResult(intent, code);
    }
    /**
     * The dialog reports its choice as a string. "1" deletes with cloud data cleared, and any
     * other value deletes without clearing it. The no-argument commit and cancel do nothing.
     */
    private void showDeleteDialog(){
        DialogUtil.getInstance().deleteDeviceDialog(this, device.deviceInfo.owner, 0, new DialogUtil.DialogCallback() {
            @Override
            public void commit(String result) {
                if(result.equals("1")){
                    deleteDevice(true);
                }else{
                    deleteDevice(false);
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void commit() {

            }
        });
    }

    /**
     * Sends the delete request with the clear_cloud flag. On code 0 it removes the device locally,
     * returns RESULT_OK to the caller and closes the screen. Otherwise the screen stays open with
     * the removal failure message.
     */
    private void deleteDevice(final boolean deleteCloud){


        DeviceApi deviceApi = DeviceApi.getInstance();
        DeviceAddBean deleteDeviceBean = new DeviceAddBean();
        deleteDeviceBean.setUuid(SharedPreferencesMaganger.getUUID(this));
        deleteDeviceBean.setUid(deviceUid);
        deleteDeviceBean.setClear_cloud(deleteCloud);
        deviceApi.deleteDevice(this, deleteDeviceBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                String content = response.toString();
                Log.d("dev..delete",content);
                if(content!=null){
                    int code =response.optInt("code");
                    if(code==0){
                        removeDeviceLocally();
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        getHelper().showMessage(getString(R.string.remove_camera_failed));
                    }

                }else{
                    getHelper().showMessage(getString(R.string.remove_camera_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject response) {
                // Transport failures show the network error text rather than the removal failure
                // text.
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.login_neterror));
            }
        });

    }

    /**
     * Runs only after the server confirmed deletion. It passes the camera uid to the box session,
     * then drops the device from the in-memory registry, its notification tag, its country code
     * preference keyed by the upper-cased uid, and the device store.
     */
    private void removeDeviceLocally(){


        if(boxDevice!=null){
            boxDevice.sessionHelper.setDeviceName(device.uid);
        }
        DeviceRegistry.devices.remove(device);
        NotificationTagManager.getInstance().removeTag(deviceUid);
        PreferenceUtil.getInstance().remove("COUNTRYCODE" + deviceUid.toUpperCase());
        DeviceStore deviceDao = new DeviceStore(this);
        deviceDao.removeDevice(deviceUid);
    }


    private void openTagList(){
        DeviceRegistry.findByUid(deviceUid);
        startActivity(new Intent(this, TagListActivity.class).putExtra("uid", deviceUid));
    }

    /**
     * Rows are told apart by view id; ids without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_call_rl:
                openSelectPage(messageTypes, callTv.getText().toString(), 11);
                break;
            case R.id.setting_cloud_rl:
                queryDeviceService();
                break;
            case R.id.setting_delete_rl:
                showDeleteDialog();
                break;
            case R.id.setting_flow_rl:
                Intent intent = new Intent();
                intent.putExtra("iccid",device.deviceInfo.iccid);
                intent.putExtra("uid",device.uid);
                Log.d("dev..","iccid="+device.deviceInfo.iccid+",uid="+device.uid);
                intent.setClass(this, SimCardInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_share_rl:
                openTagList();
                break;

            case R.id.setting_qr_rl:
                openQrCodeShare();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker that returns no data changes nothing, and a missing result extra falls back to
        // index 0. For request 11 the index is stored under MESSAGETYPE_CHECK plus the uid and
        // must lie within messageTypes, including its trimmed OPPO form.
        if(data!=null) {
            int index = data.getIntExtra("result", 0);
            Log.d(logTag, "onActivityResult result=" + index);
            switch (requestCode) {
                case 11:
                    PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK" + deviceUid, index);
                    callTv.setText(messageTypes[index]);

                    break;
            }
        }
    }



    @Override
    public void IOCtrlResultCallback(int sid, int avIndex, int ioType, byte[] data, int dataSize) {
        // Logs 8 bytes starting at offset 5 of the reply, so data must hold at least 13 bytes or
        // arraycopy throws. ioType is not checked, so every ioctrl reply is handled the same way.
        byte[] dst = new byte[8];
        System.arraycopy(data, 5, dst, 0,8);
        Log.d("dev..","IOCtrlResultCallback."+ ByteUtil.getString(dst));
    }
    @Override
    protected void onDestroy() {
        // Only a box session that is still connected is disconnected.
        if(boxDevice !=null && boxDevice.connected){
            boxDevice.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Required by DeviceUiCallback; login and state updates are ignored on this screen.
     */
    @Override
    public void DeviceLoginCallbackToUiInterface(String did, byte[] data,
                                                 String result) {
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String did, int state) {

    }



}
