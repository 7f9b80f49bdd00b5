/*
 * Plays one MP4 file from local storage and, when the screen is not opened from the album, lets
 * the user pick, download or delete other entries from the application's cloud file list. Playback
 * uses HiCamPlayer while the application flag isHiCamPlayer is set and falls back to Android's
 * MediaPlayer when HiCamPlayer fails. surfaceCreated starts playback of whatever mp4Path holds, so
 * code that switches videos sets mp4Path first and then recreates the surface. A handler message
 * that re-posts itself every 500 ms keeps the seek bar and time labels in step, and a second
 * message ends playback and releases whichever player exists. Cloud fetch and download results
 * arrive on handlers and are merged back into the shared list through a background scan of the
 * local video folder.
 */
package cn.sylato.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.EventResult;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.json.CloudSaveListJsonBean;
import cn.sylato.oss.OssService;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.CloudVideoAdapter;
import cn.sylato.widget.EventVideoAdapter;

import com.cysatec.api.DeviceApi;
import com.cysatec.callback.CloudDownloadCallback;
import com.cysatec.callback.CloudDownloadCallbackHolder;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.dialog.DialogHelper;
import com.hisilicon.camplayer.HiCamPlayer;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.IOTC.Monitor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own surface callback, click listener, list and swipe listener and cloud download
 * callback, so all of these events share the fields below without extra wrapper objects.
 */
