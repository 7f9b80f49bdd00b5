/*
 * Binds seven view fields of a MainCameraFragment to views found by resource id inside a source
 * view, and clears them again on unbind. The constructor does every lookup up front, and each
 * lookup is required and typed, so an absent id or a wrong view class fails at bind time. unbind
 * nulls the same fields and the stored target. Build the binding on the UI thread and unbind it
 * once when the views go away.
 */
package com.cysatec.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class MainCameraFragment_ViewBinding implements Unbinder {
  private MainCameraFragment target;

  @UiThread
  public MainCameraFragment_ViewBinding(MainCameraFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    target.rightIco = Utils.findRequiredViewAsType(source, R.id.right_image, "field 'rightIco'", ImageView.class);
    target.addNote = Utils.findRequiredViewAsType(source, R.id.add_note, "field 'addNote'", TextView.class);
    target.addTv = Utils.findRequiredViewAsType(source, R.id.add_tv, "field 'addTv'", TextView.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn_ll, "field 'addBtn'", RelativeLayout.class);
    target.homeBtn = Utils.findRequiredViewAsType(source, R.id.back, "field 'homeBtn'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainCameraFragment target = this.target;
    // The stored target doubles as a guard: after the first unbind it is null, so a second call
    // throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing every view reference lets the fragment outlive its views without keeping them
    // reachable.
    target.listView = null;
    target.rightIco = null;
    target.addNote = null;
    target.addTv = null;
    target.addBtn = null;
    target.homeBtn = null;
    target.swipeRefreshLayout = null;
  }
}
