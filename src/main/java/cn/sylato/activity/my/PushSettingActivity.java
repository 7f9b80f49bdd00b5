/*
 * Settings screen for push delivery. Its rows open the autorun or permission settings page through
 * IntentUtils, ask for a battery optimization exemption, or open ViewOfSettingSelect to choose the
 * message receiving mode. initData loads the messagetype labels before initView uses the stored
 * MESSAGETYPE_CHECK value to pick one for display and to set the keep-live checkbox. The choice
 * comes back in onActivityResult, which turns the picked index into a stored value and a keep-live
 * flag, then calls UbiaUtil.updateAppInfo.
 */
package cn.sylato.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;

import com.cysatec.activity.ViewOfSettingSelect;

public class PushSettingActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.setting_autorun_rl)
    public RelativeLayout autorunRl;
    @BindView(R.id.setting_permission_rl)
    public RelativeLayout permissionRl;
    @BindView(R.id.setting_call_rl)
    public RelativeLayout callRl;
    @BindView(R.id.setting_call_tv)
    public TextView callTv;
    @BindView(R.id.setting_battery_rl)
    public RelativeLayout powerRl;
    @BindView(R.id.keeplive_cb)
    public CheckBox keepliveCb;

    /**
     * Labels from R.array.messagetype; the code reads indexes 0 and 1, so the array needs at least
     * two entries.
     */
    String[] item;
    /**
     * Index into item for display, not the stored MESSAGETYPE_CHECK value itself.
     */
    private int pushType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the bound view fields are used in
        // initClickEvent right after it.
        setContentView(R.layout.activity_my_push_setting);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_setting_push));
        initClickEvent();
        // initData must run before initView, which reads item[pushType].
        initData();
        initView();
    }
    private void initClickEvent() {
        autorunRl.setOnClickListener(this);
        permissionRl.setOnClickListener(this);
        powerRl.setOnClickListener(this);
        callRl.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    back(null);
                }
                break;
            default:
                break;
        }
        return false;
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.setting_autorun_rl:
                IntentUtils intentUtils=new IntentUtils(this);
                intentUtils.jumpAutoRunPage();
                break;
            case R.id.setting_permission_rl:
                IntentUtils intentUtils2=new IntentUtils(this);
                intentUtils2.jumpPermissionPage();
                break;
            case R.id.setting_battery_rl:
                ignoreBatteryOptimization();
                break;
            case R.id.setting_call_rl:
                // Request code 11 selects the call-alert title in gotoSelectList; onActivityResult
                // does not check the request code.
                gotoSelectList(item, callTv.getText().toString(), 11);
                break;
        }
    }

    private void gotoSelectList(String[] item, String text, int actioncode) {
        Intent intent2 = new Intent();
        intent2.setClass(this, ViewOfSettingSelect.class);
        Bundle b2 = new Bundle();
        b2.putInt("code", actioncode);
        b2.putStringArray("item", item);
        b2.putString("text", text);
        // default falls through into case 11, so every action code gets the call-alert title.
        switch (actioncode) {
            default:
            case 11:
                b2.putString("title", getString(R.string.page10_call_alert));
                break;
        }
        intent2.putExtras(b2);
        startActivityForResult(intent2, actioncode);
    }

    @Override
    public void back(View v) {
        finish();
    }
    private void initView() {
        // In this mode the row is hidden and callTv is never set.
        if (UbiaApplication.isInitOPPOPush) {
            callRl.setVisibility(View.GONE);
        } else {
            pushType = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK", UbiaApplication.DefaultReceiverType);
            // Stored 0 or 2 shows index 1 and clears keep-live; any other value, such as 1, shows
            // index 0 without touching keep-live. For example, a stored 2 shows item[1].
            if (pushType != 0 && pushType != 2) {
                pushType = 0;
            } else {
                SharedPreferencesMaganger.setKeepLive(this,false);
                pushType = 1;
            }
            callTv.setText(item[pushType]);
        }
        // Reads the flag after it may have been cleared above, so the checkbox shows the final
        // state.
        if(SharedPreferencesMaganger.isKeepLive(this)){
            keepliveCb.setChecked(true);
        }else{
            keepliveCb.setChecked(false);
        }
    }
    private void initData() {
        item = getResources().getStringArray(R.array.messagetype);
    }

    /**
     * Stores the selection and then sends the app info through UbiaUtil.updateAppInfo.
     */
    private void noticeSetting(int select) {
        PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK", select);
        UbiaUtil.updateAppInfo(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // With no data, for example when the picker closes without a result, nothing changes.
        if (data != null) {
            // A missing extra counts as index 0.
            int result = data.getIntExtra("result", 0);
            callTv.setText(item[result]);
            int select=0;
            // Index 0 stores 1 with keep-live on, and any other index stores 2 with keep-live off.
            // This matches initView, where a stored 1 shows item[0] and a stored 2 shows item[1].
            switch (result) {
                case 0: {//开启长连接
                    select=1;
                    SharedPreferencesMaganger.setKeepLive(this,true);
                    break;
                }
                default: {//关闭长连接
                    select=2;
                    SharedPreferencesMaganger.setKeepLive(this,false);
                   break;
                }
            }
            PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK",select);
            Log.d("guo..","onActivityResult result="+select);
            noticeSetting(select);
        }
    }
    private void ignoreBatteryOptimization() {
        // Below API 23 the row does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
                //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
                if(!hasIgnored) {
                    // On smartisan devices the exemption dialog is not opened; the same message as
                    // the already-exempt case is shown instead.
                    switch(Build.MANUFACTURER){
                        case "smartisan":
                            getHelper().showMessageLong(R.string.my_setting_battery_ok);
                            break;
                        default:
                            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            // The request intent names this app through a package: URI.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            break;
                    }
                }else {
                    getHelper().showMessageLong(R.string.my_setting_battery_ok);
                }
            }catch (Exception e){
                // Any failure, such as the intent not resolving, shows the short form of the same
                // message.
                getHelper().showMessage(R.string.my_setting_battery_ok);
            }

        }
    }
}
