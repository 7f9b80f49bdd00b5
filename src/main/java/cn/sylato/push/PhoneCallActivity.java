/*
 * Shows a full-screen alert for a pushed device alarm, even over the lock screen, then lets the
 * user open live view or dismiss it. onCreate reads the Message extra and looks up the device,
 * then starts sound or vibration based on the ringer mode and user settings. It also fetches a
 * thumbnail on a worker thread, fills in the event text and starts a timeout thread. The isruning
 * flag, mMediaPlayer and vibrator are shared by the buttons, the timeout thread and onDestroy;
 * whichever stops first clears them to null. Face-recognition results reach pushHandler through
 * AiResultCallback and replace the event text on the main thread.
 */
package cn.sylato.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.FileInfo;
import cn.sylato.oss.OssService;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;

import com.cysatec.CameraSession;
import com.cysatec.callback.AiCallback;
import com.cysatec.callback.AiCallbackHolder;
import com.cysatec.database.DeviceStore;

/**
 * 锁屏页时的类
 */
public class PhoneCallActivity extends BaseActivity implements AiCallback {

    private static final String TAG = "dev..PhoneCallActivity";
    /**
     * Kept true while the alert is showing; the timeout thread polls it and exits once a button or
     * the timeout sets it false.
     */
    public boolean isruning;

    Message alarmMessage;

    MediaPlayer mMediaPlayer;

    private Vibrator vibrator;

    public int onTime = 300;
    /**
     * With one tick every 100 ms, the check i > 100 first passes on tick 101, so the alert closes
     * itself after roughly 10.1 seconds.
     */
    private int alarmTime = 100;//超时计数，每次100毫秒

