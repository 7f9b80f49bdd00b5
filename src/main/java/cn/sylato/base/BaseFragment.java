/*
 * Lets fragments reach their host activity's helpers by forwarding dialog and permission calls to
 * a BaseActivity host.
 */
package cn.sylato.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.util.ActivityHelper;

/**
 * Base of the tab and list fragments; dialogs and permission requests go through the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

    public ActivityHelper getHelper() {
        // Builds a new helper on each call, unlike the cached one in BaseActivity.
        return new ActivityHelper(getActivity());
    }

    public void showWaitDialog(Activity activity) {
        // A host that is not a BaseActivity, or null, is ignored.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaitDialog();
        }
    }

    public void dismissWaitDialog(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissWaitDialog();
        }
    }

    public boolean requestPermission(int requestCode) {
        // Requires the host to be a BaseActivity; the permission answer goes to the activity's
        // onRequestPermissionsResult, not to this fragment.
        return ((BaseActivity) getActivity()).requestPermission(requestCode);
    }

    public void setTitle(String title, View rootView) {
        // A null root view skips the update.
        if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.title)).setText(title);
        }
    }
}
