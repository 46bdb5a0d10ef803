/*
 * Builds four equal square sample regions, each inset from one corner of a bitmap rectangle.
 * SampleConfig derives an offset and a size from the rectangle's width and height, using its
 * SizeCalculator and the matching maximum. cornerRect then places a square of that size at that
 * inset for each Corner.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Rect

class CornerRectFactory(private val processor: SampleConfig) {

    fun buildCornerRects(bitmapRect: Rect): List<Rect> {
        // A rectangle with zero or negative width or height yields no regions rather than four
        // degenerate ones.
        if (bitmapRect.isEmpty) return emptyList()

        // Offset and size depend only on bitmapRect, so all four squares match; output follows
        // Corner declaration order.
        return Corner.values().map { corner ->
            cornerRect(
                corner = corner,
                bitmapRect = bitmapRect,
                offsetPx = processor.offsetFor(bitmapRect),
                sampleSizePx = processor.sampleSizeFor(bitmapRect)
            )
        }
    }
    
    fun cornerRect(corner: Corner, bitmapRect: Rect, offsetPx: Int, sampleSizePx: Int): Rect {
        return when (corner) {
            // Example: bitmapRect (0,0,100,80), offset 4, size 10 gives TopLeft (4,4,14,14) and
            // BottomRight (86,66,96,76); nothing clamps the result to bitmapRect.
            Corner.TopLeft -> Rect(
                bitmapRect.left + offsetPx,
                bitmapRect.top + offsetPx,
                bitmapRect.left + offsetPx + sampleSizePx,
                bitmapRect.top + offsetPx + sampleSizePx
            )

            Corner.TopRight -> Rect(
                bitmapRect.right - offsetPx - sampleSizePx,
                bitmapRect.top + offsetPx,
                bitmapRect.right - offsetPx,
                bitmapRect.top + offsetPx + sampleSizePx
            )

            Corner.BottomLeft -> Rect(
                bitmapRect.left + offsetPx,
                bitmapRect.bottom - offsetPx - sampleSizePx,
                bitmapRect.left + offsetPx + sampleSizePx,
                bitmapRect.bottom - offsetPx
            )

            Corner.BottomRight -> Rect(
                bitmapRect.right - offsetPx - sampleSizePx,
                bitmapRect.bottom - offsetPx - sampleSizePx,
                bitmapRect.right - offsetPx,
                bitmapRect.bottom - offsetPx
            )
        }
    }
    
    enum class Corner { TopLeft, TopRight, BottomLeft, BottomRight }

    data class SampleConfig(
        val maxOffsetPx: Int,
        val maxSampleSizePx: Int,
        val samplingStrategy: SizeCalculator
    ) {
        fun offsetFor(bitmapRect: Rect): Int = samplingStrategy.calculate(
            bitmapRect.width(),
            bitmapRect.height(),
            maxOffsetPx
        )

        fun sampleSizeFor(bitmapRect: Rect): Int = samplingStrategy.calculate(
            bitmapRect.width(),
            bitmapRect.height(),
            maxSampleSizePx
        )

        override fun toString(): String =
            "Config(maxOffsetPx=$maxOffsetPx, maxSampleSizePx=$maxSampleSizePx, samplingStrategy=$samplingStrategy)"
    }
}
