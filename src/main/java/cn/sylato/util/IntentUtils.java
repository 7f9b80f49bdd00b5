package cn.sylato.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sylato.util.MobileInfoUtils;

/**
 * Opens the system pages where the user lets the app keep running and send alarms.
 */
public class IntentUtils {

    private final Context context;

    public IntentUtils(Context context) {
        this.context = context;
    }

    /**
     * The app's details page, where its permissions are granted.
     */
    public void jumpPermissionPage() {
        // The "package:" URI picks this app's own page.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    /**
     * The maker's auto-start manager where the phone has one, else the app's details page.
     */
    public void jumpAutoRunPage() {
        // The maker name is lower-cased first, so a name in any case still matches.
        String type = MobileInfoUtils.getMobileType().toLowerCase();
        ComponentName component = null;
        if (type.equals("xiaomi")) {
            component = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (type.equals("huawei")) {
            component = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (type.equals("oppo")) {
            component = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        }
        // A null component gives an intent with no target. The check below sends that case to the
        // details page.
        Intent intent = new Intent().setComponent(component);
        // resolveActivity is null when this system has no such page. Starting the intent anyway
        // would throw ActivityNotFoundException, so the details page is opened instead.
        if (component != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            jumpPermissionPage();
        }
    }
}
