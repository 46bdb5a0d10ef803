/*
 * Suspendable task that finds a named element on an AdPhaseController and, if it is an instance of
 * type, posts value to its onProgress on the UI thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ProgressListener
import io.bidmachine.rendering.utils.UiUtils
import kotlinx.coroutines.CoroutineScope

class SetIntegerCoroutine<T : ProgressListener>(
    private val controller: AdPhaseController,
    private val elementName: String,
    private val methodName: String,
    private val type: Class<T>,
    private val methodTag: String,
    private val value: Int?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val obj: Any? = controller.findElement(elementName)
        if (obj == null) {
            // A null lookup result is reported as missing, and nothing is delivered.
            AdPhaseController.reportMissing(controller, methodName, elementName)
        } else if (type.isInstance(obj)) {
            if (type.isInstance(obj)) {
                UiUtils.runOnUi { (obj as ProgressListener).onProgress(value) }
            }
        } else {
            // The element exists but fails the type check, and methodTag goes into the report.
            AdPhaseController.reportWrongType(controller, methodName, elementName, methodTag)
        }
    }
}
