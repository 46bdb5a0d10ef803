/*
 * Declares a suspending capture of a View's content, returning an untyped result plus an optional
 * separate Bitmap.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap
import android.view.View
import kotlin.coroutines.CoroutineContext

interface BitmapCollector {
    suspend fun collectBitmap(coroutineContext: CoroutineContext, view: View): CollectResult

    data class CollectResult(val result: Any? = null, val bitmapToRecycle: Bitmap? = null)
}
