/*
 * Shows the user's cameras as a list and keeps that list in step with local storage and the
 * server. refreshAll runs on each resume and on each NoArgCallback event. It refills the shared
 * DeviceRegistry.devices from DeviceStore, subscribes newly listed cameras to push topics, and
 * switches between the list and the empty layout. It then asks DeviceApi for online status and
 * writes each returned status into the shared sessions before CameraListAdapter redraws. Rows open
 * live view, while the footer and add button open one of two add flows, chosen by whether
 * LocalInfoStore holds any record. On resume, preference flags decide whether a one-time
 * notification or auto-run prompt is shown, and answering these prompts can start a first-run
 * guide overlay.
 */
package com.cysatec.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.activity.adddevice.box.BoxListActivity;
import cn.sylato.activity.local.LocalAddActivity;
import cn.sylato.activity.local.LocalListActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.MyProgressBar;
import cn.sylato.widget.RecycleImageView;

import com.cysatec.api.DeviceApi;
import com.cysatec.activity.settings.OfflineSettingActivity;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.callback.NoArgCallback;
import com.cysatec.callback.NoArgCallbackHolder;
import com.cysatec.database.DeviceStore;
import com.cysatec.database.LocalInfoStore;
import com.cysatec.CameraSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.EventNotify;
import com.sylato.util.MobileInfoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements NoArgCallback so that refreshAll can register this fragment with NoArgCallbackHolder
 * and be told to reload through onEvent.
 */
public class MainCameraFragment extends BaseFragment implements NoArgCallback {
    /**
     * Created lazily by getInstance and handed out again on later calls, so callers of getInstance
     * share one fragment object.
     */
    public static MainCameraFragment sInstance;
    /**
     * getInstance resets this to zero on every call.
     */
    public static int sInstanceCount;
    public static String sUnusedTag;
    /**
     * ButterKnife fills these bound views in onCreateView and releases them in onDestroyView, so
     * they can only be used while the fragment has a view.
     */
    @BindView(R.id.list)
    public ListView listView;
    @BindView(R.id.right_image)
    public ImageView rightIco;
    @BindView(R.id.add_btn_ll)
    public RelativeLayout addBtn;
    @BindView(R.id.back)
    public ImageView homeBtn;
    @BindView(R.id.add_tv)
    public TextView addTv;
    @BindView(R.id.add_note)
    public TextView addNote;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read from the host activity's intent extra "isFormLogin" in onActivityCreated, and defaults
     * to false when the extra is absent; onResume only logs it.
     */
    boolean fromLogin;
    private final int defaultFlag = 1;
    private String logTag = "dev..." + this.getClass().getName();
    private DeviceApi httpClient = DeviceApi.getInstance();
    private ViewGroup rootView;
    private CameraListAdapter adapter;
    private View footerView;
    /**
     * Created in onCreateView, before onResume first reads it; loadDeviceList and the adapter's
     * thumbnail lookup both go through this store.
     */
    private DeviceStore deviceDao; // devicelist from database
    /**
     * Set to the tapped session just before live view is opened for that row.
     */
    private CameraSession selectedDevice = null;
    /**
     * Holds the time of the last tap that passed the 1500 ms filter in itemClickListener. Rejected
     * taps do not move it forward.
     */
    private long lastClickTime = 0;
    private long currentClickTime = 0;
    /**
     * Set while a pull-to-refresh status request is in flight, so repeated pulls do not send
     * overlapping requests; stopRefresh clears it.
     */
    private boolean refreshing = false;
    private int pageIndex = 1;
    private List<DeviceListJsonBean.DeviceList.Result.DData.DList> deviceListBeans = new ArrayList<>();
    /**
     * Built over rootView in initViews.
     */
    private MyProgressBar progressBar;
    private Unbinder unbinder;

