/*
 * Computes alpha and translation values for a whole ad phase's root view, in the same shape as the
 * element strategy but without any layout parameters. Appear values are full alpha at zero
 * translation. Disappear values, and the default Appear state, come from resolveStyleState, which
 * either fades to zero alpha or slides by the root's full measured width or height. Disappear uses
 * the inverted direction. When the style or direction is missing, the values are constructed from
 * the root view itself.
 */
package io.bidmachine.rendering.internal.animation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.model.AdPhaseParams;
import io.bidmachine.rendering.model.AnimationDirectionType;
import io.bidmachine.rendering.model.AnimationEventType;
import io.bidmachine.rendering.model.AnimationParams;
import io.bidmachine.rendering.model.AnimationStyleType;

import kotlin.NoWhenBranchMatchedException;

public final class PhaseAnimationStrategy implements AnimationValuesProvider {

    @NonNull
    public final AdPhaseParams phaseParams;

    public PhaseAnimationStrategy(@NonNull AdPhaseParams phaseParams) {
        this.phaseParams = phaseParams;
    }

    @NonNull
    public final AnimationValues resolveStyleState(
            @NonNull View root,
            @Nullable AnimationStyleType style,
            @Nullable AnimationDirectionType direction) {

        if (style == null) {
            return new AnimationValues(root);
        }

        switch (style) {
            // Fade keeps the root's current translation and only drives alpha to zero.
            case Fade:
                return new AnimationValues(
                        0.0F,
                        root.getTranslationX(),
                        root.getTranslationY());
            case Slide:
                AnimationValues values = direction != null ? resolveSlideState(root, direction) : null;
                return values != null ? values : new AnimationValues(root);
            default:
                return new AnimationValues(root);
        }
    }

    /**
     * Offsets the root by its own measured size along the direction's axis and keeps the current
     * translation on the other axis. Example: a measured width of 1080 gives newX = 1080 for Left
     * and -1080 for Right.
     */
    @Nullable
    public final AnimationValues resolveSlideState(@NonNull View root, @NonNull AnimationDirectionType direction) {
        float newX;
        float newY;
        switch (direction) {
            case Left:
                newX = root.getMeasuredWidth();
                newY = root.getTranslationY();
                break;
            case Right:
                newX = -root.getMeasuredWidth();
                newY = root.getTranslationY();
                break;
            case Top:
                newX = root.getTranslationX();
                newY = root.getMeasuredHeight();
                break;
            case Bottom:
                newX = root.getTranslationX();
                newY = -root.getMeasuredHeight();
                break;
            // Any other direction leaves both translations unchanged.
            default:
                newX = root.getTranslationX();
                newY = root.getTranslationY();
                break;
        }

        return new AnimationValues(root.getAlpha(), newX, newY);
    }

    @NonNull
    @Override
    public AnimationValues resolveValues(@NonNull View root, @NonNull AnimationEventType eventType) {
        switch (eventType) {
            case Appear:
                // Appear always targets a fully opaque root with no translation.
                return new AnimationValues(1.0F, 0.0F, 0.0F);
            case Disappear:
                AnimationParams animationParams = phaseParams.getAnimations().get(eventType);
                AnimationStyleType style = animationParams != null ? animationParams.getStyleType() : null;
                AnimationDirectionType direction = animationParams != null ? animationParams.getDirectionType() : null;
                // The configured Disappear direction is passed through inverted() before the state
                // is resolved.
                direction = direction != null ? direction.inverted() : null;
                return resolveStyleState(root, style, direction);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @NonNull
    @Override
    public AnimationValues resolveDefaultValues(@NonNull View root, @NonNull AnimationEventType eventType) {
        // Appear resolves the styled state with the direction as configured; Disappear uses the
        // values constructed from the root view.
        switch (eventType) {
            case Appear:
                AnimationParams animationParams = phaseParams.getAnimations().get(eventType);
                AnimationStyleType style = animationParams != null ? animationParams.getStyleType() : null;
                AnimationDirectionType direction = animationParams != null ? animationParams.getDirectionType() : null;
                return resolveStyleState(root, style, direction);
            case Disappear:
                return new AnimationValues(root);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

}
