/*
 * Process-wide static settings shared through public fields.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppConfig {
    public static String defaultUserAgent = "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
    /** Set by App.onCreate. */
    public static String downloadDir;
    /**
     * A concurrent map holding copy-on-write lists, so several threads can read and update it
     * without extra locking.
     */
    public static Map<String, CopyOnWriteArrayList<String[]>> parserConfigs = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Object> webviewFinishHandlers = new ConcurrentHashMap<>();

    /**
     * A copy-on-write list that declares no members of its own; only its type differs.
     */
    public static class ConfigList<E> extends CopyOnWriteArrayList<E> {
    }
}
