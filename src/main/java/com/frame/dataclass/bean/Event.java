/*
 * Immutable pair of an action string and an optional payload, delivered to listeners by
 * EventDispatcher.
 */
package com.frame.dataclass.bean;

public class Event {
    public final String action;
    public final Object data;

    public Event(String action) {
        // For actions that carry nothing, data is null.
        this(action, null);
    }

    public Event(String action, Object data) {
        this.action = action;
        this.data = data;
    }
}
