/*
 * Announces a newly created task by posting the event that refreshes the downloading count.
 */
package unnamed;

import com.frame.dataclass.bean.DLTask;
import com.frame.dataclass.bean.Event;

public class TaskHelper {
    public static void onTaskCreated(DLTask task) {
        EventDispatcher.getInstance().post(new Event("event_action_refresh_downloading_num"));
    }
}
