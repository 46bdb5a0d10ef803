/*
 * Base for the broken creative detectors: each subclass keeps the shared params and implements
 * detect, returning true for broken, false or null. Helpers turn packed pixels into weighted
 * grayscale or luminance and log a result line when Logger2 is enabled.
 */
package io.bidmachine.rendering.internal.detector.brokencreative.algorithm;

import android.graphics.Bitmap;
import android.graphics.Color;

import io.bidmachine.rendering.internal.Logger2;
import io.bidmachine.rendering.model.BrokenCreativeAlgorithmParams;
import io.bidmachine.util.ColorUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BrokenCreativeAlgorithm {

    @NotNull
    public final BrokenCreativeAlgorithmParams params;

    public BrokenCreativeAlgorithm(@NotNull BrokenCreativeAlgorithmParams params) {
        this.params = params;
    }

    @Nullable
    public final Boolean detectSafely(@NotNull Bitmap bitmap) {
        try {
            return detect(bitmap);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    public abstract Boolean detect(@NotNull Bitmap bitmap);

    /**
     * Weighted sum of Android channel values truncated to int; pure red 0xFFFF0000 gives 255 ×
     * 0.299 = 76.245, stored as 76.
     */
    public final int toGrayscale(int pixel) {
        return (int) (Color.red(pixel) * 0.299F
                + Color.green(pixel) * 0.587F
                + Color.blue(pixel) * 0.114F
        );
    }

    public final void logResult(@Nullable Float result, @Nullable Boolean broken) {
        // Returns before the message string is built when logging is off.
        if (!Logger2.isEnabled()) return;

        String type = getParams().getType().name();
        Logger2.log("BrokenCreativeDetector", type + " result - " + result + " (isBroken - " + broken + ")");
    }

    /**
     * Reads one pixel through Bitmap.getPixel, so x and y must lie inside the bitmap.
     */
    public final int grayAt(@NotNull Bitmap bitmap, int x, int y) {
        return toGrayscale(bitmap.getPixel(x, y));
    }

    @NotNull
    public final BrokenCreativeAlgorithmParams getParams() {
        return params;
    }

    /**
     * Same weights as toGrayscale, but channels come from ColorUtils and the float is kept without
     * truncation.
     */
    public final float getLuminance(int pixel) {
        return ColorUtils.red(pixel) * 0.299f
                + ColorUtils.green(pixel) * 0.587f
                + ColorUtils.blue(pixel) * 0.114f;
    }
}
