/*
 * Captures a view as a bitmap and shrinks it to a bound chosen by a pluggable sizing strategy.
 * loadBitmap runs on the background dispatcher but hops to the main dispatcher to wait for layout.
 * It then suspends until the capture callback answers, and finally downscales the result. Config
 * carries the bitmap format and the min/max bounds and hands the size choice to a ScalingStrategy.
 * BitmapDownscaler recycles the original only when it made a new bitmap, and keeps the original if
 * scaling throws.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import io.bidmachine.rendering.internal.ComponentEnvironment
import io.bidmachine.rendering.internal.screenshot.ScreenshotCapturer
import io.bidmachine.util.MathUtils
import io.bidmachine.util.recycleSafely
import io.bidmachine.util.waitForLayout
import kotlin.math.max
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class ViewScreenshotLoader(
    private val config: Config,
    private val dispatcherProvider: ComponentEnvironment,
    private val handler: Handler
) {

    suspend fun loadBitmap(view: View): Bitmap? = withContext(dispatcherProvider.backgroundDispatcher) {
        /*
         * Wait for layout changes
         */
        withContext(dispatcherProvider.mainDispatcher) {
            view.waitForLayout()
        }
        val source = captureScreenshot(view)
        // A null capture skips downscaling, so loadBitmap returns null; otherwise the bound comes
        // from the view's current width and height.
        val target = source
            ?.let { BitmapDownscaler(config.resolveSize(view)) }
            ?.downscale(source)
        target
    }

    private suspend fun captureScreenshot(view: View): Bitmap? = suspendCancellableCoroutine { continuation ->
        ScreenshotCapturer.INSTANCE.capture(
            view,
            handler,
            config.bitmapConfig,
            ScreenshotCallback(continuation)
        )
        // The handler does nothing, so cancelling the load does not withdraw the capture request.
        continuation.invokeOnCancellation {
            // Cancellation is ignored
        }
    }

    data class Config(
        val bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565,
        private val minDimensionPx: Int,
        private val maxDimensionPx: Int,
        private val scalingStrategy: ScalingStrategy = ScalingStrategy.PassThroughScaling
    ) {

        fun resolveSize(view: View): Int = calculateSize(view.context, view.width, view.height)

        fun calculateSize(context: Context, width: Int, height: Int): Int {
            return scalingStrategy.computeSize(context, width, height, minDimensionPx, maxDimensionPx)
        }

        fun interface ScalingStrategy {

            /*
             * Computes the bitmap size from the given dimensions and the min/max bounds
             */
            fun computeSize(
                context: Context,
                width: Int,
                height: Int,
                minDimensionPx: Int,
                maxDimensionPx: Int,
            ): Int

            object FitToBoundsScaling : ScalingStrategy {

                override fun computeSize(
                    context: Context,
                    width: Int,
                    height: Int,
                    minDimensionPx: Int,
                    maxDimensionPx: Int,
                ): Int {
                    val maxDimensionPx = maxDimensionPx.toFloat()
                    // Example: 1000x500 with max 200 gives a factor of 1000 and scaledValue 0.2. A
                    // 0x0 view divides a float by zero and yields an infinite scaledValue.
                    val scalingFactor = max(width, height)

                    // inverse proportion
                    val scaledValue = maxDimensionPx / scalingFactor
                    // linear interpolation
                    val computedSize = MathUtils.lerp(minDimensionPx.toFloat(), maxDimensionPx, scaledValue)
                    // Avoid negative values
                    return max(computedSize, 0f).toInt()
                }
            }

            /*
             * Just downscale to min bitmap
             */
            object PassThroughScaling : ScalingStrategy {
                /**
                 * Ignores the view size and the max bound and always answers the min bound.
                 */
                override fun computeSize(
                    context: Context,
                    width: Int,
                    height: Int,
                    minDimensionPx: Int,
                    maxDimensionPx: Int,
                ): Int = minDimensionPx
            }
        }
    }

    /**
     * Shrinks a bitmap so that neither side exceeds maxDimensionPx while keeping its aspect ratio.
     */
    internal class BitmapDownscaler(private val maxDimensionPx: Int) {

        fun tryDownscale(source: Bitmap): Result<Bitmap> = runCatching {
            // When both sides already fit, the same instance is returned and nothing is recycled.
            if (source.width <= maxDimensionPx && source.height <= maxDimensionPx) {
                return@runCatching source
            }
            // The smaller ratio makes both sides fit: 1080x1920 with bound 100 picks 100/1920,
            // giving about 56x100.
            val scale = minOf(
                maxDimensionPx.toFloat() / source.width,
                maxDimensionPx.toFloat() / source.height
            )
            // If a side truncates to 0, for example with a bound of 0, createScaledBitmap throws,
            // and runCatching reports that as a failure.
            val width = (source.width * scale).toInt()
            val height = (source.height * scale).toInt()
            val target = Bitmap.createScaledBitmap(source, width, height, true)
            // createScaledBitmap can hand back the source itself, so recycling only a distinct
            // source keeps the returned bitmap usable.
            if (target !== source) {
                source.recycleSafely()
            }
            target
        }

        /**
         * On any failure the unscaled source is returned, so callers always get a bitmap.
         */
        fun downscale(source: Bitmap): Bitmap = tryDownscale(source).getOrNull() ?: source
    }
}
