// Stand-in for the Kochava tracker's event sender (not served on Maven Central).
// With no network the events go nowhere: they are dropped quietly, as the SDK does offline.
package com.kochava.tracker.events;

public final class Events {
    private static final Events INSTANCE = new Events();

    public static Events getInstance() {
        return INSTANCE;
    }

    public void send(String eventName) {
        send(Event.buildWithEventName(eventName));
    }

    void send(Event event) {
    }
}
