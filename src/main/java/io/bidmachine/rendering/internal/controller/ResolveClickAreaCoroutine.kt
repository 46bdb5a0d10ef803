/*
 * Finds the element with the given id and, only when it exists and is an instance of type, sets
 * the click area factory on it on the UI thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.iab.utils.ClickAreaFactory
import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.utils.UiUtils

internal fun AdPhaseController.ResolveClickAreaCoroutine(
    elementId: String,
    logTag: String,
    type: Class<*>,
    message: String,
    factory: ClickAreaFactory
) {
    val target = findElement(elementId)
    if (target == null) {
        // A missing element is logged under logTag and nothing else happens.
        logMissing(logTag, elementId)
        return
    }
    if (!type.isInstance(target)) {
        reportWrongElement(logTag, elementId, message)
        return
    }
    if (type.isInstance(target)) {
        UiUtils.runOnUiThread { (target as AdElement).setClickAreaFactory(factory) }
    }
}