    /**
     * The adapter rows come from DeviceRegistry.devices and the footer is the single entry after
     * them, so any position at or past the list size is the footer. For example, with 3 cameras,
     * positions 0 to 2 open live view and position 3 opens an add flow.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            currentClickTime = System.currentTimeMillis();
            // The tap is accepted only when more than 1500 ms have passed since the last accepted
            // tap. If one is accepted at 10000 ms, a tap at 11200 ms (a gap of 1200) is dropped,
            // and a tap at 11600 ms (a gap of 1600) is accepted.
            if (currentClickTime - lastClickTime > 1500) {// 过滤快速点击事件
                lastClickTime = currentClickTime;
                if (position >= DeviceRegistry.devices.size()) {
                    // isFinishMainActivity is cleared before each screen this fragment opens and
                    // set back to true in onResume.
                    ActivityManager.isFinishMainActivity = false;
                    // When LocalInfoStore has at least one record the general add flow opens;
                    // otherwise the local add screen opens.
                    if (hasOwnDevices()) {
                        Intent intent = new Intent(getActivity(),
                                AddCameraMainActivity.class);
                        startActivity(intent);
                    } else {
                        ActivityManager.isFinishMainActivity = false;
                        Intent it = new Intent(getActivity(), LocalAddActivity.class);
                        startActivity(it);
                    }
                } else {
                    // Reached only for positions below the list size, so this get stays in range.
                    selectedDevice = DeviceRegistry.devices.get(position);
                    // view device live view
                    if (position < DeviceRegistry.devices.size()) {
                        openLiveView(position);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, after the fragment is attached, because checkNotificationEnabled needs
        // getActivity for preferences and dialogs.
        checkNotificationEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView..");
        // The layout is inflated and bound before initViews, because initViews uses the bound
        // fields listView, rightIco, addBtn, homeBtn and swipeRefreshLayout.
        View view = View.inflate(getActivity(), R.layout.camera_list, null);
        unbinder = ButterKnife.bind(this, view);
        deviceDao = new DeviceStore(getActivity());
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(logTag, "onActivityCreated....");
        // getActivity is available here because the host activity has finished its own creation.
        fromLogin = getActivity().getIntent().getBooleanExtra("isFormLogin", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set back to true every time this screen comes to the front, after any
        // navigation that cleared it.
        ActivityManager.isFinishMainActivity = true;
        UbiaApplication.isSetupDevice = false;
        Log.d(logTag, "onResume...." + UbiaApplication.isOppo() + ".." + fromLogin + ".." + deviceDao.getLocalDevices().size());
        // The permission prompts are checked before the list reloads, so a dialog may show on top
        // of the freshly loaded list.
        checkNotificationPermission();
        refreshAll();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind, ButterKnife clears the bound view fields; stopRefresh checks
        // swipeRefreshLayout for null for this reason, since its delayed callback can run after
        // the view is gone.
        unbinder.unbind();
    }

    /**
     * Builds the list with its footer and adapter, and sets the click handlers for the title bar,
     * the add button and pull-to-refresh.
     */
    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.title_camera));

        rootView = (ViewGroup) view;
        // A single footer view is inflated here and reused; updateEmptyView adds and removes this
        // same instance as the device count changes.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.camera_list_foot, null);
        ((TextView) footerView.findViewById(R.id.add_tv)).setText(R.string.add_device);
        // The footer is added before setAdapter because older Android releases only accept
        // addFooterView before an adapter is set.
        listView.addFooterView(footerView);
        progressBar = new MyProgressBar(getActivity(), rootView);
        // The adapter holds the shared DeviceRegistry.devices list itself, so when loadDeviceList
        // clears and refills that list the rows change after the next notifyDataSetChanged.
        adapter = new CameraListAdapter(getActivity(), DeviceRegistry.devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        homeBtn.setBackgroundResource(R.mipmap.home_icon);
        rightIco.setBackgroundResource(R.mipmap.box_icon);
        rightIco.setVisibility(View.VISIBLE);

        rightIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.isFinishMainActivity = false;
                Intent intent = new Intent(getActivity(), BoxListActivity.class);
                startActivity(intent);
            }
        });

        // Removes any click listener from the left title container; taps on homeBtn are handled by
        // its own listener, set below.
        rootView.findViewById(R.id.left_ll).setOnClickListener(null);
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityManager.isFinishMainActivity = false;
                if (hasOwnDevices()) {
                    Intent intent = new Intent(getActivity(),
                            AddCameraMainActivity.class);
                    startActivity(intent);
                } else {
                    Intent it = new Intent(getActivity(), LocalAddActivity.class);
                    startActivity(it);
                }
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.isFinishMainActivity = false;
                Intent intent = new Intent(getActivity(), LocalListActivity.class);
                startActivity(intent);
            }
        });

        // A pull starts a status request only when none is in flight. Each pull also posts a 4000
        // ms timer that stops the spinner, so the spinner stops at the first successful response
        // or after 4 seconds, whichever comes first.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!refreshing) {
                            fetchDeviceStatus();
                            refreshing = true;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopRefresh();
                            }
                        }, 4000);
                    }
                });
    }

    /**
     * Can run from the HTTP success callback or from the delayed Handler, so it checks the bound
     * view for null before touching it.
     */
    private void stopRefresh() {
        refreshing = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The database lookup for a missing DBID runs on a worker thread rather than the UI thread.
     * Only the UID travels to LiveViewTemp, in the "dev_uid" extra.
     */
    private void openLiveView(final int index) {
        if (index < DeviceRegistry.devices.size()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo deviceInfo = DeviceRegistry.devices.get(index).deviceInfo;

                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", deviceInfo.UID);
                    // A DBID of 0 is treated as not yet known and is filled from DeviceStore by
                    // the UID before the screen opens.
                    if (deviceInfo.DBID == 0) {
                        DeviceStore device = new DeviceStore(getActivity());
                        deviceInfo.setDBID(device.getDeviceId(deviceInfo.UID));
                    }
                    ActivityManager.isFinishMainActivity = false;
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), LiveViewTemp.class);
                    startActivity(intent);
                }
            }).start();
        }
    }

    /**
     * Scans the shared list in order and returns the first session whose deviceInfo.UID equals the
     * given string, or null when none matches. An empty list gives null.
     */
    public static CameraSession findDeviceByUid(String _uid) {
        for (CameraSession device : DeviceRegistry.devices) {
            if (device.deviceInfo.UID.equals(_uid))
                return device;
        }
        return null;
    }

    /**
     * Uses the same match rule as findDeviceByUid and only reports whether a match exists;
     * loadDeviceList uses it to skip UIDs that are already listed.
     */
    public static boolean hasDeviceUid(String _uid) {
        for (CameraSession device : DeviceRegistry.devices) {
            if (device.deviceInfo.UID.equals(_uid))
                return true;
        }
        return false;
    }

    /**
     * Creates the shared instance on first use and returns it on every call, resetting
     * sInstanceCount to zero each time.
     */
    public static MainCameraFragment getInstance() {
        if (sInstance == null) {
            Log.i("IOTCamera", "====mainCameraFragment is null====");
            sInstance = new MainCameraFragment();
        }
        sInstanceCount = 0;
        return sInstance;
    }

    /**
     * The order matters. The listener is registered first, then the list is reloaded
     * synchronously, then the empty or footer view is set from the new count. The status request
     * comes last, because it builds its UID array from the freshly loaded list.
     */
    private void refreshAll() {
        NoArgCallbackHolder.getInstance().setListener(this);
        loadDeviceList();
        updateEmptyView();
        fetchDeviceStatus();
    }

    /**
     * Posts the redraw to the UI thread because it is called from the HTTP callback. When the
     * fragment is detached, getActivity returns null and the resulting exception is caught and
     * printed.
     */
    private void updateAdapter() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.updateData(DeviceRegistry.devices);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no cameras listed, it returns without a request, and a pull-to-refresh spinner then
     * stops only through its 4 second timer. Otherwise it sends the UIDs of all sessions, in list
     * order, together with the UUID stored in preferences.
     */
    private void fetchDeviceStatus() {
        if (DeviceRegistry.devices.size() == 0) return;
        String[] deviceId = new String[DeviceRegistry.devices.size()];
        for (int i = 0; i < DeviceRegistry.devices.size(); i++) {
            deviceId[i] = DeviceRegistry.devices.get(i).uid;
        }
        DeviceListJsonBean bean = new DeviceListJsonBean();
        bean.setUid(deviceId);
        bean.setUuid(SharedPreferencesMaganger.getUUID(getActivity()));
        httpClient.setDeviceStatus(getActivity(), bean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onSuccess(statusCode, headers, response);
                // The response bytes are turned into a String with the platform's default charset.
                String responseStr = new String(response);
                Log.d("dev..", "getDeviceStatus response:" + responseStr);
                // The spinner stops as soon as any success response arrives, before the body is
                // parsed.
                stopRefresh();
                try {
                    final JSONObject object = new JSONObject(responseStr);
                    String result = object.toString();
                    // JSONObject.optInt returns 0 when "code" is absent, so a body without a code
                    // passes this check just as one with code 0 does.
                    if (result != null && object.optInt("code") == 0) {
                        Gson gson = new Gson();
                        DeviceListJsonBean.Resp deviceStatus = gson.fromJson(result, DeviceListJsonBean.Resp.class);
                        // Each returned entry is matched against every session by uid. If the
                        // request held A and B and the response holds only {uid B, status 1}, then
                        // B becomes status 1 and A keeps its previous status.
                        for (DeviceListJsonBean.Resp.DataBean data : deviceStatus.getData()) {
                            for (CameraSession device : DeviceRegistry.devices) {
                                if (device.uid.equals(data.getUid())) {
                                    device.deviceInfo.status = data.getStatus();
                                }
                            }
                        }
                        // The redraw happens only after all statuses are written, so the list
                        // changes in one step.
                        updateAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the spinner running until the 4000 ms timer stops it.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * With cameras present, it shows the list and keeps the add footer only while there are fewer
     * than 128. For example, 127 keeps or re-adds the footer, while 128 or more removes it. The
     * footer text then depends on hasOwnDevices. With no cameras, it hides the list and shows the
     * empty layout, and its note and button text follow the same hasOwnDevices choice.
     */
    private void updateEmptyView() {
        try {
            if (DeviceRegistry.devices.size() != 0) {
                listView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.empty_ll).setVisibility(View.GONE);
                if (DeviceRegistry.devices.size() < 128) { // 最多128台设备
                    // The footer count is checked so that the same footer view is never added
                    // twice or removed when already absent.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                        adapter.notifyDataSetChanged();
                    }
                }
                //添加设备
                if (!hasOwnDevices()) {
                    ((TextView)footerView.findViewById(R.id.add_tv)).setText(R.string.family_add);
                    adapter.notifyDataSetChanged();
                } else {
                    ((TextView)footerView.findViewById(R.id.add_tv)).setText(R.string.add_device);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Parse errors or missing views below are caught and printed, leaving the layout
                // as it was before the failed step.
                listView.setVisibility(View.GONE);
                rootView.findViewById(R.id.empty_ll).setVisibility(View.VISIBLE);
                if (!hasOwnDevices()) {
                    addNote.setText(R.string.family_add_note);
                    addTv.setText(R.string.family_add);
                } else {
                    addNote.setText(R.string.add_device_nodevice);
                    addTv.setText(R.string.add_device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shared list from the database. Each row gets its saved snapshot bitmap and is
     * added unless its uid is already listed. Because the list starts empty, the else branch only
     * runs when the database returns the same UID more than once. In that case the later row's
     * status, name, permissions and other fields are copied onto the session already added. For
     * example, rows A, B, A2 (A2 sharing A's UID) give the list [A, B], and A takes A2's values.
     */
    public void loadDeviceList() {
        DeviceRegistry.devices.clear();
        // LinkedHashSet keeps the UIDs in the order they were added and drops any repeats, and it
        // is then handed over in one batch after the loop.
        Set<String> delaySubscribe = new LinkedHashSet<>();
        try {
            List<CameraSession> deviceList = deviceDao.getLocalDevices();
            Log.d("dev..", "deviceList.size():" + deviceList.size());
            for (CameraSession device : deviceList) {
                // Each snapshot is read and decoded from external storage on the calling thread,
                // once per database row.
                device.deviceInfo.snapshot = getSnapshot(device.deviceInfo);
                Log.d("dev..", device.deviceInfo.nickName + ",owner:" + device.deviceInfo.owner);
                if (!hasDeviceUid(device.uid)) {
                    DeviceRegistry.devices.add(device);

                    // The per-device event subscription and the three topic tags are registered
                    // only while this application flag is false, and only for newly added
                    // sessions.
                    if (!UbiaApplication.isInitOPPOPush) {
                        delaySubscribe.add(device.uid);
                        EventNotify.UBIE_Subscribe(device.uid);
                        NotificationTagManager.getInstance().addGoogleTopicTag(device.uid);//google订阅
                        NotificationTagManager.getInstance().addXiaoMiTopicTag(device.uid);//小米订阅
                        NotificationTagManager.getInstance().addHuaweiTopicTag(getActivity(), device.uid);//华为订阅
                    }
                } else {
                    CameraSession d2 = DeviceRegistry.findByUid(device.uid);
                    d2.deviceInfo.status = device.deviceInfo.status;
                    d2.deviceInfo.nickName = device.deviceInfo.nickName;
                    d2.deviceInfo.permissions = device.deviceInfo.permissions;
                    d2.deviceInfo.viewPassword = device.deviceInfo.viewPassword;
                    d2.deviceInfo.isImport = device.deviceInfo.isImport;
                    d2.deviceInfo.iccid = device.deviceInfo.iccid;
                    d2.deviceInfo.zoneid = device.deviceInfo.zoneid;
                    d2.deviceInfo.owner = device.deviceInfo.owner;
                    d2.deviceInfo.belong = device.deviceInfo.belong;
                    d2.deviceInfo.noAI = device.deviceInfo.noAI;
                }
            }
            // Called once after the loop, even when the set is empty.
            NotificationTagManager.getInstance().addJiguanTopicTag(delaySubscribe);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The push prompt shows on each resume until the user answers it once, since every button
     * stores NOTIFYMANAGER as true. The auto-run check is reached only on a later resume, after
     * that flag is set.
     */
    private void checkNotificationPermission() {
        Boolean isChecked = Boolean.valueOf(PreferenceUtil.getInstance().getBoolean("NOTIFYMANAGER", false));
        if (!isChecked) {
            UbiaApplication.ISCLIENTB = true;
            showPushPermissionDialog();
        } else {
            checkAutoRunPermission();
        }
    }

    /**
     * Shows the auto-run prompt until any button is pressed once. Each choice stores AUTOMANAGER
     * as true and calls showGuide, and commit also opens the auto-run settings page first.
     */
    private void checkAutoRunPermission() {
        Boolean isChecked = Boolean.valueOf(PreferenceUtil.getInstance().getBoolean("AUTOMANAGER", false));
        if (!isChecked) {
            UbiaApplication.ISCLIENTB = true;
            DialogUtil.getInstance().showYesOrNoDialog(getActivity(), getString(R.string.automanager_tip_title), getString(R.string.automanager_tip), new DialogUtil.DialogCallback() {
                @Override
                public void commit() {
                    ActivityManager.isFinishMainActivity = false;
                    PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
                    new IntentUtils(getActivity()).jumpAutoRunPage();
                    showGuide();
                }

                @Override
                public void commit(String editContent) {
                    PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
                    showGuide();
                }

                @Override
                public void cancel() {
                    PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
                    showGuide();
                }
            });
        }
    }

    /**
     * commit stores the flag and opens the permission page without calling showGuide. The other
     * two choices call showGuide and then store the flag.
     */
    private void showPushPermissionDialog() {
        DialogUtil.getInstance().showNotificationDialog(getActivity(), getString(R.string.notify_tip_push), getPushTipText(), getString(R.string.cancel), new DialogUtil.DialogCallback() {
            @Override
            public void commit() {
                ActivityManager.isFinishMainActivity = false;
                PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
                new IntentUtils(getActivity()).jumpPermissionPage();
            }

            @Override
            public void commit(String editContent) {
                showGuide();
                PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
            }

            @Override
            public void cancel() {
                showGuide();
                PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
            }
        });
    }

    /**
     * Chooses the tip text by an exact, case-sensitive match on the maker string from
     * MobileInfoUtils. Any string not in the list, including a different capitalization, gets the
     * default text.
     */
    private String getPushTipText() {
        if (MobileInfoUtils.getMobileType().equals("samsung")) {
            return getString(R.string.notify_tip_push_samsung);
        } else if (MobileInfoUtils.getMobileType().equals("Xiaomi")) {
            return getString(R.string.notify_tip_push_xiaomi);
        } else if (MobileInfoUtils.getMobileType().equals("huawei")) {
            return getString(R.string.notify_tip_push_huawei);
        } else if (MobileInfoUtils.getMobileType().equals("vivo")) {
            return getString(R.string.notify_tip_push_vivo);
        } else if (MobileInfoUtils.getMobileType().equals("oppo")) {
            return getString(R.string.notify_tip_push_oppo);
        } else {
            return getString(R.string.notify_tip_push_default);
        }
    }

    /**
     * Runs only after the push prompt has been answered. If system notifications are then found to
     * be off, this dialog is shown on each onCreate, and commit opens the system notification
     * settings for the app.
     */
    private void checkNotificationEnabled() {
        Boolean isOpenNotification = Boolean.valueOf(PreferenceUtil.getInstance().getBoolean("NOTIFYMANAGER", false));
        if (isOpenNotification) {
            boolean isEnabled = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
            if (!isEnabled) {
                DialogUtil.getInstance().showNotificationDialog(getActivity(), "", getString(R.string.notify_tip), getString(R.string.notify_tip_no), new DialogUtil.DialogCallback() {
                    @Override
                    public void commit() {
                        ActivityManager.isFinishMainActivity = false;
                        MobileInfoUtils.jumpNotifications(getActivity());
                    }

                    @Override
                    public void commit(String editContent) {
                        showGuide();
                    }

                    @Override
                    public void cancel() {
                        showGuide();
                    }
                });
            }
        }
    }

    /**
     * Builds the path <external storage>/LastSnapshot/<UID>/<UID>.jpg; a UID "X1" gives
     * .../LastSnapshot/X1/X1.jpg. Returns null when external storage is not mounted or the file
     * does not exist.
     */
    public Bitmap getSnapshot(DeviceInfo device) {
        File mediaStorageDir = null;
        String mediaStorePath = null;
        if (isSdCardMounted()) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/LastSnapshot/"
                    + device.UID
                    + "/"
                    + device.UID + ".jpg");
            if (mediaStorageDir.exists()) {
                Log.i("images", "snapshot is not null");
                Log.i("images", "snapshot:" + mediaStorageDir.getAbsoluteFile());
                mediaStorePath = mediaStorageDir.getAbsoluteFile() + "";
                Log.i("images", "snapshot url:" + mediaStorePath);
                Bitmap lastbitmap = decodeBitmapFile(mediaStorePath);
                Log.i("images", "lastbitmap====" + lastbitmap);
                return lastbitmap;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null when the file cannot be opened. BitmapFactory.decodeStream also returns null
     * when the data is not a decodable image.
     */
    public Bitmap decodeBitmapFile(String imgpath) {

        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(imgpath);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;

    }
    /**
     *
     * android.os.Environment.getExternalStorageState返回SD卡的状态
     * Environment.MEDIA_MOUNTED表示状态为按正常使用（挂载）
     *
     * @return boolean变量.
     */
    private static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds a new LocalInfoStore and loads all of its records on every call, then tests only
     * whether the count is above zero.
     */
    private boolean hasOwnDevices() {
        return new LocalInfoStore(getActivity()).queryAll().size() > 0;
    }

    /**
     * Builds six highlight steps in a fixed order: the home button, the box icon, and then the
     * four tabs of the host MainActivity. The host must be a MainActivity, because of the cast and
     * the tab lookups.
     */
    public void showGuide() {
        // isGuideNeeded and setGuided mark the key right away, so the guide sequence runs only
        // once, even when showGuide is called from several dialogs.
        if (SharedPreferencesMaganger.isGuideNeeded(getActivity(), "GUIDE_MAIN")) {
            SharedPreferencesMaganger.setGuided(getActivity(), "GUIDE_MAIN");
            MainActivity parent = (MainActivity) getActivity();
            final View lefttop = View.inflate(getActivity(), R.layout.guideview_left, null);
            final View centertop = View.inflate(getActivity(), R.layout.guideview_top, null);
            final View centertop2 = View.inflate(getActivity(), R.layout.guideview_top, null);
            final View centertop3 = View.inflate(getActivity(), R.layout.guideview_top, null);
            final View centertop4 = View.inflate(getActivity(), R.layout.guideview_top, null);

            final View righttop = View.inflate(getActivity(), R.layout.guideview_right, null);
            View.inflate(getActivity(), R.layout.guideview_bottom, null);
            // A padding of 10 dp is converted to pixels once and reused for the offsets and
            // padding of the title-bar steps.
            int padding = DialogUtil.dip2px(getActivity(), 10);
            // The navigation bar height is subtracted from the vertical offset of the box-icon tip
            // below.
            int navight = guide.view.ScreenUtils.getNavigationBarHeight(this.getContext());

            TextView tab_1 = parent.findViewById(R.id.tab_1);
            TextView tab_2 = parent.findViewById(R.id.tab_2);
            TextView tab_3 = parent.findViewById(R.id.tab_3);
            TextView tab_4 = parent.findViewById(R.id.tab_4);
            guide.view.GuideDialogFragment.DialogBuilder sequence = new guide.view.GuideDialogFragment.DialogBuilder();
            sequence.addConfig(new guide.view.GuideConfig.GuideBuilder()
                    .setTargetView(homeBtn).setHighlightShape(guide.view.GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                    .setTipView(lefttop, lefttop.findViewById(R.id.textView), getString(R.string.guild_main_home_btn_tips))
                    .setClickDismiss(true)
                    .setTipOffset(0, padding, 0, 0)
                    .setPadding(padding, padding, padding, padding)
                    .setTipGravity(guide.view.GuideConfig.TIP_GRAVITY_BOTTOM)
                    .build());
            sequence.addConfig(new guide.view.GuideConfig.GuideBuilder()
                    .setHighlightShape(guide.view.GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                    .setTargetView(rightIco)
                    .setTipView(righttop, righttop.findViewById(R.id.textView), getString(R.string.guild_main_relay_btn_tips))
                    .setClickDismiss(true)
                    .setTipOffset(0, rightIco.getHeight() + padding * 2 - navight, -rightIco.getWidth(), 0)
                    .setPadding(padding, padding, padding, padding)
                    .setTipGravity(guide.view.GuideConfig.TIP_GRAVITY_LEFT)
                    .build());
            sequence.addConfig(new guide.view.GuideConfig.GuideBuilder()
                    .setHighlightShape(guide.view.GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                    .setTargetView(tab_1)
                    .setTipView(centertop, centertop.findViewById(R.id.textView), getString(R.string.guild_main_tabbar_main_tips))
                    .setClickDismiss(true)
                    .setTipOffset(0, 0, 0, 0)
                    .setPadding(0, 0, 0, 0)
                    .setTipGravity(guide.view.GuideConfig.TIP_GRAVITY_TOP)
                    .build());

            sequence.addConfig(new guide.view.GuideConfig.GuideBuilder()
                    .setHighlightShape(guide.view.GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                    .setTargetView(tab_2)
                    .setTipView(centertop2, centertop2.findViewById(R.id.textView), getString(R.string.guild_main_tabbar_cloud_tips))
                    .setClickDismiss(true)
                    .setTipOffset(0, 0, 0, 0)
                    .setPadding(0, 0, 0, 0)
                    .setTipGravity(guide.view.GuideConfig.TIP_GRAVITY_TOP)
                    .build());

            sequence.addConfig(new guide.view.GuideConfig.GuideBuilder()
                    .setHighlightShape(guide.view.GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                    .setTargetView(tab_3)
                    .setTipView(centertop3, centertop3.findViewById(R.id.textView), getString(R.string.guild_main_tabbar_photo_tips))
                    .setClickDismiss(true)
                    .setTipOffset(0, 0, 0, 0)
                    .setPadding(0, 0, 0, 0)
                    .setTipGravity(guide.view.GuideConfig.TIP_GRAVITY_TOP)
                    .build());
            sequence.addConfig(new guide.view.GuideConfig.GuideBuilder()
                    .setHighlightShape(guide.view.GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                    .setTargetView(tab_4)
                    .setTipView(centertop4, centertop4.findViewById(R.id.textView), getString(R.string.guild_main_tbaber_my_tips))
                    .setClickDismiss(true)
                    .setTipOffset(0, 0, 0, 0)
                    .setPadding(0, 0, 0, 0)
                    .setTipGravity(guide.view.GuideConfig.TIP_GRAVITY_TOP)
                    .build());
            // The guide cannot be cancelled by the back key or an outside tap; each step is closed
            // by tapping it, since every step sets click-to-dismiss.
            sequence.setCancelable(false);
            sequence.build().show(parent.getSupportFragmentManager(), "hit");
        }
    }

    /**
     * Reloads the list, the empty view and the statuses whenever NoArgCallbackHolder reports an
     * event to this listener.
     */
    @Override
    public void onEvent() {
        refreshAll();
    }


    /**
     * True only for the tags zh-CN and zh-TW. A zh_HK locale yields "zh" from getLocaleTag and so
     * returns false.
     */
    public static boolean isChineseLocale() {
        String localeTag = getLocaleTag();
        return localeTag != null && (localeTag.trim().equals("zh-CN") || localeTag.trim().equals("zh-TW"));
    }

    /**
     * Returns the bare language code, and appends a region only for Chinese with CN or TW and for
     * Portuguese with BR or PT. The country is lower-cased first, so "CN" matches "cn". For
     * example, pt_BR gives "pt-BR" and en_US gives "en".
     */
    private static String getLocaleTag() {
        Locale localeCurrent = Locale.getDefault();
        String lang = localeCurrent.getLanguage();
        String country = localeCurrent.getCountry().toLowerCase();
        if ("zh".equals(lang)) {
            if ("cn".equals(country)) {
                lang = "zh-CN";
            } else if ("tw".equals(country)) {
                lang = "zh-TW";
            }
        } else if ("pt".equals(lang)) {
            if ("br".equals(country)) {
                lang = "pt-BR";
            } else if ("pt".equals(country)) {
                lang = "pt-PT";
            }
        }
        return lang;
    }


    /**
     * Any RESULT_OK, whatever the request code, resets the host MainActivity's cloud video
     * fragment. Its title is set, its device UID is cleared and it reloads. The settings screen
     * opened from a row uses request code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            mainActivity.cloudSaveVideoListFragment.showTitle(getString(R.string.cloud));
            mainActivity.cloudSaveVideoListFragment.devUid = null;
            mainActivity.cloudSaveVideoListFragment.loadDevice();
        }
    }

    /**
     * The constructor clears the image loader's memory and disk caches each time the adapter is
     * created, so thumbnails loaded from file URIs are read again rather than served from cache.
     */
    private class CameraListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ImageLoader imageLoader;
        private List<CameraSession> items;

        public CameraListAdapter(Context context, List<CameraSession> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
        }

        /**
         * A null list is ignored and the current list is kept, but the redraw still happens.
         */
        public void updateData(List<CameraSession> items) {
            if (items != null) this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads the shared registry list directly; in this fragment that is the same list the
            // adapter was given.
            return DeviceRegistry.devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a new row stores its child views in an ItemHolder tag, and
         * recycled rows read them back. The listeners are set again on every bind, so a recycled
         * row's buttons act on the device it now shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_camera_list, null);
                holder = new ItemHolder();
                holder.settingsButton = convertView.findViewById(R.id.list_settings_btn);
                holder.alarmButton = convertView.findViewById(R.id.list_alarm_btn);
                holder.alarmLayout = convertView.findViewById(R.id.list_alarm_rl);
                holder.nameView = convertView
                        .findViewById(R.id.cameraListItemPrimary);
                holder.onlineStateView = convertView.findViewById(R.id.online_state_tv);
                holder.thumbView = convertView
                        .findViewById(R.id.cameraListItemThumbnail);
                holder.iconView = convertView
                        .findViewById(R.id.myplayButton);
                holder.progressBar = convertView.findViewById(R.id.progress_bar);
                holder.cameraStateView = convertView.findViewById(R.id.camera_state_tv);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            CameraSession cameraView = items.get(position);
            final DeviceInfo info = cameraView.deviceInfo;

            if (info != null) {
                // The holder is copied into a final local so the click listeners can change this
                // row's alarm icon.
                final ItemHolder capturedHolder = holder;

                holder.settingsButton.setTag(Integer.valueOf(position));
                holder.settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityManager.isFinishMainActivity = false;
                        Intent intent = new Intent();
                        // The settings screen receives info.UUID under "dev_uid", while live view
                        // receives UID. Request code 1 brings the result back to onActivityResult.
                        intent.putExtra("dev_uid", info.UUID);
                        intent.setClass(getActivity(), OfflineSettingActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });


                // Only with the receive-message permission, it flips this UID's stored push state
                // between 0 and 1 and swaps the icon. It then redraws, and the redraw sets the
                // icon again from the stored state. For example, a state of 0 becomes 1 and the
                // icon shows as open.
                holder.alarmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Boolean isPermission = PermissionUtil.isPermission(info, PermissionUtil.permission_recvmsg);
                        if (isPermission) {
                            if (SharedPreferencesMaganger.getPushState(getActivity(), info.UID) == 0) {
                                SharedPreferencesMaganger.setPushState(getActivity(), info.UID, 1);
                                capturedHolder.alarmButton.setBackgroundResource(R.mipmap.list_msg_open);
                            } else {
                                capturedHolder.alarmButton.setBackgroundResource(R.mipmap.list_msg_close);
                                SharedPreferencesMaganger.setPushState(getActivity(), info.UID, 0);
                            }
                            notifyDataSetChanged();
                        }

                    }
                });

                // Gives the surrounding layout the same toggle, so a tap on either the icon or its
                // container flips the state.
                holder.alarmLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Boolean isPermission = PermissionUtil.isPermission(info, PermissionUtil.permission_recvmsg);
                        if (isPermission) {
                            if (SharedPreferencesMaganger.getPushState(getActivity(), info.UID) == 0) {
                                SharedPreferencesMaganger.setPushState(getActivity(), info.UID, 1);
                                capturedHolder.alarmButton.setBackgroundResource(R.mipmap.list_msg_open);
                            } else {
                                capturedHolder.alarmButton.setBackgroundResource(R.mipmap.list_msg_close);
                                SharedPreferencesMaganger.setPushState(getActivity(), info.UID, 0);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                // Without the permission, the icon shows closed at 30 percent opacity. With it,
                // the icon is fully opaque, and a stored state of 0 shows closed while any other
                // value shows open.
                if (!PermissionUtil.isPermission(info, PermissionUtil.permission_recvmsg)) {
                    holder.alarmButton.setBackgroundResource(R.mipmap.list_msg_close);
                    holder.alarmButton.setAlpha(0.3f);
                } else {
                    holder.alarmButton.setAlpha(1.0f);
                    if (SharedPreferencesMaganger.getPushState(getActivity(), info.UID) == 0) {
                        holder.alarmButton.setBackgroundResource(R.mipmap.list_msg_close);
                    } else {
                        holder.alarmButton.setBackgroundResource(R.mipmap.list_msg_open);
                    }
                }

                holder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
                // A snapshot stored in the database comes first. Otherwise the image loader reads
                // a file URI built from info.UUID, while getSnapshot builds its path from UID.
                byte[] lastSnapshot = deviceDao.getSnapshot(cameraView.uid);
                if (lastSnapshot != null) {
                    // decodeByteArray returns null for bytes it cannot decode, and
                    // setImageBitmap(null) then leaves the thumbnail empty.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(lastSnapshot, 0, lastSnapshot.length);
                    holder.thumbView.setImageBitmap(bitmap);
                } else {
                    String uri = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/LastSnapshot/" + info.UUID + "/" + info.UUID + ".jpg";
                    imageLoader.displayImage(uri, holder.thumbView);
                }

                holder.nameView.setText(info.nickName);
                // The camera state label is hidden on every bind.
                holder.cameraStateView.setVisibility(View.GONE);

                // A status of 1 or 2 shows online, and any other value shows offline. The values
                // come from the database load or from fetchDeviceStatus, so a server status of 2
                // also shows online.
                if (info.status == 1 || info.status == 2) {
                    holder.onlineStateView.setBackgroundResource(R.drawable.online_text_background);
                    holder.onlineStateView.setText(R.string.status_online);
                    holder.onlineStateView.setVisibility(View.VISIBLE);
                } else {
                    holder.onlineStateView.setBackgroundResource(R.drawable.offline_text_background);
                    holder.onlineStateView.setText(R.string.status_offline);
                    holder.onlineStateView.setVisibility(View.VISIBLE);
                }
                return convertView;
            }

            return null;
        }
    }

    /**
     * Holds one row's child views, found once when the row is inflated and stored as the row's
     * tag, so recycled rows skip the findViewById lookups.
     */
    public final class ItemHolder {
        public ImageButton settingsButton;
        public ImageView alarmButton;
        public RelativeLayout alarmLayout;
        public RecycleImageView thumbView;
        public TextView nameView;
        public TextView onlineStateView;
        public TextView cameraStateView;
        public ImageView iconView;

        public ProgressBar progressBar;
    }
}
