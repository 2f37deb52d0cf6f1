/*
 * Treats null, a zero-length CharSequence, and an empty Collection or Map as empty. Every other
 * value, including an empty array or the number 0, counts as not empty.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

    public static boolean isEmpty(Object o) {
        return o == null
                || o instanceof CharSequence && ((CharSequence) o).length() == 0
                || o instanceof Collection && ((Collection) o).isEmpty()
                || o instanceof Map && ((Map) o).isEmpty();
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
