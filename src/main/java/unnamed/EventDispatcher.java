/*
 * Process-wide publish/subscribe hub. post delivers an Event to every registered listener on the
 * main thread. If the caller is already on the main thread, delivery happens immediately;
 * otherwise it is queued. The copy-on-write list lets a listener unregister during delivery
 * without breaking the loop, and the change applies from the next post.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.frame.dataclass.bean.Event;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {

    public interface Listener {
        void onEvent(Event event);
    }

    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // Registering the same listener twice keeps a single entry, so it still receives each
        // event once.
        listeners.addIfAbsent(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void post(Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            // A new main-looper Handler per post; events from one thread are still delivered in
            // posting order.
            new Handler(Looper.getMainLooper()).post(() -> dispatch(event));
        }
    }

    private void dispatch(Event event) {
        // Iterates a snapshot of the listeners. An exception thrown by one listener stops delivery
        // to the listeners after it.
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
