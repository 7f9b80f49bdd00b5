/*
 * Connects LocalListActivity's list and add button to their views by id, searching under the decor
 * view by default. unbind nulls both fields and throws if called a second time.
 */
package cn.sylato.activity.local;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class LocalListActivity_ViewBinding implements Unbinder {
  private LocalListActivity target;

  @UiThread
  public LocalListActivity_ViewBinding(LocalListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalListActivity_ViewBinding(LocalListActivity target, View source) {
    this.target = target;

    target.familyLv = Utils.findRequiredViewAsType(source, R.id.family_lv, "field 'familyLv'", ListView.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.family_add_ll, "field 'addBtn'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.familyLv = null;
    target.addBtn = null;
  }
}
