/*
 * Shows one camera's cloud-stored recordings for one day as a paged list, and plays each file once
 * it has been downloaded to local storage. loadDevice checks playback permission on a worker
 * thread. setupAdapter then builds the adapter on the UI thread, starts a local-folder scan and
 * starts a 3-second reload loop that stops once the server answers a list request.
 * requestCloudList posts to the server, parses the reply on another thread and appends the rows to
 * fileList through uiHandler. fileList, page, the stored request window, selectedDate and a month
 * offset are shared across the date, calendar, paging, edit and delete paths. With fragment
 * arguments it runs in live mode with a date bar; without them it shows a title bar with a device
 * picker and a calendar button.
 */
package com.cysatec.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.activity.PhotoViewActivity;
import cn.sylato.activity.my.cloudservice.DeviceServiceListActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.json.CalendarJsonBean;
import cn.sylato.bean.json.CloudSaveListJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.oss.OssService;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DateUtil;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CloudVideoAdapter;
import cn.sylato.widget.DeviceSelAdapter;
import cn.sylato.widget.DialogUtil;

import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.callback.CloudDownloadCallbackHolder;
import com.cysatec.callback.CloudFileCallbackHolder;
import com.cysatec.database.DeviceStore;
import com.cysatec.dialog.DialogHelper;
import com.google.gson.Gson;
import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.othershe.calendarview.bean.DateBean;
import com.sylato.IOTC.Packet;
import com.xujiaji.happybubble.BubbleDialog;

import guide.view.GuideDialogFragment;
import guide.view.GuideConfig;
import guide.view.ScreenUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * The adapter calls back into this fragment through onSelect, onDel and onItemClick(int); the
 * ListView item listener registered in setupAdapter does nothing.
 */
public class CloudListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        CloudVideoAdapter.onSelectListener, CloudVideoAdapter.onSwipeListener, Serializable {
    private ListView videoListView;
    private TextView eventDateText;
    private TextView leftText;
    private TextView tipText;
    private TextView downloadText;
    private TextView deleteText;
    private TextView selectAllText;
    private TextView titleText;
    private DateBean calendarSelector;
    private ImageView calendarButton;
    private ImageView lastDayButton;
    private DialogHelper calendarDialog;
    private ProgressBar progressBar;
    /**
     * Replaced on every setupAdapter call, which drops any selection. Its public flags isEditing,
     * isDownloading and isAllSelect, and its selectedPositions list, are read and written from
     * many methods here.
     */
    public CloudVideoAdapter adapter;
    private RelativeLayout bottomLayout;
    public LinearLayout leftLayout;
    private TextView openServiceText;
    public LinearLayout titleCenterLayout;
    /**
     * The day currently shown, as text. onConfirm builds it as year-month-day with a two-digit
     * month and day. Every load turns it back into a start-of-day value with
     * DateUtil.formatToCloudSaveDateStyleMs, and the code treats that value as seconds.
     */
    private String selectedDate;
    private SwipeRefreshLayout refreshLayout;
    private ImageView backButton;
    private ImageView nextDayButton;
    public ImageView hiddenFileIcon;
    public LinearLayout noServiceLayout;
    /**
     * year, month and day track the calendar. month is an offset counted from January of year, so
     * paging months can push it below 1 or above 12. loadCalendarFlags turns it back into a real
     * year and month.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Days in the shown calendar month that have recordings. loadCalendarFlags rebuilds the list
     * on each response.
     */
    List<com.haibin.calendarview.Calendar> schemeDates;
    private View rootView;
    private CameraSession currentDevice;
    public String devUid;
    /**
     * Set from the current device in loadDevice. formatFirmwareVersion writes into it, so it must
     * be non-null before message 961 is handled.
     */
    private DeviceInfo deviceInfo = null;
    private DeviceServiceJsonBean.Resp.DataBean deviceService;

    /**
     * Owned by the UI thread. loadCloudFiles clears it before page 1, and each parsed page is
     * appended to it inside a uiHandler post.
     */
    private List<FileInfo> fileList = new ArrayList<>();
    /**
     * Filled by the background scan in scanLocalVideos. matchLocalFiles reads it only after
     * isLocalVideoLoadedFinish turns true.
     */
    private List<FileInfo> localFileList = new ArrayList<>();
    private boolean isLocalVideoLoadedFinish = false;
    private final Object mSync = new Object();
    private DeviceApi httpClient = DeviceApi.getInstance();

