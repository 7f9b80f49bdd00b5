/*
 * Wraps one Context for toasts, dialogs and a private "config" preferences file that is read and
 * written as strings. The only state is that context and store, so each screen can create its own
 * instance.
 */
package cn.sylato.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.oss.OssService;

/**
 * Toasts, the account settings store (TOKEN, TOKEN_SECRET, USER_NAME, USER_UUID, LAST_USER_NAME...) and small helpers
 * shared by the screens.
 */
public class ActivityHelper {

    private final Context context;
    private final SharedPreferences config;

    public ActivityHelper(Context context) {
        this.context = context;
        config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void showMessage(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showMessageLong(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public String getConfig(String key) {
        // A missing key reads as an empty string, never as null.
        return config.getString(key, "");
    }

    public void saveConfig(String key, String value) {
        // apply changes the in-memory values at once, so a getConfig that follows already sees the
        // new value.
        config.edit().putString(key, value).apply();
    }

    /**
     * True when the dotted version is older than minVersion; the parts are compared from the right, so a leading
     * region part of the version is skipped.
     */
    public boolean isOlderThan(String version, String minVersion) {
        try {
            String[] v = version.split("\\."), m = minVersion.split("\\.");
            for (int i = 0; i < m.length; i++) {
                // If version has fewer parts than minVersion, the index goes negative and the
                // array access throws. The catch turns that, and any part that is not a number,
                // into false.
                int a = Integer.parseInt(v[v.length - m.length + i]), b = Integer.parseInt(m[i]);
                if (a != b) {
                    return a < b;
                }
            }
        } catch (RuntimeException e) {
        }
        // Equal versions also end here and return false.
        return false;
    }

    public void showDialog(String title, String msg, final ShowDialogCallback callback) {
        // Because the dialog cannot be cancelled, back or an outside tap does not close it: the
        // user must press one of the two buttons.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.ok, (d, w) -> callback.callback(true))
                .setNegativeButton(R.string.cancel, (d, w) -> callback.callback(false))
                .show();
    }

    public OssService initOSS(String endPoint, String bucket) {
        return new OssService(context, endPoint, bucket);
    }

    public boolean isSDCardValid() {
        // True only for storage that is mounted read-write; read-only media gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
