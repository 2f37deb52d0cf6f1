/*
 * Tests whether the whole string matches Android's WEB_URL pattern; a partial match gives false.
 */
package unnamed;

import android.util.Patterns;

public class UrlUtil {

    public static boolean isUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }
}
