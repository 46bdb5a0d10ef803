/*
 * Decides whether one color int counts as a background pixel, using the fixed thresholds of the
 * BackgroundConfig given at construction.
 */
package io.bidmachine.rendering.internal.meanbackground

import io.bidmachine.util.ColorUtils
import io.bidmachine.util.getMaxChannelFraction
import io.bidmachine.util.getMinimumAlpha

class BackgroundChecker(private val processor: BackgroundConfig) {
    fun isBackgroundPixel(color: Int, isAlphaAware: Boolean): Boolean {
        // A non-null backgroundColor takes precedence and isAlphaAware is then ignored; the match
        // is strict, so a colorDistance exactly equal to tolerance returns false.
        return processor.backgroundColor?.let { bgColor ->
            ColorUtils.colorDistance(color, bgColor) > processor.tolerance
        } ?: if (isAlphaAware) {
            // Without a backgroundColor, the alpha test is strict while the brightness test below
            // is inclusive.
            color.getMinimumAlpha() > processor.alphaThreshold
        } else {
            color.getMaxChannelFraction() >= processor.brightnessThreshold
        }
    }

    data class BackgroundConfig(
        val backgroundColor: Int?,
        val alphaThreshold: Float,
        val tolerance: Float,
        val brightnessThreshold: Float,
    ) {
        override fun toString(): String =
            "Config(backgroundColor=$backgroundColor, alphaThreshold=$alphaThreshold, " +
                "tolerance=$tolerance, brightnessThreshold=$brightnessThreshold)"
    }
}
