package com.sylato.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the phone and its notification settings.
 */
public class MobileInfoUtils {

    /**
     * The maker's name as the phone reports it, e.g. "Xiaomi" or "samsung".
     */
    public static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /**
     * Opens the app's notification settings (its details page before Android 8).
     */
    public static void jumpNotifications(Context context) {
        Intent intent;
        // Level 26 is Android 8.0, the first version with the per-app notification screen.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            // The package: uri picks which app's details page opens.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
