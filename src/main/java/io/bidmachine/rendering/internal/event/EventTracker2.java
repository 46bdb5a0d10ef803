/*
 * Declares two ways to handle an event: trackEvent takes an event type, task parameters and
 * variable arguments, while executeEvent also takes a source id, a task list and a callback
 * function.
 */
package io.bidmachine.rendering.internal.event;

import io.bidmachine.rendering.model.EventTaskParams;
import io.bidmachine.rendering.model.EventType;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface EventTracker2 {
    void trackEvent(EventType eventType, EventTaskParams params, Object... args);

    void executeEvent(EventTaskParams params, EventType eventType, String sourceId, List tasks, Function1 callback);
}
