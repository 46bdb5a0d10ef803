/*
 * Maps a size value onto a view's dimensions; the scale variant shrinks it in proportion to the
 * view's shorter side against a fixed scale.
 */
package io.bidmachine.rendering.internal.meanbackground;

import kotlin.ranges.RangesKt;

public interface SizeCalculator {

    int calculate(int viewWidth, int viewHeight, int sizeValue);

    final class ScaleSizeCalculator implements SizeCalculator {

        private final int scale;

        public ScaleSizeCalculator(int scale) {
            this.scale = scale;
        }

        public int getScale() {
            return scale;
        }

        @Override
        public int calculate(int viewWidth, int viewHeight, int sizeValue) {
            int viewSize = Math.min(viewWidth, viewHeight);
            float scaleFactor = (float) viewSize / (float) getScale();
            // The result stays between 1 and sizeValue: with a 50x80 view, scale 100 and sizeValue
            // 10, the factor 0.5 gives 5, while a 300x600 view gives 30, capped to 10.
            return RangesKt.coerceIn((int) (sizeValue * scaleFactor), 1, Math.max(1, sizeValue));
        }
    }
}
