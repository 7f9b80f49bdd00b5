/*
 * Binds the ListView with id history_lv to PayHistoryActivity.historyLv, searching the window's
 * decor view unless a source view is given; ButterKnife's findRequiredViewAsType fails when that
 * view is missing.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class PayHistoryActivity_ViewBinding implements Unbinder {
  private PayHistoryActivity target;

  @UiThread
  public PayHistoryActivity_ViewBinding(PayHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayHistoryActivity_ViewBinding(PayHistoryActivity target, View source) {
    this.target = target;

    target.historyLv = Utils.findRequiredViewAsType(source, R.id.history_lv, "field 'historyLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayHistoryActivity target = this.target;
    // target is cleared before the field is nulled, so a second unbind call throws instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyLv = null;
  }
}
