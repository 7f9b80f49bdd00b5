/*
 * Binds the manual add-camera screen's views into fields of AddCameraManualActivity using
 * ButterKnife helpers, and wires debounced click listeners. The add button calls addCamerae, and
 * both the area row and the area text call onViewClicked with the view that was tapped. The
 * clickable views are kept in fields so that unbind can detach their listeners. Unbind works once;
 * a second call throws.
 */
package cn.sylato.activity.adddevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class AddCameraManualActivity_ViewBinding implements Unbinder {

    private AddCameraManualActivity target;

    /**
     * Held only so unbind can remove the listener after the activity's own fields have been
     * nulled.
     */
    private View addCameraBtnClickView;
    private View areaLlClickView;
    private View areaTvClickView;

    @UiThread
    public AddCameraManualActivity_ViewBinding(AddCameraManualActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddCameraManualActivity_ViewBinding(final AddCameraManualActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not in the layout, and the description string names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.add_camera_btn, "field 'addCameraBtn' and method 'addCamerae'");
        target.addCameraBtn = Utils.castView(view, R.id.add_camera_btn, "field 'addCameraBtn'", Button.class);
        addCameraBtnClickView = view;
        // The debounced listener ignores a click that arrives while an earlier debounced click is
        // still being handled, so a quick double tap calls addCamerae once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addCamerae();
            }
        });
        target.nameEt = Utils.findRequiredViewAsType(source, R.id.add_input_name_et, "field 'nameEt'", EditText.class);
        target.passwordEt = Utils.findRequiredViewAsType(source, R.id.add_input_password_et, "field 'passwordEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.add_area_ll, "field 'areaLl' and method 'onViewClicked'");
        target.areaLl = Utils.castView(view, R.id.add_area_ll, "field 'areaLl'", LinearLayout.class);
        areaLlClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Both area views share this handler; the view passed in lets it tell them apart
                // by id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_area_tv, "field 'areaTv' and method 'onViewClicked'");
        target.areaTv = Utils.castView(view, R.id.add_area_tv, "field 'areaTv'", TextView.class);
        areaTvClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddCameraManualActivity target = this.target;
        // Once cleared, target stays null, so a repeated unbind fails here instead of nulling
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addCameraBtn = null;
        target.nameEt = null;
        target.passwordEt = null;
        target.areaLl = null;
        target.areaTv = null;

        // Listeners are removed through the stored views because the activity's fields were
        // already set to null above.
        addCameraBtnClickView.setOnClickListener(null);
        addCameraBtnClickView = null;
        areaLlClickView.setOnClickListener(null);
        areaLlClickView = null;
        areaTvClickView.setOnClickListener(null);
        areaTvClickView = null;
    }
}
