/*
 * Connects an AdvancedSettingActivity to the views in a layout hierarchy, and disconnects it
 * again. The constructor looks up each view by its resource id under the given source view, checks
 * it against the expected widget class, and writes it into a field of the activity. The binder
 * keeps the activity in its only field, so unbind() can later set every one of those fields to
 * null. The intended order is one construction followed by one unbind(); a second unbind() fails
 * instead of silently doing nothing.
 */
package com.cysatec.activity.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

/**
 * Implements ButterKnife's Unbinder, so the activity can hold this object as an Unbinder and call
 * unbind() without knowing the concrete binder class.
 */
public class AdvancedSettingActivity_ViewBinding implements Unbinder {
    /**
     * Points to the bound activity from the end of construction until unbind(). A null value means
     * the bindings are already cleared, and unbind() relies on that to detect a repeated call.
     */
    private AdvancedSettingActivity target;

    /**
     * Must run on the UI thread, because it reads the view hierarchy. Each
     * Utils.findRequiredViewAsType call throws IllegalStateException when the id is absent under
     * source or the view is not of the requested class. Its quoted string only names the field in
     * that error message. If a lookup throws partway through, the fields assigned before it remain
     * set on the activity.
     */
    @UiThread
    public AdvancedSettingActivity_ViewBinding(AdvancedSettingActivity target, View source) {
        this.target = target;

        // Most settings appear as pairs: a RelativeLayout found by an id ending in _rl and a
        // TextView found by the matching _tv id. Each lookup is independent, so the order of these
        // lines does not matter.
        target.settingEnvRl = Utils.findRequiredViewAsType(source, R.id.setting_env_rl, "field 'settingEnvRl'", RelativeLayout.class);
        target.settingEnvTv = Utils.findRequiredViewAsType(source, R.id.setting_env_tv, "field 'settingEnvTv'", TextView.class);
        target.settingEvRl = Utils.findRequiredViewAsType(source, R.id.setting_ev_rl, "field 'settingEvRl'", RelativeLayout.class);
        target.settingEvTv = Utils.findRequiredViewAsType(source, R.id.setting_ev_tv, "field 'settingEvTv'", TextView.class);
        // The field names and layout ids do not always match. Here settingPirRl and settingPirTv
        // read setting_ir_rl and setting_ir_tv. Renaming an id in the layout therefore means
        // editing the R.id reference here, not just searching for the field name.
        target.settingPirRl = Utils.findRequiredViewAsType(source, R.id.setting_ir_rl, "field 'settingPirRl'", RelativeLayout.class);
        target.settingPirTv = Utils.findRequiredViewAsType(source, R.id.setting_ir_tv, "field 'settingPirTv'", TextView.class);
        target.settingRestartRl = Utils.findRequiredViewAsType(source, R.id.setting_restart_rl, "field 'settingRestartRl'", RelativeLayout.class);
        // version4gTv reads version_4g and is a different view from settingVersion4gTv, which
        // reads setting_deviceversion_4g_tv further down. Both must exist in the layout.
        target.version4gTv = Utils.findRequiredViewAsType(source, R.id.version_4g, "field 'version4gTv'", TextView.class);
        target.settingFlipRl = Utils.findRequiredViewAsType(source, R.id.setting_flip_rl, "field 'settingFlipRl'", RelativeLayout.class);
        target.settingFlipTv = Utils.findRequiredViewAsType(source, R.id.setting_flip_tv, "field 'settingFlipTv'", TextView.class);
        target.settingDtRl = Utils.findRequiredViewAsType(source, R.id.setting_dt_rl, "field 'settingDtRl'", RelativeLayout.class);
        target.settingDtTv = Utils.findRequiredViewAsType(source, R.id.setting_dt_tv, "field 'settingDtTv'", TextView.class);
        // settingWifiRl binds only a container with no companion TextView. The same is true of
        // settingRestartRl, settingAsyTimeZoneRl, settingAsyTimeRl, settingApRl, settingNameRl,
        // settingLockPwdRl and settingCheckVersionRl.
        target.settingWifiRl = Utils.findRequiredViewAsType(source, R.id.setting_wifi_rl, "field 'settingWifiRl'", RelativeLayout.class);
        target.settingDefenceRl = Utils.findRequiredViewAsType(source, R.id.setting_defence_rl, "field 'settingDefenceRl'", RelativeLayout.class);
        target.settingDefenceTv = Utils.findRequiredViewAsType(source, R.id.setting_defence_tv, "field 'settingDefenceTv'", TextView.class);
        target.settingLedRl = Utils.findRequiredViewAsType(source, R.id.setting_led_rl, "field 'settingLedRl'", RelativeLayout.class);
        target.settingLedTv = Utils.findRequiredViewAsType(source, R.id.setting_led_tv, "field 'settingLedTv'", TextView.class);
        target.settingMdRl = Utils.findRequiredViewAsType(source, R.id.setting_md_rl, "field 'settingMdRl'", RelativeLayout.class);
        target.settingMdTv = Utils.findRequiredViewAsType(source, R.id.setting_md_tv, "field 'settingMdTv'", TextView.class);
        target.settingAlarmTv = Utils.findRequiredViewAsType(source, R.id.setting_alarm_tv, "field 'settingAlarmTv'", TextView.class);
        target.settingAlarmRl = Utils.findRequiredViewAsType(source, R.id.setting_alarm_rl, "field 'settingAlarmRl'", RelativeLayout.class);
        target.settingRecordModeRl = Utils.findRequiredViewAsType(source, R.id.setting_record_rl, "field 'settingRecordModeRl'", RelativeLayout.class);
        target.settingRecordModeTv = Utils.findRequiredViewAsType(source, R.id.setting_record_tv, "field 'settingRecordModeTv'", TextView.class);
        target.settingPowerRl = Utils.findRequiredViewAsType(source, R.id.setting_power_rl, "field 'settingPowerRl'", RelativeLayout.class);
        target.settingPowerTv = Utils.findRequiredViewAsType(source, R.id.setting_power_tv, "field 'settingPowerTv'", TextView.class);
        // settingPirAlarmRl and pirAlarmTv share the setting_piralarm prefix. The same holds for
        // the wifiname, ip and mac pairs below, even though their TextView fields drop the
        // "setting" prefix.
        target.settingPirAlarmRl = Utils.findRequiredViewAsType(source, R.id.setting_piralarm_rl, "field 'settingPirAlarmRl'", RelativeLayout.class);
        target.pirAlarmTv = Utils.findRequiredViewAsType(source, R.id.setting_piralarm_tv, "field 'pirAlarmTv'", TextView.class);
        target.settingWifiNameRl = Utils.findRequiredViewAsType(source, R.id.setting_wifiname_rl, "field 'settingWifiNameRl'", RelativeLayout.class);
        target.wifiNameTv = Utils.findRequiredViewAsType(source, R.id.setting_wifiname_tv, "field 'wifiNameTv'", TextView.class);
        target.settingIpRl = Utils.findRequiredViewAsType(source, R.id.setting_ip_rl, "field 'settingIpRl'", RelativeLayout.class);
        target.ipTv = Utils.findRequiredViewAsType(source, R.id.setting_ip_tv, "field 'ipTv'", TextView.class);
        target.settingMacRl = Utils.findRequiredViewAsType(source, R.id.setting_mac_rl, "field 'settingMacRl'", RelativeLayout.class);
        target.macTv = Utils.findRequiredViewAsType(source, R.id.setting_mac_tv, "field 'macTv'", TextView.class);
        target.settingLightRl = Utils.findRequiredViewAsType(source, R.id.setting_lighting_rl, "field 'settingLightRl'", RelativeLayout.class);
        target.settingLightTv = Utils.findRequiredViewAsType(source, R.id.setting_lighting_tv, "field 'settingLightTv'", TextView.class);
        target.settingTimezoneRl = Utils.findRequiredViewAsType(source, R.id.setting_timezone_rl, "field 'settingTimezoneRl'", RelativeLayout.class);
        target.settingTimezoneTv = Utils.findRequiredViewAsType(source, R.id.setting_timezone_tv, "field 'settingTimezoneTv'", TextView.class);
        target.settingAsyTimeZoneRl = Utils.findRequiredViewAsType(source, R.id.setting_asytimezone_rl, "field 'settingAsyTimeZoneRl'", RelativeLayout.class);
        target.settingAsyTimeRl = Utils.findRequiredViewAsType(source, R.id.setting_asytime_rl, "field 'settingAsyTimeRl'", RelativeLayout.class);
        target.settingDstRl = Utils.findRequiredViewAsType(source, R.id.setting_dst_rl, "field 'settingDstRl'", RelativeLayout.class);
        // settingDstImg is requested as ImageView, so dst_img in the layout must be an ImageView
        // or a subclass of one. Otherwise the lookup throws during binding.
        target.settingDstImg = Utils.findRequiredViewAsType(source, R.id.dst_img, "field 'settingDstImg'", ImageView.class);
        target.settingApRl = Utils.findRequiredViewAsType(source, R.id.setting_ap_rl, "field 'settingApRl'", RelativeLayout.class);
        target.settingNameRl = Utils.findRequiredViewAsType(source, R.id.setting_name_rl, "field 'settingNameRl'", RelativeLayout.class);
        target.settingLockPwdRl = Utils.findRequiredViewAsType(source, R.id.setting_lockpwd_rl, "field 'settingLockPwdRl'", RelativeLayout.class);
        // redDotImg reads setting_checkversion_iv, which shares its prefix with the
        // settingCheckVersionRl row bound a few lines below.
        target.redDotImg = Utils.findRequiredViewAsType(source, R.id.setting_checkversion_iv, "field 'redDotImg'", ImageView.class);
        target.updateInfoTv = Utils.findRequiredViewAsType(source, R.id.update_info_tv, "field 'updateInfoTv'", TextView.class);
        target.lockPwdTv = Utils.findRequiredViewAsType(source, R.id.lock_pwd_tv, "field 'lockPwdTv'", TextView.class);
        target.settingPlugoutRl = Utils.findRequiredViewAsType(source, R.id.setting_plugout_rl, "field 'settingPlugoutRl'", RelativeLayout.class);
        target.settingPlugoutTv = Utils.findRequiredViewAsType(source, R.id.setting_plugout_tv, "field 'settingPlugoutTv'", TextView.class);
        target.settingCheckVersionRl = Utils.findRequiredViewAsType(source, R.id.setting_checkversion_rl, "field 'settingCheckVersionRl'", RelativeLayout.class);
        // updateBtn is requested as TextView, so any view that extends TextView is accepted under
        // update_btn, including a Button.
        target.updateBtn = Utils.findRequiredViewAsType(source, R.id.update_btn, "field 'updateBtn'", TextView.class);
        target.settingSdRl = Utils.findRequiredViewAsType(source, R.id.setting_sd_rl, "field 'settingSdRl'", RelativeLayout.class);
        target.settingSdTv = Utils.findRequiredViewAsType(source, R.id.setting_sd_tv, "field 'settingSdTv'", TextView.class);
        // These device-detail TextViews use ids of the form setting_device*_tv, while their fields
        // drop "device". settingNameTv is separate from settingNameRl, which reads
        // setting_name_rl.
        target.settingNameTv = Utils.findRequiredViewAsType(source, R.id.setting_devicename_tv, "field 'settingNameTv'", TextView.class);
        target.settingIdTv = Utils.findRequiredViewAsType(source, R.id.setting_deviceid_tv, "field 'settingIdTv'", TextView.class);
        target.settingModeTv = Utils.findRequiredViewAsType(source, R.id.setting_devicemode_tv, "field 'settingModeTv'", TextView.class);
        target.settingVersionTv = Utils.findRequiredViewAsType(source, R.id.setting_deviceversion_tv, "field 'settingVersionTv'", TextView.class);
        target.settingVersion4gTv = Utils.findRequiredViewAsType(source, R.id.setting_deviceversion_4g_tv, "field 'settingVersion4gTv'", TextView.class);
        // The field is spelled settingVersion4gRL with an upper-case L, exactly as assigned on the
        // activity. It reads setting_deviceversion_4g_rl.
        target.settingVersion4gRL = Utils.findRequiredViewAsType(source, R.id.setting_deviceversion_4g_rl, "field 'settingVersion4gRL'", RelativeLayout.class);
        target.settingProductsTv = Utils.findRequiredViewAsType(source, R.id.setting_deviceproducts_tv, "field 'settingProductsTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the activity into a local variable and clears the binder's own field before
        // nulling the views. Any later call therefore sees null and throws IllegalStateException
        // rather than running the clearing a second time.
        AdvancedSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is set back to null here. This list has to
        // mirror the constructor. A field bound there but left out here would keep its view, and
        // with it the view's hierarchy, reachable from the activity after unbind().
        target.settingEnvRl = null;
        target.settingEnvTv = null;
        target.settingEvRl = null;
        target.settingEvTv = null;
        target.settingPirRl = null;
        target.settingPirTv = null;
        target.settingRestartRl = null;
        target.version4gTv = null;
        target.settingFlipRl = null;
        target.settingFlipTv = null;
        target.settingDtRl = null;
        target.settingDtTv = null;
        target.settingWifiRl = null;
        target.settingDefenceRl = null;
        target.settingDefenceTv = null;
        target.settingLedRl = null;
        target.settingLedTv = null;
        target.settingMdRl = null;
        target.settingMdTv = null;
        target.settingAlarmTv = null;
        target.settingAlarmRl = null;
        target.settingRecordModeRl = null;
        target.settingRecordModeTv = null;
        target.settingPowerRl = null;
        target.settingPowerTv = null;
        target.settingPirAlarmRl = null;
        target.pirAlarmTv = null;
        target.settingWifiNameRl = null;
        target.wifiNameTv = null;
        target.settingIpRl = null;
        target.ipTv = null;
        target.settingMacRl = null;
        target.macTv = null;
        target.settingLightRl = null;
        target.settingLightTv = null;
        target.settingTimezoneRl = null;
        target.settingTimezoneTv = null;
        target.settingAsyTimeZoneRl = null;
        target.settingAsyTimeRl = null;
        target.settingDstRl = null;
        target.settingDstImg = null;
        target.settingApRl = null;
        target.settingNameRl = null;
        target.settingLockPwdRl = null;
        target.redDotImg = null;
        target.updateInfoTv = null;
        target.lockPwdTv = null;
        target.settingPlugoutRl = null;
        target.settingPlugoutTv = null;
        target.settingCheckVersionRl = null;
        target.updateBtn = null;
        target.settingSdRl = null;
        target.settingSdTv = null;
        target.settingNameTv = null;
        target.settingIdTv = null;
        target.settingModeTv = null;
        target.settingVersionTv = null;
        target.settingVersion4gTv = null;
        target.settingVersion4gRL = null;
        // This is the last field cleared. Once it is null, the activity holds none of the views
        // bound above, and this binder holds no activity.
        target.settingProductsTv = null;
    }
}
