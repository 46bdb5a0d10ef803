/*
 * Finds the element by id and, if it exists and is of type, makes it apply its visibility on the
 * UI thread; otherwise it logs the missing or mismatched element.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.rendering.utils.VisibilityChanger

internal fun AdPhaseController.ResolveVisibilityChangeCoroutine(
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
    if (type.isInstance(target)) {
        UiUtils.runOnUiThread { (target as VisibilityChanger).applyVisibility() }
    }
}
