/*
 * Turns per-event animation params into a configured ViewPropertyAnimator that moves a view toward
 * given alpha and translation targets, with the duration and easing curve taken from the params
 * for that event type.
 */
package io.bidmachine.rendering.internal.animation;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.model.AnimationEventType;
import io.bidmachine.rendering.model.AnimationFunctionType;
import io.bidmachine.rendering.model.AnimationParams;

import java.util.Map;

public final class ViewAnimatorHelper {

    /**
     * Keyed by event type; an event with no entry has no animation.
     */
    public final Map<AnimationEventType, AnimationParams> animationParams;

    public ViewAnimatorHelper(@Nullable Map<AnimationEventType, AnimationParams> animationParams) {
        this.animationParams = animationParams;
    }

    @Nullable
    public final ViewPropertyAnimator createAnimator
            (@NonNull View view, @NonNull AnimationEventType eventType,
             @NonNull AdAnimationValues values) {
        // A missing entry for this event type makes the method return null, so callers must handle
        // the case where nothing is animated.
        AnimationParams params = animationParams.get(eventType);
        if (params == null) {
            return null;
        }
        // The values are absolute end states rather than offsets, and view.animate() returns the
        // view's own animator, so these settings apply to the animation the view runs next.
        ViewPropertyAnimator animator = view.animate().alpha(values.getAlpha())
                .translationX(values.getTranslationX())
                .translationY(values.getTranslationY())
                .setDuration(params.getDuration())
                .withStartAction(ViewAnimatorHelper::doNothing);
        animator.setInterpolator(createInterpolator(params.getFunction()));
        return animator;
    }

    /**
     * A null function and any function not matched below both fall back to a linear curve, so this
     * method never returns null.
     */
    public final TimeInterpolator createInterpolator(AnimationFunctionType animationFunction) {
        if (animationFunction == null) {
            return new LinearInterpolator();
        }
        switch (animationFunction) {
            case EaseIn:
                return new AccelerateInterpolator();
            case EaseOut:
                return new DecelerateInterpolator();
            case EaseInOut:
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }

    public static final void doNothing() {
    }
}
