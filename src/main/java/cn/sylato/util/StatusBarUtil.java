/*
 * Makes an activity's status bar translucent on KitKat and later. It paints a tinted view behind
 * the bar in the statusbar color. It then sets the first content view to fit system windows, so
 * the layout sits below the bar.
 */
package cn.sylato.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.sylato.UBell.R;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarUtil {
    //沉浸状态栏与布局
    public static void setStatusBarLayoutStyle(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // The cast throws ClassCastException unless the context passed in is an Activity.
            Activity act=(Activity)context;
            act.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(act);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);

            tintManager.setStatusBarTintResource(R.color.statusbar);
            //android:fitsSystemWindows="true"  代码实现：
            ViewGroup content = act.getWindow().findViewById(android.R.id.content);
            // getChildAt(0) is null before setContentView, so calling this earlier skips the
            // fit-system-windows step.
            View childView = content.getChildAt(0);
            if (childView != null)
            {
                childView.setFitsSystemWindows(true);
            }
        }
    }
}
