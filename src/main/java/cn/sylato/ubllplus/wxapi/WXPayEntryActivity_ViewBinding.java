/*
 * Butter Knife binding that looks up the five views of WXPayEntryActivity by id and stores them in
 * its public fields. unbind clears those fields. The one-argument constructor searches the
 * activity window's decor view.
 */
package cn.sylato.ubllplus.wxapi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class WXPayEntryActivity_ViewBinding implements Unbinder {
  private WXPayEntryActivity target;

  @UiThread
  public WXPayEntryActivity_ViewBinding(WXPayEntryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WXPayEntryActivity_ViewBinding(WXPayEntryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type. The quoted
    // text names the field in that error.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", Button.class);
    target.successLL = Utils.findRequiredViewAsType(source, R.id.pay_success_ll, "field 'successLL'", LinearLayout.class);
    target.failLL = Utils.findRequiredViewAsType(source, R.id.pay_fail_ll, "field 'failLL'", LinearLayout.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'okBtn'", Button.class);
    target.continueBtn = Utils.findRequiredViewAsType(source, R.id.continue_btn, "field 'continueBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WXPayEntryActivity target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the binding no longer holds the activity afterwards.
    this.target = null;

    target.backBtn = null;
    target.successLL = null;
    target.failLL = null;
    target.okBtn = null;
    target.continueBtn = null;
  }
}
