/*
 * Turns the callback-based screenshot capture into a coroutine result: a captured bitmap resumes
 * the waiting continuation with that bitmap, and a failure resumes it with null.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap
import io.bidmachine.rendering.internal.screenshot.CaptureCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ScreenshotCallback(private val continuation: CancellableContinuation<Bitmap?>) : CaptureCallback {

    override fun onCaptured(bitmap: Bitmap) {
        continuation.resume(bitmap)
    }

    override fun onFailed() {
        continuation.resume(null)
    }
}
