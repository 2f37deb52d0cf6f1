/*
 * Reads this app's version name through the application instance. If the package manager cannot
 * find the app's own package, it returns an empty string instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.frame.application.App;

public class AppUtil {
    public static String getVersionName() {
        Context context = App.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