    private String logTag = "dev..CloudList";
    /**
     * Page number sent to the server, starting at 1. The scroll listener raises it by one for each
     * further page.
     */
    private int page = 1;
    private ProgressDialog progressDialog;
    private long lastClickTime;
    /**
     * Size of fileList after the last page was added. The scroll listener compares it with
     * lastVisibleEnd to see that the bottom has been reached.
     */
    private int lastFileCount = 0;
    /**
     * startTime, endTime and requestDeviceUids keep the last request window, so a next-page
     * request can repeat it with only page changed.
     */
    private int startTime;
    private int endTime;
    private String[] requestDeviceUids;
    private int lastVisibleEnd;
    /**
     * Total file count reported by the server. Paging stops once fileList holds that many entries.
     */
    private int totalCloudFiles;
    private boolean isRefreshing = false;
    public boolean isShown = true;
    /**
     * Every message first dismisses the progress dialog and stops the refresh spinner. This
     * includes message 1000, which comes back every 3 seconds while the reload loop runs.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            refreshLayout.setRefreshing(false);
            try {
                switch (msg.what) {
                    // Sends 1001 without an obj, so matchLocalFiles only marks files that already
                    // exist locally and opens no player.
                    case 1: // 列表加载完成
                        try {
                            rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                            if (fileList.size() > 0) {
                                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                                videoListView.setVisibility(View.VISIBLE);
                                uiHandler.sendEmptyMessage(1001);
                            } else {
                                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                                tipText.setText(getString(R.string.cloud_video_empty));
                                videoListView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Error state: shows the error tip in place of the list.
                    case 2:
                        tipText.setText(getString(R.string.cloud_video_error_tip));
                        tipText.setVisibility(View.VISIBLE);
                        videoListView.setVisibility(View.GONE);
                        break;
                    // Leaves edit mode in the adapter only; the bottom bar and tab bar are not
                    // touched here.
                    case 8: // 退出编辑状态
                        adapter.isEditing = false;
                        adapter.notifyDataSetChanged();
                        break;
                    // Hides the spinner and shows the error text as a toast.
                    case 4:
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.cloud_video_error_tip), Toast.LENGTH_SHORT).show();
                        break;
                    // obj carries a FileInfo whose thumbnail is copied onto the fileList entry
                    // with the same file name. Each OssService built in requestCloudList and
                    // onFileClicked is given this handler through setHandler.
                    case 5: // 更新单个文件信息
                        FileInfo item = (FileInfo) msg.obj;
                        updateFileEntry(item);

                        break;
                    // A cloud video has finished downloading. The local folder is rescanned, and
                    // once the scan ends it posts 1001 with this file, so the player opens for it.
                    case 256: // 视频下载完成
                        Log.d("dev..Oss", "DOWNLOADVIDEOLISTSUCCESS:");
                        FileInfo fileInfo1 = (FileInfo) msg.obj;
                        progressBar.setVisibility(View.GONE);
                        scanLocalVideos(true, fileInfo1);
                        break;
                    // obj may be null (after a list load) or the file just downloaded (after
                    // message 256).
                    case 1001: // 与本地文件匹配
                        FileInfo matchCloudItem = (FileInfo) msg.obj;
                        matchLocalFiles(matchCloudItem);
                        break;
                    // Always reloads today, whatever day is selected, and reschedules itself. Only
                    // requestCloudList's onSuccess removes pending 1000 messages, so the loop
                    // keeps running until some list request gets an HTTP success.
                    case 1000: // 定时重新加载列表
                        loadCloudFiles(getTodayStartSeconds());
                        uiHandler.sendEmptyMessageDelayed(1000, 3000);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });
    /**
     * The "data" byte array is null for empty messages. Of all the cases, only 961 reads it.
     */
    private Handler viewHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] databuf = b.getByteArray("data");
            switch (msg.what) {
                // Sent by loadDevice when no device uid was given: swipe-to-delete is turned off
                // in the adapter.
                case 7:
                    setSwipeEnabled(false);
                    break;
                // Cases 1 and 0 show and hide the progress bar. requestCloudList sends 1 before
                // each request and 0 when a response arrives.
                case 1: // 显示加载进度
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 0: // 隐藏加载进度
                    progressBar.setVisibility(View.GONE);
                    break;
                // The device lacks playback permission: hides the list and the no-service view and
                // shows the permission tip.
                case 4:
                    Log.d("dev..Oss", "没有权限:");
                    rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                    tipText.setText(getString(R.string.cloud_video_permission_tip));
                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                    videoListView.setVisibility(View.GONE);
                    break;

                // Acts only when byte 48 is the '~' character. It then reads a little-endian int
                // at offset 32, stores it as the firmware version through formatFirmwareVersion,
                // and rebuilds the adapter.
                case 961: // 设备详细信息

                    if ((char) databuf[48] == '~') {
                        int fwVersion = Packet.byteArrayToInt_Little(databuf, 32);
                        deviceInfo.firmwareVersion = formatFirmwareVersion(fwVersion);
                        reloadList();
                    }
                    break;
                // Refreshes the bottom button counts, leaves edit mode if it is active, and asks
                // MainActivity's photo fragment to reload when hosted there.
                case 5:
                    updateBottomButtons(adapter.selectedPositions.size());
                    if (adapter.isEditing)
                        toggleEditMode();
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).photoFragment.loadPhoto();
                    break;
                // Updates the counts and, outside edit mode, drops any leftover selection.
                case 6:
                    updateBottomButtons(adapter.selectedPositions.size());
                    if (!adapter.isEditing) {
                        adapter.selectedPositions.clear();
                    }
                    break;
                // Shows the no-service view only while the list is empty, so files already shown
                // are not hidden.
                case 2:
                    Log.d("dev..Oss", "未开通服务:");
                    if (fileList.size() == 0) {
                        rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                        rootView.findViewById(R.id.no_service_ll).setVisibility(View.VISIBLE);
                        videoListView.setVisibility(View.GONE);
                    }
                    break;
                // Shows the list and hides both the empty view and the no-service view.
                // setupAdapter sends this before it builds the adapter.
                case 3: // 显示列表
                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                    rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                    videoListView.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });

    /**
     * The view is inflated once and kept in rootView. On later calls it is detached from its old
     * parent first, because Android throws IllegalStateException when a view that already has a
     * parent is added again. loadDevice runs on every call.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.cloud_save_video_list, null);
            Log.d("dev..oss", "cloudListFragment ..onCreateView.");

            initViews();
        }
        loadDevice();
        return rootView;
    }

    @Override
    public void onResume() {
        Log.d("dev..oss", "cloudListFragment ..onResume.");
        // After a single-file delete (here or in the player) or a cleared cache, this flag skips one
        // refresh on resume; the list shows the shared file list with that edit.
        if (UbiaApplication.isGetCloudList) {
            // Clears the flag, so the next resume refreshes the title normally.
            UbiaApplication.isGetCloudList = false;
            if (adapter != null)
                adapter.setData(fileList);
        } else {
            // Without the flag, the current list is redrawn and the title follows the device for
            // devUid. With no devUid it follows the first registered device.
            if (fileList.size() > 0) {
                adapter.notifyDataSetChanged();
            }
            if (devUid != null) {
                currentDevice = MainCameraFragment.findDeviceByUid(devUid);
                if (currentDevice != null)
                    showTitle(currentDevice.deviceInfo.nickName);
            } else {
                if (DeviceRegistry.getDevices().size() > 0) {
                    currentDevice = (CameraSession) DeviceRegistry.getDevices().get(0);
                    showTitle(currentDevice.deviceInfo.nickName);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("dev..oss", "cloudListFragment ..onActivityCreated.");
        super.onActivityCreated(savedInstanceState);
    }

    public void showTitle(String name) {
        setTitle(name, rootView);
    }

    /**
     * Runs on a new thread. It touches no view directly: it only sends handler messages and calls
     * setupAdapter, which switches to the UI thread. If devUid is set but no device matches it,
     * nothing is built.
     */
    public void loadDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("dev..oss", "cloudListFragment ..mDevUID." + devUid);
                    if (devUid != null) {
                        currentDevice = MainCameraFragment.findDeviceByUid(devUid);
                        if (currentDevice != null) {
                            // Without playback permission, message 4 shows the permission tip and
                            // no adapter is created.
                            if (!PermissionUtil.isPermission(currentDevice.deviceInfo, PermissionUtil.permission_playback)) {
                                viewHandler.sendEmptyMessage(4);
                                return;
                            }
                            deviceInfo = currentDevice.deviceInfo;
                            setupAdapter();
                        }
                    } else {
                        // Tab mode with no device chosen: the adapter is built, and message 7
                        // turns off swipe-to-delete.
                        setupAdapter();
                        viewHandler.sendEmptyMessage(7);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // A NullPointerException anywhere above still ends with an adapter being
                    // built.
                    setupAdapter();
                }
            }
        }).start();
    }

    /**
     * Asks the server for the service record of one uid. If the answer has code 0, message
     * "success" and an entry for that uid, it opens PayServiceActivity with the current device's
     * name and that record. A failed request only closes the wait dialog.
     */
    private void openDeviceService(final String uid) {
        DeviceServiceJsonBean bean = new DeviceServiceJsonBean();
        bean.setUuid(SharedPreferencesMaganger.getUUID(getActivity()));
        String[] uids = {uid};
        bean.setUid(uids);
        httpClient.getDeviceService(getActivity(), bean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog(getActivity());
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "getDeviceService response:" + response.toString());

                int errorCode = response.optInt("code");
                dismissWaitDialog(getActivity());
                if (errorCode == 0) {
                    Gson gson = new Gson();
                    DeviceServiceJsonBean.Resp resp = gson.fromJson(response.toString(), DeviceServiceJsonBean.Resp.class);
                    if (resp.getMsg().equals("success")) {
                        List<DeviceServiceJsonBean.Resp.DataBean> list = resp.getData();
                        if (list != null) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            boolean found = false;
                            // Picks the entry whose uid matches; deviceService keeps the last
                            // match between calls.
                            for (DeviceServiceJsonBean.Resp.DataBean bean : list) {
                                if (bean.getUid().equals(uid)) {
                                    deviceService = bean;
                                    found = true;
                                    break;
                                }
                            }
                            // With no match nothing opens; the wait dialog has already been
                            // dismissed above.
                            if (!found)
                                return;
                            Log.d("dev..getDeviceService", "deviceService=" + deviceService);
                            bundle.putSerializable("name", currentDevice.deviceInfo.nickName);
                            if (deviceService != null) {
                                bundle.putSerializable("slist", deviceService);
                            } else {
                                bundle.putSerializable("uid", currentDevice.deviceInfo.UID);
                            }
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), PayServiceActivity.class);
                            startActivity(intent);
                            // 直播再次点开服务将直播关闭
                            if (isLiveMode)
                                getActivity().finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog(getActivity());
            }
        });
    }

    /**
     * Shows a bubble dialog anchored under the title, listing the devices from the local
     * DeviceStore. Choosing one leaves edit mode, hides the progress bar, switches devUid and the
     * title, and loads selectedDate for that device.
     */
    private void showDevicePicker() {
        final TextView title = rootView.findViewById(R.id.title);
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_device_sel, null);
        ListView devListView = dialogView.findViewById(R.id.device_sel_lv);
        final DeviceSelAdapter deviceSelAdapter = new DeviceSelAdapter(getActivity());
        devListView.setAdapter(deviceSelAdapter);
        final ArrayList<CameraSession> devices = new ArrayList<>();
        devices.addAll(new DeviceStore(getActivity()).getLocalDevices());
        deviceSelAdapter.setData(devices);
        devListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter.isEditing)
                    toggleEditMode();
                viewHandler.sendEmptyMessage(0);
                devUid = devices.get(i).deviceInfo.UID;
                currentDevice = MainCameraFragment.findDeviceByUid(devUid);
                showTitle(devices.get(i).deviceInfo.nickName);
                if (currentDevice != null) {
                    if (PermissionUtil.isPermission(currentDevice.deviceInfo, PermissionUtil.permission_playback)) {
                        // Multiplying by 1000 and dividing again leaves the value unchanged. A
                        // start value of 1700000000 becomes 1700000000000 and then 1700000000
                        // again before the cast to int.
                        long calendarSeconds = DateUtil.formatToCloudSaveDateStyleMs(selectedDate) * 1000;
                        long date = calendarSeconds / 1000;
                        int day = (int) date;
                        loadCloudFiles(day);
                    } else {
                        viewHandler.sendEmptyMessage(4);
                    }
                }
                // Always dismissed, even when the chosen device is not found in the registry.
                bubbleDialog.dismiss();
            }
        });
        bubbleDialog = new BubbleDialog(getActivity())
                .addContentView(dialogView) //气泡布局
                .setClickedView(title) //气泡依附的View
                .setTransParentBackground()
                .setPosition(new BubbleDialog.Position[]{BubbleDialog.Position.BOTTOM}) //气泡朝向
                .calBar(true);
        bubbleDialog.show();
    }

    /**
     * Kept as a field so the item listener inside showDevicePicker can dismiss it.
     */
    private BubbleDialog bubbleDialog;

    /**
     * Does nothing unless the host is MainActivity. With an empty list only the adapter is
     * redrawn. Entering edit mode turns off pull-to-refresh, hides the tab bar, shows the bottom
     * bar and resets select-all. Leaving clears the selection and isDownloading, then restores the
     * tab bar and the label.
     */
    private void toggleEditMode() {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (fileList.size() > 0) {
                if (adapter.isEditing) {
                    refreshLayout.setEnabled(true);
                    leftText.setText(R.string.select);
                    bottomLayout.setVisibility(View.GONE);
                    adapter.isEditing = false;
                    adapter.isDownloading = false;
                    adapter.selectedPositions.clear();
                    updateBottomButtons(adapter.selectedPositions.size());
                    mainActivity.mTabBar.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.setEnabled(false);
                    leftText.setText(R.string.cancel);
                    adapter.isEditing = true;
                    adapter.notifyDataSetChanged();
                    bottomLayout.setVisibility(View.VISIBLE);
                    mainActivity.mTabBar.setVisibility(View.GONE);
                    adapter.isAllSelect = false;
                    selectAllText.setText(R.string.select_all);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selecting all adds only files whose getCloud() is 1. With 5 files of which 2 have cloud 0,
     * three positions are selected and the buttons show "(3)". A second call clears the selection.
     */
    private void toggleSelectAll() {
        adapter.selectedPositions.clear();
        if (adapter.isAllSelect) {
            adapter.isAllSelect = false;
            selectAllText.setText(R.string.select_all);
        } else {
            for (int i = 0; i < fileList.size(); i++) {
                if (fileList.get(i).getCloud() == 1)
                    adapter.selectedPositions.add(i);
            }
            selectAllText.setText(R.string.select_inverse);
            adapter.isAllSelect = true;
        }
        updateBottomButtons(adapter.selectedPositions.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Set to true whenever the fragment has arguments, whatever they contain.
     */
    private boolean isLiveMode;

    /**
     * Arguments mean live mode with devUid taken from "uid". Views are looked up once here because
     * onCreateView keeps rootView for later calls.
     */
    private void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            devUid = bundle.getString("uid");
            isLiveMode = true;
        }
        calendarDialog = new DialogHelper();
        lastDayButton = rootView.findViewById(R.id.last_day);
        lastDayButton.setOnClickListener(this);
        nextDayButton = rootView.findViewById(R.id.next_day);
        nextDayButton.setOnClickListener(this);

        hiddenFileIcon = rootView.findViewById(R.id.file_hidden);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.delete_file_wait));

        titleText = rootView.findViewById(R.id.title);
        titleText.setText(R.string.cloud);
        rootView.findViewById(R.id.title_img).setVisibility(View.VISIBLE);

        backButton = rootView.findViewById(R.id.back);
        backButton.setVisibility(View.GONE);

        leftText = rootView.findViewById(R.id.left_tv);
        leftText.setText(R.string.select);
        leftText.setVisibility(View.VISIBLE);

        selectAllText = rootView.findViewById(R.id.select_all_tv);
        deleteText = rootView.findViewById(R.id.delete_tv);
        downloadText = rootView.findViewById(R.id.download_tv);
        leftLayout = rootView.findViewById(R.id.left_ll);
        bottomLayout = rootView.findViewById(R.id.bottom_rl);
        noServiceLayout = rootView.findViewById(R.id.no_service_ll);
        noServiceLayout.setOnClickListener(this);

        calendarButton = rootView.findViewById(R.id.right_image);
        calendarButton.setBackgroundResource(R.mipmap.cloud_date);
        calendarButton.setVisibility(View.VISIBLE);

        eventDateText = rootView.findViewById(R.id.event_date);

        openServiceText = rootView.findViewById(R.id.open_service_tv);
        openServiceText.setOnClickListener(this);

        tipText = rootView.findViewById(R.id.video_tip_txt);
        videoListView = rootView.findViewById(R.id.video_list);
        titleCenterLayout = rootView.findViewById(R.id.center_ll);
        progressBar = rootView.findViewById(R.id.MyprogressBar);

        Log.d("dev..oss", "mDevUID .." + devUid);
        // Tab mode: the top title bar shows, and only here are the calendar, title, select,
        // select-all, delete and download clicks registered.
        if (devUid == null) {
            showTitle(getString(R.string.cloud));
            rootView.findViewById(R.id.top_title).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.event_date_rl).setVisibility(View.GONE);
            calendarButton.setOnClickListener(this);
            leftText.setOnClickListener(this);
            leftLayout.setOnClickListener(this);
            titleCenterLayout.setOnClickListener(this);
            titleText.setOnClickListener(this);
            selectAllText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
            downloadText.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.event_date_rl).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.top_title).setVisibility(View.GONE);
            eventDateText.setOnClickListener(this);
            selectedDate = DateUtil.formatToEventDateStyle(System.currentTimeMillis());
            eventDateText.setText(selectedDate);
            // The hidden-file icon is shown only when the view is created in landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                hiddenFileIcon.setVisibility(View.VISIBLE);
        }

        //设置下拉刷新
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh always returns to today and page 1, whatever day was selected.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 下拉刷新操作
                page = 1;
                selectedDate = DateUtil.formatToEventDateStyle(System.currentTimeMillis());
                eventDateText.setText(selectedDate);
                loadCloudFiles(getTodayStartSeconds());
                // Clears the helper's dialog reference; while it is null, loadCalendarFlags does
                // not apply marks.
                calendarDialog.calendarDialog = null;
                isRefreshing = true;
                // The spinner is forced off after 4000 ms even if no response has arrived.
                viewHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefreshing = false;
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                    }
                }, 4000);
            }
        });
    }

    /**
     * Has no effect before the adapter exists.
     */
    public void setSwipeEnabled(boolean enable) {
        if (adapter != null) {
            adapter.isSwipeEnable = enable;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One 500 ms debounce covers every button. A click at 1000 ms followed by one at 1400 ms drops
     * the second, while one at 1600 ms passes. lastClickTime starts at 0, so the first click
     * always passes.
     */
    @Override
    public void onClick(View view) {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentClickTime;
        switch (view.getId()) {
            // The calendar stays closed while the adapter is downloading; without an adapter the
            // click does nothing.
            case R.id.right_image:
            case R.id.event_date:
                if (adapter != null) {
                    if (adapter.isDownloading) {
                        getHelper().showMessage(R.string.download_ing_tip);
                        return;
                    }
                    showCalendarPicker();
                }
                break;
            case R.id.center_ll:
            case R.id.title:
                if (adapter.isDownloading) {
                    getHelper().showMessage(R.string.download_ing_tip);
                    return;
                }
                showDevicePicker();
                break;
            case R.id.left_tv:
            case R.id.left_ll:
                toggleEditMode();
                break;
            // With a current device its service record is fetched. Otherwise at least one
            // registered device is needed before the service list screen opens.
            case R.id.open_service_tv:
            case R.id.no_service_ll:
                if (currentDevice != null) {
                    openDeviceService(currentDevice.uid);
                } else {
                    if (DeviceRegistry.devices.size() == 0) {
                        getHelper().showMessage(R.string.no_device);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), DeviceServiceListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.select_all_tv:
                if (adapter.isDownloading) {
                    getHelper().showMessage(R.string.download_ing_tip);
                    return;
                }
                toggleSelectAll();
                break;
            // Asks for confirmation only when something is selected.
            case R.id.delete_tv:
                if (adapter.isDownloading) {
                    getHelper().showMessage(R.string.download_ing_tip);
                    return;
                }
                if (adapter.selectedPositions.size() > 0) {
                    confirmDelete();
                }
                break;
            // Goes ahead only when requestPermission returns true, something is selected and no
            // download is already running.
            case R.id.download_tv:
                if (requestPermission(BaseActivity.CODE_FOR_WRITE_PERMISSION)) {
                    if (adapter.selectedPositions.size() > 0) {
                        if (!adapter.isDownloading) {
                            getHelper().showMessage(R.string.download_start);
                            adapter.downloadFile();
                        }
                    }
                }
                break;
            case R.id.back2:
            case R.id.left2_ll:
                getActivity().finish();
                break;
            // Steps back 86400 seconds from the start of selectedDate. A start of 1700006400
            // becomes 1699920000, which is formatted back into selectedDate and loaded.
            case R.id.last_day:
                Log.d("dev..", "last_day response");
                long agoLong = DateUtil.formatToCloudSaveDateStyleMs(selectedDate);
                agoLong -= 24 * 60 * 60;
                selectedDate = DateUtil.formatToEventDateStyle(agoLong * 1000);
                eventDateText.setText(selectedDate);
                loadCloudFiles((int) agoLong);
                break;
            // Same as last_day, but 86400 seconds forward.
            case R.id.next_day:
                Log.d("dev..", "next_day response");
                long nextLong = DateUtil.formatToCloudSaveDateStyleMs(selectedDate);
                nextLong += 24 * 60 * 60;
                selectedDate = DateUtil.formatToEventDateStyle(nextLong * 1000);
                eventDateText.setText(selectedDate);
                loadCloudFiles((int) nextLong);
                break;
            default:
                break;
        }


    }

    private void confirmDelete() {
        calendarDialog.showConfirmDialog(getActivity(), getString(R.string.delete_file_tip), getString(R.string.delete), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
                calendarDialog.dismiss();
            }
        });
    }

    /**
     * Only an owner (owner == 1) may delete. For a device that was shared in, a message appears
     * instead.
     */
    private void confirmDeleteAt(final int position) {
        calendarDialog.showConfirmDialog(getActivity(), getString(R.string.delete_file_tip), getString(R.string.delete), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDevice.deviceInfo.owner == 1) {
                    deleteFile(position);
                } else {
                    getHelper().showMessage(R.string.delete_file_share_tip);
                }
                calendarDialog.dismiss();
            }
        });
    }

    /**
     * Collects id and guid for each selected position, filling slots only for files on devices
     * this user owns; slots for shared files stay 0 and null. shareState ends as 1 when the
     * selection has no owned file before the first shared one and none after it, and as 0 when
     * owned and shared files are mixed.
     */
    private void deleteSelected() {
        CloudSaveListJsonBean cloudSaveListJsonBean = new CloudSaveListJsonBean();
        CloudSaveListJsonBean.DeleteCloud deleteCloud = cloudSaveListJsonBean.new DeleteCloud();
        deleteCloud.setToken(getHelper().getConfig("TOKEN"));
        deleteCloud.setType(1);

        // -1: 全是自己的云视频, 1: 只有分享的云视频, 0: 部分是分享的云视频
        int shareState = -1;
        int[] ids = new int[adapter.selectedPositions.size()];
        String[] guids = new String[adapter.selectedPositions.size()];
        DeviceStore instance = new DeviceStore(getActivity());
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            int position = adapter.selectedPositions.get(i);
            FileInfo fileInfo = fileList.get(position);
            // The device is looked up in the local DeviceStore by the file's uid.
            CameraSession model = instance.getDevice(fileInfo.getUid());
            DeviceInfo devInfo = model.deviceInfo;
            boolean isMine = devInfo.owner == 1;


            if (!isMine) {
                // guids[0] is non-null only once an owned file took position 0. For a selection of
                // own then shared, the shared file finds it set, so shareState becomes 0.
                if (guids[0] == null) {
                    shareState = 1;
                } else {
                    shareState = 0;
                }
            } else {
                if (shareState == 1) {
                    shareState = 0;
                }
                ids[i] = fileInfo.getId();
                guids[i] = fileInfo.getUuid();
            }
        }
        // Nothing to delete: shows the shared-file message and sends no request.
        if (shareState == 1) {
            dismissWaitDialog(getActivity());
            getHelper().showMessage(R.string.delete_file_share_tip);
            return;
        } else if (shareState == 0) {
            getHelper().showMessage(R.string.delete_file_share_tip);

        }
        deleteCloud.setId(ids);
        deleteCloud.setGuid(guids);
        deleteCloud.setUuid(SharedPreferencesMaganger.getUUID(getActivity()));
        // onStart leaves edit mode. On success the selected day is reloaded from page 1. The wait
        // dialog stays until requestCloudList's response dismisses it.
        httpClient.deleteCloud(getActivity(), deleteCloud, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog(getActivity());
                toggleEditMode();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "deleteCloud response:" + response.toString());
                int errorCode = response.optInt("code");
                if (errorCode != 0) {
                    dismissWaitDialog(getActivity());
                    getHelper().showMessage(response.optString("msg"));
                } else {
                    //重新获取云视频列表
                    long date = DateUtil.formatToCloudSaveDateStyleMs(selectedDate);
                    // loadCloudFiles has just cleared fileList, so setData shows an empty list
                    // until the reloaded page is appended.
                    loadCloudFiles((int) date);
                    adapter.setData(fileList);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog(getActivity());
            }
        });
    }

    /**
     * Deletes one file by its guid; the id array holds a single 0. On success the entry is removed
     * locally without a reload, and isGetCloudList is set so the next onResume reuses this list.
     */
    public void deleteFile(final int position) {
        CloudSaveListJsonBean cloudSaveListJsonBean = new CloudSaveListJsonBean();
        CloudSaveListJsonBean.DeleteCloud deleteCloud = cloudSaveListJsonBean.new DeleteCloud();
        deleteCloud.setToken(getHelper().getConfig("TOKEN"));
        int[] ids = new int[1];
        String[] guids = new String[1];
        guids[0] = fileList.get(position).getUuid();
        deleteCloud.setId(ids);
        deleteCloud.setGuid(guids);
        deleteCloud.setUuid(SharedPreferencesMaganger.getUUID(getActivity()));
        httpClient.deleteCloud(getActivity(), deleteCloud, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "deleteCloud response:" + response.toString());
                dismissWaitDialog(getActivity());
                int errorCode = response.optInt("code");
                if (errorCode != 0) {
                    getHelper().showMessage(response.optString("msg"));
                } else {
                    // position was captured when the dialog opened, so fileList must not change
                    // before the response arrives.
                    fileList.remove(position);
                    adapter.setData(fileList);
                    UbiaApplication.isGetCloudList = true;
                    // Reports state 8 with value 100 through the shared download callback holder.
                    CloudDownloadCallbackHolder.getInstance().OnCloudVideoDownloadState(8, 100);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog(getActivity());
            }
        });
    }

    /**
     * With nothing selected, plain labels and the first color are used. Otherwise the count is
     * appended, so 3 selected gives the delete label followed by "(3)", in the second color.
     */
    private void updateBottomButtons(int size) {
        if (size == 0) {
            deleteText.setText(R.string.delete);
            deleteText.setTextColor(getResources().getColor(R.color.file_bottom_1));
            selectAllText.setTextColor(getResources().getColor(R.color.file_bottom_1));
            downloadText.setText(R.string.download);
            downloadText.setTextColor(getResources().getColor(R.color.file_bottom_1));
        } else {
            String deleteHint = getString(R.string.delete) + "(%s)";
            deleteText.setText(String.format(deleteHint, String.valueOf(size)));
            deleteText.setTextColor(getResources().getColor(R.color.file_bottom_2));
            selectAllText.setTextColor(getResources().getColor(R.color.file_bottom_2));

            String downloadHint = getString(R.string.download) + "(%s)";
            downloadText.setText(String.format(downloadHint, String.valueOf(size)));
            downloadText.setTextColor(getResources().getColor(R.color.file_bottom_2));
        }

    }

    @Override
    public void onSelect(int sizeOfSelected) {
        updateBottomButtons(sizeOfSelected);
    }

    /**
     * Rebuilds the adapter, which also restarts the local scan and the reload loop.
     */
    private void reloadList() {
        setupAdapter();
    }

    /**
     * Does nothing when detached from an activity; the work runs on the UI thread. Each call
     * creates a new adapter, so selection and edit state are lost. In live mode the adapter is
     * built without the fragment and without a select listener.
     */
    private void setupAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHandler.sendEmptyMessage(3);
                    if (isLiveMode)
                        adapter = new CloudVideoAdapter(getActivity(), true, viewHandler);
                    else {
                        adapter = new CloudVideoAdapter(getActivity(), CloudListFragment.this, viewHandler, false);
                        adapter.setOnSelectListener(CloudListFragment.this);
                    }
                    adapter.setOnDelListener(CloudListFragment.this);
                    videoListView.setAdapter(adapter);
                    videoListView.setOnItemClickListener(CloudListFragment.this);
                    videoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int newState) {
                            if (!adapter.isDownloading) {
                                Log.d(logTag, "onScrollStateChanged:" + lastVisibleEnd + "." + lastFileCount);
                                // The bottom counts as reached when the index after the last
                                // visible row equals the loaded count and scrolling has stopped.
                                // With 20 loaded and rows 14 to 19 visible, 14 + 6 = 20, so page 2
                                // is requested if the total is above 20.
                                if (lastVisibleEnd == lastFileCount // 到底
                                        && newState == SCROLL_STATE_IDLE) {
                                    Log.d(logTag, "onScrollStateChanged: 到底");
                                    if (fileList.size() > 0 && totalCloudFiles > fileList.size()) {//大于零才能触发加载
                                        page = page + 1;
                                        // Repeats the stored window without clearing fileList, so
                                        // the new page is appended.
                                        requestCloudList(requestDeviceUids, startTime, endTime);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            if (!adapter.isDownloading) {
                                // Not updated during downloads, so a download cannot trigger
                                // paging.
                                lastVisibleEnd = firstVisibleItem + visibleItemCount;// 最后一项所在的位置
                            }
                        }
                    });
                    // Scan without a completion message, then the reload loop starts at once.
                    scanLocalVideos(false, null);
                    uiHandler.sendEmptyMessage(1000);
                }
            });
        }
    }

    // 获取本地当天零点时间(秒)
    public int getTodayStartSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int time = (int) (calendar.getTimeInMillis() / 1000);
        if (month == 0)
            month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        day = calendar.get(Calendar.DATE);
        selectedDate = DateUtil.formatToEventDateStyle(System.currentTimeMillis());
        return time;
    }

    /**
     * Creates the DateBean selector on first use and opens the dialog at the current month offset.
     * Paging months moves the offset and fetches that month's marks.
     */
    private void showCalendarPicker() {
        if (calendarSelector == null)
            calendarSelector = new DateBean();
        Log.d("dev..oss", "当前  mMonth=" + month);
        calendarDialog.showCalendarDialog(
                getActivity(), calendarSelector, month, new DialogHelper.CalendarListener() {

                    @Override
                    public void onPreviousMonth() {
                        month--;
                        loadCalendarFlags();

                    }

                    @Override
                    public void onNextMonth() {
                        month++;
                        loadCalendarFlags();
                    }

                    @Override
                    public void onConfirm() {
                        // Edit mode is left before switching days, so no selection survives into
                        // the new list.
                        if (adapter.isEditing) {
                            toggleEditMode();
                        }
                        try {
                            year = calendarSelector.getSolar()[0];
                            month = calendarSelector.getSolar()[1];
                            day = calendarSelector.getSolar()[2];

                            String yearStr = "" + year;
                            String monthStr;
                            String dayStr;
                            // Month 3 and day 7 become "03" and "07", so selectedDate always has
                            // two-digit parts.
                            if (month < 10) {
                                monthStr = "0" + month;
                            } else {
                                monthStr = "" + month;
                            }
                            if (day < 10) {
                                dayStr = "0" + day;
                            } else {
                                dayStr = day + "";
                            }

                            selectedDate = yearStr + "-" + monthStr + "-" + dayStr;
                            // A new day restarts paging from the first page.
                            page = 1;
                            lastFileCount = 0;
                            Log.d("dev..onDateChang", "ChooseDate:" + yearStr + monthStr + dayStr);
                            eventDateText.setText(selectedDate);
                            long date = DateUtil.formatToCloudSaveDateStyleMs(selectedDate);
                            loadCloudFiles((int) date);
                            calendarSelector.setSolar(year, month, day);
                            // month counts on from January of the current year, as the calendar's month offset does
                            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                            // Picking month 11 of the previous year turns month into 11 - 12 = -1,
                            // with year set to the current year.
                            month += 12 * (year - thisYear);
                            year = thisYear;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        // Fetches marks for the shown month as soon as the dialog opens.
        loadCalendarFlags();
    }


    /**
     * Asks the server which days of one month have recordings for devUid and marks them in the
     * open calendar. A code of 10004 shows the login-failed dialog instead.
     */
    private void loadCalendarFlags() {
        CalendarJsonBean calendarJsonBean = new CalendarJsonBean();
        calendarJsonBean.setToken(getHelper().getConfig("TOKEN"));
        // month counts on from January of year, as the dialog's month offset does
        final int markYear = year + Math.floorDiv(month - 1, 12), markMonth = Math.floorMod(month - 1, 12) + 1;
        // markYear and markMonth undo the offset. Month 0 gives the previous year and month 12;
        // month 14 gives the next year and month 2. The month is sent without zero padding.
        calendarJsonBean.setDate(markYear + "-" + markMonth);
        calendarJsonBean.setDevice_uid(devUid);
        calendarJsonBean.setTime_diff(UbiaUtil.getTimeZoneDiffSec());
        httpClient.getCalendar(getActivity(), calendarJsonBean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                String jsonStr = new String(responseBody);
                Log.d(logTag, "getCalendarFlag:response=" + jsonStr);
                Gson gson = new Gson();
                CalendarJsonBean.Result result = gson.fromJson(jsonStr, CalendarJsonBean.Result.class);
                if (result.getCode() == 10004) {
                    DialogHelper.getInstance().showLoginFailedDialog(getActivity());
                    return;
                }

                CalendarJsonBean.Result.Data data = result.getData();
                // Each day string is parsed with Integer.valueOf. A day that is not a number
                // throws here and no marks are applied.
                schemeDates = new ArrayList<>();
                if (data != null) {
                    List<String> dataInts = data.getDays();
                    for (String index : dataInts) {
                        com.haibin.calendarview.Calendar schemeDate = new com.haibin.calendarview.Calendar();
                        schemeDate.setYear(markYear);
                        schemeDate.setMonth(markMonth);
                        schemeDate.setDay(Integer.valueOf(index));
                        schemeDates.add(schemeDate);
                    }
                }
                // Marks are applied only while the dialog is showing. An empty result passes null,
                // which clears the old marks.
                if (calendarDialog.calendarDialog != null)
                    if (calendarDialog.calendarDialog.isShowing()) {
                        CalendarView calendarView = calendarDialog.getCalendarView();
                        if (calendarView != null) {
                            if (schemeDates.size() == 0) calendarView.setSchemeDate(null);
                            else calendarView.setSchemeDate(schemeDates);
                        }
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Log.d(logTag, "getCalendarFlag:onFailure=" + error.getMessage());
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });

    }

    /**
     * Loads the window from startSeconds up to 86400 seconds later for devUid, taking the first
     * registered device when devUid is null. Nothing is requested when no device is registered or
     * devUid matches none. Page and fileList are reset here before page 1.
     */
    private void loadCloudFiles(int startSeconds) {
        int endSeconds = startSeconds + 24 * 60 * 60;
        if (DeviceRegistry.devices.size() > 0) {
            if (devUid == null)
                devUid = DeviceRegistry.devices.get(0).uid;
            currentDevice = DeviceRegistry.findByUid(devUid);
            if (currentDevice != null) {
                if (PermissionUtil.isPermission(currentDevice.deviceInfo, PermissionUtil.permission_playback)) {
                    String[] uids = {
                            devUid
                    };
                    page = 1;
                    fileList.clear();
                    showTitle(currentDevice.deviceInfo.nickName);
                    requestCloudList(uids, startSeconds, endSeconds);
                } else {
                    viewHandler.sendEmptyMessage(4);//无权限
                }
            }

        }
    }

    /**
     * Stores the window for later pages, shows the progress bar and sends uuid, uids, window, page
     * and time-zone offset. The response goes to this request's own tempFileList.
     */
    public void requestCloudList(String[] uids, int startSeconds, int endSeconds) {
        requestDeviceUids = uids;
        startTime = startSeconds;
        endTime = endSeconds;
        CloudSaveListJsonBean cloudSaveListJsonBean = new CloudSaveListJsonBean();
        CloudSaveListJsonBean.CloudList getCloudList = cloudSaveListJsonBean.new CloudList();
        getCloudList.setUuid(SharedPreferencesMaganger.getUUID(getActivity()));
        getCloudList.setDevice_uid(uids);
        viewHandler.sendEmptyMessage(1);
        int offset = UbiaUtil.getTimeZoneDiffSec();
        Log.d(logTag, "getCloudSaveList offset:." + offset);
        getCloudList.setTimestamp(new int[]{startSeconds, endSeconds});
        getCloudList.setPage(page);
        getCloudList.setTime_diff(offset);
        List<FileInfo> tempFileList = new ArrayList<>();
        httpClient.getCloudSaveList(getActivity(), getCloudList, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any HTTP success stops the 1000 reload loop, whatever its code.
                uiHandler.removeMessages(1000);
                viewHandler.sendEmptyMessage(0);
                String jsonStr = new String(responseBody);
                dismissWaitDialog(getActivity());
                Log.d("dev..", "getCloudSaveList response:" + new String(responseBody));
                try {
                    // Code 0 is parsed on a new thread because each row builds a FileInfo and an
                    // OSS client.
                    int errorCode = new JSONObject(jsonStr).getInt("code");
                    if (errorCode == 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new Gson();
                                    CloudSaveListJsonBean.CloudList.Result result = gson.fromJson(jsonStr, CloudSaveListJsonBean.CloudList.Result.class);
                                    // Written on the worker thread and read by the scroll listener
                                    // on the UI thread.
                                    totalCloudFiles = result.getData().getCount().getTotal();
                                    List<CloudSaveListJsonBean.CloudList.Result.Data.DataList> dataList = result.getData().getDataList();
                                    for (int i = 0; i < dataList.size(); i++) {
                                        CloudSaveListJsonBean.CloudList.Result.Data.DataList item = dataList.get(i);
                                        int status = item.getStatus();
                                        // Only rows with status 2, 3, 4 or 6 are kept.
                                        // onFileClicked opens status 4 in the photo viewer.
                                        if (status == 2 || status == 3 || status == 4 || status == 6) {

                                            FileInfo fileInfo = new FileInfo();
                                            fileInfo.setUid(item.getDevice_uid());
                                            fileInfo.setFileType(item.getType());
                                            fileInfo.setFileImgCloudPath(item.getImg());
                                            String zoneIdinfo = item.getZoneId();
                                            fileInfo.setZoneID(zoneIdinfo);
                                            // The image name is the third "/" segment. For
                                            // "p/jpg/n.jpg" it is "n.jpg". A path with fewer
                                            // segments throws, and the outer catch then drops the
                                            // whole page.
                                            String fileImgName = fileInfo.getFileImgCloudPath().split("/")[2];
                                            fileInfo.setFileImgName(fileImgName);

                                            if (status != 1) {
                                                // The video path comes from the image path, so
                                                // "p/jpg/n.jpg" becomes "p/video/n.mp4".
                                                fileInfo.setFileCloudPath(item.getImg().replace("/jpg", "/video").replace(".jpg", ".mp4"));
                                            }
                                            String fileName = fileInfo.getFileCloudPath().split("/")[2];
                                            // The file name is split on "_". Field 0 holds the
                                            // date digits, field 1 the time digits and field 3 the
                                            // duration. With fewer than four fields an index
                                            // exception drops the whole page.
                                            String[] fileBuffer = fileName.split("_");
                                            String duration = fileBuffer[3];
                                            fileInfo.setDuration(duration);
                                            fileInfo.setFileName(fileName);
                                            fileInfo.setId(item.getId());
                                            fileInfo.setUuid(item.getGuid());
                                            fileInfo.setCloud(item.getCloud());
                                            String bucketNameinfo = item.getBucket_name();
                                            fileInfo.setBucket_name(bucketNameinfo);
                                            String endPointinfo = item.getEnd_point();
                                            fileInfo.setEnd_point(endPointinfo);
                                            fileInfo.setStatus(status);
                                            // The index is the row's place in this server page,
                                            // not in fileList.
                                            fileInfo.setIndex(i);
                                            fileInfo.setTimestamp(item.getEvent_time());
                                            // Each row gets its own OSS client for its endpoint
                                            // and bucket. Its handler is uiHandler, so image and
                                            // video results arrive as messages 5 and 256.
                                            OssService ossService = getHelper().initOSS(endPointinfo, bucketNameinfo);
                                            ossService.setHandler(uiHandler);
                                            fileInfo.setOss(ossService);
                                            StringBuilder sb = new StringBuilder(fileBuffer[0]);
                                            // Slashes go after the 4th and 6th characters, so
                                            // "yyyyMMdd" becomes "yyyy/MM/dd". Colons go after the
                                            // 2nd and 4th of the time, so "HHmmss" becomes
                                            // "HH:mm:ss".
                                            sb.insert(4, "/").insert(7, "/");
                                            StringBuilder sbTime = new StringBuilder(fileBuffer[1]);
                                            sbTime.insert(2, ":").insert(5, ":");

                                            // If field 3 is not a plain integer, parseInt throws
                                            // and the outer catch drops the page.
                                            if (fileBuffer.length > 3)
                                                fileInfo.setFileTimeLength(Integer.parseInt(fileBuffer[3]));
                                            // The Date(String) constructor parses "yyyy/MM/dd
                                            // HH:mm:ss" in the local time zone.
                                            fileInfo.setRecordTime(new java.util.Date(sb.toString() + " " + sbTime.toString()));

                                            // Rows for devices missing from the registry, or
                                            // without playback permission, are skipped after
                                            // parsing and get no thumbnail.
                                            CameraSession device = DeviceRegistry.findByUid(item.getDevice_uid());
                                            if (device == null
                                                    || !PermissionUtil.isPermission(device.deviceInfo, PermissionUtil.permission_playback))
                                                continue;
                                            tempFileList.add(fileInfo);
                                            // The thumbnail comes from loadThumbnail when the
                                            // application's SDK flag is set, and otherwise from
                                            // the OSS client.
                                            if (UbiaApplication.sdkPanasonic) {
                                                loadThumbnail(fileInfo);
                                            } else
                                                ossService.asyncGetImg(fileInfo);
                                        }
                                    }
                                    // The parsed page is handed to the UI thread, which owns
                                    // fileList. The list is appended to, not
                                    // replaced, because later pages add to the same list; page 1
                                    // relies on loadCloudFiles clearing it first.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only this runs on the UI thread, so fileList is
                                            // never changed from the worker.
                                            fileList.addAll(tempFileList);
                                            // The shared list is set to this page alone, not to
                                            // all of fileList.
                                            UbiaApplication.CloudFileList = tempFileList;
                                            lastFileCount = fileList.size();
                                            Message msg = new Message();
                                            msg.what = 1;
                                            uiHandler.sendMessage(msg);
                                        }
                                    });
                                } catch (Exception e) {
                                    // A parse error drops the whole page; fileList stays unchanged
                                    // and no message is sent.
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else if (errorCode == 20004) {
                        //无权限
                        viewHandler.sendEmptyMessage(4);
                    } else{
                        getHelper().showMessage("error:" + errorCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, responseBody);
            }

            // Failure is only logged. Pending 1000 messages are not removed, so the reload loop
            // keeps trying.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Log.d("dev..", "getCloudSaveList fail: statusCode=" + statusCode + "  error=" + error.getMessage());
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });

    }

    /**
     * Finds the entry with the same file name and copies a non-null thumbnail onto it. It then
     * re-sorts and hands the whole list to the adapter, even when item is null or matches nothing.
     */
    private void updateFileEntry(FileInfo item) {
        if (item != null) {
            for (FileInfo file : fileList) {
                if (file.getFileName().equals(item.getFileName())) {
                    if (item.getThumbnailImg() != null)
                        file.setThumbnailImg(item.getThumbnailImg());
                    break;
                }
            }
        }
        sortFiles();
        adapter.setData(fileList);
    }

    /**
     * localFileList is cleared and the ready flag reset on the calling thread, before the
     * background scan starts. The scan creates the app's cloudVideo folder on external storage if
     * missing and lists only plain files in it. When isScanComplete is true, message 1001 is
     * posted carrying mCloudFileInfo.
     */
    private void scanLocalVideos(final boolean isScanComplete,
                                 final FileInfo mCloudFileInfo) {
        localFileList.clear();
        isLocalVideoLoadedFinish = false;
        new Thread() {
            @Override
            public void run() {
                File mFile2 = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/UBellPlus/cloudVideo/");
                if (!mFile2.exists()) {
                    mFile2.mkdirs();
                }
                File[] files = mFile2.listFiles();
                if (files != null) {
                    for (File localFile1 : files) {
                        if (!localFile1.isDirectory() && localFile1.isFile()) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setFileName(localFile1.getName());
                            fileInfo.setFileLocatPath(localFile1
                                    .getAbsolutePath());
                            fileInfo.setFileLocatUri("file://"
                                    + localFile1.getAbsolutePath());
                            localFileList.add(fileInfo);
                        }
                    }
                }
                // Set only after the list is filled; until then matchLocalFiles does nothing.
                isLocalVideoLoadedFinish = true;
                Log.d("dev..", "getAllLocatVideos.....");
                if (isScanComplete) {
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = mCloudFileInfo;
                    uiHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * For each cloud file, a local file with the same name marks it as synced and stores its local
     * path. If MediaMetadataRetriever cannot open that file, it is deleted. The list is then
     * sorted and pushed to the adapter.
     */
    private void matchLocalFiles(FileInfo cloudFileInfo) {
        if (isLocalVideoLoadedFinish) {
            for (FileInfo fileInfo : fileList) {
                for (FileInfo localFile : localFileList) {
                    try {
                        if (fileInfo.getFileName()
                                .equals(localFile.getFileName())) {
                            // 如果本地有下载视频，则从本地缓存中获取
                            try {
                                fileInfo.setSyncState(1);
                                fileInfo.setFileLocatPath(localFile.getFileLocatPath());
                                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                                retr.setDataSource(fileInfo.getFileLocatPath());
                            } catch (Exception e) {
                                Log.d("dev..", "assemblyData error");
                                new File(fileInfo.getFileLocatPath()).delete();
                            }

                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Given a downloaded file, the match either goes to the live callback or opens
                // Mp4PlayActivity at selectedPosition with the shared list. The break ends the
                // outer loop, so files after this one are not matched in this pass.
                if (cloudFileInfo != null && fileInfo.getFileName().equals(cloudFileInfo.getFileName())) {
                    if (isLiveMode) {
                        CloudFileCallbackHolder.getInstance().OnLiveCloudVideoFileCallback(fileInfo);
                        break;
                    }
                    Log.d("dev..", "assemblyData");
                    ActivityManager.isFinishMainActivity = false;
                    Intent intent = new Intent(getActivity(), Mp4PlayActivity.class);
                    UbiaApplication.CloudFileList = fileList;
                    intent.putExtra("position", selectedPosition);
                    intent.putExtra("dev_uid", devUid);
                    intent.putExtra("path", fileInfo.getFileLocatPath());
                    intent.putExtra("fileDate", fileInfo.getRecordTime());
                    startActivity(intent);
                    viewHandler.sendEmptyMessage(0);
                    break;
                }
            }
            sortFiles();
            adapter.setData(fileList);
        }
    }

    /**
     * Sorts by display name, descending and ignoring case. Comparing "b" with "a" returns -1, so
     * "b" comes first. Equal names return 1. Any exception from the sort is logged.
     */
    private void sortFiles() {
        try {
            Collections.sort(fileList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByDisplayName((FileInfo) lhs, (FileInfo) rhs);
                }

                public int compareByDisplayName(FileInfo self, FileInfo other) {
                    if (self.getDisplayName().compareToIgnoreCase(other.getDisplayName()) > 0) {
                        return -1;
                    }
                    return 1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String formatFirmwareVersion(int fwVersion) {
        byte[] fwdata = new byte[4];
        StringBuffer buf = new StringBuffer();

        fwdata[3] = (byte) ((fwVersion));
        fwdata[2] = (byte) ((fwVersion) >>> 8);
        fwdata[1] = (byte) ((fwVersion) >>> 16);
        fwdata[0] = (byte) ((fwVersion) >>> 24);
        // & 0xFF turns a byte of -1 into 255 before it is appended.
        buf.append(0 | fwdata[0] & 0xFF).append('.').append(0 | fwdata[1] & 0xFF).append('.').append(0 | fwdata[2] & 0xFF).append('.').append(0 | fwdata[3] & 0xFF);
        deviceInfo.firmwareVersionPrefix = 0xFF & fwdata[0];

        return buf.toString();
    }

    /**
     * rootView stays referenced here, which lets onCreateView reuse it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs at most once per preference key "GUIDE_CLOUD", which is marked done before showing. The
     * host must be MainActivity. The three steps highlight the select label, the title area and
     * the calendar button. Offsets use the calendar button's size, which is 0 before layout.
     */
    public void showGuide() {
        if (SharedPreferencesMaganger.isGuideNeeded(getActivity(), "GUIDE_CLOUD")) {
            SharedPreferencesMaganger.setGuided(getActivity(), "GUIDE_CLOUD");
            View guildView = View.inflate(getActivity(), R.layout.guideview_left, null);
            View guildView2 = View.inflate(getActivity(), R.layout.guideview_right, null);
            View guildView3 = View.inflate(getActivity(), R.layout.guideview_bottom, null);
            int marginLeft = DialogUtil.dip2px(getActivity(), 10);
            int noTitleHeight = ScreenUtils.getStatusBarHeight(getContext());
            MainActivity mainActivity = (MainActivity) getActivity();
            GuideDialogFragment seqGuideView = new GuideDialogFragment.DialogBuilder()
                    .addConfig(new GuideConfig.GuideBuilder().setTargetView(leftText)
                            .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                            .setTipView(guildView, guildView.findViewById(R.id.textView), getString(R.string.guild_main_cloud_edit_tips))
                            .setClickDismiss(true)
                            .setTipOffset(0, marginLeft, 0, 0)
                            .setPadding(marginLeft, marginLeft, marginLeft, marginLeft)
                            .setTipGravity(GuideConfig.TIP_GRAVITY_BOTTOM)
                            .build())
                    .addConfig(new GuideConfig.GuideBuilder()
                            .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                            .setTargetView(titleCenterLayout)
                            .setTipView(guildView3, guildView3.findViewById(R.id.textView), getString(R.string.guild_main_cloud_device_tips))
                            .setClickDismiss(true)
                            .setTipAlignTarget(marginLeft, titleCenterLayout)
                            .setPadding(marginLeft * 5, 0, marginLeft * 3, 0)
                            .setTipOffset(marginLeft * 2, 0, 0, 0)
                            .setTipGravity(GuideConfig.TIP_GRAVITY_BOTTOM)
                            .build())
                    .addConfig(new GuideConfig.GuideBuilder()
                            .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                            .setTargetView(calendarButton)
                            .setTipView(guildView2, guildView2.findViewById(R.id.textView), getString(R.string.guild_main_cloud_day_tips))
                            .setClickDismiss(true)
                            .setTipOffset(0, marginLeft * 2 + calendarButton.getHeight() - noTitleHeight, -calendarButton.getWidth(), 0)
                            .setPadding(marginLeft, marginLeft, marginLeft, marginLeft)
                            .setTipGravity(GuideConfig.TIP_GRAVITY_LEFT)
                            .build()).setCancelable(false)
                    .build();
            seqGuideView.show(mainActivity.getSupportFragmentManager(), "hit");
        }


    }

    /**
     * A swipe-delete from the adapter always asks for confirmation first.
     */
    @Override
    public void onDel(int pos) {
        confirmDeleteAt(pos);
    }

    /**
     * Left empty; row clicks arrive through the adapter's onItemClick(int) below.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private long lastItemClickTime = 0;
    private long currentItemClickTime = 0;
    /**
     * Read later by matchLocalFiles and downloadSample to tell the player which entry to start on.
     */
    private int selectedPosition;

    /**
     * Needs write permission, is ignored in edit mode, and uses its own 500 ms debounce, separate
     * from onClick's.
     */
    @Override
    public void onItemClick(final int position) {
        if (requestPermission(BaseActivity.CODE_FOR_WRITE_PERMISSION)) {
            if (adapter.isEditing) {
                return;
            }
            currentItemClickTime = System.currentTimeMillis();
            if (currentItemClickTime - lastItemClickTime < 500) {
                return;
            }
            lastItemClickTime = currentItemClickTime;

            selectedPosition = position;
            if (UbiaApplication.sdkPanasonic) {
                downloadSample();
            } else {
                onFileClicked(position);
            }
        }
    }

    /**
     * An expired file (cloud not 1) offers renewal through openDeviceService, and status 4 opens
     * the image in PhotoViewActivity. Other files are downloaded through OSS when not yet synced,
     * with message 256 following. Synced files play locally, or in live mode go to the live
     * callback when their status is 2 or 3.
     */
    private void onFileClicked(int position) {
        if (fileList.size() > 0) {
            final FileInfo fileInfo = fileList.get(position);
            if (fileInfo.getCloud() != 1) {//过期

                DialogHelper.getInstance().showConfirmDialog(getActivity(), null, getString(R.string.cloud_delete_renew),
                        getString(R.string.cloud_delete_expired), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDeviceService(fileInfo.getUid());
                                DialogHelper.getInstance().getDialog().dismiss();
                            }
                        });
                return;
            }
            if (fileInfo.getStatus() == 4)
            {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putExtra("uri", fileInfo.getOss().url(fileInfo.getFileImgCloudPath()));
                intent.putExtra("uid", fileInfo.getUid());
                startActivity(intent);
                return;
            }
            // Resets the handler so the download result reaches this fragment's uiHandler.
            fileInfo.getOss().setHandler(uiHandler);
            if (fileInfo.getSyncState() == 0) {
                try {
                    Log.d(logTag, "download oss:" + fileInfo.getFileCloudPath());
                    fileInfo.getOss().asyncGetVideo(fileInfo, getActivity());

                    viewHandler.sendEmptyMessage(1);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.loading), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fileInfo.getSyncState() == 1) {
                if (!isLiveMode) {
                    ActivityManager.isFinishMainActivity = false;
                    Intent intent = new Intent(getActivity(), Mp4PlayActivity.class);
                    UbiaApplication.CloudFileList = fileList;
                    intent.putExtra("dev_uid", devUid);
                    intent.putExtra("path", fileInfo.getFileLocatPath());

                    intent.putExtra("position", position);
                    intent.putExtra("fileDate", fileInfo.getRecordTime());
                    startActivity(intent);
                } else {
                    if (fileInfo.getStatus() == 3 || fileInfo.getStatus() == 2)
                        CloudFileCallbackHolder.getInstance().OnLiveCloudVideoFileCallback(fileInfo);
                }
            }
        }
    }

    /**
     * Fetches a fixed remote image and, on HTTP 200 with a non-null bitmap, sets it as this file's
     * thumbnail. The start and failure callbacks are empty, so a failure leaves the thumbnail
     * unset.
     */
    private void loadThumbnail(final FileInfo fileInfo) {
        String urlLink = "https://manager.vendor.example/Content/Images/dropbox_logo.png";
        httpClient.downloadBitmap(urlLink, new DeviceApi.BitmapCallback() {
            @Override
            public void onBitmapLoaded(int statusCode, Bitmap bitmap) {
                if (statusCode == HttpStatus.SC_OK) {
                    if (bitmap != null){
                        fileInfo.setThumbnailImg(bitmap);
                        updateFileEntry(fileInfo);
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Downloads a fixed remote video to "downloadtest.mp4" at the external storage root, using the
     * same path for every click. On HTTP 200 it opens the player at selectedPosition, or in live
     * mode sends a FileInfo that holds only that path. The wait dialog is shown only outside live
     * mode.
     */
    private void downloadSample() {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + "downloadtest.mp4");
        String urlLink = "https://media.vendor.example/samples/iCam_Cloud_20190727_113854_000_8_P.mp4";
        httpClient.downloadFile(file, urlLink, new DeviceApi.FileCallback() {
            @Override
            public void onStart() {
                if (isLiveMode == false)
                    showWaitDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (statusCode == HttpStatus.SC_OK) {
                    getHelper().showMessage("download success!");
                    if (!isLiveMode) {
                        Intent intent = new Intent(getActivity(), Mp4PlayActivity.class);
                        UbiaApplication.CloudFileList = fileList;
                        intent.putExtra("position", selectedPosition);
                        intent.putExtra("dev_uid", devUid);
                        intent.putExtra("path", file.getAbsolutePath());
                        startActivity(intent);
                        dismissWaitDialog(getActivity());
                    } else {
                        final FileInfo fileInfo = new FileInfo();
                        fileInfo.setFileLocatPath(file.getAbsolutePath());
                        CloudFileCallbackHolder.getInstance().OnLiveCloudVideoFileCallback(fileInfo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                getHelper().showMessage("download fail!");
                dismissWaitDialog(getActivity());
            }
        });
    }
}
