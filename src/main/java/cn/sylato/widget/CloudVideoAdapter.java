/*
 * Lists cloud video events as swipeable rows, lets the user pick cloud-stored files in edit mode,
 * and downloads the picked files one after another. getView binds each row's time, event type,
 * length, device name and download flag, and wires the select box, row tap and delete button. The
 * select listener, bindRowViews and the download code share selectedPositions, progressMap and
 * imageViewMap; the maps point a position at the row views that show it. downloadFile takes the
 * queue head, updateDownloadState turns each report into a message for the internal handler, and
 * that handler updates the row, continues the queue and signals the outer handler with what codes
 * 5 and 6.
 */
package cn.sylato.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.FileInfo;

import com.cysatec.CameraSession;
import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.CloudListFragment;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists cloud video files, with selection for batch download and a swipe-to-delete menu.
 * selectedPositions holds the selected positions and also serves as the download queue.
 */
public class CloudVideoAdapter extends BaseAdapter {
    private Context mContext;
    private List<FileInfo> list = new ArrayList<>();
    /**
     * Pattern read by strToDate, e.g. "0930" parses as 09:30.
     */
    public  String DATE_TO_STRING_DETAIAL_PATTERN = "HHmm";
    /**
     * Keeps tap order, and downloadFile takes entries from index 0, so the first file picked is
     * the first one downloaded.
     */
    public List<Integer> selectedPositions = new ArrayList();
    public  boolean isEditing = false;
    public boolean isFormLive = false;
    public boolean isAllSelect = false;
    /**
     * True from the start of a single or queued download until downloadFile finds the queue empty.
     */
    public boolean isDownloading = false;
    public boolean isSwipeEnable = true;

    /**
     * Each map ties a position to the progress bar or flag image of the row showing it. They are
     * filled when a file is picked, rebound by bindRowViews on recycling and emptied by setData.
     */
    private Map<Integer,ProgressBar> progressMap = new HashMap<>();
    private Map<Integer,ImageView> imageViewMap = new HashMap<>();

    private Handler aliHandler;
    private onSwipeListener mOnSwipeListener;
    private onSelectListener mOnSelectListener;

    /**
     * Built with the callback constructor, so messages are handled, and row views updated, on the
     * Looper of the thread that created the adapter.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 carries the list position and arg2 the percent. Either view may be absent if
            // the row was never picked or its views were rebound to another position.
            int position = msg.arg1;
            int downloadPrecent = msg.arg2;
            ProgressBar progressBar = progressMap.get(position);
            ImageView imageView = imageViewMap.get(position);
            switch (msg.what){
                // Finished: shows the downloaded flag, hides the bar and sends what 6 outward.
                // updateDownloadState has already started the next queued download.
                case 256:
                    if (imageView != null){
                        imageView.setBackgroundResource(R.mipmap.duoxuan);
                    }
                    if (progressBar != null){
                        progressBar.setVisibility(View.GONE);
                    }
                    aliHandler.sendEmptyMessage(6);
                    break;
                // Progress: shows the bar at the reported percent.
                case 7:
                    if (progressBar != null){
                        progressBar.setProgress(downloadPrecent);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // Failure: resets the state to 0 so the file can be picked and queued again, then
                // goes on with the next queued entry.
                case 4:
                    Log.d("guo..oss","下载失败");
                    if (progressBar != null){
                        progressBar.setVisibility(View.GONE);
                    }
                    // Bounds check, because setData may have swapped in a shorter list since the
                    // download started.
                    if (position < list.size()){
                        list.get(position).setDownloadStates(0);
                    }
                    downloadFile();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private DeviceInfo deviceInfo;


    /**
     * aliHandler receives what 6 after each queued entry completes or is skipped, and what 5 once
     * the queue is empty.
     */
    public CloudVideoAdapter(Context context, Handler handler) {
        this.mContext = context;
        this.aliHandler = handler;
    }

    public CloudVideoAdapter(Context context, boolean isFormLive, Handler handler) {
        this.aliHandler = handler;
        this.mContext = context;
        this.isFormLive = isFormLive;
    }


    /**
     * With a fragment, rows are inflated from its activity instead of mContext; isEnable is stored
     * in isSwipeEnable.
     */
    public CloudVideoAdapter(Context context, CloudListFragment cloudListFragment, Handler handler, boolean isEnable) {

        this.mContext = context;
        this.fragment = cloudListFragment;
        this.aliHandler = handler;
        this.isSwipeEnable = isEnable;
    }

