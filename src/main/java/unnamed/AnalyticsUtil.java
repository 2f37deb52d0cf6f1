// Stand-in for the analytics service, which is not available here: events are only logged.
package unnamed;

public class AnalyticsUtil {
    public static void logEvent(String event, String desc) {
        LogUtil.d("Analytics", event + ": " + desc);
    }

    /**
     * Example: logEventParam("share", "type", "link") logs "share: type=link" under the tag
     * Analytics.
     */
    public static void logEventParam(String event, String key, String value) {
        LogUtil.d("Analytics", event + ": " + key + "=" + value);
    }
}
