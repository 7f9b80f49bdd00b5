/*
 * Shows one day of a camera's recorded events as a list, with thumbnails and on-demand video
 * downloads, and marks the days of a month that hold events in a calendar dialog. Each request
 * goes out through device.sessionHelper, and every reply comes back through IOCtrlResultCallback
 * into the handler, which switches on the reply type: 257 fills eventFileList, 961 can end the
 * wait early, 261 sizes a download, 263 carries file segments, and 259 carries the month's day
 * bitmap. Each download uses a FileDownloadHandler that rebuilds the file from 1200-byte segments
 * and asks again for any that are missing. Thumbnails download one after another, and a video
 * requested during a thumbnail download waits until that thumbnail finishes. Day changes,
 * downloads and the calendar share the fields currentTime, downloadImgPos and downloadFileName, so
 * the order of these calls matters.
 */
package cn.sylato.fragment;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.EventResult;
import cn.sylato.bean.EventVideoQueue;
import cn.sylato.util.DateUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.util.MD5Util;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.EventVideoAdapter;

import com.cysatec.cache.DeviceRegistry;
import com.cysatec.callback.CloudFileCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.CameraSession;
import com.cysatec.dialog.DialogHelper;
import com.calendar.record.DayBitmapParser;
import com.haibin.calendarview.CalendarView;
import com.sylato.IOTC.Packet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Registers itself as the single IoctrlCallback listener in onResume and getTodayDeviceEvent and
 * clears that registration in onDestroyView, so replies only reach this fragment while its view
 * exists.
 */
