/*
 * UI action that passes a processed URL result's component to the controller when executed.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ComponentHandler
import io.bidmachine.rendering.internal.UiAction
import io.bidmachine.util.ProcessUrlResult

class ProcessUrlResultCallback(
    val controller: Any,
    val result: ProcessUrlResult
) : UiAction {

    /**
     * Throws ClassCastException unless controller implements ComponentHandler.
     */
    override fun execute() {
        (controller as ComponentHandler).handleComponent(result.getComponent())
    }
}
