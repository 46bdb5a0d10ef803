/*
 * Flags a bitmap as broken when its brightness barely varies: the standard deviation of per-pixel
 * luminance is computed in one pass and compared against the configured threshold.
 */
package io.bidmachine.rendering.internal.detector.brokencreative.algorithm;

import android.graphics.Bitmap;

import io.bidmachine.rendering.model.BrokenCreativeAlgorithmParams;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BrightnessVarianceAlgorithm extends BrokenCreativeAlgorithm {

    public BrightnessVarianceAlgorithm(@NotNull BrokenCreativeAlgorithmParams params) {
        super(params);
    }

    @Override
    @Nullable
    public Boolean detect(@NotNull Bitmap bitmap) {
        float deviation = computeBrightnessDeviation(bitmap);
        // A deviation at or below the threshold means broken; with threshold 5, a flat bitmap with
        // deviation 0 is broken and one with deviation 50 is not.
        boolean broken = (deviation <= getParams().getThreshold());

        logResult(deviation, broken);

        return broken;
    }

    public final float computeBrightnessDeviation(@NotNull Bitmap bitmap) {
        IntProgression xRange = RangesKt.until(0, bitmap.getWidth());
        IntProgression yRange = RangesKt.until(0, bitmap.getHeight());

        int totalPixels = CollectionsKt.count(xRange)
                * CollectionsKt.count(yRange);

        double sum = 0d;
        double sumSq = 0d;
        // Rows are copied one at a time into this reused buffer, and the do-while loops below run
        // each range from first to last inclusive, so every column and row is visited.
        int[] rowBuffer = new int[bitmap.getWidth()];

        int y = yRange.getFirst();
        int yLast = yRange.getLast();

        if (y <= yLast) {
            do {
                bitmap.getPixels(rowBuffer, 0,
                        bitmap.getWidth(),
                        0, y,
                        bitmap.getWidth(), 1);

                int x = xRange.getFirst();
                int xLast = xRange.getLast();
                if (x <= xLast) {
                    do {
                        int pixel = rowBuffer[x];
                        float brightness = getLuminance(pixel);

                        sum += brightness;
                        sumSq += (double) brightness * brightness;

                    } while (x++ != xLast);
                }

            } while (y++ != yLast);
        }

        double mean = sum / totalPixels;
        // Mean of squares minus square of the mean; luminances 0 and 100 give mean 50, sumSq over
        // total 5000, variance 2500 and deviation 50.
        double variance = (sumSq / totalPixels) - (mean * mean);

        // Floating rounding can leave the difference slightly below zero, so it is clamped to 0
        // before the square root.
        return variance < 0d ? 0f : (float) Math.sqrt(variance);
    }
}