    /**
     * A null list is ignored. Otherwise the position maps are emptied first, because their keys
     * are positions in the old list.
     */
    public void setData(List<FileInfo> list) {
        if(list != null) {
            progressMap.clear();
            imageViewMap.clear();
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CloudListFragment fragment;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CloudItemViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new CloudItemViewHolder();
            // Rows inflate from the fragment's activity when a fragment was given, otherwise from
            // mContext.
            if ( fragment == null ) {
                convertView = View.inflate(mContext, R.layout.item_cloud_video_file, null);
            }else{
                convertView = View.inflate(fragment.getActivity(), R.layout.item_cloud_video_file, null);
            }
            viewHolder.thumbnailImage = convertView.findViewById(R.id.thumbnail_img);
            viewHolder.eventNameText = convertView.findViewById(R.id.event_name_tv);
            viewHolder.deviceNameText = convertView.findViewById(R.id.device_name_tv);
            viewHolder.timeText = convertView.findViewById(R.id.time_txt);
            viewHolder.selectCheckBox = convertView.findViewById(R.id.select_cb);
            viewHolder.splitDot = convertView.findViewById(R.id.split_dot);
            viewHolder.playIcon = convertView.findViewById(R.id.play_icon);
            viewHolder.eventLengthText = convertView.findViewById(R.id.event_length_tv);
            viewHolder.downloadProgressBar = convertView.findViewById(R.id.download_progress_bar);
            viewHolder.downloadFlagImage = convertView.findViewById(R.id.download_flag_iv);
            viewHolder.deleteButton = convertView.findViewById(R.id.btnDelete);
            viewHolder.swipeLayout = convertView.findViewById(R.id.swipe_layout);
            viewHolder.contentLayout = convertView.findViewById(R.id.relativeLayout);
            // Swipe is switched off on each bind, for new and recycled rows alike.
            viewHolder.swipeLayout.setSwipeEnable(false);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (CloudItemViewHolder) convertView.getTag();
            viewHolder.swipeLayout.setSwipeEnable(false);
        }
        final FileInfo info = (FileInfo) getItem(position);

        if(info != null) {
            // The play icon shows only for statuses 2 and 3.
            viewHolder.playIcon.setVisibility(info.getStatus() != 3 && info.getStatus() != 2 ? View.GONE : View.VISIBLE);//录制未完成
            // A file already present in the local album is marked state 2, whatever its earlier
            // state.
            if(isExist(info.getFileName())){
                info.setDownloadStates(2);
            }
            viewHolder.deviceNameText.setVisibility(View.VISIBLE);
            viewHolder.deviceNameText.setText(getDeviceName(info.getUid()));

            // State 0 shows a blue flag for cloud files (getCloud() == 1) and a gray one for
            // others. Any other state shows the duoxuan image, the same one the handler sets when
            // a download finishes.
            if(info.getDownloadStates() == 0) {
                if(info.getCloud()!=1) {
                    viewHolder.downloadFlagImage.setBackgroundResource(R.mipmap.event_flag_gary);
                }else{
                    viewHolder.downloadFlagImage.setBackgroundResource(R.mipmap.event_flag_blue);
                }
            }else {
                viewHolder.downloadFlagImage.setBackgroundResource(R.mipmap.duoxuan);
            }

            info.getOss();

            // A new listener on each bind captures this position and holder, so a recycled row
            // toggles the position it shows now.
            viewHolder.selectCheckBox.setOnClickListener(new CloudItemClickListener(position,viewHolder));
            // Moves the progress-map entries to this row before any download message can look them
            // up.
            bindRowViews(position, viewHolder);

            //时间格式化
            try { //事件名字是事件类型_时间点
                // Time comes from the second "_" field: "123456" becomes "12:3456", then
                // "12:34:56", then is cut at the last colon to "12:34". A missing or short field
                // throws, is caught, and leaves timeText as it was.
                String tmp = info.getFileName().split("_")[1];
                StringBuilder sb = new StringBuilder(tmp);
                //00:00:00 组装稍作变更
                sb.insert(2,":");
                sb.insert(5,":");
                sb = new StringBuilder(sb.substring(0,sb.lastIndexOf(":")));
                viewHolder.timeText.setText(sb);
            }catch (Exception e){
                e.printStackTrace();
            }

            String eventName = "unknown";
            //获取缩略图
            if(info.getThumbnailImg() != null) {
                viewHolder.thumbnailImage.setImageBitmap(info.getThumbnailImg());
            }
            //事件
            if(info.getFileName().contains("_A")) {
                eventName = mContext.getString(R.string.cloud_type_A);
            } else if(info.getFileName().contains("_P")) {
                eventName = mContext.getString(R.string.cloud_type_P);
            } else if(info.getFileName().contains("_R")) {
                eventName = mContext.getString(R.string.cloud_type_R);
            } else if(info.getFileName().contains("_E")) {
                eventName = mContext.getString(R.string.cloud_type_E);
            }else if(info.getFileName().contains("_W")) {
                eventName = mContext.getString(R.string.cloud_type_W);
            }
            viewHolder.eventNameText.setText(eventName);
            //事件时长
            viewHolder.eventLengthText.setText(mContext.getString(R.string.get_cloud_video_tip4) + info.getFileTimeLength() + "s");


            // Edit mode shows the select box, checked if the position is picked, in place of the
            // split dot.
            if(isEditing) { //编辑状态
                if(selectedPositions.contains(position)) { //是否已经选择
                    viewHolder.selectCheckBox.setBackgroundResource(R.mipmap.checked);
                }else {
                    viewHolder.selectCheckBox.setBackgroundResource(R.mipmap.check);
                }
                viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
                viewHolder.splitDot.setVisibility(View.GONE);
            } else {
                viewHolder.selectCheckBox.setVisibility(View.GONE);
                viewHolder.splitDot.setVisibility(View.VISIBLE);
            }

            // Both the row tap and the delete button do nothing while no onSwipeListener is set.
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null){
                        mOnSwipeListener.onItemClick(position);
                    }
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null){
                        // Closes any menu the swipe library holds in its static cache before the
                        // delete is reported.
                        SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                        if (viewCache != null) {
                            viewCache.quickClose();
                        }
                        mOnSwipeListener.onDel(position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Opens a new DeviceStore on each call. Any exception, including one from a null session, or a
     * null deviceInfo, gives "Device"; a found info is also kept in the deviceInfo field.
     */
    private String getDeviceName(String uid) {
        try {
            DeviceStore deviceDB = new DeviceStore(mContext);
            CameraSession childDeviceSession = deviceDB.getDevice(uid);
            deviceInfo = childDeviceSession.deviceInfo;
            if(deviceInfo != null){
                return deviceInfo.nickName;
            }
        } catch (Exception e) {
        }
        return "Device";
    }

    /**
     * Drops every map entry that points at this holder's bar, then re-adds the position if it was
     * tracked. E.g. a row moving from position 3 to 12 loses entry 3, so progress for 3 no longer
     * draws in the row now showing 12.
     */
    private void bindRowViews(int position, CloudItemViewHolder holder) {
        boolean tracked = progressMap.containsKey(position);
        Iterator<Map.Entry<Integer,ProgressBar>> it = progressMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer,ProgressBar> e = it.next();
            if (e.getValue() == holder.downloadProgressBar) {
                imageViewMap.remove(e.getKey());
                it.remove();
            }
        }
        holder.downloadProgressBar.setVisibility(View.GONE);
        if (tracked) {
            progressMap.put(position, holder.downloadProgressBar);
            imageViewMap.put(position, holder.downloadFlagImage);
        }
    }

    /**
     * Passes the adapter itself and the position to the file's download object;
     * updateDownloadState takes progress reports by position.
     */
    private void download(FileInfo fileInfo,int position){
        Log.d("guo..oss","download...."+position);
        fileInfo.getOss().downloadVideo(mContext,fileInfo,position,this);
    }
    /**
     * Removes the first entry equal in value to position, not the entry at index position, and
     * stops at that match.
     */
    private void removeSelectedPosition(Integer position){
        int positionSize = selectedPositions.size();
        for (int i=0;i<positionSize;i++){
            if(position.equals(selectedPositions.get(i))){
                selectedPositions.remove(i);
                return;
            }
        }

    }
    /**
     * Looks for an album file with "Cloud_" in its name whose part after the second underscore
     * equals name, e.g. "Cloud_A_x.mp4" matches "x.mp4".
     */
    public boolean isExist(String name){
        try
        {
            // If the folder is missing, listFiles returns null, and the NullPointerException that
            // follows yields false.
            File file=new File(Environment.getExternalStorageDirectory()+"/UBellPlus Album/");
            File[] subFile = file.listFiles();
            for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
                if (subFile[iFileLength].getName().indexOf("Cloud_") != -1) {
                    String fileNameSubOne = subFile[iFileLength].getName();
                    String fileSuffix = fileNameSubOne.substring(fileNameSubOne.indexOf("_",fileNameSubOne.indexOf("_")+1)+1,fileNameSubOne.length());
                    if(name.equals(fileSuffix)){
                        return true;
                    }
                }
            }
        }
        catch  (NullPointerException e)
        {
            return false;
        }
        return false;
    }

