// Stand-in for the Kochava tracker's event builder (not served on Maven Central).
// send() hands the event to Events, which has no server to deliver it to.
package com.kochava.tracker.events;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event {
    final String name;
    final JSONObject data = new JSONObject();

    private Event(String name) {
        this.name = name;
    }

    public static Event buildWithEventType(EventType type) {
        return new Event(type.eventName);
    }

    public static Event buildWithEventName(String name) {
        return new Event(name);
    }

    private Event put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public Event setPrice(double price) { return put("price", price); }
    public Event setCurrency(String currency) { return put("currency", currency); }
    public Event setName(String name) { return put("name", name); }
    public Event setUserId(String userId) { return put("user_id", userId); }
    public Event setCustomStringValue(String key, String value) { return put(key, value); }

    public Event setGooglePlayReceipt(String receiptData, String receiptSignature) {
        return put("receipt", receiptData).put("receipt_signature", receiptSignature);
    }

    public void send() {
        Events.getInstance().send(this);
    }
}
