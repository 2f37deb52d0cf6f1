/*
 * Shows a short toast of a string resource using the application context, so no activity is
 * needed.
 */
package unnamed;

import android.widget.Toast;

import com.frame.application.App;

public class ToastUtil {
    public static void show(int res) {
        Toast.makeText(App.getInstance(), res, Toast.LENGTH_SHORT).show();
    }
}
