/*
 * Connects the twelve view fields of MySettingActivity to their views and releases them again. The
 * constructor stores each found view straight into the activity's public fields, so they are
 * usable once binding finishes. unbind clears its own reference to the activity first and then
 * nulls every field, so a second call throws.
 */
package cn.sylato.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class MySettingActivity_ViewBinding implements Unbinder {
  private MySettingActivity target;

  @UiThread
  public MySettingActivity_ViewBinding(MySettingActivity target) {
    // Views are looked up from the window's decor view, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySettingActivity_ViewBinding(MySettingActivity target, View source) {
    this.target = target;

    // Each lookup is by resource id and expected type; the quoted name identifies the field in
    // errors from Utils.findRequiredViewAsType.
    target.qualityLl = Utils.findRequiredViewAsType(source, R.id.quality_ll, "field 'qualityLl'", RelativeLayout.class);
    target.qualityTv = Utils.findRequiredViewAsType(source, R.id.quality_tv, "field 'qualityTv'", TextView.class);
    target.muteCb = Utils.findRequiredViewAsType(source, R.id.mute_cb, "field 'muteCb'", CheckBox.class);
    target.vibrateCb = Utils.findRequiredViewAsType(source, R.id.vibrate_cb, "field 'vibrateCb'", CheckBox.class);
    target.ringCb = Utils.findRequiredViewAsType(source, R.id.ring_cb, "field 'ringCb'", CheckBox.class);
    target.soundCb = Utils.findRequiredViewAsType(source, R.id.soundtouch_cb, "field 'soundCb'", CheckBox.class);
    target.playbackMuteCb = Utils.findRequiredViewAsType(source, R.id.playback_mute_cb, "field 'playbackMuteCb'", CheckBox.class);
    target.pushLl = Utils.findRequiredViewAsType(source, R.id.push_setting_ll, "field 'pushLl'", RelativeLayout.class);
    target.autorunRl = Utils.findRequiredViewAsType(source, R.id.setting_autorun_rl, "field 'autorunRl'", RelativeLayout.class);
    target.permissionRl = Utils.findRequiredViewAsType(source, R.id.setting_permission_rl, "field 'permissionRl'", RelativeLayout.class);
    target.cacheLl = Utils.findRequiredViewAsType(source, R.id.setting_cache_ll, "field 'cacheLl'", RelativeLayout.class);
    target.powerRl = Utils.findRequiredViewAsType(source, R.id.setting_battery_rl, "field 'powerRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySettingActivity target = this.target;
    // The target is copied to a local before being cleared, so the fields can still be nulled
    // afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind any use of these fields in the activity sees null.
    target.qualityLl = null;
    target.qualityTv = null;
    target.muteCb = null;
    target.vibrateCb = null;
    target.ringCb = null;
    target.soundCb = null;
    target.playbackMuteCb = null;
    target.pushLl = null;
    target.autorunRl = null;
    target.permissionRl = null;
    target.cacheLl = null;
    target.powerRl = null;
  }
}