public class LiveEventListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,EventVideoAdapter.onSwipeListener, IoctrlCallback {
    private View rootView;
    private TextView titleTv;
    private ImageView delete_image, right_image;
    private ListView video_list;
    /**
     * Holds the events of the displayed day, with the list index as the key. Adapter button tags,
     * FileDownloadHandler.eventIndex and downloadImgPos all refer to positions in it, so it is
     * cleared only when a new day is requested.
     */
    private List<EventResult> eventFileList = new ArrayList<EventResult>();
    private DialogHelper dialogUtil;
    private TextView calendarTitle;
    private ImageView nextDaybtn, lastDayBtn;
    /**
     * Number of days in the month chosen in the calendar. getEventCalendar sets it, and the 259
     * reply uses it to stop reading bits past the month's last day.
     */
    private int dayCount;
    private EventVideoAdapter mEventVideoAdapter;
    private int mYear, mMonth, mDay;
    private ProgressBar mProgressBar;
    /**
     * Start of the displayed day, in the unit passed to getRecordEvent, which is seconds. Day
     * navigation adds or subtracts 86400 from it, and the title multiplies it by 1000.
     */
    private long currentTime;
    private com.othershe.calendarview.bean.DateBean dateBean;
    /**
     * One-based cursor for the thumbnail chain. downloadImage increments it before reading, so the
     * entry being fetched is downloadImgPos - 1. It is reset to 0 whenever another day is chosen.
     */
    private int downloadImgPos;
    private TextView video_tip_txt;
    private ProgressDialog progressDialog;
    private String date, downloadFileName;
    private CameraSession device;
    private String mDevUID, mDevName;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Folder where finished videos are written and checked for; see checkExist and the write in
     * FileDownloadHandler.
     */
    private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/UBellPlus Album/";
    /**
     * Folder where downloaded thumbnails are cached under each event's thumbnail name;
     * showExistImg reads them back from here.
     */
    private String fileCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/UBellPlus/cloudVideo/";
    /**
     * Drives the initial load and its timeout. Message 0 requests today's events and arms message
     * 1 for 30 s later. Replies 257, and 961 with no records, remove both messages, so message 1
     * only runs when the device never answers.
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Calendar todayCal = Calendar.getInstance(TimeZone.getTimeZone ("gmt"));
                    //设置事件列表
                    eventFileList.clear();
                    // Clearing first means that events from an earlier load are not mixed with the
                    // new day's reply.
                    getTodayDeviceEvent();
                    eventHandler.sendEmptyMessageDelayed(1, 30000);
                    break;
                case 1:
                    //请求超时
                    mProgressBar.setVisibility(View.GONE);
                    video_tip_txt.setText(R.string.live_event_empty);
                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                    video_list.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });
    /**
     * Separate handlers for the video and the thumbnail download, because one of each can be in
     * progress at once and segments are routed to them by file type.
     */
    FileDownloadHandler videoDownloadHandler, imgDownloadHandler;
    /**
     * Quiet period in ms. Each segment re-arms the owning handler's message 0, so the flush and
     * re-request run only after 500 ms pass with no new segment.
     */
    public int downloadTimeOut = 500;
    /**
     * Runs every device reply on the thread that created it, with msg.what holding the reply type
     * and the payload under the key "data".
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] data = b.getByteArray("data");
            switch (msg.what) {
                case 257: {
                    // The event list has arrived, so the pending 30 s timeout and any queued
                    // message 0 are dropped.
                    eventHandler.removeCallbacksAndMessages(null);
                    byte[]addr=new byte[4];
                    System.arraycopy(data,0,addr,0,4);
                    Log.e("Event","channel："+Packet.byteArrayToInt_Little(addr));
                    Log.e("Event","IO："+String.format("%2x",(data[4]&0xFF)));
                    Log.e("Event","index："+String.format("%2x",(data[5]&0xFF)));
                    // Header layout: bytes 0-3 channel, byte 4 IO, byte 5 index, byte 6 reverse
                    // flag, byte 7 record count, bytes 8-9 total; records start at byte 12.
                    int isReverse = (data[6]&0xFF);
                    byte count = data[7];
                    Log.e("Event","count："+count);
                    byte[]total=new byte[2];
                    System.arraycopy(data,8,total,0,2);
                    Log.e("Event","total："+Packet.byteArrayToInt_Little(total));

                    byte[] eventli=new byte[data.length-12];
                    System.arraycopy(data,12,eventli,0,eventli.length);
                    // Each record is 8 bytes: a 4-byte little-endian start time in seconds, a
                    // 2-byte little-endian length, one event byte and one status byte. Record i
                    // starts at data offset 12 + 8 * i, so record 2 starts at byte 28.
                    for (int i = 0; i < count; i++) {
                        EventResult eventResult = new EventResult();
                        byte[] eventDate=new byte[8];
                        System.arraycopy(eventli,(0+(8*i)),eventDate,0,8);

                        byte[]time=new byte[4];
                        System.arraycopy(eventDate,0,time,0,4);
                        eventResult.setStTime(Packet.byteArrayToInt_Little(time));
                        eventResult.setDevName(mDevName);
                        // The start time is in seconds; it is widened to long before multiplying
                        // by 1000, which avoids int overflow.
                        Long timeMills = (long)eventResult.getStTime()*1000;
                        eventResult.setDisplayTime(DateUtil.formatToEventTimeStyle(getActivity(),timeMills));
                        // Checked against filePath, the same folder where finished video downloads
                        // are written.
                        eventResult.checkExist(filePath);
                        //设置保存图片名称
                        eventResult.setThumbnailName(DateUtil.formatToEventFileName(timeMills));

                        byte[]len=new byte[2];
                        System.arraycopy(eventDate,4,len,0,2);
                        eventResult.setLength(Packet.byteArrayToInt_Little(len));
                        // Event and status are kept twice: as hex text for display and as raw
                        // bytes, which are sent back unchanged in setSchedule requests. "%2x" pads
                        // with a space, so 0x05 becomes " 5".
                        String event=String.format("%2x",(eventDate[6]&0xff));
                        eventResult.setEvent(event);
                        String status=String.format("%2x",(eventDate[7]&0xff));
                        eventResult.setStatus(status);
                        eventResult.setSrcEvent(eventDate[6]);
                        eventResult.setSrcStatus(eventDate[7]);
                        eventFileList.add(eventResult);
                    }
                    //判断是否是倒序列表
                    if(isReverse==1){
                        Collections.reverse(eventFileList);
                    }
                    // The UI update is posted 1 s later on this handler, so records from any
                    // further reply in that second are included.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                            if (eventFileList.size() == 0) {
                                video_tip_txt.setText(R.string.live_event_empty);
                                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                                video_list.setVisibility(View.GONE);
                            } else {
                                // The listener handles the download button of a row; the view's
                                // tag is the row's index in eventFileList.
                                mEventVideoAdapter.setData(eventFileList, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //下载
                                        if (requestPermission(BaseActivity.CODE_FOR_WRITE_PERMISSION)) {
                                            // Only one video download at a time; a second press
                                            // shows a message instead of replacing the running
                                            // handler.
                                            if (videoDownloadHandler != null && videoDownloadHandler.downloading) {
                                                getHelper().showMessage(R.string.download_task);
                                            } else {
                                                int eventIndex = (Integer) view.getTag();
                                                EventResult eventResult = eventFileList.get(eventIndex);
                                                eventResult.setFileType(1);
                                                videoDownloadHandler = new FileDownloadHandler();
                                                videoDownloadHandler.eventIndex = eventIndex;
                                                videoDownloadHandler.startTime = eventResult.getStTime();
                                                videoDownloadHandler.fileType = 1;
                                                // The device is sending a thumbnail, so the video
                                                // request is deferred. resumePending tells the
                                                // thumbnail completion paths to issue this
                                                // setSchedule later instead of fetching the next
                                                // thumbnail.
                                                if (imgDownloadHandler != null && imgDownloadHandler.downloading) {
                                                    videoDownloadHandler.resumePending = true;
                                                } else {
                                                    // Asks the device to start sending the file; it
                                                    // answers with 261, which sizes the buffer, and then
                                                    // with 263 segments.
                                                    device.sessionHelper.setSchedule(1,
                                                            eventResult.getStTime(), eventResult.getLength(),
                                                            eventResult.getSrcEvent(), eventResult.getSrcStatus());
                                                }
                                            }
                                        }
                                    }
                                });
                                video_list.setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                                // Cached thumbnails are loaded first, so downloadImage skips every
                                // entry that already has one.
                                showExistImg();
                                // The thumbnail chain starts only when the device's downloadSd
                                // flag is 1.
                                if (device.deviceInfo.downloadSd == 1) {
                                    downloadImage();
                                }
                            }
                        }
                    }, 1000);
                    break;
                }
                case 961: {//获取到录像总数
                    // The record total is read at byte 40. A positive total does nothing here and
                    // the 257 reply is still awaited; zero or less ends the wait with the empty
                    // view.
                    int totalSize = Packet.byteArrayToInt_Little(data, 40);
                    Log.d("guo..", "totalSize=" + totalSize);
                    if (totalSize <= 0) {
                        eventHandler.removeCallbacksAndMessages(null);
                        video_tip_txt.setText(R.string.live_event_empty);
                        rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                        video_list.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
                break;
                case 263: {
                    try {
                        // Any pending flush on either handler is cancelled, so a flush runs only
                        // after a lull in all segment traffic.
                        if (videoDownloadHandler != null && videoDownloadHandler.hasMessages(0)) {
                            videoDownloadHandler.removeMessages(0);
                        }
                        if (imgDownloadHandler != null && imgDownloadHandler.hasMessages(0)) {
                            imgDownloadHandler.removeMessages(0);
                        }
                        // Segment header: short at byte 5, file type at byte 10, index at 14, byte
                        // offset at 16, payload size at 20; the payload itself starts at byte 24
                        // and is copied out during the flush.
                        short downloadStTime = Packet.byteArrayToShort_Little(data, 5);
                        byte fileType = data[10];
                        short sendIndex = Packet.byteArrayToShort_Little(data, 14);
                        int downloadOffset = Packet.byteArrayToInt_Little(data, 16);
                        int downloadSize = Packet.byteArrayToInt_Little(data, 20);
                        EventResult segmentData = new EventResult();
                        segmentData.setStTime(downloadStTime);
                        segmentData.setIndex(sendIndex);
                        segmentData.setOffset(downloadOffset);
                        segmentData.setFileType(fileType);
                        segmentData.setSize(downloadSize);
                        segmentData.setData(data);
                        // File type 1 goes to the video handler; any other type goes to the
                        // thumbnail handler.
                        if (fileType == 1) {
                            videoDownloadHandler.downloading = true;
                            System.arraycopy(data, 0, videoDownloadHandler.fileBuffer, downloadOffset, downloadSize);
                            videoDownloadHandler.segmentQueue.addLast(segmentData);
                            videoDownloadHandler.receivedCount++;
                            // Percent of segments received, reported only on exact multiples of
                            // 10. With 250 segments, segment 25 reports 10; with 7 segments, 3
                            // gives 42 and nothing is reported.
                            int progress = (int) ((double) videoDownloadHandler.receivedCount / videoDownloadHandler.totalSegments * 100);
                            if (progress % 10 == 0) {
                                mEventVideoAdapter.setDownloadProgress(videoDownloadHandler.eventIndex, progress, false);
                            }
                            videoDownloadHandler.sendEmptyMessageDelayed(0, downloadTimeOut);
                        } else {
                            imgDownloadHandler.downloading = true;
                            System.arraycopy(data, 0, imgDownloadHandler.fileBuffer, downloadOffset, downloadSize);
                            imgDownloadHandler.segmentQueue.addLast(segmentData);
                            imgDownloadHandler.sendEmptyMessageDelayed(0, downloadTimeOut);
                        }
                    } catch (Exception e) {
                        if (imgDownloadHandler != null) {
                            imgDownloadHandler.downloading = false;
                        }
                        if (videoDownloadHandler != null) {
                            videoDownloadHandler.downloading = false;
                        }
                        e.printStackTrace();
                    }
                }
                break;
                case 261: {
                    // Layout: file size at byte 8, file type at 5, name length at 6, 16 hash bytes
                    // at 12, name at 28, then start time at 44, length at 48, event at 50 and
                    // state at 51; those last four are only logged.
                    int downloadSegmentSize = Packet.byteArrayToInt_Little(data, 8);
                    int fileType = data[5];
                    int filenameSize = data[6];
                    byte[]filename=new byte[32];
                    byte[]md5data=new byte[16];
                    int stTime=Packet.byteArrayToInt_Little(data,44);
                    short len=Packet.byteArrayToShort_Little(data,48);
                    int event=data[50];
                    int state1=data[51];
                    System.arraycopy(data,12,md5data,0,16);
                    System.arraycopy(data,28,filename,0,filenameSize);
                    // Keeps only the last path component. This shared field is the name used when
                    // the video is saved, so it reflects the most recent 261 reply.
                    downloadFileName = new File(StringUtils.getStringFromByte(filename)).getName();
                    // The name's ending, not the type byte, chooses the handler: names ending in
                    // "mp4" go to the video download, all others to the thumbnail.
                    if (downloadFileName.endsWith("mp4")) {
                        if (videoDownloadHandler != null) {
                            videoDownloadHandler.fileBuffer = new byte[downloadSegmentSize];
                            // Ceiling of size / 1200. A 3000-byte file gives (3000 + 1199) / 1200
                            // = 3 segments with offsets 0, 1200 and 2400, and the flush removes
                            // each offset as its segment arrives.
                            videoDownloadHandler.totalSegments = (int) ((downloadSegmentSize + 1199) / 1200);
                            videoDownloadHandler.segmentOffsets = new ArrayList<Integer>();
                            for (int i = 0; i < videoDownloadHandler.totalSegments; i++) {
                                videoDownloadHandler.segmentOffsets.add(i * 1200);
                            }
                            // The first request asks for the whole file from offset 0, with a
                            // listed count of 0 and the handler's untouched request buffer; later
                            // re-requests list the missing indices.
                            videoDownloadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    device.sessionHelper.sendFileData(1,
                                            videoDownloadHandler.startTime,
                                            videoDownloadHandler.totalSegments, 0, downloadSegmentSize,0,videoDownloadHandler.requestBuffer);
                                }
                            });
                            try {
                                StringBuilder stringBuilder = new StringBuilder();
                                // Builds a hex string of the hash for the log only. Removing
                                // "ffffff" drops the sign extension of negative bytes, and values
                                // below 0x10 get a single digit.
                                for (int i = 0; i < 16; ++i) {
                                    stringBuilder.append(Integer.toHexString(md5data[i]).replace("ffffff", ""));
                                }
                                Log.d("guo..","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...fileSize="+downloadSegmentSize+".TotalSegment="+videoDownloadHandler.totalSegments);
                                Log.d("guo..","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...stTime="+stTime+".event="+event);
                                Log.d("guo..","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...event="+event+".state1="+state1);
                                Log.d("guo..","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...len="+len+","+"md5="+stringBuilder.toString());
                                Log.d("guo..","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...nameSize="+filenameSize+","+"fileName="+downloadFileName);
                                Log.d("guo..","UBIA_IO_VIDEO_FILE_DATA_REQ...downloadSegmentSize="+downloadSegmentSize+",segmentList="+videoDownloadHandler.segmentOffsets.size());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (imgDownloadHandler != null) {
                            imgDownloadHandler.fileBuffer = new byte[downloadSegmentSize];
                            imgDownloadHandler.totalSegments = (int) ((downloadSegmentSize + 1199) / 1200);
                            imgDownloadHandler.segmentOffsets = new ArrayList<Integer>();
                            for (int i = 0; i < imgDownloadHandler.totalSegments; i++) {
                                imgDownloadHandler.segmentOffsets.add(i * 1200);
                            }
                            // A thumbnail of size 0 can't be fetched, so the chain moves on at
                            // once: to the deferred video if one is pending, or else to the next
                            // thumbnail.
                            if (downloadSegmentSize != 0) {
                                imgDownloadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        device.sessionHelper.sendFileData(2, imgDownloadHandler.startTime,
                                                imgDownloadHandler.totalSegments, 0, downloadSegmentSize,0,imgDownloadHandler.requestBuffer);
                                    }
                                });
                            } else {
                                if (videoDownloadHandler != null && videoDownloadHandler.resumePending) {
                                    Log.d("guo..DownloadVideo", "继续下载视频");
                                    EventResult eventResult = eventFileList.get(videoDownloadHandler.eventIndex);
                                    device.sessionHelper.setSchedule(1, eventResult.getStTime(), eventResult.getLength(),eventResult.getSrcEvent(), eventResult.getSrcStatus());

                                } else {
                                    downloadImage();
                                }
                            }
                            try {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < 16; ++i) {
                                    stringBuilder.append(Integer.toHexString(md5data[i]).replace("ffffff", ""));
                                }
                                Log.d("guo..DownloadImg","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...fileSize="+downloadSegmentSize+".TotalSegment="+imgDownloadHandler.totalSegments);
                                Log.d("guo..DownloadImg","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...stTime="+stTime+".event="+event);
                                Log.d("guo..DownloadImg","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...event="+event+".state1="+state1);
                                Log.d("guo..DownloadImg","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...len="+len+","+"md5="+stringBuilder.toString());
                                Log.d("guo..DownloadImg","UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP...nameSize="+filenameSize+","+"fileName="+downloadFileName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
                case 259: {
                    List<com.haibin.calendarview.Calendar> eventCalendarList = new ArrayList<>();
                    // The reply is a bitmap of days in the month: bit (7 - j) of byte i stands for
                    // day 8 * i + j + 1, most significant bit first. If byte 1 has only its top
                    // bit set, day 9 is marked.
                    DayBitmapParser dayBitmapParser = new DayBitmapParser(data);
                    int dayCount1 = 0;
                    for (int i = 0; i < dayBitmapParser.byteCount; i++) {
                        for (int j=0;j<8;j++){
                            dayCount1++;
                            // This break only leaves the inner loop, but dayCount1 keeps growing,
                            // so every later bit is skipped as well.
                            if (dayCount1 > dayCount) {
                                break;
                            }
                            if (((dayBitmapParser.dayBits[i] >> (7-j)) & 1) == 1) {
                                int day = dayCount1;
                                Log.d("guo..event", mYear + "-" + mMonth + "-" + day);
                                com.haibin.calendarview.Calendar scheme = new com.haibin.calendarview.Calendar();
                                scheme.setYear(mYear);
                                scheme.setMonth(mMonth);
                                scheme.setDay(day);

                                eventCalendarList.add(scheme);
                            }
                        }
                    }
                    //提示dialog 显示特殊日期
                    if (dialogUtil.calendarDialog != null && dialogUtil.calendarDialog.isShowing()) {
                        CalendarView calendarView = dialogUtil.getCalendarView();
                        if (calendarView != null) {
                            calendarView.setSchemeDate(eventCalendarList);
                        }
                    }
                }
                break;
            }
            return false;
        }
    });

    /**
     * Reassembly state for one file. Segments from 263 replies are queued, and message 0, armed
     * 500 ms after the last segment, drains the queue into fileBuffer. If segments are still
     * missing it asks for them again; otherwise it saves the result and starts the next download
     * in the chain.
     */
    class FileDownloadHandler extends Handler {
        public byte[] fileBuffer;
        public int totalSegments;
        public int startTime;
        /**
         * Byte offsets, all multiples of 1200, of the segments not yet received. The list is empty
         * once the file is complete.
         */
        public List<Integer> segmentOffsets;
        public EventVideoQueue segmentQueue = new EventVideoQueue();
        public int requestCount;
        public int receivedCount;
        public boolean downloading;
        public int fileType;
        public boolean resumePending;
        public int eventIndex;
        public int timeout = 500;
        /**
         * Holds up to 600 two-byte little-endian segment indices for a re-request, which is why
         * the loop in the flush stops at 600.
         */
        public byte[] requestBuffer = new byte[1200];
        public int offset=0;

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0: {
                    EventResult dequeueSegmentData;
                    while ((dequeueSegmentData = segmentQueue.removeHead()) != null) {
                        offset = dequeueSegmentData.getOffset();
                        int size = dequeueSegmentData.getSize();
                        fileType = dequeueSegmentData.getFileType();
                        // Removing Integer.valueOf(offset) removes by value; remove(offset) with
                        // an int would remove by position.
                        segmentOffsets.remove(Integer.valueOf(offset));
                        byte[]dt=dequeueSegmentData.getData();
                        byte[]temp=new byte[size];
                        // 分段数据从第24字节开始
                        System.arraycopy(dt,24,temp,0,size);
                        System.arraycopy(temp,0,fileBuffer,offset,size);
                    }
                    if (segmentOffsets.size() > 0) {
                        requestCount = 0;
                        for (int i = 0; i < segmentOffsets.size(); i++) {
                            // At most 600 indices fit in requestBuffer; the rest are asked for in
                            // the flush after this batch arrives.
                            if (i == 600) {
                                break;
                            }
                            requestCount ++;
                            // Each missing offset becomes a segment index: offset 2400 gives index
                            // 2, written as the little-endian bytes 02 00 at requestBuffer[2 * i].
                            System.arraycopy(Packet.shortToByteArray_Little((short) (segmentOffsets.get(i) / 1200)), 0, requestBuffer, 2 * i, 2);
                        }
                        // The request carries the number still missing, the first missing offset,
                        // the byte count of this batch (requestCount * 1200) and the listed
                        // indices. fileType here is taken from the last segment that was dequeued.
                        device.sessionHelper.sendFileData(fileType, startTime, segmentOffsets.size(), segmentOffsets.get(0),requestCount*1200, requestCount,requestBuffer);
                    } else {
                        requestCount = 0;
                        try {
                            if (fileType == 1) {
                                EventResult eventResult = eventFileList.get(eventIndex);
                                // The video is saved as the "UBellPlus_" prefix plus the file name
                                // from the last 261 reply.
                                FileUtils.createFile(filePath, "UBellPlus_" + downloadFileName, fileBuffer, fileBuffer.length);
                                Log.d("guo..","UBIA_IO_VIDEO_FILE_DATA_REQ...下载完成！"+ MD5Util.getFileMD5String(new File(filePath+"UBellPlus_"+downloadFileName)));
                                receivedCount = 0;
                                downloading = false;
                                // resumePending set on the video handler sends the thumbnail chain
                                // on to its next entry after this video.
                                if (resumePending)
                                    downloadImage();
                                resumePending = false;
                                eventResult.setExist(true);
                                mEventVideoAdapter.setDownloadProgress(eventIndex, 100, true);
                            } else {
                                // The thumbnail belongs to the entry at the cursor, so the cursor
                                // must not move while a thumbnail downloads.
                                EventResult eventResult = eventFileList.get(downloadImgPos - 1);
                                FileUtils.createFile(fileCachePath, eventResult.getThumbnailName(), fileBuffer, fileBuffer.length);
                                Log.d("guo..DownloadImg", "下载图片完成！" + eventResult.getThumbnailName() +"=================");
                                eventResult.setThumbnail(BitmapFactory.decodeByteArray(fileBuffer, 0, fileBuffer.length));
                                downloading = false;
                                // After each thumbnail, a deferred video comes first and the
                                // thumbnail chain waits; otherwise the next thumbnail is fetched.
                                if(videoDownloadHandler != null && videoDownloadHandler.resumePending){
                                    Log.d("guo..DownloadImg", "继续下载视频");
                                    EventResult e = eventFileList.get(videoDownloadHandler.eventIndex);
                                    device.sessionHelper.setSchedule(1, e.getStTime(), e.getLength(),e.getSrcEvent(), e.getSrcStatus());

                                }else{
                                    Log.d("guo..DownloadImg", "继续下载图片");
                                    downloadImage();
                                }
                            }
                            // The whole list is rebound, so saved-video marks and new thumbnails
                            // appear in the list.
                            mEventVideoAdapter.setData(eventFileList, null);
                        } catch (Exception e) {
                            downloading = false;
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The "uid" and "name" arguments are required. The inflated root is kept across view
     * recreation, and an old parent must release it before it can be returned again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mDevUID = this.getArguments().getString("uid");
        this.mDevName= this.getArguments().getString("name");
        if (rootView != null) {
            //先判断父View为空不，如果不为空，需要释放，如果不释放，会出现Fragment 重复加载的BUG
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.cloud_save_video_list, null);
            Log.d("guo..oss","eventListFragment ..onCreateView.");
            initView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("guo..oss","eventListFragment ..onActivityCreated.");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the views once per inflated root. The adapter gets the device looked up by UID, and
     * pull-to-refresh is turned off.
     */
    private void initView() {
        dialogUtil = new DialogHelper();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.delete_file_wait));

        calendarTitle = rootView.findViewById(R.id.event_date);
        video_tip_txt = rootView.findViewById(R.id.video_tip_txt);
        video_list = rootView.findViewById(R.id.video_list);
        rootView.findViewById(R.id.top_title).setVisibility(View.GONE);//隐藏事件列表的TitleBar
        rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);//隐藏无云服务
        lastDayBtn = rootView.findViewById(R.id.last_day);
        lastDayBtn.setOnClickListener(this);
        nextDaybtn = rootView.findViewById(R.id.next_day);
        nextDaybtn.setOnClickListener(this);
        mProgressBar = rootView.findViewById(R.id.MyprogressBar);
        mEventVideoAdapter = new EventVideoAdapter(getActivity(),DeviceRegistry.findByUid(mDevUID));
        mEventVideoAdapter.setOnDelListener(this);
        video_list.setAdapter(mEventVideoAdapter);
        video_list.setOnItemClickListener(this);

        //设置头部时间
        calendarTitle.setText(DateUtil.formatToEventDateStyle(System.currentTimeMillis()));
        calendarTitle.setOnClickListener(this);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_day:
                // Day changes are blocked during a video download, since the new list would
                // replace the entries that eventIndex refers to.
                if (videoDownloadHandler == null || !videoDownloadHandler.downloading) {
                    Log.d("guo..last_day", "currentTime=" + currentTime);
                    // Moves one day back and requests [start, start + 86400). A start of 1,000,000
                    // becomes 913,600, with an end of 1,000,000.
                    currentTime = (int) (currentTime - 86400L);
                    int endTime = (int) currentTime + 86400;
                    Log.d("guo..last_day", "currentTime=" + currentTime + "，endTime=" + endTime);
                    // Resets the thumbnail cursor, so the chain starts at the first entry of the
                    // new day.
                    downloadImgPos = 0;
                    getRecordEvent((int) currentTime, endTime);
                    calendarTitle.setText(DateUtil.formatToEventDateStyle(currentTime * 1000L));
                }
                break;
            case R.id.next_day:
                if (videoDownloadHandler == null || !videoDownloadHandler.downloading) {
                    currentTime = (int) (currentTime + 86400L);
                    int endTime = (int) currentTime + 86400;
                    downloadImgPos = 0;
                    Log.d("guo..next_day", "currentTime=" + currentTime + "，endTime=" + endTime);
                    getRecordEvent((int) currentTime, endTime);
                    calendarTitle.setText(DateUtil.formatToEventDateStyle(currentTime * 1000L));
                }
                break;

            case R.id.event_date:
                Calendar cal = Calendar.getInstance();
                // mYear is 0 only if getTodayStartTime has not run yet; in that case the dialog
                // starts at today's date.
                if (mYear == 0) {
                    mYear = cal.get(Calendar.YEAR);
                    mMonth = cal.get(Calendar.MONTH) + 1;
                    mDay = cal.get(Calendar.DAY_OF_MONTH);
                }
                downloadImgPos = 0;
                showChooseDateDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Requests today's events only when nothing is loaded, so returning to the fragment keeps
        // the chosen day and its list.
        if (eventFileList.size() == 0) {
            eventHandler.sendEmptyMessage(0);
        }
        // Registered on every resume because onDestroyView clears the listener.
        IoctrlCallbackHolder.getInstance().setListener(this);
        super.onResume();
    }

