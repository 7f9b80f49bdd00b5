/*
 * Binds the five views of AddCameraWifiActivity by id into its public fields and clears them on
 * unbind. The ButterKnife lookups throw when an id is missing or the view has the wrong type. No
 * listeners are attached here; the activity sets them itself in onCreate.
 */
package cn.sylato.activity.adddevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;
import cn.sylato.widget.EditTextDrawable;

public class AddCameraWifiActivity_ViewBinding implements Unbinder {

    private AddCameraWifiActivity target;

    @UiThread
    public AddCameraWifiActivity_ViewBinding(AddCameraWifiActivity target) {
        // Uses the decor view as the lookup root, so the content view must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddCameraWifiActivity_ViewBinding(AddCameraWifiActivity target, View source) {
        this.target = target;

        target.edtSSID = Utils.findRequiredViewAsType(source, R.id.edtSSID, "field 'edtSSID'", EditText.class);
        target.edtKEY = Utils.findRequiredViewAsType(source, R.id.edtKey, "field 'edtKEY'", EditTextDrawable.class);
        target.moreBtn = Utils.findRequiredViewAsType(source, R.id.more_btn, "field 'moreBtn'", TextView.class);
        target.btnSonic = Utils.findRequiredViewAsType(source, R.id.btnSonic, "field 'btnSonic'", TextView.class);
        // The btnRepeater id is stored in the btnQr field, and the activity's click handler still
        // switches on R.id.btnRepeater.
        target.btnQr = Utils.findRequiredViewAsType(source, R.id.btnRepeater, "field 'btnQr'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddCameraWifiActivity target = this.target;
        // The first unbind sets target to null, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtSSID = null;
        target.edtKEY = null;
        target.moreBtn = null;
        target.btnSonic = null;
        target.btnQr = null;
    }
}