    /**
     * A single download outside the queue, ignored while any download runs. On completion
     * updateDownloadState calls the queued downloadFile, which with an empty queue clears
     * isDownloading and sends what 5.
     */
    public void downloadFile(int postion){
        if(!isDownloading){
            isDownloading = true;
            FileInfo fileInfo = list.get(postion);
            fileInfo.setDownloadStates(1);
            download(fileInfo,postion);
        }
    }

    /**
     * Downloads the queue head only if it is still in the list and has state 0. Otherwise it is
     * dropped, the next entry is tried at once and what 6 is sent; an empty queue ends the run.
     */
    public void downloadFile(){
        if(selectedPositions.size()>0){
            isDownloading = true;
            int postion = selectedPositions.get(0);
            FileInfo fileInfo = postion < list.size() ? list.get(postion) : null;
            if(fileInfo != null && fileInfo.getDownloadStates() == 0){
                fileInfo.setDownloadStates(1);
                download(fileInfo,postion);
                selectedPositions.remove(0);
            }else {
                selectedPositions.remove(0);
                downloadFile();
                aliHandler.sendEmptyMessage(6);
            }
        }else {
            Log.d("guo..oss","下载完毕");
            isDownloading = false;
            aliHandler.sendEmptyMessage(5);
        }
    }
    /**
     * Maps the reported state: 100 becomes 256 and starts the next queued download at once, -1
     * becomes 4, and any other value becomes 7 with the value as the percent.
     */
    public void updateDownloadState(int position,int state){

        Message msg = new Message();
        msg.arg1 = position;
        msg.arg2 = state;
        msg.what = 256;
        if(state == 100){
            msg.what = 256;
            downloadFile();
        }else if (state == -1) {
            msg.what = 4;
        }else {
            msg.what = 7;
        }
        handler.sendMessage(msg);
    }
    public void setOnSelectListener(onSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }
    public void setOnDelListener(onSwipeListener onDelListener) {
        this.mOnSwipeListener = onDelListener;
    }

