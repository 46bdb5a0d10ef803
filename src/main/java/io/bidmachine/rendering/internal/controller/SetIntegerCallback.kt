/*
 * UI action that forwards a nullable integer to onProgress of the controller, which must implement
 * ProgressListener.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ProgressListener
import io.bidmachine.rendering.internal.UiAction

class SetIntegerCallback(
    val controller: Any,
    val value: Int?
) : UiAction {

    override fun execute() {
        (controller as ProgressListener).onProgress(value)
    }
}
