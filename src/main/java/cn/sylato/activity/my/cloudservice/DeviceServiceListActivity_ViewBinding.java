/*
 * Binds DeviceServiceListActivity's list view by resource id and nulls it on unbind.
 */
package cn.sylato.activity.my.cloudservice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class DeviceServiceListActivity_ViewBinding implements Unbinder {
  private DeviceServiceListActivity target;

  @UiThread
  public DeviceServiceListActivity_ViewBinding(DeviceServiceListActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceServiceListActivity_ViewBinding(DeviceServiceListActivity target, View source) {
    this.target = target;

    target.deviceLv = Utils.findRequiredViewAsType(source, R.id.device_lv, "field 'deviceLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceServiceListActivity target = this.target;
    // A second unbind throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceLv = null;
  }
}
