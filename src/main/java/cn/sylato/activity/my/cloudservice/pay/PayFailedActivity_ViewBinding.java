/*
 * Binds PayFailedActivity's two buttons by resource id from a view tree and nulls them on unbind.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class PayFailedActivity_ViewBinding implements Unbinder {
  private PayFailedActivity target;

  @UiThread
  public PayFailedActivity_ViewBinding(PayFailedActivity target) {
    // The decor view is the root, so the activity's layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayFailedActivity_ViewBinding(PayFailedActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not a Button; the string names the
    // field in that error.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", Button.class);
    target.contiuneBtn = Utils.findRequiredViewAsType(source, R.id.continue_btn, "field 'contiuneBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayFailedActivity target = this.target;
    // Clearing twice throws, so unbind must run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.contiuneBtn = null;
  }
}
