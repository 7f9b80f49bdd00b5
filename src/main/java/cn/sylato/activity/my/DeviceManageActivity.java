/*
 * Shows one list of cameras that merges the devices held in the local registry with the devices
 * the server holds for this phone's UUID, and lets the user upload a row to the server. initData
 * builds rows from DeviceRegistry and then calls getServiceDevice, which posts the uuid plus those
 * rows. On a reply with code 0 it hands the server list to getDeviceList, which merges the two by
 * uid. The merged list replaces deviceBeanList and is pushed into the adapter, whose add button
 * calls back into onAdd. A successful add reruns initData, so the whole fetch and merge repeats.
 */
package cn.sylato.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.activity.share.ShareListActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.ServiceDeviceBean;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.DeviceManageAdapter;

import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.dialog.DialogHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeviceManageActivity extends BaseActivity implements DeviceManageAdapter.OnButtonClickListener{

    /**
     * Rows shown by the adapter; initData and getDeviceList assign a new list rather than editing
     * this one, so every replacement must also be handed to adapter.setData.
     */
    private List<ServiceDeviceBean.ListBean> deviceBeanList;

    @BindView(R.id.device_lv)
    public ListView deviceLv;
    private DeviceManageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        // initData runs before initView so that deviceBeanList exists when the adapter is built
        // around it.
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initData() {
        deviceBeanList = new ArrayList<>();

        List<CameraSession> sessions = DeviceRegistry.getDevices();
        // With an empty registry the list starts empty, but the server is still asked for its
        // devices below.
        if (sessions.size() > 0) {
            for (CameraSession session : sessions) {
                ServiceDeviceBean bean = new ServiceDeviceBean();
                ServiceDeviceBean.ListBean mListBean = bean.new ListBean();

                mListBean.setDev_name(session.deviceInfo.nickName);

                mListBean.setIcc_id(session.deviceInfo.iccid);
                mListBean.setOwner(session.deviceInfo.owner);
                // The share tag for a local row comes from stored preferences keyed by the device
                // UID, not from the session itself.
                mListBean.setShare_tag(SharedPreferencesMaganger.getShareTagName(this, session.deviceInfo.UID));
                mListBean.setZone_id(session.deviceInfo.zoneid);
                mListBean.setUid(session.deviceInfo.UID);

                deviceBeanList.add(mListBean);

            }
        }

        // The request is started here, so the adapter first shows only local rows and is refreshed
        // when the reply arrives.
        getServiceDevice();
    }

    private void initView() {
        setTitle(getString(R.string.my_device_manage));
        adapter = new DeviceManageAdapter(this, deviceBeanList);
        adapter.setOnButtonClickListener(this);
        deviceLv.setAdapter(adapter);
        // Who a camera is shared with: for the cameras on this phone that the account owns.
        deviceLv.setOnItemClickListener((parent, view, position, id) -> {
            // Server-only rows have no session in the registry, so a tap on them finds null and
            // opens nothing.
            CameraSession c = DeviceRegistry.findByUid(deviceBeanList.get(position).getUid());
            if (c != null && c.deviceInfo.owner == 1)
                startActivity(new Intent(this, ShareListActivity.class).putExtra("uid", c.uid));
        });
    }

    private void getServiceDevice() {
        ServiceDeviceBean bean = new ServiceDeviceBean();
        bean.setUuid(String.valueOf(SharedPreferencesMaganger.getUUID(this)));
        // The request body carries the local rows as well as the uuid.
        bean.setList(deviceBeanList);
        DeviceApi.getInstance().getServiceDevice(this, bean, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                dismissWaitDialog();
                String str = new String(responseBody);
                Log.d("dev..", "getServiceDevice response=" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // getInt throws when "code" is absent, which the catch below absorbs; any
                    // non-zero code leaves the list local-only.
                    int error = jsonObject.getInt("code");
                    if (error == 0) {

                        Gson gson = new Gson();
                        ServiceDeviceBean.Resp response = gson.fromJson(str, ServiceDeviceBean.Resp.class);

                        getDeviceList(response.getData().getList());

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("dev..", "addShareTag response:" + error.getMessage());
                dismissWaitDialog();
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    private void getDeviceList(List<ServiceDeviceBean.Resp.DataBean.ListBean> list) {

        List<ServiceDeviceBean.ListBean> tempList = new ArrayList<>();
        // Server rows are first copied into the local bean type so both sides can share one map.
        for (ServiceDeviceBean.Resp.DataBean.ListBean bean : list) {
            ServiceDeviceBean newBean = new ServiceDeviceBean();
            ServiceDeviceBean.ListBean mListBean  = newBean.new ListBean();

            mListBean.setUid(bean.getUid());
            mListBean.setZone_id(bean.getZone_id());
            mListBean.setShare_tag(bean.getShare_tag());
            mListBean.setOwner(bean.getOwner());
            mListBean.setIcc_id(bean.getIcc_id());
            mListBean.setDev_name(bean.getDev_name());

            tempList.add(mListBean);
        }

        // Local rows are keyed by uid; if two share a uid, the later one wins.
        Map<String, ServiceDeviceBean.ListBean> map = new HashMap<>();
        for (ServiceDeviceBean.ListBean bean : deviceBeanList) {
            map.put(bean.getUid(), bean);
        }

        // Example: local A and B, server B and C gives three rows, with B marked status 2 (present
        // on both sides), C marked status 1 (server only) and added, and A left with its status
        // untouched.
        for (ServiceDeviceBean.ListBean bean : tempList) {
            String uid = bean.getUid();
            if (map.containsKey(uid)) {
                ServiceDeviceBean.ListBean b = map.get(uid);
                if (b != null)
                    b.setStatus(2);
            } else {
                bean.setStatus(1);
                map.put(uid, bean);
            }
        }

        // Row order follows HashMap iteration, so neither the local nor the server order is kept.
        deviceBeanList = new ArrayList<>(map.values());
        adapter.setData(deviceBeanList);
    }

    private void addDeviceToServer(int position) {
        // position must index the current deviceBeanList, which may have been replaced by a merge
        // since the adapter was built.
        ServiceDeviceBean.ListBean bean = deviceBeanList.get(position);

        DeviceAddBean deviceInfo = new DeviceAddBean();
        deviceInfo.setUid(bean.getUid());
        deviceInfo.setZone_id(bean.getZone_id());
        deviceInfo.setUuid(SharedPreferencesMaganger.getUUID(this));
        deviceInfo.setOwner(bean.getOwner());
        deviceInfo.setIcc_id(bean.getIcc_id());
        deviceInfo.setDev_name(bean.getDev_name());
        deviceInfo.setApp(getString(R.string.app_name));
        DeviceApi.getInstance().addDevice(this, deviceInfo, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                dismissWaitDialog();
                String str = new String(responseBody);
                Log.d("dev..", "registerUser response:" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // optInt yields 0 when "code" is missing, so such a reply is taken as success.
                    int error = jsonObject.optInt("code");
                    if (error == 0) {
                        // initData rebuilds the local rows and starts a new server fetch; setData
                        // shows the local rows until that fetch merges again.
                        initData();
                        adapter.setData(deviceBeanList);
                    } else {
                        // The failure dialog appends the server's error code to the message.
                        DialogHelper.getInstance().showTextTipDialog(
                                DeviceManageActivity.this, getString(R.string.add_camera_bind_fail_retry) + ":" + error,
                                getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogHelper.getInstance().dismiss();
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dismissWaitDialog();
            }
        });
    }

    @Override
    public void onDel(int position) {

    }

    @Override
    public void onAdd(int position) {
        addDeviceToServer(position);
    }
}
