// Stand-in for the Kochava tracker's event sender (not served on Maven Central).
// Events wait on the device to be sent, as the SDK keeps them offline; with no network here they stay.
package com.kochava.tracker.events;

import java.util.ArrayList;
import java.util.List;

public final class Events {
    private static final Events INSTANCE = new Events();

    public static Events getInstance() {
        return INSTANCE;
    }

    public void send(String eventName) {
        send(Event.buildWithEventName(eventName));
    }

    private final List<Event> queue = new ArrayList<>();

    void send(Event event) {
        synchronized (queue) {
            queue.add(event);
        }
    }

    /** The names of the events waiting to be sent. */
    public List<String> queuedEventNames() {
        List<String> names = new ArrayList<>();
        synchronized (queue) {
            for (Event e : queue) names.add(e.name);
        }
        return names;
    }
}
