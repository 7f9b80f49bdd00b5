/*
 * Binds fifteen view fields of BoxWireReady, among them two list views, a QR image view and a key
 * input field, to the views with matching ids, and clears them all again in unbind.
 */
package cn.sylato.activity.adddevice.box;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class BoxWireReady_ViewBinding implements Unbinder {
  private BoxWireReady target;

  @UiThread
  public BoxWireReady_ViewBinding(BoxWireReady target) {
    // Without an explicit view, lookups run on the activity's decor view, so its layout must be
    // set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoxWireReady_ViewBinding(BoxWireReady target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class; the quoted field name is used in that error.
    target.searchTopImg = Utils.findRequiredViewAsType(source, R.id.search_top_img, "field 'searchTopImg'", ImageView.class);
    target.searchTopImg1 = Utils.findRequiredViewAsType(source, R.id.search_top_img1, "field 'searchTopImg1'", ImageView.class);
    // nameEt is checked only as a TextView here, so the view under device_name_et may be any
    // TextView subclass.
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.device_name_et, "field 'nameEt'", TextView.class);
    target.areaTv = Utils.findRequiredViewAsType(source, R.id.add_area_tv, "field 'areaTv'", TextView.class);
    target.connectWifiTipTv = Utils.findRequiredViewAsType(source, R.id.step_3b_tip_tv, "field 'connectWifiTipTv'", TextView.class);
    target.wifiTipTv = Utils.findRequiredViewAsType(source, R.id.step_2a_tip_tv, "field 'wifiTipTv'", TextView.class);
    target.deviceInfoTipTv = Utils.findRequiredViewAsType(source, R.id.step_3_tip_tv, "field 'deviceInfoTipTv'", TextView.class);
    target.wifiNameTipTv = Utils.findRequiredViewAsType(source, R.id.step_3c_tip_tv, "field 'wifiNameTipTv'", TextView.class);
    target.refreshBellTv = Utils.findRequiredViewAsType(source, R.id.refresh_tv, "field 'refreshBellTv'", TextView.class);
    target.settingWifiTv = Utils.findRequiredViewAsType(source, R.id.setting_wifi_tv, "field 'settingWifiTv'", TextView.class);
    target.refreshWifiTv = Utils.findRequiredViewAsType(source, R.id.refresh_wifi_tv, "field 'refreshWifiTv'", TextView.class);
    // bellLv and wifiLv must be ListView instances; a different view type under either id makes
    // the constructor throw.
    target.bellLv = Utils.findRequiredViewAsType(source, R.id.bell_lv, "field 'bellLv'", ListView.class);
    target.wifiLv = Utils.findRequiredViewAsType(source, R.id.wifi_lv, "field 'wifiLv'", ListView.class);
    target.qrImg = Utils.findRequiredViewAsType(source, R.id.qr_iv, "field 'qrImg'", ImageView.class);
    target.edtKEY = Utils.findRequiredViewAsType(source, R.id.edtKey, "field 'edtKEY'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxWireReady target = this.target;
    // Calling unbind twice throws, because the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, every one of these fields is null, so BoxWireReady must not touch them
    // afterward.
    target.searchTopImg = null;
    target.searchTopImg1 = null;
    target.nameEt = null;
    target.areaTv = null;
    target.connectWifiTipTv = null;
    target.wifiTipTv = null;
    target.deviceInfoTipTv = null;
    target.wifiNameTipTv = null;
    target.refreshBellTv = null;
    target.settingWifiTv = null;
    target.refreshWifiTv = null;
    target.bellLv = null;
    target.wifiLv = null;
    target.qrImg = null;
    target.edtKEY = null;
  }
}