    private ImageView alarmimage;
    /**
     * Receives thumbnail results posted by OssService; only what == 5 is handled, and its obj must
     * be a FileInfo whose thumbnail bitmap is shown.
     */
    private Handler aliHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (msg.what == 5) {
                FileInfo info = (FileInfo) msg.obj;
                alarmimage.setImageBitmap(info.getThumbnailImg());
            }
            return false;
        }
    });


    /**
     * The event code picks the sound: "2" plays plug_alarm, "0" plays ubiaring_app, and any other
     * code plays the system default ringtone. The ringer mode then decides what actually happens.
     * Silent does nothing, vibrate only vibrates, and normal plays the sound unless muted, then
     * vibrates unless isQuite is set. If create returns null, nothing starts, not even vibration.
     */
    private void startAlarm() {
        if (alarmMessage.getEvent().equals("2")) {//插电
            mMediaPlayer = MediaPlayer.create(this, R.raw.plug_alarm);
        } else if (alarmMessage.getEvent().equals("0")) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.ubiaring_app);
        } else {
            mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }

        if (mMediaPlayer != null) {
            AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            Log.d("dev..audio", am.getRingerMode() + "");

            boolean isMute = SharedPreferencesMaganger.getDefaultAlarmRingMute(this, getHelper().getConfig("USER_NAME"));
            boolean isQuite = SharedPreferencesMaganger.getDefaultAlarmVibrate(this, getHelper().getConfig("USER_NAME"));

            vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    Log.e("dev..audio", "静音模式");
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Log.e("dev..audio", "振动模式");
                    Log.d(TAG, "startAlarm：isQuite:" + isQuite);
                    if (!isQuite) {
                        // The pattern waits 1 s and vibrates 1 s. Repeat index 0 loops it from the
                        // start until vibrator.cancel() is called.
                        vibrator.vibrate(new long[] { 1000, 1000 }, 0);
                    }
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.e("dev..audio", "普通模式");
                    if (!isMute) {
                        try {
                            if (mMediaPlayer != null) {
                                // MediaPlayer.create returns an already prepared player, so it is
                                // stopped first. That lets prepare() run again from the stopped
                                // state before looping is set and playback starts.
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer.prepare();
                            mMediaPlayer.setLooping(true);
                            mMediaPlayer.start();
                        } catch (Exception e) {
                            // If stop or prepare throws, the player is started as it is, without
                            // looping having been set.
                            mMediaPlayer.start();
                            e.printStackTrace();
                        }
                    }

                    Log.d(TAG, "startAlarm：isQuite:" + isQuite);
                    if (!isQuite) {
                        vibrator.vibrate(new long[] { 1000, 1000 }, 0);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_call);
        //在listener 里面重新回调数据给activity
        AiCallbackHolder.getInstance().setListener(PhoneCallActivity.this);
        // These flags let the window appear over the keyguard, turn the screen on and keep it on
        // for as long as the alert is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityManager.getAppManager().addActivity(this);

        // Locking to the current orientation stops rotation from recreating the activity, which
        // would run onCreate again and restart the alarm.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The screen is woken before the extras are read, so it lights up even if the activity
        // finishes right after.
        wakeUpAndUnlock();
        isruning = true;
        alarmMessage = (Message) getIntent().getSerializableExtra("message");
        Log.d("dev..push", "Message :" + alarmMessage);
        UbiaUtil.phoneMessageActivity = this;
        // Without a message there is no device or event to show, so the screen closes before any
        // sound starts.
        if ( null == alarmMessage ) {
            finish();
            return;
        }
        Log.d("dev..push", "deviceInfo = " + alarmMessage.getUid());
        final DeviceInfo deviceInfo = findDeviceInfo(alarmMessage.getUid());
        if (null == deviceInfo) {
            Log.d(TAG, "deviceInfo not found");
            finish();
            return;
        }
        // The alarm starts before the event text is chosen. A battery level that closes the screen
        // still starts it briefly, and onDestroy then stops it.
        startAlarm();

        alarmimage = findViewById(R.id.thumbnail_img);
        // The thumbnail is fetched only when the event is not "lock" and the state is present and
        // not "1".
        if ( !alarmMessage.getEvent().equals("lock") && alarmMessage.getState() != null && !alarmMessage.getState().equals("1")) {
            getImage();
        }
        TextView nameTV = findViewById(R.id.camera_name_tv);
        final TextView eventTV = findViewById(R.id.camera_event_tv);
        nameTV.setText(deviceInfo.nickName);
        if ( alarmMessage.getEvent().equals(String.valueOf(2)) ) {
            eventTV.setText(getString(R.string.cloud_type_A));
        } else if ( alarmMessage.getEvent().equals(String.valueOf(0)) ) {
            eventTV.setText(getString(R.string.cloud_type_R));
        } else if ( alarmMessage.getEvent().equals(String.valueOf(1)) ) {
            eventTV.setText(getString(R.string.cloud_type_P));
        } else if ( alarmMessage.getEvent().equals("battery") ) {
            try {
                // A state that is not a number throws here, and the catch shows the generic
                // cloud_type_P text instead of closing.
                int state = Integer.valueOf(alarmMessage.getState()).intValue();
                if ( state > 0 && state < 20 ) {
                    eventTV.setText(getString(R.string.push_lowerpower_level_1));
                } else {
                    // Levels from 1 to 19 get the level-1 text and levels from 20 to 27 get the
                    // level-2 text. Zero, negatives and 28 or above close the screen at once.
                    if ( state < 20 || state >= 28 ) {
                        finish();
                        return;
                    }
                    eventTV.setText(getString(R.string.push_lowerpower_level_2));
                }
            } catch ( Exception e ) {
                eventTV.setText(getString(R.string.cloud_type_P));
            }
        } else if ( alarmMessage.getEvent().equals("lock") ) {
            eventTV.setText(getString(R.string.push_lock));
        } else {
            eventTV.setText(getString(R.string.cloud_type_P));
        }

        // Opens live view for this device. Playback is stopped first, and the activity manager is
        // asked to finish LiveViewTemp before a new one starts with the device's ID, name, status,
        // credentials and channel. The UID is stored under three separate keys. isruning is
        // cleared so the timeout thread ends without sending its cancel broadcast.
        final ImageView seeLV = findViewById(R.id.seeLV);
        seeLV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This releases the player only when it is still playing. Vibration is left
                // running here and is cancelled later in onDestroy.
                if ( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                ActivityManager.getAppManager().finishActivity(LiveViewTemp.class);

                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", deviceInfo.UID);
                bundle.putString("device_uid", deviceInfo.UID);
                bundle.putString("dev_uuid", deviceInfo.UID);
                bundle.putString("dev_nickName", deviceInfo.nickName);
                bundle.putString("conn_status", deviceInfo.Status);
                bundle.putString("view_acc", deviceInfo.viewAccount);
                bundle.putString("view_pwd", deviceInfo.viewPassword);
                bundle.putInt("camera_channel", deviceInfo.getChannelIndex());
                bundle.putInt("isdoolbeel", 100);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(PhoneCallActivity.this, LiveViewTemp.class);

                PhoneCallActivity.this.startActivity(intent);
                isruning = false;
                PhoneCallActivity.this.finish();
            }
        });
        // Dismiss button: it stops sound and vibration, clears isruning so the timeout thread
        // exits, and closes the screen.
        final ImageView caneJB = findViewById(R.id.caneJB);
        caneJB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                if ( vibrator != null ) {
                    vibrator.cancel();
                    vibrator = null;
                }
                isruning = false;
                PhoneCallActivity.this.finish();
            }
        });
        // Polls every 100 ms while isruning is true. Once alarmTime ticks pass, it stops the alarm
        // and sends the local broadcast "android.intent.phone.cancel" before finishing. That
        // broadcast is sent only when the alert times out, not when a button closes it.
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (isruning) {
                    try {
                        Thread.sleep(100);
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }
                    i++;
                    if ( i > alarmTime ) {
                        if ( mMediaPlayer != null ) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                        if ( vibrator != null ) {
                            vibrator.cancel();
                            vibrator = null;
                        }
                        isruning = false;
                        Intent intent = new Intent();
                        intent.setAction("android.intent.phone.cancel");
                        LocalBroadcastManager.getInstance(PhoneCallActivity.this).sendBroadcast(intent);
                        PhoneCallActivity.this.finish();
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * Builds a DeviceStore and looks up the stored session by UID. It returns that session's
     * deviceInfo, or null when no session exists for the UID.
     */
    private DeviceInfo findDeviceInfo(String UID) {
        DeviceInfo result = null;

        DeviceStore deviceStore = new DeviceStore(PhoneCallActivity.this);
        CameraSession CameraSession = deviceStore.getDevice(UID);

        if ( CameraSession != null ) {
            result = CameraSession.deviceInfo;
        }

        return result;
    }

    /**
     * Runs on the thread that created the activity. what chooses the template: 0 uses event_ring,
     * 1 uses event_visit, 2 uses event_plug, and other values are ignored. An empty faceID leaves
     * the text unchanged, and "unknown" shows the stranger string instead of a name.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            String faceID = (String) msg.obj;
            TextView airesult_tv = findViewById(R.id.airesult_tv);
            TextView eventTV = findViewById(R.id.camera_event_tv);
            switch ( msg.what ) {
                case 0://ai的识别结果
                    if ( !faceID.equals("") ) {
                        if ( faceID.equals("unknown") ) {
                            //陌生人
                            eventTV.setText(String.format(getString(R.string.event_ring), getString(R.string.stranger)));
                        } else {
                            //名字
                            eventTV.setText(String.format(getString(R.string.event_ring), faceID));
                        }
                    }
                    break;
                case 1://ai的识别结果
                    if ( !faceID.equals("") ) {
                        if ( faceID.equals("unknown") ) {
                            //陌生人
                            eventTV.setText(String.format(getString(R.string.event_visit), getString(R.string.stranger)));
                        } else {
                            //名字
                            eventTV.setText(String.format(getString(R.string.event_visit), faceID));
                        }
                    }
                    break;
                case 2://ai的识别结果
                    if ( !faceID.equals("") ) {
                        if ( faceID.equals("unknown") ) {
                            //陌生人
                            eventTV.setText(String.format(getString(R.string.event_plug), getString(R.string.stranger)));
                        } else {
                            //名字
                            eventTV.setText(String.format(getString(R.string.event_plug), faceID));
                        }
                    }
                    break;


            }
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back keeps the alert from being dismissed by accident; it closes only through
        // a button or the timeout.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing it right away
     * is enough, because the window flags set in onCreate keep the screen on afterwards.
     */
    public static void wakeUpAndUnlock() {
        PowerManager pm = (PowerManager) UbiaApplication.getInstance().getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if ( !screenOn ) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire();
            wl.release();
        }
    }

    /**
     * On a worker thread, this picks the storage endpoint and bucket from the message's zone ID,
     * then asks OssService to download the image asynchronously. The result comes back through
     * aliHandler.
     */
    public void getImage() {
        new Thread() {
            @Override
            public void run() {
                ActivityHelper activityHelper = new ActivityHelper(PhoneCallActivity.this);
                // This default is used when the zone ID is not 0 through 4. A zone ID that is not
                // a number throws inside Integer.valueOf and ends this thread with no image.
                OssService ossService = activityHelper.initOSS("http://oss-us-west-1.aliyuncs.com", "ubellplus-us");
                // With an empty UID the storage path cannot be built, so no request is made.
                if ( !alarmMessage.getUid().equals("") ) {
                    switch ( Integer.valueOf(alarmMessage.getZoneid()) ) {
                        case 0:
                            activityHelper = new ActivityHelper(PhoneCallActivity.this);
                            ossService = activityHelper.initOSS("http://oss-cn-shenzhen.aliyuncs.com", "ubellplus");
                            break;
                        case 1:
                            activityHelper = new ActivityHelper(PhoneCallActivity.this);
                            ossService = activityHelper.initOSS("http://oss-us-west-1.aliyuncs.com", "ubellplus-us");
                            break;
                        case 2:
                            activityHelper = new ActivityHelper(PhoneCallActivity.this);
                            ossService = activityHelper.initOSS("http://oss-eu-central-1.aliyuncs.com", "ubellplus-eu");
                            break;
                        case 3:
                            activityHelper = new ActivityHelper(PhoneCallActivity.this);
                            ossService = activityHelper.initOSS("http://oss-ap-southeast-1.aliyuncs.com", "ubellplus-as");
                            break;
                        case 4:
                            activityHelper = new ActivityHelper(PhoneCallActivity.this);
                            ossService = activityHelper.initOSS("http://oss-cn-shenzhen.aliyuncs.com", "ubellplus");
                            break;
                        default:
                            break;
                    }
                    if ( ossService != null ) {
                        ossService.setHandler(aliHandler);
                        String value = alarmMessage.getValue();
                        FileInfo info = new FileInfo();
                        // A bare file name is prefixed with the UID and "/jpg/"; for example, UID
                        // "A1" and value "x.jpg" give "A1/jpg/x.jpg". A value that already
                        // contains "/jpg/" is used unchanged.
                        if ( !alarmMessage.getValue().contains("/jpg/") ) {
                            value = alarmMessage.getUid() + "/jpg/" + alarmMessage.getValue();
                        }

                        info.setFileImgCloudPath(value);
                        ossService.asyncGetImg(info);
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both are released here as well, because the timeout thread or a button may not have run
        // first. The player is released only if it is still playing.
        if ( vibrator != null ) {
            vibrator.cancel();
            vibrator = null;
        }

        if ( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void AiResultCallback(String key, String json, String Uid) {
        if ( null != json && null != key && Uid.equals(alarmMessage.getUid()) ) {
            android.os.Message msg = new android.os.Message();
            msg.obj = json;
            msg.what = Integer.valueOf(key);
            pushHandler.sendMessage(msg);
        }
    }
}
