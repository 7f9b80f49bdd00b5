package cn.sylato.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import cn.sylato.UBell.R;
import cn.sylato.util.ActivityHelper;

import com.cysatec.api.DeviceApi;
import com.cysatec.dialog.DialogHelper;

/**
 * Base of every screen: view binding after the layout is set, the title bar, wait and text dialogs, and permission
 * requests.
 */
public class BaseActivity extends FragmentActivity {

    public static final int CODE_FOR_WRITE_PERMISSION = 1001;
    public static final int CODE_FOR_CAMREA_PERMISSION = 1002;

    protected DeviceApi httpClient = DeviceApi.getInstance();
    private ActivityHelper helper;
    private ProgressDialog waitDialog;
    private ProgressDialog textDialog;
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance lets dismissWaitDialog cancel exactly the timeout that
     * showWaitDialog(int) posted.
     */
    private final Runnable dismissRunnable = this::dismissWaitDialog;

    /**
     * Binds the views of the layout just set, whether a subclass sets it before or after super.onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must come after super.setContentView so that the layout's views exist.
        ButterKnife.bind(this);
    }

    public ActivityHelper getHelper() {
        // Created lazily, and only once per activity.
        if (helper == null) {
            helper = new ActivityHelper(this);
        }
        return helper;
    }

    public void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setCancelable(false);
        }
        // The dialog is not shown on a finishing activity. A second call while it is showing does
        // nothing.
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    /**
     * Shows the wait dialog and closes it after the given seconds if nothing else has.
     */
    public void showWaitDialog(int timeoutSec) {
        showWaitDialog();
        // Seconds are turned into milliseconds as a long, so 30 becomes 30000. Each call posts
        // another timeout.
        handler.postDelayed(dismissRunnable, timeoutSec * 1000L);
    }

    public void dismissWaitDialog() {
        // This removes every pending timeout, so an old timer can't close a dialog shown later.
        handler.removeCallbacks(dismissRunnable);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void showTextDialog(String text) {
        // Only one text dialog exists at a time; the previous one is closed before it is replaced.
        dismissTextDialog();
        textDialog = new ProgressDialog(this);
        textDialog.setCancelable(false);
        textDialog.setMessage(text);
        textDialog.show();
    }

    public void dismissTextDialog() {
        if (textDialog != null && textDialog.isShowing()) {
            textDialog.dismiss();
        }
    }

    /**
     * Shows the title in the title bar; setTitle(int) comes here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void setRightTitle(String title) {
        TextView right = findViewById(R.id.right_tv);
        right.setText(title);
        right.setVisibility(View.VISIBLE);
    }

    /**
     * True when the permission for the code is already granted; otherwise asks for it and the answer comes to
     * onRequestPermissionsResult with the same code.
     */
    public boolean requestPermission(int requestCode) {
        // Any code other than the camera code asks for storage write access.
        String permission = requestCode == CODE_FOR_CAMREA_PERMISSION ? Manifest.permission.CAMERA
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    public void showPermissionTip(String tip) {
        DialogHelper.getInstance().showTextTipDialog(this, tip, getString(R.string.ok), null);
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed before the window goes, so neither outlives the activity.
        dismissWaitDialog();
        dismissTextDialog();
        super.onDestroy();
    }
}
