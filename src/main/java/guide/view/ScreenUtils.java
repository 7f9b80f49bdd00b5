/*
 * Reads the height in pixels of the status or navigation bar from the platform's own dimen
 * resources, by resource name.
 */
package guide.view;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    private static int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no resource of that name, so 0 is returned
        // instead of throwing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
