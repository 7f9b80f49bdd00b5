/*
 * Lists the users a device is shared with, and lets the owner revoke a share or start a new one.
 * The device uid comes from the launching intent. Every onResume asks the server for the share
 * list, which replaces userList and refreshes the adapter and the count label. A row's click
 * listener revokes that user's share and then reloads the list, and the share button opens the QR
 * share screen for the device. Each request shows a wait dialog that its response handler
 * dismisses.
 */
package cn.sylato.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.activity.adddevice.QrCodeShareInfoActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.ShareListAdapter;

import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.fragment.MainCameraFragment;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareListActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.share_btn)
    public Button shareBtn;
    @BindView(R.id.shared_lv)
    public ListView shareLv;
    @BindView(R.id.device_name_tv)
    public TextView deviceNameTv;
    @BindView(R.id.shared_tv)
    public TextView sharedTv;

    /**
     * Device uid from the "uid" intent extra. It may be null, in which case the device name is not
     * filled in.
     */
    private String uid;
    private ShareListAdapter shareListAdapter;
    private DeviceInfo deviceInfo;
    private DeviceApi client = DeviceApi.getInstance();
    /**
     * Current share list. Each successful fetch replaces it as a whole, and revoking indexes it by
     * row position.
     */
    List<ShareJsonBean.Resp.DataBean> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_share_list);
        super.onCreate(savedInstanceState);
        shareBtn.setOnClickListener(this);

        uid = getIntent().getStringExtra("uid");
        Log.d("dev..","share:"+uid);
        setTitle(getString(R.string.share_tag_manager));

        initView();

    }

    private void initView() {
        shareListAdapter = new ShareListAdapter(this, new PauseShareClickListener());
        shareLv.setAdapter(shareListAdapter);

        shareLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });
        // The name is shown only when a uid was given and MainCameraFragment knows that device;
        // otherwise the label keeps its layout text.
        if (uid!=null){
            CameraSession camera = MainCameraFragment.findDeviceByUid(uid);
            if (null != camera){
                deviceInfo=camera.deviceInfo;
                deviceNameTv.setText(deviceInfo.nickName);
            }
        }
    }


    @Override
    public void onResume() {
        // Also runs on the first resume, so the list is loaded when the screen opens and reloaded
        // whenever the user comes back to it.
        getShareUser();
        super.onResume();
    }

    /**
     * Given to the adapter. The row view's tag must hold the row position as an Integer, because
     * the cast unboxes it and a null tag would throw.
     */
    class PauseShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            pauseShare(position);

        }
    }

    /**
     * Revokes the share of the user at the given row by sending the owner's UUID, the device uid
     * and that user's UUID to deleteDevice. The position indexes userList, so it must match the
     * list last passed to the adapter.
     */
    private void pauseShare(int position) {
        DeviceAddBean deviceShareJsonBean = new DeviceAddBean();
        deviceShareJsonBean.setUuid(SharedPreferencesMaganger.getUUID(ShareListActivity.this));
        deviceShareJsonBean.setUid(uid);
        deviceShareJsonBean.setFriend_uuid(userList.get(position).getUuid());
        client.deleteDevice(this, deviceShareJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..","pauseShare response:"+response.toString());
                dismissWaitDialog();
                // Reloads from the server instead of removing the row locally, so the list and the
                // count follow the server's state.
                getShareUser();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog();
            }

        });

    }

    /**
     * Fetches this device's share list for the owner UUID. Code 0 is parsed with Gson into a new
     * userList; any other code shows the server's msg.
     */
    private void getShareUser() {
        ShareJsonBean shareJsonBean = new ShareJsonBean();
        shareJsonBean.setUid(uid);
        shareJsonBean.setUuid(SharedPreferencesMaganger.getUUID(ShareListActivity.this));
        client.getDeviceShares(this, shareJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..","getShareUser response:"+response.toString());
                try {
                    if (response.optInt("code")==0) {
                        ShareJsonBean.Resp resp = new Gson().fromJson(response.toString(), ShareJsonBean.Resp.class);
                        userList = resp.getData();
                        shareListAdapter.setData(userList);
                        sharedTv.setText(String.valueOf(userList.size()));
                        shareListAdapter.notifyDataSetChanged();
                    } else {
                        getHelper().showMessage(response.optString("msg"));
                    }
                } catch (Exception e) {
                    // Reached when parsing or the update fails, for example when a null data list
                    // makes size() throw. The msg is shown if the response has one.
                    try {
                        String msg = response.getString("msg");
                        getHelper().showMessage(msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } finally {
                        // Runs even when msg is absent, so any failure in this branch closes the
                        // activity.
                        finish();
                    }
                } finally {
                    // Dismisses the wait dialog on every success path, including both error
                    // branches.
                    dismissWaitDialog();
                }
            }


            // A failed request only hides the dialog, and the previous list stays on screen.
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog();
            }

        });
    }



    private void initData() {
        sharedTv.setText(String.valueOf(userList.size()));
        shareListAdapter.setData(userList);
        if (uid!=null){
            CameraSession camera = MainCameraFragment.findDeviceByUid(uid);
            if (null != camera){
                deviceInfo=camera.deviceInfo;
                deviceNameTv.setText(deviceInfo.nickName);
            }
        }
    }



    /**
     * Handles the share button. It sends the registered device's uid, view password, zone id and
     * hardware package, with isShare true, to the QR share screen.
     */
    @Override
    public void onClick(View v) {
        // Does nothing when the registry does not hold this uid.
        CameraSession c = DeviceRegistry.findByUid(uid);
        if (c == null) {
            return;
        }
        startActivity(new Intent(this, QrCodeShareInfoActivity.class)
                .putExtra("uid", uid)
                .putExtra("password", c.deviceInfo.viewPassword)
                .putExtra("zoneId", c.deviceInfo.zoneid)
                .putExtra("pkg", c.deviceInfo.hardware_pkg)
                .putExtra("isShare", true));
    }
}
