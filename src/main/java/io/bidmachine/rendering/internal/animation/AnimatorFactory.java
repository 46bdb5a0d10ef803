/*
 * Builds AdAnimator instances for ad phases and ad elements, pairing a logging tag, a
 * ViewAnimatorHelper over the animation params map, and a phase- or element-specific strategy that
 * acts as the AnimationValuesProvider. Both static entry points route through the shared
 * singleton's createAnimator, which is also exposed for tests to inject any provider.
 */
package io.bidmachine.rendering.internal.animation;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.model.AdPhaseParams;
import io.bidmachine.rendering.model.AnimationEventType;
import io.bidmachine.rendering.model.AnimationParams;
import io.bidmachine.util.Tag;

import java.util.Map;

public final class AnimatorFactory {

    public static final AnimatorFactory INSTANCE = new AnimatorFactory();

    private AnimatorFactory() {
        //no-op
    }

    @NonNull
    @MainThread
    public static AdAnimator createPhaseAnimator(@NonNull AdPhaseParams params) {
        // The phase tag is a fixed name, so all phase animators share the same tag.
        return INSTANCE.createAnimator(
                new Tag("AdPhaseAnimator"),
                params.getAnimations(),
                new PhaseAnimationStrategy(params)
        );
    }

    @NonNull
    @MainThread
    public static AdAnimator createElementAnimator(@NonNull AdElementParams params,
                                                   boolean handleVisibility) {
        // The element id is embedded in the tag, for example id "banner" gives "AdElementAnimator
        // (banner)", so logs from different element animators can be told apart.
        return INSTANCE.createAnimator(
                new Tag("AdElementAnimator (" + params.getId() + ")"),
                params.getAnimations(),
                new ElementAnimationStrategy(params, handleVisibility)
        );
    }

    @VisibleForTesting
    @NonNull
    @MainThread
    public final AdAnimator createAnimator(@NonNull Tag tag,
                                           @Nullable Map<AnimationEventType, AnimationParams> paramsMap,
                                           @NonNull AnimationValuesProvider valuesProvider) {
        // The params map, which may be null, is passed through unchanged to the helper that looks
        // up per-event durations and interpolators.
        ViewAnimatorHelper helper = new ViewAnimatorHelper(paramsMap);
        return new AdAnimator(tag, helper, valuesProvider);
    }

}
