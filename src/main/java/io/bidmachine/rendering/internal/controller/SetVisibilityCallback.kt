/*
 * UI action that sets isVisible to the stored flag on the controller, which must implement
 * VisibilityChanger.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiAction
import io.bidmachine.rendering.utils.VisibilityChanger

class SetVisibilityCallback(
    val controller: Any,
    val visible: Boolean
) : UiAction {

    override fun execute() {
        (controller as VisibilityChanger).isVisible = visible
    }
}
