/*
 * Starts activities from the application context, so callers need no Activity. startIntent adds
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a non-activity
 * context.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.frame.application.App;

public class ActivityUtil {
    public static void startActivity(Class<?> cls) {
        startIntent(new Intent(App.getInstance(), cls));
    }

    public static void startIntent(Intent intent) {
        App.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
