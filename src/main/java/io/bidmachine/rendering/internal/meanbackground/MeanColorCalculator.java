/*
 * Computes a mean color, as an int array, over one rectangle of a bitmap.
 */
package io.bidmachine.rendering.internal.meanbackground;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface MeanColorCalculator {

    int[] calculateMeanColor(Bitmap bitmap, Rect sourceRect);
}
