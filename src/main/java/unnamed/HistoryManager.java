/*
 * Keeps visited and bookmarked pages in one SQLite table, with the type column telling them apart.
 * Every call opens the database, creates the table if it is missing, runs one statement and closes
 * it. No connection stays open between calls, and all work runs on the caller's thread.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.frame.application.App;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {

    private static final HistoryManager INSTANCE = new HistoryManager();

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    private SQLiteDatabase open() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can open the file.
        SQLiteDatabase db = App.getInstance().openOrCreateDatabase("frame.db", 0, null);
        // Only key has a declared type, so SQLite stores the other values as they are given.
        db.execSQL("CREATE TABLE IF NOT EXISTS history(key INTEGER PRIMARY KEY AUTOINCREMENT, url, title, icon, type)");
        return db;
    }

    public void add(String url, String title, String icon, String type) {
        try (SQLiteDatabase db = open()) {
            // Bound parameters keep quotes in titles or URLs from breaking the statement; nothing
            // is deduplicated, so every call adds a row.
            db.execSQL("INSERT INTO history(url, title, icon, type) VALUES(?, ?, ?, ?)", new Object[]{url, title, icon, type});
        }
    }

    public void delete(long key) {
        try (SQLiteDatabase db = open()) {
            db.delete("history", "key=?", new String[]{String.valueOf(key)});
        }
    }

    public List<HistoryData> getList(String type) {
        List<HistoryData> list = new ArrayList<>();
        try (SQLiteDatabase db = open();
             Cursor c = db.query("history", null, "type=?", new String[]{type}, null, null, "key DESC")) {
            while (c.moveToNext()) {
                // Column indexes follow the CREATE statement order: 0 key, 1 url, 2 title, 3 icon,
                // 4 type.
                HistoryData data = HistoryBuilder.build(c.getString(1), c.getString(2), c.getString(3), c.getString(4));
                data.key = c.getLong(0);
                list.add(data);
            }
        }
        return list;
    }
}
