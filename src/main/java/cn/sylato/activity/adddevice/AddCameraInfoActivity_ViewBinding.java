/*
 * Connects AddCameraInfoActivity's annotated fields and click handlers to views found under a root
 * view, and undoes that in unbind. The constructor looks up each view by id, casts it into the
 * activity field and attaches a DebouncingOnClickListener that forwards to the matching activity
 * method. Views that carry listeners are kept in fields so unbind can detach them. unbind may run
 * once, after which the activity's view fields are null.
 */
package cn.sylato.activity.adddevice;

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

public class AddCameraInfoActivity_ViewBinding implements Unbinder {
  private AddCameraInfoActivity target;

  private View nameDownView;

  private View areaTvView;

  private View addBtnView;

  private View areaLlView;

  @UiThread
  public AddCameraInfoActivity_ViewBinding(AddCameraInfoActivity target) {
    // With no explicit root, views are searched from the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCameraInfoActivity_ViewBinding(final AddCameraInfoActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw IllegalStateException, naming the description string, when
    // the id is missing from the layout.
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.device_name_et, "field 'nameEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.add_area_tv, "field 'areaTv' and method 'onViewClicked'");
    target.areaTv = Utils.castView(view, R.id.add_area_tv, "field 'areaTv'", TextView.class);
    areaTvView = view;
    // The debouncing listener drops further clicks until the main thread runs its posted
    // re-enable, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'addCamera'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", TextView.class);
    addBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_area_ll, "field 'areaLL' and method 'onViewClicked'");
    target.areaLL = Utils.castView(view, R.id.add_area_ll, "field 'areaLL'", RelativeLayout.class);
    areaLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.name_down, "method 'showDeviceName'");
    nameDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDeviceName();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCameraInfoActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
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
