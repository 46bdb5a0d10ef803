/*
 * Finds the element by id and, when it exists and matches type, has it report the given reason on
 * the UI thread; otherwise the case is logged and the call returns.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ErrorReporter
import io.bidmachine.rendering.utils.UiUtils

internal fun AdPhaseController.ResolveErrorCoroutine(
    elementId: String,
    logTag: String,
    type: Class<*>,
    message: String,
    reason: String
) {
    val target = findElement(elementId)
    if (target == null) {
        logMissing(logTag, elementId)
        return
    }
    if (!type.isInstance(target)) {
        // A type mismatch is reported with message, apart from the missing-element log.
        reportWrongElement(logTag, elementId, message)
        return
    }
    if (type.isInstance(target)) {
        UiUtils.runOnUiThread { (target as ErrorReporter).report(reason) }
    }
}
