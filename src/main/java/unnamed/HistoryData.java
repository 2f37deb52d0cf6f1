/*
 * One stored row: key is the database's autoincrement id, and type separates lists such as
 * 'history' and 'navigation'.
 */
package unnamed;

import java.io.Serializable;

public class HistoryData implements Serializable {
    public long key;
    public String url, title, icon, type;

    public long getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
