/*
 * Binds only the right_image view to AddCameraMainActivity.rightIco; the activity wires clicks on
 * it itself in onCreate. unbind clears that field and may be called once, because a second call
 * throws IllegalStateException.
 */
package cn.sylato.activity.adddevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class AddCameraMainActivity_ViewBinding implements Unbinder {
  private AddCameraMainActivity target;

  @UiThread
  public AddCameraMainActivity_ViewBinding(AddCameraMainActivity target) {
    // The decor view is the search root, so rightIco resolves only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCameraMainActivity_ViewBinding(AddCameraMainActivity target, View source) {
    this.target = target;

    target.rightIco = Utils.findRequiredViewAsType(source, R.id.right_image, "field 'rightIco'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCameraMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rightIco = null;
  }
}
