/*
 * Finds the element by id, logs and returns if it is missing or not of type, and otherwise runs a
 * StopCallback for it on the UI thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils

internal fun AdPhaseController.ResolveViewOnUiCoroutine(
    elementId: String,
    logTag: String,
    type: Class<*>,
    message: String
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
    UiUtils.runOnUiThread(StopCallback(target))
}