    /**
     * Reformats four digits as hours and minutes, e.g. "0930" gives "09:30".
     */
    private String strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        Date date = formatter.parse(strDate, new ParsePosition(0));
        return new SimpleDateFormat("HH:mm").format(date);
    }

    public interface onSelectListener {
        void onSelect(int pos);
    }

    public interface onSwipeListener {
        void onDel(int pos);
        void onItemClick(int pos);
    }

    class CloudItemViewHolder {
        ImageView thumbnailImage;
        TextView eventNameText;
        TextView deviceNameText;
        TextView timeText;
        ImageView selectCheckBox; //为了便于切换图片使用imageview
        ImageView splitDot;
        ImageView playIcon;
        TextView eventLengthText;
        ProgressBar downloadProgressBar;
        ImageView downloadFlagImage;

        Button deleteButton;
        RelativeLayout contentLayout;
        SwipeMenuLayout swipeLayout;
    }
    /**
     * Toggles the pick on the select box for the position and holder bound when the row was last
     * drawn.
     */
    class CloudItemClickListener implements View.OnClickListener{
        int position;
        CloudItemViewHolder holder;

        public CloudItemClickListener(int position,CloudItemViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            FileInfo fileInfo = list.get(position);
            // Only cloud files (getCloud() == 1) can be picked; taps on other files do nothing.
            if(fileInfo.getCloud() ==1) {//是否为云端视频文件
                // Picking appends the position to the queue and registers this row's bar and flag,
                // so download messages reach it.
                if (!selectedPositions.contains(position)) {//是否已添加到list中
                    Log.d("guo..", "onItemClick VISIBLE position =" + position);
                    selectedPositions.add(position);
                    progressMap.put(position,holder.downloadProgressBar);
                    imageViewMap.put(position,holder.downloadFlagImage);
                    holder.selectCheckBox.setBackgroundResource(R.mipmap.checked);
                } else {
                    Log.d("guo..", "onItemClick GONE position =" + position);
                    // Unpicking removes the position; the map entries for it are dropped only when
                    // their value is null.
                    removeSelectedPosition(position);
                    if(progressMap.get(position) == null) {
                        progressMap.remove(position);
                    }
                    if(imageViewMap.get(position) == null) {
                        imageViewMap.remove(position);
                    }
                    holder.selectCheckBox.setBackgroundResource(R.mipmap.check);
                }
                // Reports how many files are picked, e.g. 3 after a third pick.
                if (mOnSelectListener != null){
                    mOnSelectListener.onSelect(selectedPositions.size());
                }else {
                    Log.d("tag","mOnSelectListener is null");
                }
            }
        }
    }
}
