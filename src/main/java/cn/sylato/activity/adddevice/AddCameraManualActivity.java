/*
 * Adds a camera whose details arrive as intent extras, such as those from a scanned QR code.
 * getDeviceInfo copies the extras into fields and the form. Pressing the add button posts a
 * DeviceAddBean to the server. On a response with code 0 the device is inserted or updated in
 * DeviceStore, its tag name is saved and the earlier add-flow screens are closed. Any other code
 * shows the server's msg, and a network failure shows a generic error; both leave the user on this
 * screen.
 */
package cn.sylato.activity.adddevice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.MyProgressBar;

import com.cysatec.api.ApiConfig;
import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rey.material.app.BottomSheetDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddCameraManualActivity extends BaseActivity {

    @BindView(R.id.add_input_password_et)
    public EditText passwordEt;
    @BindView(R.id.add_input_name_et)
    public EditText nameEt;
    @BindView(R.id.add_area_tv)
    public TextView areaTv;
    @BindView(R.id.add_camera_btn)
    public Button addCameraBtn;
    /**
     * 区域框
     */
    @BindView(R.id.add_area_ll)
    public LinearLayout areaLl;

    /**
     * 得到父activity的数据
     */
    private int pkg;
    /**
     * Taken from the "installmode" extra; it stays -1 when that extra is absent or empty.
     */
    private int faceDirection = -1;
    private int maxSetupCount = 3;
    /**
     * zoneid comes from the plain "zoneid" extra. The server and database steps parse it with
     * Integer.valueOf, so it must hold a decimal integer by then.
     */
    private String zoneid, devName, password, tagName, iccid;
    private boolean isReplaceSetup;
    private String selectUidStr;
    /**
     * 选择区域dialog
     */
    private BottomSheetDialog bottomInterPasswordDialog;

    private boolean isConnected;
    private int setupCount = 0;
    private CameraSession device;
    ApiConfig httpClient = ApiConfig.getInstance();
    MyProgressBar myProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActivityManager.getAppManager().addActivity(AddCameraManualActivity.this);
        setContentView(R.layout.activity_add_manual);
        super.onCreate(savedInstanceState);
        myProgressBar = new MyProgressBar(this);
        setTitle(getString(R.string.add_connect));
        getDeviceInfo();
    }

    @OnClick(R.id.add_camera_btn)
    public void addCamerae() {
        addDeviceToServer(selectUidStr);
    }

    private void addDeviceToServer(String uid) {
        DeviceAddBean deviceAddBean = new DeviceAddBean();
        deviceAddBean.setUid(uid);
        deviceAddBean.setZone_id(Integer.valueOf(zoneid));
        deviceAddBean.setUuid(SharedPreferencesMaganger.getUUID(AddCameraManualActivity.this));
        deviceAddBean.setFriend_name(tagName);
        deviceAddBean.setIcc_id(iccid);
        deviceAddBean.setOwner(0);
        deviceAddBean.setDev_name(nameEt.getText().toString());
        deviceAddBean.setApp(getString(R.string.app_name));
        DeviceApi.getInstance().addDevice(AddCameraManualActivity.this, deviceAddBean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart shows the wait dialog, and both onSuccess and onFailure dismiss it
                // before reporting anything.
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                dismissWaitDialog();
                // The body is decoded with the platform default charset.
                String result = new String(responseBody);
                Log.d("guo..", "addDeviceToServer response:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.toString() != null) {
                        // Only code 0 counts as success, and optInt also returns 0 when code is
                        // missing.
                        if (jsonObject.optInt("code") == 0) {
                            JSONObject jsondata = jsonObject.optJSONObject("data");
                            if (jsondata != null) {
                                // The "import" flag defaults to true when data has no such key,
                                // and true is also used when data is missing.
                                addDeviceToDatabase(nameEt.getText().toString(), jsondata.optBoolean("import", true));
                            } else {
                                addDeviceToDatabase(nameEt.getText().toString(), true);
                            }
                        } else {
                            getHelper().showMessage(jsonObject.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // A body that is not JSON is only logged; the wait dialog is already gone and
                    // the screen stays as it is.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Log.d("guo..", "addDeviceToServer fail:" + error.getMessage());
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissWaitDialog();
            }
        });
    }

    private void addDeviceToDatabase(String devName, boolean isImport) {
        // The password is read from the field at save time, so any edit made after loading
        // replaces the one from the extras.
        password = passwordEt.getText().toString();
        // A uid already in DeviceStore is updated rather than inserted again.
        if (!isInDeviceStore()) {
            DeviceStore deviceStore = new DeviceStore(this);
            deviceStore.addDevice(devName, selectUidStr, "", "admin", password, 3, faceDirection, pkg, 0, "1", "admin", 1, Integer.valueOf(zoneid), iccid, 0, 0, 1, 0, isImport, 0,0,0);
        } else {
            DeviceStore deviceStore = new DeviceStore(this);
            deviceStore.updateDevice(selectUidStr, devName, password, 1, Integer.valueOf(zoneid), iccid, isImport, 0);
        }
        SharedPreferencesMaganger.setShareTagName(this, selectUidStr, tagName);
        gotoMain();
    }

    private boolean isInDeviceStore() {
        DeviceStore deviceStore = new DeviceStore(this);
        // A null result from getDevice means the uid is not stored.
        return deviceStore.getDevice(selectUidStr) == null ? false : true;
    }

    private void gotoMain() {
        // Finishes the earlier add-flow screens held by ActivityManager, then this one, so the
        // user returns to whatever lies beneath them.
        ActivityManager.getAppManager().finishActivity(AddCameraWifiActivity.class);
        ActivityManager.getAppManager().finishActivity(AddCarmeraReadyActivity.class);
        ActivityManager.getAppManager().finishActivity(AddCameraInfoActivity.class);
        ActivityManager.getAppManager().finishActivity(AddCameraMainActivity.class);
        finish();
    }

    /**
     * Checks the devices held by the main list, not the database that isInDeviceStore reads.
     */
    private boolean isInMainList() {
        if (MainCameraFragment.hasDeviceUid(selectUidStr)) {
            return true;
        } else {
            return false;
        }
    }

    @OnClick({R.id.add_area_ll, R.id.add_area_tv})
    public void onViewClicked(View view) {
        showAreaDialog();
    }

    /**
     * 选择区域dialog 确定点击事件
     *
     * @param view
     */
    public void selectArea(View view) {
        // Requires showAreaDialog to have created bottomInterPasswordDialog first.
        bottomInterPasswordDialog.dismiss();
    }

    /**
     * 显示设备区域
     */
    private void showAreaDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_area, null);
        bottomInterPasswordDialog = new BottomSheetDialog(this);
        // Zero in and out durations make the sheet appear and vanish at once. cancelable(false)
        // stops the user from cancelling it, which leaves selectArea to close it.
        bottomInterPasswordDialog.contentView(v)
                .inDuration(0)
                .outDuration(0)
                .inInterpolator(new BounceInterpolator())
                .outInterpolator(new AnticipateInterpolator())
                .cancelable(false).show();
    }

    private void getDeviceInfo() {

        Bundle data = getIntent().getExtras();
        // The "selectUID" extra must be present. It is upper-cased, so the server, DeviceStore and
        // the tag name all receive the upper-case form.
        selectUidStr = data.getString("selectUID").toUpperCase();
        zoneid = getIntent().getStringExtra("zoneid");
        password = data.getString("devpwd");
        String code = data.getString("installmode");
        tagName = data.getString("friendName");
        iccid = data.getString("iccid");
        // pkg must be a decimal string, since Integer.valueOf parses it here.
        pkg = Integer.valueOf(data.getString("pkg"));
        passwordEt.setText(password);
        nameEt.setText(data.getString("devName"));
        Log.d("guo..","getDeviceInfo:zoneid="+zoneid+",pkg="+pkg);
        try {
            // For example, "2" gives 2, "abc" falls into the catch and gives 3, and null or ""
            // keeps -1.
            if (code != null && !code.equals("")) {
                faceDirection = Integer.parseInt(code);

            }
        } catch (Exception e) {
            faceDirection = 3;
        }
        // Without a "zoneid" extra, the area row and its tip become visible.
        if (zoneid == null) {
            areaLl.setVisibility(View.VISIBLE);
            findViewById(R.id.add_area_tip).setVisibility(View.VISIBLE);
        }
    }
}
