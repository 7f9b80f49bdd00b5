/*
 * Connects AddCameraSetupActivity to its layout: the constructor finds each required view by id,
 * stores it in the activity's field and attaches click listeners that call the activity's handler
 * methods. unbind undoes this by clearing the fields and removing the listeners, and the view
 * references kept here exist so that unbind can reach the listeners.
 */
package com.cysatec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class AddCameraSetupActivity_ViewBinding implements Unbinder {
  private AddCameraSetupActivity target;

  private View areaTvView;

  private View addBtnView;

  private View areaLlView;

  private View nameDownView;

  @UiThread
  public AddCameraSetupActivity_ViewBinding(final AddCameraSetupActivity target,
      View source) {
    this.target = target;

    View view;
    // A required view missing from the layout makes the lookup throw, naming the field in the
    // message.
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.device_name_et, "field 'nameEt'", EditText.class);
    // Both the area text and its row call onViewClicked, so either one opens the area popup.
    view = Utils.findRequiredView(source, R.id.add_area_tv, "field 'areaTv' and method 'onViewClicked'");
    target.areaTv = Utils.castView(view, R.id.add_area_tv, "field 'areaTv'", TextView.class);
    areaTvView = view;
    // A debouncing listener drops further clicks that come right after one is handled, so a double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'addCamera'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", TextView.class);
    addBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_area_ll, "field 'areaLL' and method 'onViewClicked'");
    target.areaLL = Utils.castView(view, R.id.add_area_ll, "field 'areaLL'", RelativeLayout.class);
    areaLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // name_down is bound only to a method; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.name_down, "method 'showDeviceName'");
    nameDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDeviceName();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCameraSetupActivity target = this.target;
    // A second call throws, since target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEt = null;
    target.areaTv = null;
    target.addBtn = null;
    target.areaLL = null;

    areaTvView.setOnClickListener(null);
    areaTvView = null;
    addBtnView.setOnClickListener(null);
    addBtnView = null;
    areaLlView.setOnClickListener(null);
    areaLlView = null;
    nameDownView.setOnClickListener(null);
    nameDownView = null;
  }
}
