/*
 * UI action that calls stop on the controller, which must implement Stoppable.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.Stoppable
import io.bidmachine.rendering.internal.UiAction

class StopCallback(
    val controller: Any
) : UiAction {

    override fun execute() {
        (controller as Stoppable).stop()
    }
}
