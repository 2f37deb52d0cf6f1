/*
 * Static helpers that reach Android through the application instance or a given view or activity.
 * Callback is a one-method untyped callback; ImageLoaderUtil uses it to hand back a Drawable.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import com.frame.R;
import com.frame.application.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
    public interface Callback {
        void onCallback(Object o);
    }

    public static void rateApp() {
        ActivityUtil.startIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + App.getInstance().getPackageName())));
    }

    public static String formatTime(String pattern, long millis) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe; ("mm:ss",
        // 90000) gives "01:30".
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static void setTextDrawable(TextView textView, int res, int wDp, int hDp, int padDp) {
        Drawable drawable = textView.getContext().getDrawable(res);
        // Sizes are in dp and converted to pixels. Bounds must be set here because
        // setCompoundDrawablesRelative uses them as they are.
        drawable.setBounds(0, 0, DensityUtil.dp2px(wDp), DensityUtil.dp2px(hDp));
        // The start position is the left in left-to-right layouts and the right in right-to-left
        // ones.
        textView.setCompoundDrawablesRelative(drawable, null, null, null);
        textView.setCompoundDrawablePadding(DensityUtil.dp2px(padDp));
    }

    public static void shareFile(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)))
                .setType(BrowserHelper.getMimeType(path));
        // A chooser makes the user pick the receiving app each time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
    }
}
