/*
 * Binds eight views to fields of BoxCableReady and releases them again. Lookups start at the decor
 * view when only the activity is given, or at a supplied root. Every view is required, so a layout
 * without one of these ids fails at construction rather than later. After unbind the fields are
 * null and the binder cannot be reused.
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

public class BoxCableReady_ViewBinding implements Unbinder {
  private BoxCableReady target;

  @UiThread
  public BoxCableReady_ViewBinding(BoxCableReady target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoxCableReady_ViewBinding(BoxCableReady target, View source) {
    this.target = target;

    target.searchTopImg = Utils.findRequiredViewAsType(source, R.id.search_top_img, "field 'searchTopImg'", ImageView.class);
    // device_name_et is looked up as a TextView, and an EditText also passes this check because it
    // extends TextView.
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.device_name_et, "field 'nameEt'", TextView.class);
    target.areaTv = Utils.findRequiredViewAsType(source, R.id.add_area_tv, "field 'areaTv'", TextView.class);
    target.refreshBellTv = Utils.findRequiredViewAsType(source, R.id.refresh_tv, "field 'refreshBellTv'", TextView.class);
    target.qrImg = Utils.findRequiredViewAsType(source, R.id.qr_iv, "field 'qrImg'", ImageView.class);
    target.settingWifiTv = Utils.findRequiredViewAsType(source, R.id.setting_wifi_tv, "field 'settingWifiTv'", TextView.class);
    target.wifiTipTv = Utils.findRequiredViewAsType(source, R.id.step_2a_tip_tv, "field 'wifiTipTv'", TextView.class);
    target.bellLv = Utils.findRequiredViewAsType(source, R.id.bell_lv, "field 'bellLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxCableReady target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind hit the check above.
    this.target = null;

    target.searchTopImg = null;
    target.nameEt = null;
    target.areaTv = null;
    target.refreshBellTv = null;
    target.qrImg = null;
    target.settingWifiTv = null;
    target.wifiTipTv = null;
    target.bellLv = null;
  }
}
