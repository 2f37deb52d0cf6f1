/*
 * Stores download tasks in an SQLite table in the app's frame.db, one row per local path, holding
 * the task's status and its whole Gson JSON form. Every public call opens the database, creates
 * the table if it is missing, runs one statement and closes the database. The downloader saves
 * finished tasks here. The two list queries split rows by whether the status equals 2.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.frame.application.App;
import com.frame.dataclass.bean.DLTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** Download tasks stored as JSON, keyed by localPath; status 2 means downloaded. */
public class TaskDao {
    private final Gson gson = new Gson();

    /**
     * The JVM creates INSTANCE when Holder is first initialised, which is on the first getInstance
     * call, so every caller shares this one TaskDao and its Gson.
     */
    public static class Holder {
        private static final TaskDao INSTANCE = new TaskDao();

        public static TaskDao getInstance() {
            return INSTANCE;
        }
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = App.getInstance().openOrCreateDatabase("frame.db", 0, null);
        // This runs on every open, so the first call on a new database creates the table. Making
        // localPath the primary key is what lets replace overwrite the row for a path.
        db.execSQL("CREATE TABLE IF NOT EXISTS task(localPath TEXT PRIMARY KEY, status INTEGER, json TEXT)");
        return db;
    }

    public void save(DLTask task) {
        ContentValues values = new ContentValues();
        values.put("localPath", task.localPath);
        values.put("status", task.mTaskStatus);
        values.put("json", gson.toJson(task));
        try (SQLiteDatabase db = open()) {
            // If a row already has this localPath, replace deletes it and inserts the new one.
            // Saving the same task twice therefore leaves one row, while two tasks with the same
            // url but different paths keep two rows.
            db.replace("task", null, values);
        }
    }

    public void deleteByPath(String path) {
        try (SQLiteDatabase db = open()) {
            db.delete("task", "localPath = ?", new String[]{path});
        }
    }

    public List<DLTask> getDownloadingTasks() {
        return query("status != ?");
    }

    public List<DLTask> getDownloadedTasks() {
        return query("status = ?");
    }

    /**
     * Both callers bind the single argument "2" to their one placeholder, so where must contain
     * exactly one "?". Each row's JSON is turned back into a new DLTask.
     */
    private List<DLTask> query(String where) {
        List<DLTask> list = new ArrayList<>();
        try (SQLiteDatabase db = open();
             Cursor cursor = db.rawQuery("SELECT json FROM task WHERE " + where, new String[]{"2"})) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), DLTask.class));
            }
        }
        return list;
    }
}
