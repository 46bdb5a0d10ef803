/*
 * Finds the element by id and, if it exists and is of type, starts timeout tracking on it from the
 * UI thread; a missing or mismatched element is only logged.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.TimeoutTracker
import io.bidmachine.rendering.utils.UiUtils

internal fun AdPhaseController.ResolveViewWithDelayCoroutine(
    elementId: String,
    logTag: String,
    type: Class<*>,
    message: String,
    timeout: Long
) {
    val target = findElement(elementId)
    if (target == null) {
        logMissing(logTag, elementId)
        return
    }
    if (!type.isInstance(target)) {
        reportWrongElement(logTag, elementId, message)
        return
    }
    if (type.isInstance(target)) {
        // timeout is passed through unchanged to TimeoutTracker.track.
        UiUtils.runOnUiThread { (target as TimeoutTracker).track(timeout) }
    }
}
