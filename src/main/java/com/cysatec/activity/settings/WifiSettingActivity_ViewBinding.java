/*
 * Finds the six views WifiSettingActivity uses in the given root view, assigns them to its fields,
 * and clears those fields again on unbind.
 */
package com.cysatec.activity.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class WifiSettingActivity_ViewBinding implements Unbinder {
  private WifiSettingActivity target;

  @UiThread
  public WifiSettingActivity_ViewBinding(WifiSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type, naming the
    // quoted field in the message.
    target.wifiLv = Utils.findRequiredViewAsType(source, R.id.wifi_lv, "field 'wifiLv'", ListView.class);
    target.wifiListLl = Utils.findRequiredViewAsType(source, R.id.wifi_list_ll, "field 'wifiListLl'", LinearLayout.class);
    target.keyEt = Utils.findRequiredViewAsType(source, R.id.edtKey, "field 'keyEt'", EditText.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", TextView.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'tipTv'", TextView.class);
    target.refreshTv = Utils.findRequiredViewAsType(source, R.id.refresh_wifi_tv, "field 'refreshTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiSettingActivity target = this.target;
    // unbind works once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields read after this point are null in the activity.
    target.wifiLv = null;
    target.wifiListLl = null;
    target.keyEt = null;
    target.btnOk = null;
    target.tipTv = null;
    target.refreshTv = null;
  }
}
