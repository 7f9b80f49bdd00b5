/*
 * Assigns the QR screen's image, tip text and next button from a root view, and nulls them on
 * unbind. With one argument, the root is the window's decor view.
 */
package cn.sylato.activity.adddevice.apn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class QrCodeAPNActivity_ViewBinding implements Unbinder {
  private QrCodeAPNActivity target;

  @UiThread
  public QrCodeAPNActivity_ViewBinding(QrCodeAPNActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QrCodeAPNActivity_ViewBinding(QrCodeAPNActivity target, View source) {
    this.target = target;

    // fq_code_iv must exist in the layout as an ImageView; a missing or wrong view throws here.
    target.qr_code_iv = Utils.findRequiredViewAsType(source, R.id.fq_code_iv, "field 'qr_code_iv'", ImageView.class);
    target.qr_tip = Utils.findRequiredViewAsType(source, R.id.qr_tip, "field 'qr_tip'", TextView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeAPNActivity target = this.target;
    // unbind is one-shot; once target is cleared, another call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qr_code_iv = null;
    target.qr_tip = null;
    target.btnNext = null;
  }
}
