package cn.sylato.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.sylato.UBell.R;

import com.g.a.a_2;

public class StatusBarUtil {
    //沉浸状态栏与布局
    public static void setStatusBarLayoutStyle(Context context)
    {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat onward, so older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // The caller must pass an Activity; any other Context throws ClassCastException here.
            Activity act=(Activity)context;
            act.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            a_2 tintManager = new a_2(act);
            // enable status bar tint
            tintManager.a(true);

            tintManager.a(R.color.statusbar);
            //android:fitsSystemWindows="true"  代码实现：
            ViewGroup content = (ViewGroup) act.getWindow().findViewById(android.R.id.content);
            View childView = content.getChildAt(0);
            // Lets the root view pad itself for the status bar so content is not drawn underneath
            // it.
            if (childView != null)
            {
                childView.setFitsSystemWindows(true);
            }
        }
    }
}
