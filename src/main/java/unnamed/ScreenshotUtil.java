/*
 * Takes a software screenshot of one activity's window by drawing its decor view.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenshotUtil {
    /** Draws the activity's window into a bitmap of the window's size. */
    public static Bitmap capture(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Width and height are 0 before the first layout, and createBitmap throws for 0. Call this
        // only once the window has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
