/*
 * Wires a DefenceSettingActivity to its layout with Butter Knife. The constructor looks up each
 * required view in the given source view and assigns it, cast to the declared widget type, to the
 * activity's fields. unbind later clears those same fields. The constructor runs on the UI thread
 * after the layout exists. unbind may be called only once per binding, because it drops the stored
 * target and a second call throws.
 */
package com.cysatec.activity.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class DefenceSettingActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It becomes null once unbind has run, which is how a
     * repeated unbind is detected.
     */
    private DefenceSettingActivity target;

    /**
     * Each lookup throws an exception carrying the quoted field description if the id is absent
     * from source or the view is not of the requested class, so the layout must contain every one
     * of these ids with a matching widget type.
     */
    @UiThread
    public DefenceSettingActivity_ViewBinding(DefenceSettingActivity target, View source) {
        this.target = target;

        target.taskLl = Utils.findRequiredViewAsType(source, R.id.task_rl, "field 'taskLl'", RelativeLayout.class);
        target.taskLv = Utils.findRequiredViewAsType(source, R.id.task_lv, "field 'taskLv'", ListView.class);
        target.btnOk = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'btnOk'", TextView.class);
        target.startTimeTv1 = Utils.findRequiredViewAsType(source, R.id.start_time_1, "field 'startTimeTv1'", TextView.class);
        target.endTimeTv1 = Utils.findRequiredViewAsType(source, R.id.end_time_1, "field 'endTimeTv1'", TextView.class);
        target.startTimeTv2 = Utils.findRequiredViewAsType(source, R.id.start_time_2, "field 'startTimeTv2'", TextView.class);
        target.endTimeTv2 = Utils.findRequiredViewAsType(source, R.id.end_time_2, "field 'endTimeTv2'", TextView.class);
        target.startTimeTv3 = Utils.findRequiredViewAsType(source, R.id.start_time_3, "field 'startTimeTv3'", TextView.class);
        target.endTimeTv3 = Utils.findRequiredViewAsType(source, R.id.end_time_3, "field 'endTimeTv3'", TextView.class);
        target.startTimeTv4 = Utils.findRequiredViewAsType(source, R.id.start_time_4, "field 'startTimeTv4'", TextView.class);
        target.endTimeTv4 = Utils.findRequiredViewAsType(source, R.id.end_time_4, "field 'endTimeTv4'", TextView.class);
        // Seven check boxes, one per numbered week_cb id, each bound to its own field rather than
        // collected into a list.
        target.weekCb_1 = Utils.findRequiredViewAsType(source, R.id.week_cb_1, "field 'weekCb_1'", CheckBox.class);
        target.weekCb_2 = Utils.findRequiredViewAsType(source, R.id.week_cb_2, "field 'weekCb_2'", CheckBox.class);
        target.weekCb_3 = Utils.findRequiredViewAsType(source, R.id.week_cb_3, "field 'weekCb_3'", CheckBox.class);
        target.weekCb_4 = Utils.findRequiredViewAsType(source, R.id.week_cb_4, "field 'weekCb_4'", CheckBox.class);
        target.weekCb_5 = Utils.findRequiredViewAsType(source, R.id.week_cb_5, "field 'weekCb_5'", CheckBox.class);
        target.weekCb_6 = Utils.findRequiredViewAsType(source, R.id.week_cb_6, "field 'weekCb_6'", CheckBox.class);
        target.weekCb_7 = Utils.findRequiredViewAsType(source, R.id.week_cb_7, "field 'weekCb_7'", CheckBox.class);
        target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addBtn'", Button.class);
        // Four numbered time row layouts, bound in the same 1 to 4 order as the start and end time
        // text views above.
        target.timeLl1 = Utils.findRequiredViewAsType(source, R.id.time_ll_1, "field 'timeLl1'", LinearLayout.class);
        target.timeLl2 = Utils.findRequiredViewAsType(source, R.id.time_ll_2, "field 'timeLl2'", LinearLayout.class);
        target.timeLl3 = Utils.findRequiredViewAsType(source, R.id.time_ll_3, "field 'timeLl3'", LinearLayout.class);
        target.timeLl4 = Utils.findRequiredViewAsType(source, R.id.time_ll_4, "field 'timeLl4'", LinearLayout.class);
        target.addTimeBtn = Utils.findRequiredViewAsType(source, R.id.add_time_btn, "field 'addTimeBtn'", ImageView.class);
    }

    /**
     * Clears the target reference before the fields, so a second call hits the null check and
     * throws IllegalStateException instead of silently doing nothing.
     */
    @Override
    @CallSuper
    public void unbind() {
        DefenceSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is reset here, so the activity keeps no view from
        // this binding. A field added to the constructor must also be nulled here, or the activity
        // keeps that view after unbinding.
        target.taskLl = null;
        target.taskLv = null;
        target.btnOk = null;
        target.startTimeTv1 = null;
        target.endTimeTv1 = null;
        target.startTimeTv2 = null;
        target.endTimeTv2 = null;
        target.startTimeTv3 = null;
        target.endTimeTv3 = null;
        target.startTimeTv4 = null;
        target.endTimeTv4 = null;
        target.weekCb_1 = null;
        target.weekCb_2 = null;
        target.weekCb_3 = null;
        target.weekCb_4 = null;
        target.weekCb_5 = null;
        target.weekCb_6 = null;
        target.weekCb_7 = null;
        target.addBtn = null;
        target.timeLl1 = null;
        target.timeLl2 = null;
        target.timeLl3 = null;
        target.timeLl4 = null;
        target.addTimeBtn = null;
    }
}
