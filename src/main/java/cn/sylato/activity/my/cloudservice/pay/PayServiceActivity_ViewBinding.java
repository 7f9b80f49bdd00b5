/*
 * Binds the four views of a PayServiceActivity layout into its public fields, and clears them
 * again on unbind. The one-argument constructor looks the views up under the activity window's
 * decor view; the two-argument one takes any root view. Each lookup throws if the id is missing or
 * the view has another type. unbind may run only once, because a second call finds the target
 * already cleared and throws.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class PayServiceActivity_ViewBinding implements Unbinder {
  private PayServiceActivity target;

  @UiThread
  public PayServiceActivity_ViewBinding(PayServiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayServiceActivity_ViewBinding(PayServiceActivity target, View source) {
    this.target = target;

    // The quoted text only names the field in the error raised when the view is missing or has the
    // wrong type.
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
    target.serviceLv = Utils.findRequiredViewAsType(source, R.id.service_lv, "field 'serviceLv'", ExpandableListView.class);
    target.openBtn = Utils.findRequiredViewAsType(source, R.id.open_btn, "field 'openBtn'", Button.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.device_name_tv, "field 'nameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayServiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rightTv = null;
    target.serviceLv = null;
    target.openBtn = null;
    target.nameTv = null;
  }
}
