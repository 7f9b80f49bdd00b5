/*
 * Settings screen that loads per-user playback, alarm and video quality preferences, shows them in
 * check boxes and a text field, and writes each change straight back. Preferences are keyed by the
 * configured user name. Click handlers open a quality picker, swap to a push section inside the
 * same layout, clear downloaded cloud videos, and open system pages for permissions, auto-start
 * and battery optimisation. back() and the back key step out of the push section before closing
 * the screen. The picker returns its choice through onActivityResult under request code 13.
 */
package cn.sylato.activity.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.DialogUtil;

import com.cysatec.activity.ViewOfSettingSelect;

import java.io.File;

public class MySettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private boolean isLiveMute;
    private boolean isPlaybackMute;
    private boolean isVibrate;
    /**
     * The stored ring and vibrate values are the inverse of their check boxes: a stored false
     * shows a checked box, and checking the box stores false.
     */
    private boolean isRingMute;
    private boolean isUseSoundTouch;

    /**
     * Index into the video_quality string array, used to pick the text shown and the item
     * preselected in the picker.
     */
    private int quality;

    @BindView(R.id.quality_ll)
    public RelativeLayout qualityLl;
    @BindView(R.id.quality_tv)
    public TextView qualityTv;
    @BindView(R.id.mute_cb)
    public CheckBox muteCb;
    @BindView(R.id.vibrate_cb)
    public CheckBox vibrateCb;
    @BindView(R.id.ring_cb)
    public CheckBox ringCb;
    @BindView(R.id.soundtouch_cb)
    public CheckBox soundCb;
    @BindView(R.id.playback_mute_cb)
    public CheckBox playbackMuteCb;
    @BindView(R.id.push_setting_ll)
    public RelativeLayout pushLl;

    @BindView(R.id.setting_autorun_rl)
    public RelativeLayout autorunRl;

    @BindView(R.id.setting_permission_rl)
    public RelativeLayout permissionRl;

    @BindView(R.id.setting_cache_ll)
    public RelativeLayout cacheLl;

    @BindView(R.id.setting_battery_rl)
    public RelativeLayout powerRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_setting);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_setting));
        initData();
        // Listeners are attached before initView calls setChecked, so each setChecked fires
        // onCheckedChanged, which writes back the same value just read; for example a stored ring
        // value of false checks the box, and the handler stores the inverse of true, which is
        // false again.
        initClickEvent();
        initView();
    }

    private void initClickEvent() {
        qualityLl.setOnClickListener(this);
        muteCb.setOnCheckedChangeListener(this);
        ringCb.setOnCheckedChangeListener(this);
        soundCb.setOnCheckedChangeListener(this);
        playbackMuteCb.setOnCheckedChangeListener(this);
        vibrateCb.setOnCheckedChangeListener(this);
        pushLl.setOnClickListener(this);
        cacheLl.setOnClickListener(this);
        autorunRl.setOnClickListener(this);
        permissionRl.setOnClickListener(this);
        powerRl.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Routing the back key through back() makes a press inside the push section return to
            // the main settings rather than close the screen.
            this.back(null);
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.quality_ll:
                String[] items = this.getResources().getStringArray(R.array.video_quality);
                // Request code 13 is the code onActivityResult matches to save the chosen quality.
                gotoSelectList(items, items[quality], 13);
                break;
            case R.id.push_setting_ll:
                setTitle(R.string.my_setting_push);
                // The push section is shown by hiding the default section in the same layout;
                // back() reverses this by checking that visibility.
                findViewById(R.id.default_setting_ll).setVisibility(View.GONE);
                break;
            case R.id.setting_cache_ll:
                // Clearing happens only when requestPermission returns true; otherwise the result
                // arrives in onRequestPermissionsResult.
                if (requestPermission(CODE_FOR_WRITE_PERMISSION)) {
                    //清空缓存
                    showWaitDialog();
                    Handler handler = new Handler();
                    // The posted task runs on the main thread after this click returns, so the
                    // wait dialog is shown before the deletion starts.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            clearCache();
                            dismissWaitDialog();
                            DialogUtil.getInstance().showAdvancedTextTipDialog(MySettingActivity.this, getString(R.string.my_setting_cache_success),
                                    getString(R.string.ok), null, getResources().getColor(R.color.text_color_light), Gravity.CENTER);
                        }
                    });
                    // The flag is set as soon as the task is posted, before the deletion has run.
                    UbiaApplication.isGetCloudList = true;
                }
                break;
            case R.id.setting_permission_rl:
                new IntentUtils(this).jumpPermissionPage();
                break;
            case R.id.setting_autorun_rl:
                new IntentUtils(this).jumpAutoRunPage();
                break;
            case R.id.setting_battery_rl:
                //电池优化
                ignoreBatteryOptimization();
                break;
        }
    }

    @Override
    public void back(View v) {
        // Two levels only: with the default section hidden, back shows it again; otherwise the
        // activity finishes.
        if (findViewById(R.id.default_setting_ll).getVisibility() == View.GONE) {
            findViewById(R.id.default_setting_ll).setVisibility(View.VISIBLE);
            setTitle(getString(R.string.my_setting));
        } else {
            this.finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.mute_cb:
                isLiveMute = isChecked;
                // Each box writes its own preference for the current user name at once; there is
                // no separate save step.
                SharedPreferencesMaganger.setDefaultMuteLive(this, getHelper().getConfig("USER_NAME"), isLiveMute);
                break;
            case R.id.ring_cb:
                isRingMute = isChecked;
                SharedPreferencesMaganger.setDefaultAlarmRingMute(this, getHelper().getConfig("USER_NAME"), !isRingMute);
                break;
            case R.id.playback_mute_cb:
                isPlaybackMute = isChecked;
                SharedPreferencesMaganger.setDefaultMutePlayback(this, getHelper().getConfig("USER_NAME"), isPlaybackMute);
                break;
            case R.id.vibrate_cb:
                isVibrate = isChecked;
                SharedPreferencesMaganger.setDefaultAlarmVibrate(this, getHelper().getConfig("USER_NAME"), !isVibrate);
                break;
            case R.id.soundtouch_cb:
                isUseSoundTouch = isChecked;
                SharedPreferencesMaganger.useSoundTouch(this, getHelper().getConfig("USER_NAME"), isUseSoundTouch);
                break;
        }
    }

    private void initView() {
        if (isLiveMute) {
            muteCb.setChecked(true);
        }
        if (!isRingMute) {
            ringCb.setChecked(true);
        }
        if (isPlaybackMute) {
            playbackMuteCb.setChecked(true);
        }
        if (!isVibrate) {
            vibrateCb.setChecked(true);
        }
        if (isUseSoundTouch) {
            soundCb.setChecked(true);
        }
        String[] items = this.getResources().getStringArray(R.array.video_quality);
        // quality must be a valid index into video_quality or this lookup throws.
        qualityTv.setText(items[quality]);
    }

    private void initData() {
        isLiveMute = SharedPreferencesMaganger.getDefaultMuteLive(this, getHelper().getConfig("USER_NAME"));
        isRingMute = SharedPreferencesMaganger.getDefaultAlarmRingMute(this, getHelper().getConfig("USER_NAME"));
        isPlaybackMute = SharedPreferencesMaganger.getDefaultMutePlayback(this, getHelper().getConfig("USER_NAME"));
        quality = SharedPreferencesMaganger.getDefaultVideoQuality(this, getHelper().getConfig("USER_NAME"));
        isVibrate = SharedPreferencesMaganger.getDefaultAlarmVibrate(this, getHelper().getConfig("USER_NAME"));
        isUseSoundTouch = SharedPreferencesMaganger.isUseSoundTouch(this, getHelper().getConfig("USER_NAME"));
    }

    /**
     * The picker receives the full item list, the current text and a title; for items [a, b, c]
     * and quality 1, "text" is b.
     */
    private void gotoSelectList(String[] items, String item, int code) {
        Intent intent = new Intent();
        intent.setClass(MySettingActivity.this, ViewOfSettingSelect.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putStringArray("item", items);
        bundle.putString("text", item);
        bundle.putString("title", getString(R.string.my_setting_quality));
        intent.putExtras(bundle);
        startActivityForResult(intent, code);
    }

    private void clearCache() {
        // Only plain files directly inside this external storage folder are deleted; subfolders
        // and their contents stay.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/UBellPlus/cloudVideo/";
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    private void ignoreBatteryOptimization() {
        // Below Android M nothing happens, with no message shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());

                if (!hasIgnored) {
                    String manufacturer = Build.MANUFACTURER;
                    //锤子（坚果）smartisan
                    switch (manufacturer) {
                        // The manufacturer match is exact and case-sensitive; a match shows a
                        // message instead of the system request screen.
                        case "smartisan":
                            getHelper().showMessageLong(R.string.my_setting_battery_ok);
                            break;
                        default:
                            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            break;
                    }

                } else {
                    getHelper().showMessageLong(R.string.my_setting_battery_ok);
                }
            } catch (Exception e) {
                getHelper().showMessage(R.string.my_setting_battery_ok);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result intent nothing is saved; a missing "result" extra defaults to 0, the
        // first quality.
        if (data != null) {
            int result = data.getIntExtra("result", 0);
            if (requestCode == 13) {
                SharedPreferencesMaganger.setDefaultVideoQuality(this, getHelper().getConfig("USER_NAME"), result);
                String[] items = this.getResources().getStringArray(R.array.video_quality);
                quality = result;
                qualityTv.setText(items[result]);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a denial of write permission as the first entry shows a tip; a grant does nothing
        // here, so the cache is cleared on the next tap.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionTip(getString(R.string.permission_tip_write));
                }
            }
        }
    }
}
