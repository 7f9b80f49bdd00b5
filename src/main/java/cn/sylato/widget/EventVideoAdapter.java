/*
 * Lists recorded events with time, duration, device name and event type, plus per-row download
 * state when the device has downloadSd set to 1. setData copies the event list and can replace the
 * download click listener. setDownloadProgress records which position is downloading and how far,
 * and getView reads those fields on the next bind. downloadFinishMap holds, for each position,
 * whether that event's file is already downloaded, and getView both fills and reads it. Row taps
 * go to onItemClick of the listener set through setOnDelListener.
 */
package cn.sylato.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.EventResult;
import cn.sylato.bean.FileInfo;

import com.cysatec.CameraSession;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventVideoAdapter extends BaseAdapter {

    private List<EventResult> eventList = new ArrayList<EventResult>();
    private Context mContext;
    /**
     * Percent for the row at downloadPos, read against the bar maximum of 100 set on inflate.
     */
    private int progress;
    private boolean isDownloadFinish;
    private onSwipeListener mOnSwipeListener;
    /**
     * A value of -1 means no download is in progress, and getView sets it back to -1 once it has
     * shown a finished download.
     */
    private int downloadPos=-1;
    private View.OnClickListener downloadOnClick;
    /**
     * Keyed by list position, not by event, so an entry describes whatever event sits at that
     * position in the current list.
     */
    private Map<Integer,Boolean>downloadFinishMap=new HashMap<Integer,Boolean>();


    private CameraSession device;

    public String DATE_TO_STRING_DETAIAL_PATTERN="HH:mm";

    public EventVideoAdapter(Context context,
                             CameraSession session) {
        this.mContext = context;
        this.device = session;
    }
    /**
     * A null listener keeps the one from an earlier call, so callers can refresh the list without
     * passing it again.
     */
    public void setData(List<EventResult> list,View.OnClickListener downloadOnClickListener) {
        if(downloadOnClickListener !=null){
            downloadOnClick=downloadOnClickListener;
        }
        this.eventList.clear();
        this.eventList.addAll(list);
        notifyDataSetChanged();
        Log.d("guo..event","notifyDataSetChanged："+list.size());
    }
    public void setDownloadProgress(int pos,int progress, boolean isDownloadFinish) {
        this.progress=progress;
        this.isDownloadFinish=isDownloadFinish;
        this.downloadPos=pos;
        // Only unfinished progress triggers a refresh; a finished report is stored and appears the
        // next time the list is redrawn, when that row's bind marks it done.
        if(!isDownloadFinish){
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return eventList.size();
    }

    public Object getItem(int i) {
        return eventList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    class EventVideoViewHolder {
        ImageView thumbnailImg, downloadFlagIv;
        TextView timeTv,durationTv,deviceNameTv,eventNameTv;
        Button deleteBtn;
        RelativeLayout itemLayout;
        ProgressBar downloadProgressBar;
        LinearLayout sdLl,cloudLl;
        SwipeMenuLayout swipeLayout;

    }

    public View getView(final int position, View view, ViewGroup viewgroup) {

        EventVideoViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new EventVideoViewHolder();
            view = View.inflate(mContext,
                    R.layout.item_cloud_video_file, null);
            viewHolder.thumbnailImg = view.findViewById(R.id.thumbnail_img);
            viewHolder.eventNameTv = view.findViewById(R.id.event_name_tv);
            viewHolder.timeTv = view.findViewById(R.id.time_txt);
            viewHolder.durationTv = view.findViewById(R.id.duration);
            viewHolder.deviceNameTv = view.findViewById(R.id.device_name_tv);
            viewHolder.cloudLl=view.findViewById(R.id.event_cloud_ll);
            viewHolder.sdLl=view.findViewById(R.id.event_sd_ll);
            viewHolder.deleteBtn = view.findViewById(R.id.btnDelete);
            viewHolder.swipeLayout=view.findViewById(R.id.swipe_layout);
            viewHolder.itemLayout = view.findViewById(R.id.relativeLayout);
            // Every row is laid out for SD files: the cloud section is hidden, the SD section is
            // shown and swiping is turned off.
            viewHolder.cloudLl.setVisibility(View.GONE);
            viewHolder.sdLl.setVisibility(View.VISIBLE);
            viewHolder.swipeLayout.setSwipeEnable(false);
            // The download views are looked up on every inflate, so a bind after the device turns
            // its downloadSd setting on finds them.
            viewHolder.downloadFlagIv=view.findViewById(R.id.download_flag_iv);
            viewHolder.downloadProgressBar=view.findViewById(R.id.download_progress_bar);
            if(device!=null&&device.deviceInfo.downloadSd==1){
                viewHolder.downloadProgressBar.setMax(100);
                viewHolder.downloadFlagIv.setBackgroundResource(R.mipmap.file_download);
                downloadFinishMap.put(position,false);
            }
            view.setTag(viewHolder);
        }else {
            viewHolder=(EventVideoViewHolder)view.getTag();
        }
        EventResult file = eventList.get(position);
        String time = file.getDisplayTime();
        viewHolder.timeTv.setText(time);
        String duration = String.valueOf(file.getLength())+"s";
        viewHolder.durationTv.setText(mContext.getString(R.string.get_cloud_video_tip4)+ duration);
        viewHolder.deviceNameTv.setText(file.getDevName());
        // The default thumbnail is set first so a recycled row never keeps another event's
        // picture; only the download branch below replaces it with the event's bitmap.
        viewHolder.thumbnailImg.setImageResource(R.mipmap.sd_default);
        String eventType = "unknown";

        // Spaces are stripped before matching, so " 4" counts as 4; codes 1 to 8 map to type
        // strings and anything else shows "unknown".
        String event=file.getEvent().replace(" ","");
        if (event.equals("4")) {
            eventType = mContext.getString(R.string.event_type_P);
        }if (event.equals("2")) {
            eventType = mContext.getString(R.string.event_type_R);
        } else if(event.equals("5")){
            eventType = mContext.getString(R.string.event_type_A);
        }else if(event.equals("1")){
            eventType = mContext.getString(R.string.event_type_B);
        }else if(event.equals("3")){
            eventType = mContext.getString(R.string.event_type_N);
        }else if(event.equals("6")){
            eventType = mContext.getString(R.string.event_type_E);
        }else if(event.equals("7")){
            eventType = mContext.getString(R.string.event_type_F);
        }else if(event.equals("8")){
            eventType = mContext.getString(R.string.cloud_type_W);
        }
        viewHolder.eventNameTv.setText(eventType);
        if(device!=null&&device.deviceInfo.downloadSd==1){
            viewHolder.downloadFlagIv.setOnClickListener(downloadOnClick);
            // The position is stored as the icon's tag so the shared click listener can tell which
            // row was tapped, and the progress check below compares that tag with downloadPos.
            viewHolder.downloadFlagIv.setTag(position);
            // The finished flag is refreshed from file.isExist on every bind, before the progress
            // state is applied.
            if(file.isExist()){
                    downloadFinishMap.put(position,true);
            }else {
                downloadFinishMap.put(position,false);
            }

            if (file.getThumbnail() != null) {
                viewHolder.thumbnailImg.setImageBitmap(file.getThumbnail());
            }
            // Progress is drawn only for a file of type 1 at downloadPos; for example, after
            // setDownloadProgress(3, 40, false) row 3 shows its bar at 40, and after
            // setDownloadProgress(3, 100, true) its next bind marks position 3 finished, swaps in
            // the done icon, hides the bar and clears downloadPos.
            if(downloadPos>=0&&file.getFileType()==1){
                if(downloadPos==(int)viewHolder.downloadFlagIv.getTag()){
                    viewHolder.downloadProgressBar.setProgress(progress);
                    if(isDownloadFinish){
                        downloadFinishMap.put(downloadPos,true);
                        viewHolder.downloadFlagIv.setBackgroundResource(R.mipmap.duoxuan);
                        viewHolder.downloadProgressBar.setVisibility(View.GONE);
                        downloadPos=-1;
                    }else {
                        viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                    }
                }else {
                    // The other rows show the done icon or the download icon according to the map,
                    // with no progress bar.
                    if(downloadFinishMap.get(position)!=null){
                        if(downloadFinishMap.get(position)){
                            viewHolder.downloadFlagIv.setBackgroundResource(R.mipmap.duoxuan);
                            viewHolder.downloadProgressBar.setVisibility(View.GONE);
                        }else {
                            viewHolder.downloadFlagIv.setBackgroundResource(R.mipmap.file_download);
                            viewHolder.downloadProgressBar.setVisibility(View.GONE);
                        }
                    }else{
                        viewHolder.downloadFlagIv.setBackgroundResource(R.mipmap.file_download);
                        viewHolder.downloadProgressBar.setVisibility(View.GONE);
                    }

                }
            }else {
                // With no download in progress, or a file type other than 1, the same map decides
                // the icon.
                if(downloadFinishMap.get(position)!=null){
                    if(downloadFinishMap.get(position)){
                        viewHolder.downloadFlagIv.setBackgroundResource(R.mipmap.duoxuan);
                        viewHolder.downloadProgressBar.setVisibility(View.GONE);
                    }else {
                        viewHolder.downloadFlagIv.setBackgroundResource(R.mipmap.file_download);
                        viewHolder.downloadProgressBar.setVisibility(View.GONE);
                    }
                }
            }

        }

        // Tapping the row reports the position captured at this bind, and nothing happens if no
        // listener is set.
        viewHolder.itemLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onItemClick(position);
                        }
                    }
                });
        return view;
    }

    private void delete(final FileInfo file) {
        DialogUtil.getInstance().showYesOrNoDialog(mContext, "" + mContext.getString(R.string.page26_ctxRemoveCamera),
                "" + mContext.getString(R.string.delete_file_tip), new DialogUtil.DialogCallback() {
                    @Override
                    public void commit() {

                    }

                    @Override
                    public void commit(String content) {

                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    public void setOnDelListener(onSwipeListener listener) {
        this.mOnSwipeListener = listener;
    }

    public interface onSwipeListener {
        public void onDel(int position);

        public void onItemClick(int position);
    }


    private String strToDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);

        Date d = new Date(time);

        return format.format(d);
    }

}
