/*
 * Decides whether a click event should be stopped while a view animation is running. The event
 * list must hold an EventType first and an Int view id second, and any other shape is let through.
 * A click is stopped if AnimationController reports a running animation for the event's own view,
 * or for the view id from the optional provider.
 */
package io.bidmachine.rendering.internal.animation

import io.bidmachine.rendering.internal.Logger
import io.bidmachine.rendering.internal.event.EventGroupFilter
import io.bidmachine.rendering.model.EventType

internal class AnimationEventInterceptor(
    private val viewEventHandler: AnimationController,
    private val viewIdProvider: (() -> Int?)?
) : EventGroupFilter {

    override fun intercept(events: List<Any?>): Boolean {
        // A missing entry or an entry of the wrong type returns false, so the event passes.
        val typeName = events.getOrNull(0) as? EventType ?: return false
        val viewId = events.getOrNull(1) as? Int ?: return false

        if (typeName !in SUPPORTED_EVENT_TYPES) {
            return false
        }

        // If the provider is absent or gives null or -1, only the event's own view id decides the
        // result.
        val viewIdToInterceptClick = viewIdProvider?.invoke()
        // -1 stands for "no view id"
        val shouldInterceptWithViewId = viewIdToInterceptClick != null
            && viewIdToInterceptClick != -1
            && viewEventHandler.isRunning(viewIdToInterceptClick)
        val shouldInterceptWithEventViewId = viewEventHandler.isRunning(viewId)

        val shouldIntercept = shouldInterceptWithViewId || shouldInterceptWithEventViewId

        Logger.log(TAG, "Intercept result=$shouldIntercept; eventType=$typeName; viewId=$viewId")
        return shouldIntercept
    }

    companion object {
        private const val TAG = "AdAnimationEventInterceptor"
        private val SUPPORTED_EVENT_TYPES = listOf(EventType.OnClick)
    }
}
