/*
 * Wraps calls to the processor's sample method in invokable objects that capture every argument up
 * front, so a sampling pass can be built now and run later with a plain call. The two wrappers
 * differ only in whether a columnRange is passed.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Rect

class MeanBackgroundProcessor {

    // Samples using the default column range.
    class SamplingCoroutine(
        private val processor: MeanBackgroundProcessor,
        private val samplingParams: SamplingParams,
        private val bitmapRect: Rect,
        private val pixels: IntArray,
        private val isAlphaAware: Boolean
    ) {
        operator fun invoke(): SamplingResult {
            return processor.sample(
                checker = samplingParams,
                bitmapRect = bitmapRect,
                pixels = pixels,
                isAlphaAware = isAlphaAware
            )
        }
    }

    // Samples only the columns between the two given bounds, both inclusive.
    class SamplingRangeCoroutine(
        private val processor: MeanBackgroundProcessor,
        private val samplingParams: SamplingParams,
        private val bitmapRect: Rect,
        private val pixels: IntArray,
        private val isAlphaAware: Boolean,
        private val columnBounds: List<Int>
    ) {
        /**
         * columnBounds needs at least two elements or indexing throws; extra elements are ignored,
         * and a first bound above the second gives an empty range.
         */
        operator fun invoke(): SamplingResult {
            return processor.sample(
                checker = samplingParams,
                bitmapRect = bitmapRect,
                pixels = pixels,
                isAlphaAware = isAlphaAware,
                columnRange = columnBounds[0]..columnBounds[1]
            )
        }
    }
}
