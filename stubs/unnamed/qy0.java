// The project's minified adapter for io.reactivex.schedulers.Schedulers.
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class qy0 {
    public static Scheduler b() {
        return Schedulers.io();
    }
}
