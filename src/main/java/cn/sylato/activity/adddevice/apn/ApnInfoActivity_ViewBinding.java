/*
 * Wires the five annotated views of the APN input screen onto its public fields and clears them
 * again. The one-argument constructor searches the window's decor view; the two-argument one takes
 * any root. unbind may run once, and a second call throws.
 */
package cn.sylato.activity.adddevice.apn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class ApnInfoActivity_ViewBinding implements Unbinder {
  private ApnInfoActivity target;

  @UiThread
  public ApnInfoActivity_ViewBinding(ApnInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApnInfoActivity_ViewBinding(ApnInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view is of another type, so the layout must
    // hold all five views.
    target.apnNameEt = Utils.findRequiredViewAsType(source, R.id.set_apn_name_et, "field 'apnNameEt'", EditText.class);
    target.apnUserNameEt = Utils.findRequiredViewAsType(source, R.id.set_apn_username_et, "field 'apnUserNameEt'", EditText.class);
    target.apnPwdEt = Utils.findRequiredViewAsType(source, R.id.set_apn_password_et, "field 'apnPwdEt'", EditText.class);
    target.apnAuthEt = Utils.findRequiredViewAsType(source, R.id.set_apn_auth_et, "field 'apnAuthEt'", TextView.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'okBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApnInfoActivity target = this.target;
    // Guards against a second unbind after target has been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.apnNameEt = null;
    target.apnUserNameEt = null;
    target.apnPwdEt = null;
    target.apnAuthEt = null;
    target.okBtn = null;
  }
}
