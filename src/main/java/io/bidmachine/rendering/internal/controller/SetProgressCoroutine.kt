/*
 * Suspendable task that resolves a named element on an AdPhaseController and, when it matches
 * type, sets its progress on the UI thread. It passes current, total and ratio as given and does
 * not derive ratio from current and total here.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ProgressIndicator
import io.bidmachine.rendering.utils.UiUtils
import kotlinx.coroutines.CoroutineScope

class SetProgressCoroutine<T : ProgressIndicator>(
    private val controller: AdPhaseController,
    private val elementName: String,
    private val methodName: String,
    private val type: Class<T>,
    private val methodTag: String,
    private val current: Long,
    private val total: Long,
    private val ratio: Float
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val obj: Any? = controller.findElement(elementName)
        if (obj == null) {
            AdPhaseController.reportMissing(controller, methodName, elementName)
        } else if (type.isInstance(obj)) {
            if (type.isInstance(obj)) {
                // Only the UI update is posted, while the lookup and type checks run in the
                // calling coroutine.
                UiUtils.runOnUi {
                    (obj as ProgressIndicator).setProgress(current, total, ratio)
                }
            }
        } else {
            AdPhaseController.reportWrongType(controller, methodName, elementName, methodTag)
        }
    }
}
