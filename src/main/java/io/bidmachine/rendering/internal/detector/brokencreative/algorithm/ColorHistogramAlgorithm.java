/*
 * Flags a bitmap as broken when one exact pixel value covers at least the threshold fraction of
 * all pixels. detect picks how to measure that share: above 0.5 a two-pass majority vote with
 * constant memory, otherwise a full per-color count in a hash map. Both read the bitmap row by row
 * into a reused buffer and return a fraction of the total pixel count.
 */
package io.bidmachine.rendering.internal.detector.brokencreative.algorithm;

import android.graphics.Bitmap;

import io.bidmachine.rendering.model.BrokenCreativeAlgorithmParams;

import java.util.HashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorHistogramAlgorithm extends BrokenCreativeAlgorithm {

    public ColorHistogramAlgorithm(@NotNull BrokenCreativeAlgorithmParams params) {
        super(params);
    }

    @Override
    @Nullable
    public Boolean detect(@NotNull Bitmap bitmap) {
        float threshold = getParams().getThreshold();

        float ratio;
        // Only a color covering more than half the pixels can reach a threshold above 0.5, and
        // such a color is the single majority candidate; at or below 0.5 several colors could
        // qualify, so the exact maximum count is needed.
        if (threshold > 0.5f) {
            ratio = computeMajorityColorRatio(bitmap, threshold);
        } else {
            ratio = computeDominantColorRatio(bitmap);
        }

        // For example, 100 pixels with 95 of one color give 0.95, which meets a threshold of 0.9
        // and marks the bitmap broken.
        boolean broken = (ratio >= threshold);

        logResult(ratio, broken);

        return broken;
    }

    private float computeDominantColorRatio(@NotNull Bitmap bitmap) {
        IntProgression xRange = RangesKt.until(0, bitmap.getWidth());
        IntProgression yRange = RangesKt.until(0, bitmap.getHeight());

        int totalPixels = CollectionsKt.count(xRange) * CollectionsKt.count(yRange);
        int[] rowBuffer = new int[bitmap.getWidth()];

        // Keys are the full packed pixel ints, so colors differing in alpha or by one channel step
        // are counted separately.
        Map<Integer, Integer> colorCounts = new HashMap<>();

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

                        Integer prev = colorCounts.get(pixel);
                        int count = (prev != null ? prev : 0) + 1;
                        colorCounts.put(pixel, count);

                    } while (x++ != xLast);
                }

            } while (y++ != yLast);
        }

        // With no pixels the map is empty, max is 0 and 0 over a zero total is NaN, which never
        // satisfies the threshold comparison.
        Integer maxCount = CollectionsKt.maxOrNull(colorCounts.values());
        int max = maxCount != null ? maxCount : 0;

        return (float) max / totalPixels;
    }

    public final float computeMajorityColorRatio(@NotNull Bitmap bitmap, float threshold) {
        IntProgression xRange = RangesKt.until(0, bitmap.getWidth());
        IntProgression yRange = RangesKt.until(0, bitmap.getHeight());

        int totalPixels = CollectionsKt.count(xRange) * CollectionsKt.count(yRange);
        // After the vote the survivor's count is at least twice its frequency minus the total, so
        // a color reaching threshold × total leaves at least (2 × threshold − 1) × total;
        // threshold 0.8 with 100 pixels gives 60.
        float majorityThreshold = (2 * threshold - 1) * totalPixels;

        int[] rowBuffer = new int[bitmap.getWidth()];

        int candidate = 0;
        int count = 0;

        int y = yRange.getFirst();
        int yLast = yRange.getLast();

        // Majority vote pass: finds the only color that can cover more than half of the pixels.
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

                        if (count == 0) {
                            candidate = pixel;
                            count = 1;

                        } else if (pixel == candidate) {
                            count++;

                        } else {
                            count--;
                        }
                    } while (x++ != xLast);
                }

            } while (y++ != yLast);
        }

        // A count under that bound proves no color reaches the threshold, so the second scan is
        // skipped.
        if (count < majorityThreshold) return 0f;

        // The vote names a candidate but not its true frequency, so a second scan counts its exact
        // matches.
        int matchCount = 0;

        y = yRange.getFirst();
        yLast = yRange.getLast();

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
                        if (rowBuffer[x] == candidate) {
                            matchCount++;
                        }
                    } while (x++ != xLast);
                }
            } while (y++ != yLast);
        }

        return (float) matchCount / totalPixels;
    }
}
