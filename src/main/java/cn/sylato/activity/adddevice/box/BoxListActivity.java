/*
 * Lists the user's repeater boxes in an expandable list, with one group per box and one child per
 * bell reported by that box. On creation it fetches the device list from the web server, replaces
 * both DeviceRegistry.sharedDevices and the local box table with it, and connects the first box.
 * Expanding a group either connects that box or asks it for its state. A session coming online
 * also triggers that request, and the reply reaches IOCtrlResultCallback, which rebuilds the box's
 * boxBells and redraws the list through uiHandler. The boxDevice field holds the box last touched
 * by any of these paths, and the callbacks, dialogs and result handling all read it.
 */
package cn.sylato.activity.adddevice.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.BoxBell;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.BoxListAdapter;
import cn.sylato.widget.DialogUtil;

import com.cysatec.api.ApiConfig;
import com.cysatec.api.ApiEndpoints;
import com.cysatec.api.DeviceApi;
import com.cysatec.database.DeviceStore;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.dialog.DialogHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import com.sylato.p4p.UBICAPIs;

/**
 * Serves as the adapter's listener for the row actions (expand, tip, delete, settings) and, once
 * registered in the two holders, as the receiver of session-state and ioctrl replies.
 */
public class BoxListActivity extends BaseActivity implements BoxListAdapter.onSwipeListener, DeviceUiCallback, IoctrlCallback {


    @BindView(R.id.box_lv)
    public ExpandableListView boxLv;

    @BindView(R.id.empty_tip_tv)
    public TextView emptyTipTv;

