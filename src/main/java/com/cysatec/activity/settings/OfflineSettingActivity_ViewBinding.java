/*
 * Binds OfflineSettingActivity's eleven annotated fields to views found by id in the given source,
 * each checked against its field's widget type, and clears them all again in unbind.
 */
package com.cysatec.activity.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.UBell.R;

public class OfflineSettingActivity_ViewBinding implements Unbinder {
    private OfflineSettingActivity target;

    /**
     * Each lookup throws if its id is absent or the view is not of the requested class. For
     * example, setting_delete_rl must inflate as a Button for deleteBtn, and setting_call_tv as a
     * TextView for callTv.
     */
    @UiThread
    public OfflineSettingActivity_ViewBinding(OfflineSettingActivity target, View source) {
        this.target = target;

        target.qrTv = Utils.findRequiredViewAsType(source, R.id.qr_tv, "field 'qrTv'", TextView.class);
        target.qrRl = Utils.findRequiredViewAsType(source, R.id.setting_qr_rl, "field 'qrRl'", RelativeLayout.class);
        target.flowRl = Utils.findRequiredViewAsType(source, R.id.setting_flow_rl, "field 'flowRl'", RelativeLayout.class);
        target.shareRl = Utils.findRequiredViewAsType(source, R.id.setting_share_rl, "field 'shareRl'", RelativeLayout.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.setting_delete_rl, "field 'deleteBtn'", Button.class);
        target.uidTv = Utils.findRequiredViewAsType(source, R.id.uid_tv, "field 'uidTv'", TextView.class);
        target.iccidTv = Utils.findRequiredViewAsType(source, R.id.iccid_tv, "field 'iccidTv'", TextView.class);
        target.cloudRl = Utils.findRequiredViewAsType(source, R.id.setting_cloud_rl, "field 'cloudRl'", RelativeLayout.class);
        target.cloudTv = Utils.findRequiredViewAsType(source, R.id.cloud_tv, "field 'cloudTv'", TextView.class);
        target.callRl = Utils.findRequiredViewAsType(source, R.id.setting_call_rl, "field 'callRl'", RelativeLayout.class);
        target.callTv = Utils.findRequiredViewAsType(source, R.id.setting_call_tv, "field 'callTv'", TextView.class);
    }

    /**
     * Clearing target first makes a second call throw IllegalStateException. Each field the
     * constructor set is nulled, so the activity no longer references these views.
     */
    @Override
    @CallSuper
    public void unbind() {
        OfflineSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.qrTv = null;
        target.qrRl = null;
        target.flowRl = null;
        target.shareRl = null;
        target.deleteBtn = null;
        target.uidTv = null;
        target.iccidTv = null;
        target.cloudRl = null;
        target.cloudTv = null;
        target.callRl = null;
        target.callTv = null;
    }
}
