/*
 * Connects LocalAddActivity's annotated fields to their views. Each one is looked up by id under
 * the given root and cast to the field's type, and the references are released on unbind.
 */
package cn.sylato.activity.local;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class LocalAddActivity_ViewBinding implements Unbinder {
  private LocalAddActivity target;

  @UiThread
  public LocalAddActivity_ViewBinding(LocalAddActivity target) {
    // Without an explicit root, the window's decor view is searched, so the content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalAddActivity_ViewBinding(LocalAddActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type. The quoted
    // field name is used in that error message.
    target.nameRl = Utils.findRequiredViewAsType(source, R.id.add_name_rl, "field 'nameRl'", RelativeLayout.class);
    target.countryLL = Utils.findRequiredViewAsType(source, R.id.add_input_country_ll, "field 'countryLL'", LinearLayout.class);
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.add_input_name_et, "field 'nameEt'", EditText.class);
    target.countryEt = Utils.findRequiredViewAsType(source, R.id.add_input_country_et, "field 'countryEt'", AutoCompleteTextView.class);
    target.provinceEt = Utils.findRequiredViewAsType(source, R.id.add_input_province_et, "field 'provinceEt'", EditText.class);
    target.cityEt = Utils.findRequiredViewAsType(source, R.id.add_input_city_et, "field 'cityEt'", EditText.class);
    target.addr1Et = Utils.findRequiredViewAsType(source, R.id.add_input_addr1_et, "field 'addr1Et'", EditText.class);
    target.addr2Et = Utils.findRequiredViewAsType(source, R.id.add_input_addr2_et, "field 'addr2Et'", EditText.class);
    target.zipCodeEt = Utils.findRequiredViewAsType(source, R.id.add_input_zip_et, "field 'zipCodeEt'", EditText.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.add_next_btn, "field 'nextBtn'", Button.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalAddActivity target = this.target;
    // Unbinding twice is an error. Clearing target first makes any second call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field is nulled, so the activity must not touch these views after unbind.
    target.nameRl = null;
    target.countryLL = null;
    target.nameEt = null;
    target.countryEt = null;
    target.provinceEt = null;
    target.cityEt = null;
    target.addr1Et = null;
    target.addr2Et = null;
    target.zipCodeEt = null;
    target.nextBtn = null;
    target.addBtn = null;
  }
}
