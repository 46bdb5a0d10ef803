/*
 * Flags a bitmap as broken when too few interior pixels sit on an edge. Each interior pixel's
 * grayscale is compared with its upper and lower neighbours and, only if that vertical sum stays
 * within the edge threshold, with its left and right ones; distances shared by adjacent pixels are
 * cached for reuse. An edge fraction at or below the configured threshold means broken, and a
 * bitmap with no interior yields null.
 */
package io.bidmachine.rendering.internal.detector.brokencreative.algorithm;

import android.graphics.Bitmap;

import io.bidmachine.rendering.model.BrokenCreativeAlgorithmParams;
import io.bidmachine.util.ColorUtils;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EdgeDetectionAlgorithm extends BrokenCreativeAlgorithm {

    public EdgeDetectionAlgorithm(@NotNull BrokenCreativeAlgorithmParams params) {
        super(params);
    }

    @Override
    @Nullable
    public Boolean detect(@NotNull Bitmap bitmap) {
        Float ratio = computeEdgeRatio(bitmap, getParams().getThreshold());

        // A 10 × 10 bitmap has an 8 × 8 = 64 pixel interior; 6 edge pixels give 0.09375, broken
        // under a threshold of 0.1.
        Boolean broken = (ratio != null)
                ? (ratio <= getParams().getThreshold())
                : null;

        logResult(ratio, broken);
        return broken;
    }

    @Nullable
    public final Float computeEdgeRatio(@NotNull Bitmap bitmap, float threshold) {
        // Skipping the outer border gives every scanned pixel all four neighbours for grayAt.
        IntProgression xRange = RangesKt.until(1, bitmap.getWidth() - 1);
        IntProgression yRange = RangesKt.until(1, bitmap.getHeight() - 1);

        int totalPixels = CollectionsKt.count(xRange) * CollectionsKt.count(yRange);
        // A width or height under 3 leaves no interior, and detect then passes null on instead of
        // a verdict.
        if (totalPixels <= 0) {
            return null;
        }

        int[] rowBuffer = new int[bitmap.getWidth()];
        int edgeCount = 0;

        double edgeThreshold = 0.2;
        float maxEdges = threshold * totalPixels;

        // Distance to the pixel below, reused as the distance to the pixel above on the next row.
        float[] verticalDiffs = new float[bitmap.getWidth()];

        int y = yRange.getFirst();
        int yLast = yRange.getLast();

        if (y <= yLast) {
            do {
                bitmap.getPixels(rowBuffer, 0,
                        bitmap.getWidth(),
                        0, y,
                        bitmap.getWidth(), 1);

                // Reset per row, because a right distance cached at the previous row's last pixel
                // does not belong to this row's first pixel.
                Float prevHorizontalDiff = null;

                int x = xRange.getFirst();
                int xLast = xRange.getLast();

                if (x <= xLast) {
                    do {
                        int gray = toGrayscale(rowBuffer[x]);

                        int grayUp = grayAt(bitmap, x, y - 1);
                        int grayDown = grayAt(bitmap, x, y + 1);

                        // Distance is symmetric, so the lower distance stored for x on the row
                        // above equals this pixel's upper distance; the first interior row has
                        // nothing stored and computes it.
                        float diffUp = (y == 1)
                                ? colorDistance(gray, grayUp)
                                : verticalDiffs[x];

                        float diffDown = colorDistance(gray, grayDown);
                        verticalDiffs[x] = diffDown;

                        float totalVertical = diffUp + diffDown;
                        if (totalVertical > edgeThreshold) {
                            edgeCount++;
                            // A vertical edge skips the horizontal check, so no right distance is
                            // cached and the next pixel computes its left distance itself.
                            prevHorizontalDiff = null;
                        } else {
                            int grayLeft = grayAt(bitmap, x - 1, y);
                            int grayRight = grayAt(bitmap, x + 1, y);

                            float diffLeft = (prevHorizontalDiff != null)
                                    ? prevHorizontalDiff
                                    : colorDistance(gray, grayLeft);

                            float diffRight = colorDistance(gray, grayRight);
                            prevHorizontalDiff = diffRight;

                            if (diffLeft + diffRight > edgeThreshold) {
                                edgeCount++;
                            }
                        }

                        // Once edges exceed threshold × interior pixels the final ratio is already
                        // above the threshold, so scanning stops and 1 is returned, which detect
                        // treats as not broken; a threshold of 1 or more never triggers this exit.
                        if (edgeCount > maxEdges) {
                            return 1f;
                        }

                    } while (x++ != xLast);
                }

            } while (y++ != yLast);
        }

        return (float) edgeCount / totalPixels;
    }

    /**
     * Euclidean distance over the red, green and blue values that ColorUtils extracts from the two
     * ints.
     */
    public final float colorDistance(int color1, int color2) {
        float redDiff = ColorUtils.red(color1) - ColorUtils.red(color2);
        float greenDiff = ColorUtils.green(color1) - ColorUtils.green(color2);
        float blueDiff = ColorUtils.blue(color1) - ColorUtils.blue(color2);
        return (float) Math.sqrt(redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff);
    }
}