    private void showChooseDateDialog() {
        // One DateBean is kept for the fragment's lifetime. The dialog updates it, and each
        // callback reads back year [0], month [1] and day [2].
        if (dateBean == null) {
            dateBean = new com.othershe.calendarview.bean.DateBean();
            Log.d("guo..oss",mYear+" "+mMonth+" "+mDay);
        }
        dialogUtil.showCalendarDialog(getActivity(), dateBean, mMonth, new DialogHelper.CalendarListener() {

            @Override
            public void onPreviousMonth() {
                // Month paging reloads the event marks for the new month; the reply arrives as
                // type 259.
                mMonth = dateBean.getSolar()[1];
                mYear = dateBean.getSolar()[0];
                getEventCalendar();
            }

            @Override
            public void onNextMonth() {
                mMonth = dateBean.getSolar()[1];
                mYear = dateBean.getSolar()[0];
                getEventCalendar();
            }

            @Override
            public void onConfirm() {
                try {
                    mYear = dateBean.getSolar()[0];
                    mMonth = dateBean.getSolar()[1];
                    mDay = dateBean.getSolar()[2];
                    // The month is zero-padded (3 becomes "03") but the day is appended as is,
                    // then the text is parsed by DateUtil.
                    String fxMonth = mMonth<10?("0"+mMonth):String.valueOf(mMonth);
                    Log.d("guo..oss",mYear+" "+fxMonth+" "+mDay);

                    long timeMillis = DateUtil.formatToEventDateStyleMs(mYear+fxMonth+mDay);
                    dateBean.setSolar(mYear, mMonth, mDay);
                    // The parsed value is used directly as seconds: it is the start of the range
                    // and is multiplied by 1000 for the title.
                    currentTime = timeMillis;
                    calendarTitle.setText(DateUtil.formatToEventDateStyle(timeMillis * 1000L));
                    int tstart = (int) (timeMillis);
                    int tend = (int) (tstart + 86400);
                    getRecordEvent(tstart, tend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Requests the marks for the dialog's first month right away.
        getEventCalendar();
    }

    private void getTodayDeviceEvent() {
        IoctrlCallbackHolder.getInstance().setListener(this);
        // currentTime is set from today's local midnight, so the day buttons step from today.
        int tstart = getTodayStartTime();
        int tend = (int) (tstart + 86400);
        getRecordEvent(tstart, tend);
        currentTime = tstart;
    }

    /**
     * 获取当月的日历事件
     */
    public void getEventCalendar() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        c.set(Calendar.YEAR, mYear);
        c.set(Calendar.MONTH, mMonth - 1);
        dayCount = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        //开始时间
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        int starttime = (int) (c.getTimeInMillis() / 1000L);

        int endtime = (int) (starttime + dayCount * 86400);
        Log.d("guo..event","startTime:"+starttime+",endTime="+endtime);

        device.sessionHelper.setRtspOption(starttime,endtime);
    }

    /**
     * @return 本地当天零点的秒级时间戳
     */
    public int getTodayStartTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        //转换为秒
        int tstamp = (int) (c.getTimeInMillis() / 1000L);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        return tstamp;
    }

    /**
     * Looks the device up again each time, and this is the only place that assigns the device
     * field, so downloads and getEventCalendar depend on it having run. If the UID or the device
     * is missing, nothing is sent and the list is left as it is.
     */
    private void getRecordEvent(int startTime, int endTime) {
        Log.d("guo..getRecordEvent","startTime="+startTime+".endTime="+endTime);
        if (mDevUID != null) {
            device = DeviceRegistry.findByUid(mDevUID);
            if (device != null) {
                Log.d("guo..event","mDevUID="+mDevUID+",,"+device);
                // The event list for this window is answered as type 257.
                device.sessionHelper.setAlarmWindow(startTime,endTime);
                device.sessionHelper.requestNetworkInfo();
                mProgressBar.setVisibility(View.VISIBLE);
                eventFileList.clear();
            }
        }
    }
    /**
     * Fetches the next thumbnail in the chain. Entries that already have one are skipped by
     * recursion, so a list of 3 where the first two have thumbnails goes through cursor values 1
     * and 2 and requests index 2. Past the end of the list the chain stops.
     */
    private void downloadImage() {
        downloadImgPos++;
        if (downloadImgPos <= eventFileList.size()) {
            EventResult eventResult = eventFileList.get(downloadImgPos - 1);
            if (eventResult.getThumbnail() == null) {
                //创建下载图片的处理器
                imgDownloadHandler = new FileDownloadHandler();
                imgDownloadHandler.startTime = eventResult.getStTime();
                Log.d("guo..DownloadImg","downloadImgPos ="+(downloadImgPos -1)+",downStTime="+imgDownloadHandler.startTime+"====================");

                //下载时间：stTime，事件：event(src)，状态：status(src)
                eventResult.setFileType(2);
                device.sessionHelper.setSchedule(2, eventResult.getStTime(), eventResult.getLength(),
                        eventResult.getSrcEvent(), eventResult.getSrcStatus());

            } else {
                downloadImage();
            }
        }
    }

    /**
     * Loads each thumbnail cached under fileCachePath and rebinds the list without a download
     * listener.
     */
    private void showExistImg() {
        for (EventResult eventResult : eventFileList) {
            File file = new File(fileCachePath + eventResult.getThumbnailName());
            if (file.exists()) {
                eventResult.setThumbnail( BitmapFactory.decodeFile(fileCachePath + eventResult.getThumbnailName()));

            }
        }
        mEventVideoAdapter.setData(eventFileList, null);
    }

    /**
     * Formats a millisecond timestamp as hours and minutes with the default time zone; the
     * separator is a semicolon.
     */
    private String strToDate(long timeStamp) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH;mm");
        return sdf2.format(new Date(timeStamp));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending initial request or timeout, and unregisters the listener so replies no
        // longer reach a view that is gone.
        eventHandler.removeCallbacksAndMessages(null);
        IoctrlCallbackHolder.getInstance().setListener(null);
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] data, int dataSize) {
        Bundle b = new Bundle();
        b.putByteArray("data", data);
        Message msg = new Message();
        msg.what = ioType;
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Time of the last accepted row tap, used to ignore taps less than 1000 ms later.
     */
    private long onItemClickTime;
    @Override
    public void onItemClick(int position) {
        //视频播放回放
        long currentTime=System.currentTimeMillis();
        if(eventFileList.size()>0&&currentTime-onItemClickTime>1000){
            //记录同一时间只允许点击事件ItemView一次
            EventResult eventResult = eventFileList.get(position);
            Log.d("guo..getRecordEvent",  ""+ eventResult.getStTime());
            CloudFileCallbackHolder.getInstance().OnLiveEventVideoFileCallback(eventResult);
            onItemClickTime=currentTime;
        }
    }


    @Override
    public void onDel(int position) {

    }
}
