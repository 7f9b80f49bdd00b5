/*
 * Binds PushSettingActivity's six public view fields by resource id from a view tree, and nulls
 * them again on unbind.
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

public class PushSettingActivity_ViewBinding implements Unbinder {
  private PushSettingActivity target;

  @UiThread
  public PushSettingActivity_ViewBinding(PushSettingActivity target) {
    // Without an explicit root, the window's decor view is used, so the activity's layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushSettingActivity_ViewBinding(PushSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is not of the given class; the
    // string names the field in that error.
    target.autorunRl = Utils.findRequiredViewAsType(source, R.id.setting_autorun_rl, "field 'autorunRl'", RelativeLayout.class);
    target.permissionRl = Utils.findRequiredViewAsType(source, R.id.setting_permission_rl, "field 'permissionRl'", RelativeLayout.class);
    target.callRl = Utils.findRequiredViewAsType(source, R.id.setting_call_rl, "field 'callRl'", RelativeLayout.class);
    target.callTv = Utils.findRequiredViewAsType(source, R.id.setting_call_tv, "field 'callTv'", TextView.class);
    target.powerRl = Utils.findRequiredViewAsType(source, R.id.setting_battery_rl, "field 'powerRl'", RelativeLayout.class);
    target.keepliveCb = Utils.findRequiredViewAsType(source, R.id.keeplive_cb, "field 'keepliveCb'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushSettingActivity target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autorunRl = null;
    target.permissionRl = null;
    target.callRl = null;
    target.callTv = null;
    target.powerRl = null;
    target.keepliveCb = null;
  }
}
