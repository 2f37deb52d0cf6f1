/*
 * Singleton whose only state is the last timestamp it handed out; getTimeString is synchronized so
 * concurrent callers still get distinct strings.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtil {
    public static final FormatUtil INSTANCE = new FormatUtil();

    private long lastMillis;

    private FormatUtil() {
    }

    /** The current time, fit for a file name; a later call never repeats an earlier string. */
    public synchronized String getTimeString() {
        // If two calls fall in the same millisecond, the second uses the last value plus 1, so
        // 1000 is followed by 1001. The strings therefore differ even though the clock did not
        // move.
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(lastMillis));
    }

    /** "512 B", "1.5 KB", "20.0 MB", "1.2 GB". */
    public String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the last unit is reached. For example,
        // 1536 bytes gives 1.5 KB, and 5 TB stays in GB as 5120.0 GB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Locale.US keeps '.' as the decimal mark whatever the device locale.
        return String.format(Locale.US, "%.1f %s", size, units[i]);
    }
}
