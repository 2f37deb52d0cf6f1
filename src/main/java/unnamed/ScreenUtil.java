/*
 * Finds the platform dimension status_bar_height by name and returns its size in pixels; if the
 * name is not found, the id is 0 and getDimensionPixelSize throws.
 */
package unnamed;

import android.content.res.Resources;

import com.frame.application.App;

public class ScreenUtil {
    public static int getStatusBarHeight() {
        Resources res = App.getInstance().getResources();
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
    }
}
