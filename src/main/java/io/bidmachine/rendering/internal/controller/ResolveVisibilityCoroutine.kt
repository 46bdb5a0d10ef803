/*
 * Finds the element by id and, if it exists and is of type, has subject make it visible on the UI
 * thread; a missing or mismatched element is only logged.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.rendering.utils.VisibilityChanger

internal fun AdPhaseController.ResolveVisibilityCoroutine(
    elementId: String,
    logTag: String,
    type: Class<*>,
    message: String,
    subject: AdPhaseController,
    delayMs: Int?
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
        UiUtils.runOnUiThread {
            val changer = target as VisibilityChanger
            // Any non-null delayMs, even 0, passes true as the third argument, and null passes
            // false.
            subject.changeVisibility(changer, true, delayMs != null) { changer.setVisible(true) }
        }
    }
}
