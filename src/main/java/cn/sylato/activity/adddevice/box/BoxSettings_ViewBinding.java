/*
 * Binds the nine annotated view fields of BoxSettings to the views with matching ids, and clears
 * them again in unbind.
 */
package cn.sylato.activity.adddevice.box;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class BoxSettings_ViewBinding implements Unbinder {
  private BoxSettings target;

  @UiThread
  public BoxSettings_ViewBinding(BoxSettings target) {
    // With no view given, lookups search the activity's whole decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoxSettings_ViewBinding(BoxSettings target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name goes into that error message.
    target.settingIdTv = Utils.findRequiredViewAsType(source, R.id.setting_deviceid_tv, "field 'settingIdTv'", TextView.class);
    target.settingNameTv = Utils.findRequiredViewAsType(source, R.id.setting_devicename_tv, "field 'settingNameTv'", TextView.class);
    target.settingModelTv = Utils.findRequiredViewAsType(source, R.id.setting_devicemode_tv, "field 'settingModelTv'", TextView.class);
    target.settingVersionTv = Utils.findRequiredViewAsType(source, R.id.setting_deviceversion_tv, "field 'settingVersionTv'", TextView.class);
    target.systemVersionTv = Utils.findRequiredViewAsType(source, R.id.setting_system_version_tv, "field 'systemVersionTv'", TextView.class);
    target.settingProductsTv = Utils.findRequiredViewAsType(source, R.id.setting_deviceproducts_tv, "field 'settingProductsTv'", TextView.class);
    target.nameRl = Utils.findRequiredViewAsType(source, R.id.setting_name_rl, "field 'nameRl'", RelativeLayout.class);
    target.settingCheckVersionRl = Utils.findRequiredViewAsType(source, R.id.setting_checkversion_rl, "field 'settingCheckVersionRl'", RelativeLayout.class);
    target.updateBtn = Utils.findRequiredViewAsType(source, R.id.update_btn, "field 'updateBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxSettings target = this.target;
    // A second unbind throws. The target reference is dropped before the fields are nulled, so
    // this binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields in BoxSettings fails with a NullPointerException.
    target.settingIdTv = null;
    target.settingNameTv = null;
    target.settingModelTv = null;
    target.settingVersionTv = null;
    target.systemVersionTv = null;
    target.settingProductsTv = null;
    target.nameRl = null;
    target.settingCheckVersionRl = null;
    target.updateBtn = null;
  }
}
