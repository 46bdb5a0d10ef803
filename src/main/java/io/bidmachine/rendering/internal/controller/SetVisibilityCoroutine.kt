/*
 * Suspendable task that finds a named element on an AdPhaseController and, if it is an instance of
 * type, sets its isVisible flag on the UI thread. Otherwise it reports a missing element or a
 * wrong type.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.rendering.utils.VisibilityChanger
import kotlinx.coroutines.CoroutineScope

class SetVisibilityCoroutine<T : VisibilityChanger>(
    private val controller: AdPhaseController,
    private val elementName: String,
    private val methodName: String,
    private val type: Class<T>,
    private val methodTag: String,
    private val visible: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val obj: Any? = controller.findElement(elementName)
        if (obj == null) {
            AdPhaseController.reportMissing(controller, methodName, elementName)
        } else if (type.isInstance(obj)) {
            if (type.isInstance(obj)) {
                UiUtils.runOnUi {
                    // The cast to T is unchecked, but the type.isInstance test above has already
                    // matched obj.
                    @Suppress("UNCHECKED_CAST")
                    (obj as T).isVisible = visible
                }
            }
        } else {
            AdPhaseController.reportWrongType(controller, methodName, elementName, methodTag)
        }
    }
}
