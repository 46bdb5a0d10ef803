/*
 * Declares the operations for animating ad elements and their container by animation event type,
 * each with an immediate flag and optional start and end callbacks. The static helper fills in
 * defaults selected by a bit mask before delegating to prepareAndAnimate on the given controller.
 */
package io.bidmachine.rendering.internal.animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.internal.AdElementListener;
import io.bidmachine.rendering.model.AnimationEventType;

public interface AnimationController {

    // Applies the default arguments selected by the bit mask.
    static void prepareAndAnimate$default(AnimationController controller,
                                          AdElement adElement,
                                          AnimationEventType eventType,
                                          boolean immediately,
                                          Runnable onAnimationStart,
                                          Runnable onAnimationEnd,
                                          int defaultsMask,
                                          Object superMarker) {
        // A non-null marker signals a super call, which this helper rejects with
        // UnsupportedOperationException instead of applying defaults.
        if (superMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: prepareAndAnimate");
        }
        // Bit 4 replaces immediately with false, bit 8 clears onAnimationStart and bit 0x10 clears
        // onAnimationEnd; element and event type are always passed as given, for example a mask of
        // 0x18 keeps immediately but passes null for both callbacks.
        controller.prepareAndAnimate(adElement, eventType,
                (defaultsMask & 4) != 0 ? false : immediately,
                (defaultsMask & 8) != 0 ? null : onAnimationStart,
                (defaultsMask & 0x10) != 0 ? null : onAnimationEnd);
    }

    void resetContainer(@NonNull AdElementListener containerElementListener,
                        @NonNull AnimationEventType targetEventType);

    void animate(@NonNull AdElement adElement,
                 @NonNull AnimationEventType eventType,
                 boolean immediately,
                 @Nullable Runnable onAnimationStart,
                 @Nullable Runnable onAnimationEnd);

    /**
     * Takes the same immediate flag and nullable callbacks as animate, so either callback may be
     * absent.
     */
    void prepareAndAnimate(@NonNull AdElement targetElement,
                           @NonNull AnimationEventType animationEventType,
                           boolean immediately,
                           @Nullable Runnable onAnimationStart,
                           @Nullable Runnable onAnimationEnd);

    void reset(@NonNull AdElement adElement);

    void prepareContainer(@NonNull AdElementListener containerElementListener);

    void animateVisibility(@NonNull AdElement adElement,
                           boolean visible,
                           @NonNull AnimationEventType eventType);

    void animateContainer(@NonNull AdElementListener containerElementListener,
                          @NonNull AnimationEventType animationEventType,
                          boolean immediately,
                          @Nullable Runnable onAnimationStart,
                          @Nullable Runnable onAnimationEnd);

    void cancel();

    boolean isRunning(int id);

}
