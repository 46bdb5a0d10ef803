/*
 * Suspendable task that finds a named element and, when it matches type, asks hostController on
 * the UI thread to change that element's visibility to hidden. The lookup goes through controller
 * while the change goes through hostController, so the two may be different controllers.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiAction
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.rendering.utils.VisibilityChanger
import kotlinx.coroutines.CoroutineScope

class ShowVisibilityCoroutine<T : VisibilityChanger>(
    private val controller: AdPhaseController,
    private val elementName: String,
    private val methodName: String,
    private val type: Class<T>,
    private val methodTag: String,
    private val hostController: AdPhaseController,
    // A non-null value hides the element without animation
    private val skipAnimationOnEvent: Int?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val obj: Any? = controller.findElement(elementName)
        if (obj == null) {
            AdPhaseController.reportMissing(controller, methodName, elementName)
        } else if (type.isInstance(obj)) {
            if (type.isInstance(obj)) {
                UiUtils.runOnUi {
                    @Suppress("UNCHECKED_CAST")
                    val changer = obj as T
                    // Passes false as the target visibility, the flag derived from
                    // skipAnimationOnEvent, and an action that calls applyVisibility(false) on the
                    // element. For example, skipAnimationOnEvent = 3 yields true, and null yields
                    // false.
                    AdPhaseController.changeVisibility(
                        hostController,
                        changer,
                        false,
                        skipAnimationOnEvent != null,
                        UiAction { changer.applyVisibility(false) }
                    )
                }
            }
        } else {
            AdPhaseController.reportWrongType(controller, methodName, elementName, methodTag)
        }
    }
}
