/*
 * Maps the type in the given params to a new detector, passing the same params through so the
 * detector reads its threshold from them.
 */
package io.bidmachine.rendering.internal.detector.brokencreative.algorithm;

import io.bidmachine.rendering.model.BrokenCreativeAlgorithmParams;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class BrokenCreativeAlgorithmFactory {

    public static final BrokenCreativeAlgorithmFactory INSTANCE = new BrokenCreativeAlgorithmFactory();

    private BrokenCreativeAlgorithmFactory() { }

    @NotNull
    public final BrokenCreativeAlgorithm create(@NotNull BrokenCreativeAlgorithmParams params) {
        return switch (params.getType()) {
            case BrightnessVariance -> new BrightnessVarianceAlgorithm(params);
            case ColorHistogram -> new ColorHistogramAlgorithm(params);
            case EdgeDetection -> new EdgeDetectionAlgorithm(params);
            // A type with no matching case throws NoWhenBranchMatchedException instead of yielding
            // a null detector.
            default -> throw new NoWhenBranchMatchedException();
        };
    }
}
