/*
 * A UI action that, when run, releases the held object after casting it to Releasable.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.Releasable
import io.bidmachine.rendering.internal.UiAction

class ReleaseCallbackTwo(private val releasable: Any) : UiAction {
    override fun run() {
        (releasable as Releasable).release()
    }
}
