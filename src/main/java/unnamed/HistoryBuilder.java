/*
 * Fills a HistoryData from four strings; key stays 0 until the caller sets it, as
 * HistoryManager.getList does.
 */
package unnamed;

public class HistoryBuilder {

    public static HistoryData build(String url, String title, String icon, String type) {
        HistoryData data = new HistoryData();
        data.url = url;
        data.title = title;
        data.icon = icon;
        data.type = type;
        return data;
    }
}