    /**
     * Each time uiHandler handles message 0 it gives this adapter the whole sharedDevices list, so
     * group positions equal indices in that list.
     */
    public BoxListAdapter adapter;
    /**
     * Box currently acted on. Group expand, child click, the row actions and the list reload all
     * reassign it. The state callback and onActivityResult read it, so it always reflects the box
     * touched last.
     */
    private CameraSession boxDevice;
    /**
     * Created in initData before the first load, because the load's success handler clears and
     * refills its box table.
     */
    private DeviceStore deviceDB;
    private ApiEndpoints newHttpClient = ApiEndpoints.getInstance();
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView runs after it. initView
        // dereferences boxLv, so the binding that fills the @BindView fields must already have
        // run.
        setContentView(R.layout.activity_box_list);
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Only wires the adapter and the list listeners. Rows appear later, when uiHandler handles
     * message 0.
     */
    private void initView() {
        setTitle(getString(R.string.add_repeater_list));
        adapter = new BoxListAdapter(this);
        boxLv.setAdapter(adapter);
        adapter.setOnDelListener(this);
        boxLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // The group index is used directly as an index into sharedDevices, which matches
                // the data the adapter was given.
                boxDevice = DeviceRegistry.sharedDevices.get(i);
                // An unconnected box is connected behind a wait dialog. The dialog is dismissed by
                // uiHandler after the reply, by the state callback when the session fails, or when
                // a list load fails.
                if (!boxDevice.connected) {
                    showWaitDialog();
                    boxDevice.connect();
                } else {
                    // A connected box with an empty bell list is asked for its state, and the
                    // reply fills boxBells in IOCtrlResultCallback. A box that already has entries
                    // keeps its list unchanged.
                    if (boxDevice.boxBells.size() == 0) {
                        boxDevice.sessionHelper.requestDeviceState();
                    }
                }
            }
        });
        boxLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {
                boxDevice = DeviceRegistry.sharedDevices.get(groupPos);
                // Only a child whose bellName is null opens the QR-code add screen for this box's
                // uid. Its request code is 0, and onActivityResult then asks the box for its state
                // again. Other children do nothing here.
                if (DeviceRegistry.sharedDevices.get(groupPos).boxBells.get(childPos).bellName == null) {
                    Intent intent = new Intent(BoxListActivity.this, BoxQrCodeAddActivity.class);
                    intent.putExtra("uid", boxDevice.uid);
                    startActivityForResult(intent, 0);
                }
                return false;
            }
        });
    }


    private void checkBellList() {
        List<BoxBell> bells = new ArrayList<>();
        for (CameraSession cs : DeviceRegistry.devices) {
            for (BoxBell bb : boxDevice.boxBells) {
                if (cs.uid.equals(bb.bellUid) && cs.deviceInfo.belong.equals(boxDevice.uid)) {
                    bells.add(bb);
                } else {
                    boxDevice.sessionHelper.setDeviceName(bb.bellUid);
                }
            }
        }
        boxDevice.boxBells = bells;
        adapter.setData(DeviceRegistry.sharedDevices);
    }

    @Override
    public void onResume() {
        // Each resume makes this activity the listener of both holders, so state and ioctrl
        // replies reach this screen. Message 0 then dismisses any wait dialog and redraws from
        // sharedDevices.
        DeviceUiCallbackHolder.getInstance().setListener(this);
        IoctrlCallbackHolder.getInstance().setListener(this);
        uiHandler.sendEmptyMessage(0);
        super.onResume();
    }

    private void initData() {
        deviceDB = new DeviceStore(this);
        loadMyCameraListFromWebServer();
    }

    /**
     * Asks the server to delete the box with this uid for the user identified by the stored UUID.
     * Deletion is confirmed through the dialog opened in onDel.
     */
    private void deleteBoxDevice(final String uid) {
        DeviceApi deviceApi = DeviceApi.getInstance();
        DeviceAddBean deviceAddBean = new DeviceAddBean();
        deviceAddBean.setUuid(SharedPreferencesMaganger.getUUID(this));
        deviceAddBean.setUid(uid);
        deviceApi.deleteDevice(this, deviceAddBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                // The local box row is removed on any success response, before the code is looked
                // at.
                deviceDB.removeBoxDevice(uid);
                String s = response.toString();
                Log.d("kai..delete", s);
                if (s != null) {
                    // optInt yields 0 when "code" is missing, so such a response counts as success
                    // and reloads the list. Any other code shows the removal-failed message.
                    int code = response.optInt("code");
                    switch (code) {
                        case 0:
                            loadMyCameraListFromWebServer();
                            break;
                        default:
                            getHelper().showMessage(getString(R.string.remove_camera_failed));
                            break;
                    }
                } else {
                    getHelper().showMessage(getString(R.string.remove_camera_failed));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Requests page 1 of the device list, with type 1 and the stored TOKEN. Only a code-0 response
     * with non-null data changes anything: every shared box is disconnected and dropped, the local
     * box table is cleared, and both are rebuilt from the response in server order.
     */
    private void loadMyCameraListFromWebServer() {
        String access_token = getHelper().getConfig("TOKEN");
        DeviceListJsonBean bean = new DeviceListJsonBean();
        DeviceListJsonBean.DeviceList deviceList = bean.new DeviceList();
        deviceList.setPage(1);
        deviceList.setToken(access_token);
        deviceList.setType(1);
        newHttpClient.getDeviceList(this, deviceList, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset, then parsed once as a
                // JSONObject to read the code and once more by Gson into the typed result.
                String body = new String(responseBody);
                try {
                    JSONObject jobj = new JSONObject(body);
                    String s = jobj.toString();
                    Log.d("kai..getMyDeviceList", "code=" + jobj.optInt("code"));
                    int code = jobj.optInt("code");
                    switch (code) {
                        case 0:
                            DeviceListJsonBean.DeviceList.Result result = new Gson().fromJson(s, DeviceListJsonBean.DeviceList.Result.class);
                            if (result.getData() != null) {
                                //联网获取设备列表后，清除掉原有列表
                                for (CameraSession old : DeviceRegistry.sharedDevices) {
                                    // Old sessions are disconnected before the list is cleared, so
                                    // no entry leaves the registry with its connection still open.
                                    old.disconnect();
                                }
                                DeviceRegistry.sharedDevices.clear();
                                deviceDB.clearBoxDevices();
                                List<DeviceListJsonBean.DeviceList.Result.DData.DList> list = result.getData().getList();
                                if (list != null) {
                                    for (int j = 0; j < list.size(); j++) {
                                        String device_uid = list.get(j).getDevice_uid();
                                        String nickName = list.get(j).getName();
                                        String pwd = list.get(j).getCam_pwd();
                                        String userName = list.get(j).getCam_user();
                                        String location = list.get(j).getLocation();
                                        int zoneId = list.get(j).getZone_id();
                                        int familyId = list.get(j).getFamily();
                                        // Each entry becomes a fresh session with an empty bell
                                        // list. Its bells arrive later, from the box's own ioctrl
                                        // reply.
                                        CameraSession info = new CameraSession(BoxListActivity.this);
                                        info.boxBells.clear();
                                        info.uid = device_uid;
                                        info.deviceInfo.nickName = nickName;
                                        info.deviceInfo.viewAccount = userName;
                                        info.deviceInfo.viewPassword = pwd;
                                        info.deviceInfo.UID = device_uid;
                                        info.deviceInfo.location = location;
                                        info.deviceInfo.zoneid = zoneId;
                                        info.deviceInfo.familyId = familyId;
                                        //加入列表并保存到本地数据库
                                        DeviceRegistry.sharedDevices.add(info);
                                        deviceDB.addBoxDevice(nickName, device_uid, pwd, location, zoneId, familyId);
                                    }
                                }
                                // An empty result hides the list and shows the empty tip.
                                // Otherwise the first box becomes boxDevice and, if it is not
                                // already connected, it is connected and its group expanded;
                                // expanding fires the group-expand listener.
                                if (DeviceRegistry.sharedDevices.size() == 0) {
                                    boxLv.setVisibility(View.GONE);
                                    emptyTipTv.setVisibility(View.VISIBLE);
                                } else {
                                    boxDevice = DeviceRegistry.sharedDevices.get(0);
                                    if (!boxDevice.connected) {
                                        boxDevice.connect();
                                        boxLv.expandGroup(0);
                                    }
                                }
                                // Message 0 dismisses the wait dialog and hands the rebuilt list
                                // to the adapter.
                                uiHandler.sendEmptyMessage(0);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissWaitDialog();
                }

                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                Log.d("kai..getMyDeviceList", String.valueOf(e.getMessage()));
                dismissWaitDialog();
            }
        });
    }

    private ApiConfig getHttpToken() {
        String access_token = getHelper().getConfig("TOKEN");
        String access_token_Secret = getHelper().getConfig("TOKEN_SECRET");
        return new ApiConfig(access_token, access_token_Secret);
    }

    /**
     * Built without a looper argument while the activity is constructed, so it runs its messages
     * on the main thread. What 0 redraws the list from sharedDevices and what 1 shows the
     * connection-failure message; both dismiss the wait dialog first.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissWaitDialog();
                    adapter.setData(DeviceRegistry.sharedDevices);
                    break;
                case 1:
                    dismissWaitDialog();
                    getHelper().showMessage(R.string.connection_fail);
                    break;
            }
            return false;
        }
    });

    @Override
    public void DeviceStateCallbackToUiInterface(final String uid, int state) {
        if (boxDevice != null && uid.equals(boxDevice.uid)) {
            switch (state) {
                case UBICAPIs.CLI_SESSION_ONLINE:
                case UBICAPIs.CLI_SESSION_P2P:
                case UBICAPIs.CLI_SESSION_LAN:
                    uiHandler.removeMessages(1);
                    if (uid.equals(boxDevice.uid))
                        boxDevice.sessionHelper.requestDeviceState();
                    break;
                default:
                    uiHandler.removeMessages(1);
                    boxDevice.disconnect();
                    dismissWaitDialog();
                    break;
            }
        }
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int avIndex, int msgType, byte[] data, int dataSize) {
        // Reply 0x23 carries the box's bell list: an 8-byte header whose fifth byte is the entry
        // count, then up to 8 records of 24 bytes each. The bell lists that the list view shows
        // are changed on the UI thread.
        if (msgType == 0x23) {
            runOnUiThread(() -> {
                // Data shorter than the 8-byte header leaves the bell lists unchanged and sends no
                // redraw.
                if (data == null || data.length < 8) {
                    return;
                }
                // size is a signed byte, so a count byte above 127 reads as negative, count
                // becomes negative too, and no record is parsed.
                byte size = data[4];
                byte[] list = new byte[24 * 8];
                byte[] uid = new byte[20];
                // Only whole records inside both the copied bytes and the count are read. For
                // example, 68 bytes of data with a count byte of 5 gives listLen 60 and count
                // min(5, 60/24=2) = 2. Bytes past eight records are never copied.
                int listLen = Math.min(list.length, data.length - 8);
                System.arraycopy(data, 8, list, 0, listLen);
                int count = Math.min(size, listLen / 24);
                // The list belongs to the box whose session sent it, which need not be the box
                // selected now.
                CameraSession box = boxDevice;
                // When no shared box has this session id, box stays boxDevice; when several match,
                // the last one in the list wins.
                for (CameraSession shared : DeviceRegistry.sharedDevices) {
                    if (shared.sessionHelper.sessionId == sessionId) {
                        box = shared;
                    }
                }

                // The box's bells are replaced, not merged, on each reply.
                box.boxBells.clear();
                for (int i = 0; i < count; i++) {
                    try {
                        byte[] b = new byte[24];
                        System.arraycopy(list, 24 * i, b, 0, 24);
                        // Each record is read as 20 uid bytes at offset 0 and a little-endian
                        // short state at offset 22; bytes 20 and 21 are not read. All 20 uid bytes
                        // are decoded as UTF-8, padding included.
                        System.arraycopy(b, 0, uid, 0, 20);

                        String u = new String(uid, "UTF-8");
                        short state = Packet.byteArrayToShort_Little(b, 22);
                        Log.d("kai..boxlist", "uid=" + u + ",state=" + state);
                        // A bell found in the local store shows its stored nickname, but only if
                        // the store says it belongs to this box. Otherwise, for state 0 or 1,
                        // setDeviceName is sent with its uid and the bell is left out of the list.
                        CameraSession d = deviceDB.getDevice(u);
                        if (d != null) {
                            BoxBell b_bell = new BoxBell(u, d.deviceInfo.nickName, state, 1);
                            if (d.deviceInfo.belong.equals(box.uid)) {
                                box.boxBells.add(b_bell);
                            } else {
                                if (state == 0 || state == 1) {
                                    box.sessionHelper.setDeviceName(u);
                                }
                            }
                        } else {
                            // A bell missing from the store is shown by its uid. States 0 and 1
                            // are recorded as -1, which onTip maps to its own message; any other
                            // state is kept as reported.
                            if (state == 0 || state == 1) {
                                BoxBell b_bell = new BoxBell(u, u, -1, 1);
                                box.boxBells.add(b_bell);
                            } else {
                                BoxBell b_bell = new BoxBell(u, u, state, 1);
                                box.boxBells.add(b_bell);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A box with fewer than eight entries gets one extra entry built from two null
                // strings, state 1 and a last argument of 0. A box with eight gets none.
                if (box.boxBells.size() < 8) {
                    BoxBell b_bell = new BoxBell(null, null, 1, 0);
                    box.boxBells.add(b_bell);
                }
                uiHandler.sendEmptyMessage(0);
            });
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the screen disconnects every shared box session, but the entries stay in the
        // registry.
        for (CameraSession camera : DeviceRegistry.sharedDevices) {
            camera.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] result, String data) {

    }


    @Override
    public void onExpand(int pos) {
        if (boxLv.isGroupExpanded(pos)) {
            boxLv.collapseGroup(pos);
        } else {
            boxLv.expandGroup(pos);
        }
    }

    @Override
    public void onTip(int pos, final int i) {
        boxDevice = DeviceRegistry.sharedDevices.get(pos);
        int status = boxDevice.boxBells.get(i).state;
        if (status == 0 || status == 1) {
        } else {
            String msg = "";
            switch (status) {
                case 30011:
                    msg = getString(R.string.add_camera_other);
                    break;
                case 30012:
                    msg = getString(R.string.add_camera_setup_family_err);
                    break;
                case -1:
                    msg = getString(R.string.add_repeat_tip_29);
                    break;
                default:
                    msg = getString(R.string.add_camera_bind_fail_retry) + ":" + status;
                    break;
            }
            DialogHelper.getInstance().showConfirmDialog(this, null, getString(R.string.delete), msg, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogHelper.getInstance().dialog.dismiss();
                    // Confirming sends setDeviceName with the bell's uid, then removes that bell
                    // by the index i captured when the dialog opened, and redraws the list.
                    boxDevice.sessionHelper.setDeviceName(boxDevice.boxBells.get(i).bellUid);
                    boxDevice.boxBells.remove(i);
                    uiHandler.sendEmptyMessage(0);
                }
            });
        }
    }

    @Override
    public void onDel(final int pos) {
        boxDevice = DeviceRegistry.sharedDevices.get(pos);
        DialogUtil.getInstance().deleteDeviceDialog(this, 1, 1, new DialogUtil.DialogCallback() {
            @Override
            public void commit(String content) {
                deleteBoxDevice(boxDevice.uid);
            }

            @Override
            public void cancel() {


            }

            @Override
            public void commit() {

            }
        });
    }

    @Override
    public void onSetting(final int pos) {
        boxDevice = DeviceRegistry.sharedDevices.get(pos);
        Intent intent = new Intent(this, BoxSettings.class);
        intent.putExtra("uid", boxDevice.uid);
        startActivity(intent);
    }

    private boolean isExistBellDevice(String uid) {
        for (CameraSession cs : DeviceRegistry.devices) {
            if (cs.deviceInfo.belong.equals(uid))
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DeviceUiCallbackHolder.getInstance().setListener(this);
        IoctrlCallbackHolder.getInstance().setListener(this);
        boxDevice.sessionHelper.requestDeviceState();
    }
}
