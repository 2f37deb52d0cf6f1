/*
 * Downloads a task's URL into its local file on a new thread. When the copy finishes, it marks the
 * task downloaded through TaskDao and posts a progress-change event through EventDispatcher. The
 * file and the saved status are the only results the caller can see.
 */
package unnamed;

import com.frame.dataclass.bean.DLTask;
import com.frame.dataclass.bean.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskDownloader {
    private static final TaskDownloader INSTANCE = new TaskDownloader();

    public static TaskDownloader getInstance() {
        return INSTANCE;
    }

    /** Fetches task.url into task.localPath on a background thread, then marks the task downloaded. */
    public void start(DLTask task, boolean resume) {
        // start returns at once. Completion shows only as the status saved in TaskDao and the
        // event posted from this background thread.
        new Thread(() -> {
            try {
                File file = new File(task.localPath);
                // Creates any missing parent directories. The boolean result is ignored, because
                // the directories may already exist.
                file.getParentFile().mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream. Only the n
                    // bytes actually read are written, because the last chunk is usually shorter.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // The value 2 is what TaskDao treats as downloaded. It is set only after
                // try-with-resources has closed both streams, so the file is complete by the time
                // listeners hear the event.
                task.mTaskStatus = 2;
                TaskDao.Holder.getInstance().save(task);
                EventDispatcher.getInstance().post(new Event("event_action_dl_progress_change"));
            } catch (IOException e) {
                LogUtil.e("TaskDownloader", task.url + ": " + e);
            }
        }).start();
    }
}
