/*
 * Holds one process-wide stack of activities added with addActivity. Either finish method removes
 * the matching entries from the stack and finishes them.
 */
package cn.sylato.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the screens of a multi-step flow so that a later step can close the earlier ones.
 */
public class ActivityManager {

    public static boolean isFinishMainActivity;
    private static ActivityManager instance;
    /**
     * An entry stays here until a finish method removes it, even after that screen has finished by
     * some other path.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized ActivityManager getAppManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    public void finishActivity(Class<?> cls) {
        // Removing through the iterator avoids ConcurrentModificationException while looping. Only
        // instances of exactly this class are closed, not instances of its subclasses.
        for (Iterator<Activity> it = activityStack.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }
}
