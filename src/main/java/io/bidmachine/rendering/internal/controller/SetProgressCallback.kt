/*
 * UI action that pushes current, total and ratio unchanged to the controller, which must implement
 * ProgressIndicator or execution throws ClassCastException.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ProgressIndicator
import io.bidmachine.rendering.internal.UiAction

class SetProgressCallback(
    val controller: Any,
    val current: Long,
    val total: Long,
    val ratio: Float
) : UiAction {

    override fun execute() {
        (controller as ProgressIndicator).setProgress(current, total, ratio)
    }
}
