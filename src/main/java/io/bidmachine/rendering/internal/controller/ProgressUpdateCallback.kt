/*
 * A UI action that, when run, casts its listener to ProgressListener and passes on the possibly
 * null progress value.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ProgressListener
import io.bidmachine.rendering.internal.UiAction

class ProgressUpdateCallback(private val listener: Any, private val progress: Int?) :
    UiAction {
    override fun run() {
        (listener as ProgressListener).onProgress(progress)
    }
}
