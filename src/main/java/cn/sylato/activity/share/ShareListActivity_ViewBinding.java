/*
 * Binds the share button, the share list, the device name label and the share count label of a
 * ShareListActivity. The views are looked up under the window's decor view unless a root view is
 * given, and a missing id or wrong view type makes the lookup throw. unbind nulls the stored
 * target first, so a second call throws, and then clears all four fields.
 */
package cn.sylato.activity.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class ShareListActivity_ViewBinding implements Unbinder {
  private ShareListActivity target;

  @UiThread
  public ShareListActivity_ViewBinding(ShareListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareListActivity_ViewBinding(ShareListActivity target, View source) {
    this.target = target;

    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_btn, "field 'shareBtn'", Button.class);
    target.shareLv = Utils.findRequiredViewAsType(source, R.id.shared_lv, "field 'shareLv'", ListView.class);
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.device_name_tv, "field 'deviceNameTv'", TextView.class);
    target.sharedTv = Utils.findRequiredViewAsType(source, R.id.shared_tv, "field 'sharedTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareBtn = null;
    target.shareLv = null;
    target.deviceNameTv = null;
    target.sharedTv = null;
  }
}
