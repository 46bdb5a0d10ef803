/*
 * UI action that asks the controller, cast to ReadinessChecker, whether it is ready, and discards
 * the answer.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ReadinessChecker
import io.bidmachine.rendering.internal.UiAction

class ReleaseCallbackFirst(
    val controller: Any
) : UiAction {

    override fun execute() {
        (controller as ReadinessChecker).isReady()
    }
}
