/*
 * Reads typed values from an untyped map, giving 0, false or an empty string when the key is
 * missing or null.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Map;

public class MapUtil {

    public static int getInt(Map map, String key) {
        return (int) getLong(map, key);
    }

    public static long getLong(Map map, String key) {
        Object v = map.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        // Goes through BigDecimal, so "12", 12.9 and "1e3" all parse. Fractions are truncated, so
        // 12.9 gives 12. A non-numeric string throws NumberFormatException.
        return v == null ? 0 : new BigDecimal(v.toString()).longValue();
    }

    public static String getString(Map map, String key) {
        Object v = map.get(key);
        return v == null ? "" : v.toString();
    }

    public static boolean getBoolean(Map map, String key) {
        Object v = map.get(key);
        // A number is true when it is non-zero; any other value is true only if its text is
        // "true", ignoring case.
        return v instanceof Number ? ((Number) v).doubleValue() != 0 : v != null && Boolean.parseBoolean(v.toString());
    }
}
