/*
 * Butter Knife binding that fills the activity's three annotated view fields from its layout and
 * clears them on unbind.
 */
package cn.sylato.activity.adddevice.box;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class BoxQrCodeAddActivity_ViewBinding implements Unbinder {
  private BoxQrCodeAddActivity target;

  @UiThread
  public BoxQrCodeAddActivity_ViewBinding(BoxQrCodeAddActivity target) {
    // With no view given, it looks the views up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoxQrCodeAddActivity_ViewBinding(BoxQrCodeAddActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field.
    target.qr_code_iv = Utils.findRequiredViewAsType(source, R.id.fq_code_iv, "field 'qr_code_iv'", ImageView.class);
    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.finish_btn, "field 'finishBtn'", TextView.class);
    target.deviceLv = Utils.findRequiredViewAsType(source, R.id.dev_lv, "field 'deviceLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxQrCodeAddActivity target = this.target;
    // A second unbind throws. The target reference is dropped first, then its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qr_code_iv = null;
    target.finishBtn = null;
    target.deviceLv = null;
  }
}
