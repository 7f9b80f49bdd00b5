/*
 * Binds the device ListView of DeviceManageActivity by id and clears it again on unbind; a second
 * unbind throws because the target is already gone.
 */
package cn.sylato.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class DeviceManageActivity_ViewBinding implements Unbinder {
  private DeviceManageActivity target;

  @UiThread
  public DeviceManageActivity_ViewBinding(DeviceManageActivity target) {
    // Views are looked up from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceManageActivity_ViewBinding(DeviceManageActivity target, View source) {
    this.target = target;

    target.deviceLv = Utils.findRequiredViewAsType(source, R.id.device_lv, "field 'deviceLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceLv = null;
  }
}
