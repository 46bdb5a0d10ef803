// Stand-in for the Kochava tracker's standard event types (not served on Maven Central).
package com.kochava.tracker.events;

public enum EventType {
    PURCHASE("Purchase"), SUBSCRIBE("Subscribe");

    final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }
}