public class Mp4PlayActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, CloudVideoAdapter.onSwipeListener,
        CloudDownloadCallback {
    private List<EventResult> eventResults;
    /**
     * Taken from the application-wide cloud list in initListView, so changes made here (sync
     * state, local path, removals) are seen through that shared list. It stays null for album
     * playback, which makes both play methods read the duration from the player instead.
     */
    private List<FileInfo> fileInfos;
    private TextView total_time_txt, record_time_txt, current_time_txt;
    private SurfaceHolder holder;
    private OssService ossService;
    private Monitor play_monitor;
    private MediaPlayer mediaPlayer;
    /**
     * newRecordTime is the value shown by handler message 1004, formatted as year/month/day and
     * 24-hour time.
     */
    private Date recordTime, newRecordTime;
    /**
     * isPlaying is set only after a player has started and cleared on finish, completion or error.
     * isPlayMp4 is true whenever a "path" extra was given and gates the cloud list and the
     * download callback registration.
     */
    private boolean isPlaying,isPlayMp4, isFromAlbum;
    private ImageView play_btn, closeBtn, quanBtn, downloadBtn;
    private SeekBar time_seek;
    private LinearLayout seekBarParentLayout;
    private boolean onSeekbar = false;
    private String mDevUid;
    /**
     * The single file both play methods open; each one returns silently if no file exists at this
     * path. It is replaced by list selection, by the fixed-URL download and by assemblyData before
     * the surface is recreated.
     */
    private String mp4Path = "";
    /**
     * Also kept in step with deletions: removing an entry above it decrements it, so it keeps
     * pointing at the same item.
     */
    private int mp4Index;// 当前播放下标
    private ProgressBar videoProgressBar;
    private ProgressDialog progressDialog;
    /**
     * Written by the scanning thread and read on the main thread by assemblyData, which does
     * nothing until the scan has finished.
     */
    private boolean isGetLocalVideoSuccess = false;
    /**
     * Null whenever no HiCamPlayer session is open; the play button and the end-of-playback
     * handler use the null check to choose between starting fresh and toggling or releasing.
     */
    private HiCamPlayer player = null;
    /**
     * Filled only by the background scan in getAllLocatVideos and cleared at the start of each
     * scan.
     */
    private List<FileInfo> locatFileList = new ArrayList<FileInfo>();

    private ListView fileLv;
    private EventVideoAdapter mEventVideoAdapter;
    private CloudVideoAdapter mCloudVideoAdapter;
    private boolean isSwipeEnable = true;

    /**
     * Duration in milliseconds; it is also the seek bar maximum, so seek bar progress values are
     * milliseconds too.
     */
    private int totalTime = 0;
    private int currentTime = 0;

    private int eventStTime;
    /**
     * The album flag is read before super.onCreate, and mp4Path and mp4Index must be set before
     * initView, because initView decides on the layout and the cloud list from them. recordTime is
     * read last and is not used while the views are being built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isFromAlbum = getIntent().getBooleanExtra("isFormAlumb", false);
        super.onCreate(savedInstanceState);
        mDevUid = getIntent().getStringExtra("dev_uid");
        mp4Path = getIntent().getStringExtra("path");
        mp4Index = getIntent().getIntExtra("position", 0);
        // Reset on every launch, so HiCamPlayer is tried first again even if an earlier fallback
        // cleared this application-wide flag.
        UbiaApplication.isHiCamPlayer = true;
        Log.d("guo..oss", "mp4Path="+mp4Path);

        // False only when the intent has no "path" extra; an empty string still counts as an MP4
        // to play.
        isPlayMp4 = (mp4Path==null) ? false : true;
        initView();
        recordTime = (Date) getIntent().getSerializableExtra("fileDate");
    }

    /**
     * Registers for cloud download results only while visible; onPause clears the listener again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPlayMp4){
            CloudDownloadCallbackHolder.getInstance().setListener(this);
        }
    }

    /**
     * Binds the shared cloud list to an adapter that posts to aliHandler, then hides the download
     * button if the current entry's download state is 2. Only runs when there is an MP4 path.
     */
    private void initListView(){
        fileLv = findViewById(R.id.event_lv);
        fileLv.setOnItemClickListener(this);
        if (isPlayMp4) {
            try {
                fileInfos = UbiaApplication.CloudFileList;
                mCloudVideoAdapter = new CloudVideoAdapter(this, aliHandler);
                mCloudVideoAdapter.setOnDelListener(this);
                mCloudVideoAdapter.setData(fileInfos);
                fileLv.setAdapter(mCloudVideoAdapter);
                // 去除已下载视频的下载按钮
                FileInfo fileInfo = fileInfos.get(mp4Index);
                if (fileInfo != null && fileInfo.getDownloadStates() == 2) {
                    downloadBtn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Picks one of two layouts. The close and download buttons are only looked up for the playback
     * layout, so downloadBtn stays null for album playback and setFullScreen checks for that. The
     * views shared by both layouts are looked up afterwards.
     */
    private void initView(){
        if (isFromAlbum) {
            setContentView(R.layout.activity_play_mp4);
            findViewById(R.id.de_ti).setVisibility(View.VISIBLE);
        } else {
            setContentView(R.layout.activity_playback);
            closeBtn = findViewById(R.id.close_btn);
            downloadBtn = findViewById(R.id.download_btn);
            closeBtn.setOnClickListener(this);
            downloadBtn.setOnClickListener(this);
            // Must come after downloadBtn is assigned, because it may hide that button.
            initListView();
        }
        quanBtn = findViewById(R.id.quan_btn);
        quanBtn.setOnClickListener(this);
        seekBarParentLayout = findViewById(R.id.sb_parent_layout);
        videoProgressBar = findViewById(R.id.video_progressBar);
        play_btn = findViewById(R.id.play_btn);
        play_btn.setOnClickListener(this);
        play_monitor = findViewById(R.id.play_monitor);
        // This local holder only registers the callback; the holder field used for rendering is
        // assigned later in surfaceCreated.
        SurfaceHolder holder = play_monitor.getHolder();
        holder.addCallback(this);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        time_seek = findViewById(R.id.time_seek);
        time_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekbar = false;
                if (UbiaApplication.isHiCamPlayer) {
                    if (isPlaying) {
                        if (player != null) {
                            player.seekTo(seekBar.getProgress());
                        }
                    } else {
                        playMp4(seekBar.getProgress());
                    }
                } else {
                    if (isPlaying) {
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(seekBar.getProgress());
                        }
                    } else {
                        playSystemMp4(seekBar.getProgress());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekbar = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // Widens the seek bar's touch area to the whole parent layout. For example, with the bar's
        // hit rect top 100 and bottom 140, touches with y from -400 to 640 are forwarded, pinned
        // to the bar's vertical centre 120.
        seekBarParentLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekBarMediaRect = new Rect();
                time_seek.getHitRect(seekBarMediaRect);

                // offset edges to capture when touch happen on or near seek bar
                if (event.getY() >= (seekBarMediaRect.top - 500) && event.getY() <= (seekBarMediaRect.bottom + 500)) {
                    // center on seek bar
                    float y = seekBarMediaRect.top + (seekBarMediaRect.height() / 2);
                    // x relative to the seek bar's left edge
                    float x = event.getX() - seekBarMediaRect.left;
                    // prevent negative values when lower boundaries
                    if (x < 0)
                        x = 0;
                    // prevent overflow on higher boundaries
                    else if (x > seekBarMediaRect.width())
                        x = seekBarMediaRect.width();

                    // The synthetic event keeps the original down time, event time and action, so
                    // the seek bar sees an ordinary drag sequence.
                    MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x,
                            y, event.getMetaState());

                    return time_seek.onTouchEvent(me);
                }
                // Touches outside the widened band are not consumed, so other handlers still get
                // them.
                return false;
            }

        });
        total_time_txt = findViewById(R.id.total_time_txt);
        current_time_txt = findViewById(R.id.current_time_txt);
        record_time_txt = findViewById(R.id.play_time_txt);
    }

    /**
     * Keeps the holder that both players render to and starts playback from 0.
     * play_monitor.reCreate therefore restarts playback of the current mp4Path from the beginning.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        play_monitor.getHolder().setFormat(PixelFormat.RGB_565);
        try {
            if (UbiaApplication.isHiCamPlayer) {
                playMp4(0);
            } else {
                playSystemMp4(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Releases whichever player is open when the surface goes away, HiCamPlayer first; nulling the
     * field makes the next play button press start a new session.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {// 从界面回来或退出播放视频
            player.reset();
            player.stop();
            player.release();
            player = null;
        } else if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Downloads a fixed URL into a fixed file under external storage. mp4Path points at that file
     * before the download starts. With autoPlay, a wait dialog is shown and the file is played
     * after a status-200 response.
     */
    private void downloadPanasonic(boolean autoPlay) {
        mp4Path = Environment.getExternalStorageDirectory().toString() + "/downloadtest.mp4";;
        File test = new File(mp4Path);
        final String mp4URL = "https://media.example/sample/cloud_sample.mp4";
        httpClient.downloadFile(test, mp4URL, new DeviceApi.FileCallback() {
            @Override
            public void onStart() {
                if (autoPlay) {
                    showWaitDialog();
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // Only status 200 plays the file; the wait dialog is dismissed either way.
                if (statusCode == 200) {
                    getHelper().showMessage("download success!");
                    if (autoPlay) {
                        playMp4(0);
                    }
                }
                dismissWaitDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                getHelper().showMessage("download fail!");
                dismissWaitDialog();
            }
        });
    }

    /**
     * Selecting a list entry: for entries whose cloud value is not 1, a dialog offers renewal and
     * opens the payment screen with the device's nickname and uid. Otherwise the entry becomes
     * current, the running player is stopped, and the video is either fetched from the cloud or
     * played from its local copy.
     */
    private void downloadUbia(int position) {
        if (isPlayMp4) {
            final FileInfo fileInfo = fileInfos.get(position);

            if (fileInfo.getCloud() != 1) {
                DialogHelper.getInstance().showConfirmDialog(this, null, getString(R.string.cloud_delete_renew), getString(R.string.cloud_delete_expired), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("name", DeviceRegistry.findByUid(fileInfo.getUid()).deviceInfo.nickName);
                        bundle.putSerializable("uid", fileInfo.getUid());
                        intent.putExtras(bundle);
                        intent.setClass(Mp4PlayActivity.this, PayServiceActivity.class);
                        startActivity(intent);
                        DialogHelper.getInstance().getDialog().dismiss();
                    }
                });
            } else {
                // Set first so that the download button, the duration lookup in the play methods
                // and later downloads all refer to the new entry.
                mp4Index = position;
                // The cloud service for this entry posts its results to aliHandler, which
                // continues the chain: 256 starts a folder rescan, which posts 1001, which calls
                // assemblyData.
                fileInfo.getOss().setHandler(aliHandler);
                if (fileInfo.getDownloadStates() == 0) {
                    downloadBtn.setVisibility(View.VISIBLE);
                } else {
                    downloadBtn.setVisibility(View.GONE);
                }
                // Releases and nulls the player so the surface recreation that follows builds a
                // new one for the new file.
                if (isPlaying) {
                    if (player != null) {// 从界面回来或退出播放视频
                        player.stop();
                        player.release();
                        player = null;
                    } else if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                // Sync state 0: asks for the video asynchronously and shows a spinner. The file is
                // played later from assemblyData once it shows up in the local folder.
                if (fileInfo.getSyncState() == 0) {
                    DeviceRegistry.findByUid(fileInfo.getUid());
                    fileInfo.getOss().asyncGetVideo(fileInfo, this);
                    videoProgressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(this, getString(R.string.loading), Toast.LENGTH_SHORT).show();
                } else if (fileInfo.getSyncState() == 1) {
                    mp4Path = fileInfo.getFileLocatPath();
                    play_monitor.reCreate();
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
            case R.id.back:
                finish();
                break;
            case R.id.download_btn:
                // When the application flag tested here is set, the fixed-URL download runs
                // without autoplay. Otherwise the current list entry is downloaded through the
                // adapter, after the same cloud-value check that list selection uses.
                if (UbiaApplication.sdkPanasonic) {
                    downloadPanasonic(false);
                } else {
                    final FileInfo fileInfo = fileInfos.get(mp4Index);
                    if (fileInfo.getCloud() != 1) {
                        DialogHelper.getInstance().showConfirmDialog(this, null, getString(R.string.cloud_delete_renew), getString(R.string.cloud_delete_expired), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("name", DeviceRegistry.findByUid(fileInfo.getUid()).deviceInfo.nickName);
                                bundle.putSerializable("uid", fileInfo.getUid());
                                intent.putExtras(bundle);
                                intent.setClass(Mp4PlayActivity.this, PayServiceActivity.class);
                                startActivity(intent);
                                DialogHelper.getInstance().getDialog().dismiss();
                            }
                        });
                    } else {
                        // The outcome returns through OnCloudVideoDownloadState, not through this
                        // call.
                        mCloudVideoAdapter.downloadFile(mp4Index);
                    }
                }
                break;
            // With no open player, playback starts from 0; otherwise the button toggles pause and
            // resume through pause().
            case R.id.play_btn:
                if (UbiaApplication.isHiCamPlayer) {
                    if (player == null) {
                        playMp4(0);
                    } else {
                        pause();
                    }
                } else {
                    if (mediaPlayer == null) {
                        playSystemMp4(0);
                    } else {
                        pause();
                    }
                }
                break;
            case R.id.quan_btn:
                setFullScreen();
                break;
            default:
                break;
        }
    }

    int currentplaySeq = 0;

    /**
     * Receives cloud results posted by the adapter and the cloud service. Every message hides the
     * spinner. 256 starts a rescan that should play afterwards, and 1001 merges the finished scan
     * into the list.
     */
    private Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            videoProgressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 4:
                    videoProgressBar.setVisibility(View.GONE);
                    break;
                case 256:
                    Log.d("guo..Oss", "DOWNLOADVIDEOLISTSUCCESS:");
                    getAllLocatVideos(true, (FileInfo) msg.obj);
                    break;
                case 1001:
                    assemblyData((FileInfo) msg.obj);
                    break;
            }
        }

    };

    /**
     * Switches orientation based on the current configuration. Going to landscape moves the
     * control bar below the picture with a top margin and pushes the buttons down. Going back to
     * portrait locks portrait, aligns the control bar to the bottom of the monitor and places the
     * buttons above it again.
     */
    private void setFullScreen() {

        View llayout = findViewById(R.id.video_control_ll);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llayout.getLayoutParams();
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {// 转为横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            quanBtn.setImageResource(R.mipmap.quanpinshouqi);
            // 放在播放画面的下方
            params.removeRule(RelativeLayout.ALIGN_BOTTOM);
            params.setMargins(0, (int) getResources().getDimension(R.dimen.x900), 0, 0);

            // downloadBtn is null for album playback, so only the full-screen button is moved in
            // that case.
            if (downloadBtn != null) {
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) downloadBtn.getLayoutParams();
                params2.removeRule(RelativeLayout.ABOVE);
                params2.setMargins(0, (int) getResources().getDimension(R.dimen.x800), 0, 0);
            }

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) quanBtn.getLayoutParams();
            params2.removeRule(RelativeLayout.ABOVE);
            params2.setMargins(0, (int) getResources().getDimension(R.dimen.x800), 0, 0);

        } else {// 转为竖屏
            // 锁定设备的方向为竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            quanBtn.setImageResource(R.mipmap.quanpin);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.play_monitor);
            params.setMargins(0, 0, 0, 0);

            if (downloadBtn != null) {
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) downloadBtn.getLayoutParams();
                params2.addRule(RelativeLayout.ABOVE, R.id.video_control_ll);
            }
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) quanBtn.getLayoutParams();
            params2.addRule(RelativeLayout.ABOVE, R.id.video_control_ll);
        }
    }

    /**
     * Moves download results from OnCloudVideoDownloadState onto this handler's looper before
     * touching views. 256 hides the download button, refreshes the list and reports success; 4
     * reports failure.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    getHelper().showMessage(R.string.download_fail);
                    break;
                case 256:
                    downloadBtn.setVisibility(View.GONE);
                    mCloudVideoAdapter.notifyDataSetChanged();
                    getHelper().showMessage(R.string.download_success);
                    break;
            }
            return false;
        }
    });

    /**
     * Posts the setup to the calling thread's looper, so it runs after the current callback
     * returns. A missing file leaves the player untouched. The HiCamPlayer is created once and
     * reused for later calls until it is released.
     */
    protected void playMp4(final int position) {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                currentTime = position;
                File file = new File(mp4Path);
                if (!file.exists()) {
                    Log.e("guo..mp4", "no exist");
                    return;
                }
                try {
                    if (player == null) {
                        player = new HiCamPlayer();
                        player.setDisplay(holder);
                        player.setHiCamPlayerListener(mPlayerListener);
                    }
                    play_btn.setImageDrawable(getResources().getDrawable(R.mipmap.playing_pause));
                    Log.e("guo..mp4", "playMp4=" + mp4Path);
                    player.setDataSource(mp4Path);
                    player.selectIndex(2);
                    player.prepare();
                    boolean isMute = SharedPreferencesMaganger.getDefaultMutePlayback(Mp4PlayActivity.this, getHelper().getConfig("USER_NAME"));
                    // Starts with the user's saved mute choice and then seeks to the requested
                    // millisecond position.
                    player.start(isMute);
                    player.seekTo(position);
                    // With a cloud list, the duration comes from the current entry in seconds;
                    // "30" becomes 30000 ms.
                    if (fileInfos == null) {
                        totalTime = player.getDuration();
                    } else {
                        totalTime = Integer.valueOf(fileInfos.get(mp4Index).getDuration()) * 1000;
                    }
                    // Paths without "Cloud" lose one second: 30000 becomes 29000. refreshSeekBar's
                    // early stop for these paths is measured against this shortened end.
                    if (!mp4Path.contains("Cloud")) {
                        totalTime = totalTime - 1000;
                    }
                    time_seek.setMax(totalTime);
                    // Removing before sending keeps only one refresh loop running even if playback
                    // restarts.
                    mPlayerHandler.removeMessages(31);
                    mPlayerHandler.sendEmptyMessage(31);
                    isPlaying = true;
                } catch (Exception e) {
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    UbiaApplication.isHiCamPlayer = false;
                    playSystemMp4(0);
                    e.printStackTrace();
                }
            }
        });
    }

    HiCamPlayer.HiCamPlayerStateListener mPlayerListener = new HiCamPlayer.HiCamPlayerStateListener() {

        @Override
        public void onStateChange(HiCamPlayer paramHiCamPlayer, HiCamPlayer.HiCamPlayerState state) {
            if (state != HiCamPlayer.HiCamPlayerState.HICAMPLAYER_STATE_PAUSE
                    && state == HiCamPlayer.HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
                ;
            }
        }

        // End of HiCamPlayer playback: message 33 resets the UI and releases the player, and the
        // refresh loop is stopped.
        @Override
        public void onFinish(HiCamPlayer paramHiCamPlayer) {
            mPlayerHandler.sendEmptyMessage(33);
            mPlayerHandler.removeMessages(31);
            isPlaying = false;
            Log.e("guo..mp4", "onFinish");
        }

        // Releases the failed player and switches to MediaPlayer for the rest of the session. The
        // file is replayed from 0 only if playback had not yet started.
        @Override
        public void onError(HiCamPlayer paramHiCamPlayer, String paramString, int paramInt) {
            paramHiCamPlayer.release();
            player = null;
            UbiaApplication.isHiCamPlayer = false;
            if (!isPlaying) {
                playSystemMp4(0);
            }
            Log.e("guo..mp4", "onError=" + paramString);
        }

        @Override
        public void onASRChange(HiCamPlayer paramHiCamPlayer) {
        }

        @Override
        public void onBufferingUpdate(HiCamPlayer paramHiCamPlayer, int paramInt) {
        }
    };

    /**
     * Creates a new MediaPlayer on each call and prepares it asynchronously. The display, start,
     * seek, duration and mute settings are applied in onPrepared, and the refresh loop starts
     * there too.
     */
    private void playSystemMp4(final int position) {
        File file = new File(mp4Path);
        Log.e("guo..playSystemMp4", "mp4Path=" + mp4Path);
        if (!file.exists()) {
            return;
        }
        try {
            currentTime = position;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mp4Path);
            mediaPlayer.prepareAsync();
            play_btn.setImageDrawable(getResources().getDrawable(R.mipmap.playing_pause));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.setDisplay(holder);
                    mediaPlayer.start();
                    mediaPlayer.seekTo(position);
                    // Same duration rule as playMp4, but without subtracting one second for
                    // non-Cloud paths.
                    if (fileInfos == null) {
                        totalTime = mediaPlayer.getDuration();
                    } else {
                        totalTime = Integer.valueOf(fileInfos.get(mp4Index).getDuration()) * 1000;
                    }
                    time_seek.setMax(totalTime);
                    boolean isMute = SharedPreferencesMaganger.getDefaultMutePlayback(Mp4PlayActivity.this, getHelper().getConfig("USER_NAME"));
                    // MediaPlayer has no mute flag on start, so muting sets both channel volumes
                    // to 0.
                    if (isMute) {
                        mediaPlayer.setVolume(0, 0);
                    }
                    mPlayerHandler.removeMessages(31);
                    mPlayerHandler.sendEmptyMessage(31);
                    isPlaying = true;
                }
            });
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 31 runs one seek bar refresh, which schedules the next one. Message 33 ends
     * playback: it zeroes the bar and the label, shows the start icon through mHandler 1003, and
     * releases whichever player is open.
     */
    Handler mPlayerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 31:
                    refreshSeekBar();
                    break;
                case 33:
                    try {
                        time_seek.setProgress(0);
                        current_time_txt.setText(formatMinutesSeconds(0));
                        mHandler.sendEmptyMessage(1003);
                        if (player != null) {
                            player.reset();
                            player.stop();
                            player.release();
                            player = null;
                        } else if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Same ending as HiCamPlayer's onFinish, plus an immediate reset of the seek bar and the
     * current-time label.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            Log.d("guo..mp4", "OnCompletion..");
            mPlayerHandler.sendEmptyMessage(33);
            mPlayerHandler.removeMessages(31);
            isPlaying = false;
            time_seek.setProgress(0);
            current_time_txt.setText(formatMinutesSeconds(0));
        }
    };

    /**
     * Returning false makes MediaPlayer also call the completion listener, which then releases the
     * player through message 33.
     */
    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int paramInt1, int paramInt2) {
            isPlaying = false;
            return false;
        }
    };

    int screenWidth;

    /**
     * The local currentTime shadows the field and is read from whichever player is open (0 if
     * none). If it is past totalTime, the loop stops without rescheduling. For non-Cloud paths,
     * being within 500 ms of the end counts as finished: with totalTime 29000 and position 28600
     * the gap is 400, so message 33 is sent.
     */
    private void refreshSeekBar() {
        int currentTime = 0;
        if (player != null) {
            currentTime = player.getCurrentPosition();
        } else if (mediaPlayer != null) {
            currentTime = mediaPlayer.getCurrentPosition();
        }
        if (currentTime > totalTime) {
            return;
        } else if (!mp4Path.contains("Cloud") && totalTime - currentTime < 500) {
            mPlayerHandler.sendEmptyMessage(33);
            mPlayerHandler.removeMessages(31);
            return;
        }

        time_seek.setProgress(currentTime);
        total_time_txt.setText(formatMinutesSeconds(totalTime));
        current_time_txt.setText(formatMinutesSeconds(currentTime));
        // Reschedules itself every 500 ms; the end and overflow branches above are the only places
        // in this method that end the loop.
        mPlayerHandler.sendEmptyMessageDelayed(31, 500);
    }

    /**
     * Stops the refresh loop and clears the application-wide currentDeviceLive value; the players
     * themselves are released in surfaceDestroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayerHandler.removeMessages(31);
        UbiaApplication.currentDeviceLive = "";
        System.gc();
    }

    /**
     * Pairs with onResume so download results are not delivered while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        CloudDownloadCallbackHolder.getInstance().setListener(null);
    }

    /**
     * Toggles whichever player is open and swaps the button icon to match. Resuming HiCamPlayer
     * applies the saved mute choice again because its start call takes the flag.
     */
    protected void pause() {
        if (player != null) {
            if (!player.isPlaying()) {
                play_btn.setImageDrawable(getResources().getDrawable(R.mipmap.playing_pause));
                boolean isMute = SharedPreferencesMaganger.getDefaultMutePlayback(Mp4PlayActivity.this, getHelper().getConfig("USER_NAME"));
                player.start(isMute);
            } else {
                play_btn.setImageDrawable(getResources().getDrawable(R.mipmap.playing_start));
                player.pause();
            }
        } else if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                play_btn.setImageDrawable(getResources().getDrawable(R.mipmap.playing_pause));
                mediaPlayer.start();
            } else {
                play_btn.setImageDrawable(getResources().getDrawable(R.mipmap.playing_start));
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Updates labels and the play icon by message code: 1001 total time and pause icon, 1002
     * current time, 1003 start icon, 1004 recording time when newRecordTime is set.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case 1001:
                    total_time_txt.setText(formatMinutesSeconds(totalTime));
                    play_btn.setImageDrawable(getResources().getDrawable(R.mipmap.playing_pause));
                    break;
                case 1002:
                    current_time_txt.setText(formatMinutesSeconds(currentTime));
                    break;
                case 1003:
                    play_btn.setImageDrawable(getResources().getDrawable(R.mipmap.playing_start));
                    break;

                case 1004:
                    if (newRecordTime != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        record_time_txt.setText(format.format(newRecordTime));
                    }
                    break;
            }
        }
    };

    /**
     * Milliseconds to zero-padded minutes and seconds; minutes are not capped at 59. For example,
     * 125000 gives 125 s, "02:" and "02:05", and 3725000 gives "62:05".
     */
    private String formatMinutesSeconds(int currentTime) {
        String time = "";
        currentTime = currentTime / 1000;
        int minute = currentTime / 60;
        time = (minute < 10) ? "0" + minute + ":" : minute + ":";
        currentTime = currentTime % 60;
        time = (currentTime < 10) ? time + "0" + currentTime : time + currentTime;
        return time;
    }

    /**
     * Clears the list and the done flag on the calling thread, then scans the cloudVideo folder
     * under external storage on a new thread. Only top-level regular files are listed. When
     * needPlay is set, a 1001 message carrying the requested entry is posted to aliHandler.
     */
    private void getAllLocatVideos(final boolean needPlay, final FileInfo file) {
        locatFileList.clear();
        isGetLocalVideoSuccess = false;
        new Thread() {
            public void run() {
                File sd_storage_path = Environment.getExternalStorageDirectory();
                String folderPath = sd_storage_path.getAbsolutePath() + "/UBellPlus/cloudVideo/";
                File vedioFile = new File(folderPath);
                if (vedioFile.exists()) {
                    File[] allVideoFiles = vedioFile.listFiles();
                    if (allVideoFiles != null) {
                        // This loop variable hides the parameter only inside the loop; the message
                        // below carries the requested entry.
                        for (File file : allVideoFiles) {
                            if (!file.isDirectory()) {
                                if (file.isFile()) {
                                    FileInfo fileInfo = new FileInfo();
                                    fileInfo.setFileName(file.getName());
                                    fileInfo.setFileLocatPath(file.getAbsolutePath());
                                    fileInfo.setFileLocatUri("file://" + file.getAbsolutePath());
                                    locatFileList.add(fileInfo);
                                }
                            }
                        }
                    }
                }
                // Set even when the folder is missing, in which case the list is empty and nothing
                // is marked synced.
                isGetLocalVideoSuccess = true;
                if (needPlay) {
                    Message message = new Message();
                    message.what = 1001;
                    message.obj = file;
                    aliHandler.sendMessage(message);
                }
            };
        }.start();
    }

    /**
     * Matches cloud entries to local files by file name. A match is marked synced, takes the local
     * path and stores its duration in whole seconds from the file's metadata (45300 ms becomes
     * 45). If the requested entry is found, mp4Path is set and the surface recreated so it plays.
     */
    private void assemblyData(FileInfo file) {
        if (isGetLocalVideoSuccess) {
            for (FileInfo f1 : fileInfos) {
                for (FileInfo f2 : locatFileList) {
                    if (f1.getFileName().equals(f2.getFileName())) {
                        try {
                            f1.setSyncState(1);
                            f1.setFileLocatPath(f2.getFileLocatPath());
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            media.setDataSource(f1.getFileLocatPath());
                            int duration = Integer.parseInt(media
                                    .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
                            f1.setFileTimeLength(duration / 1000);
                        } catch (Exception e) {
                            // A local file whose metadata cannot be read is deleted. The entry is
                            // marked unsynced again so it is fetched from the cloud next time.
                            File cacheFile = new File(f1.getFileLocatPath());
                            cacheFile.delete();
                            f1.setSyncState(0);
                        }
                        // Only the first local file with a matching name is used for each cloud
                        // entry.
                        break;
                    }
                }

                if (file != null) {
                    if (f1.getFileName().equals(file.getFileName())) {
                        mp4Path = f1.getFileLocatPath();
                        play_monitor.reCreate();
                        videoProgressBar.setVisibility(View.GONE);
                    }
                }
            }
            // Pushes the updated sync states and paths to the adapter.
            mCloudVideoAdapter.setData(fileInfos);
        }
    }

    /**
     * Swipe-list item tap: the same application flag as the download button chooses between the
     * fixed-URL download with autoplay and selecting the list entry.
     */
    @Override
    public void onItemClick(final int position) {
        if (UbiaApplication.sdkPanasonic) {
            downloadPanasonic(true);
        } else {
            downloadUbia(position);
        }
    }

    @Override
    public void onDel(int position) {
        showDeleteDialog(position);
    }

    /**
     * Deletion requires the device's owner value to be 1; other users get a message instead. Any
     * exception in the lookup or the request setup is swallowed.
     */
    private void showDeleteDialog(final int position){
        DialogHelper.getInstance().showConfirmDialog(this, getString(R.string.delete_file_tip),
                getString(R.string.delete),null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (DeviceRegistry.findByUid(fileInfos.get(position).getUid()).deviceInfo.owner == 1){
                                deleteFile(position);
                            } else {
                                getHelper().showMessage(R.string.delete_file_share_tip);
                            }
                            DialogHelper.getInstance().dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Sends a delete request with the login token, a one-element id array, the entry's uuid as
     * guid and this install's UUID from preferences. A response code of 0 removes the entry
     * locally and raises the application flag isGetCloudList.
     */
    public void deleteFile(final int position){
        CloudSaveListJsonBean json = new CloudSaveListJsonBean();
        CloudSaveListJsonBean.DeleteCloud deleteCloud = json.new DeleteCloud();
        deleteCloud.setToken(getHelper().getConfig("TOKEN"));
        int[] id = new int[1];
        String[] uuid = {fileInfos.get(position).getUuid()};
        deleteCloud.setId(id);
        deleteCloud.setGuid(uuid);
        deleteCloud.setUuid(SharedPreferencesMaganger.getUUID(this));
        httpClient.deleteCloud(this, deleteCloud, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("guo..", "deleteCloud response:" + response.toString());
                dismissWaitDialog();
                // Runs before the response code is checked, so the button is hidden even when the
                // server rejects the delete.
                if (position == mp4Index) {
                    downloadBtn.setVisibility(View.GONE);
                }
                if (response.optInt("code") != 0) {
                    getHelper().showMessage(response.optString("msg"));
                } else {
                    UbiaApplication.isGetCloudList = true;
                    fileInfos.remove(position);
                    // Keeps mp4Index on the same video: deleting position 2 while mp4Index is 5
                    // moves it to 4. Deleting the current entry leaves the index unchanged.
                    if (position < mp4Index) {
                        mp4Index--;
                    }
                    mCloudVideoAdapter.setData(fileInfos);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog();
            }
        });

    }

    /**
     * 视频同步到系统相册
     */
    public void syncAlbum(String url) {
        // Builds a path in the camera folder with a fixed prefix before url and only asks the
        // media scanner about it; no file is written here.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
        String path = file.getPath() + "/UBellPlus_Cloud_" + url;
        // From API 19 a media scan request is sent for the file; older versions send a
        // media-mounted intent. Both are system broadcasts, so the media scanner receives them.
        if(android.os.Build.VERSION.SDK_INT >= 19){
            Intent intent =  new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse(ContentResolver.SCHEME_FILE + "://" + path));
            sendBroadcast(intent);
        }
        else{
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(ContentResolver.SCHEME_FILE + "://" +path));
            sendBroadcast(intent);
        }
    }

    /**
     * Event 256 reports success; any other event is reported as failure. The ID is not used.
     */
    @Override
    public void OnCloudVideoDownloadState(int nEvent, int ID) {
        if (nEvent == 256){
            uiHandler.sendEmptyMessage(256);
        } else {
            uiHandler.sendEmptyMessage(4);
        }
    }
}
