/*
 * Computes the alpha and translation values that an ad element's appear and disappear animations
 * run between, using its AdElementParams and the live View. For Appear, resolveValues gives the
 * layout's resting position at the appear-style alpha, while resolveDefaultValues gives a styled
 * state from resolveStyleState. For Disappear, resolveValues resolves the configured style with
 * the direction's inverted() value, while resolveDefaultValues gives the current state.
 * resolveStyleState maps Fade to zero alpha in place and Slide to an offset from
 * resolveSlideState. It falls back to resolveCurrentState whenever the style or direction is
 * missing.
 */
package io.bidmachine.rendering.internal.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.model.AnimationDirectionType;
import io.bidmachine.rendering.model.AnimationEventType;
import io.bidmachine.rendering.model.AnimationParams;
import io.bidmachine.rendering.model.AnimationStyleType;
import io.bidmachine.rendering.model.ElementLayoutParams;
import io.bidmachine.rendering.model.SideType;

import kotlin.NoWhenBranchMatchedException;

public final class ElementAnimationStrategy implements AnimationValuesProvider {

    @NonNull
    public final AdElementParams elementParams;
    /**
     * When true, resolveCurrentState reports zero alpha instead of the view's own, so every
     * fallback state starts invisible.
     */
    public final boolean startHidden;

    public ElementAnimationStrategy(@NonNull AdElementParams elementParams, boolean startHidden) {
        this.elementParams = elementParams;
        this.startHidden = startHidden;
    }

    @NonNull
    public final AnimationValues resolveStyleState(
            @NonNull View element,
            @NonNull ElementLayoutParams layoutParams,
            @Nullable AnimationStyleType style,
            @Nullable AnimationDirectionType direction) {

        // With no style configured there is no styled offset, so the element's current alpha and
        // translation are used as they are.
        if (style == null) {
            return resolveCurrentState(element);
        }

        switch (style) {
            // Fade keeps the current translation and only drives alpha to zero.
            case Fade:
                return new AnimationValues(
                        0.0F,
                        element.getTranslationX(),
                        element.getTranslationY());
            case Slide:
                // A missing direction, or a null result from resolveSlideState, falls back to the
                // current state.
                AnimationValues values =
                        direction != null ? resolveSlideState(element, layoutParams, direction) : null;
                return values != null ? values : resolveCurrentState(element);
            default:
                return resolveCurrentState(element);
        }
    }

    /**
     * Keeps the element's current alpha and chooses X/Y so the element sits past a parent edge,
     * starting from the layout X/Y and overriding only the axis of the direction. Horizontal
     * directions switch on the side returned by LayoutSideUtils.findOppositeSide, and vertical
     * ones on findSide.
     */
    @Nullable
    public final AnimationValues resolveSlideState(
            @NonNull View element,
            @NonNull ElementLayoutParams layoutParams,
            @NonNull AnimationDirectionType direction) {

        Context context = element.getContext();
        ViewParent parent = element.getParent();
        View parentView = (parent instanceof View) ? (View) parent : null;

        //
        // First, obtain all values which can be received right now.
        //

        float elementLeftMargin = layoutParams.getLeftMargin(context);
        float elementRightMargin = layoutParams.getRightMargin(context);
        float elementTopMargin = layoutParams.getTopMargin(context);
        float elementBottomMargin = layoutParams.getBottomMargin(context);

        int layoutWidth = layoutParams.getWidth(context);
        int layoutHeight = layoutParams.getHeight(context);
        // A non-positive layout width or height means that dimension must come from measurement
        // instead.
        boolean suggestLayout = layoutWidth <= 0 || layoutHeight <= 0;
        // This runs only while the element still has no measured size: the parent is re-measured
        // with EXACTLY specs at its existing measured size so the element's measured size can be
        // read below, and the original visibility is put back afterwards.
        if (suggestLayout && (element.getMeasuredWidth() == 0 || element.getMeasuredHeight() == 0)) {
            int originalVisibility = element.getVisibility();
            // Hack, we should temporary change the visibility, to make sure
            // the current view can return the actual size
            element.setVisibility(View.VISIBLE);
            if (parentView != null) {
                // Hack, we should prepare parent too
                parentView.measure(View.MeasureSpec.makeMeasureSpec(parentView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(parentView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
            // Restore visibility
            element.setVisibility(originalVisibility);
        }

        // A fixed layout size wins; otherwise the measured size is used, which can still be 0 if
        // measuring produced nothing.
        float viewWidth = layoutWidth > 0 ? (float) layoutWidth : element.getMeasuredWidth();

        float viewHeight = layoutHeight > 0 ? (float) layoutHeight : element.getMeasuredHeight();

        float newX = layoutParams.getX(context);
        float newY = layoutParams.getY(context);
        // Without a View parent, the element's own size is used as the parent size.
        float parentWidth = parentView != null ? parentView.getMeasuredWidth() : viewWidth;
        float parentHeight = parentView != null ? parentView.getMeasuredHeight() : viewHeight;

        //
        // Next, we should calculate the next view state (depending on direction).
        //

        switch (direction) {
            case Left:
                // A null side leaves newX at the layout X.
                SideType oppositeSide = LayoutSideUtils.findOppositeSide(layoutParams);
                if (oppositeSide == null) {
                    break;
                }
                switch (oppositeSide) {
                    case CenterX:
                        // Example: parent width 1000 and view width 200 give newX = (1000 + 200) /
                        // 2 = 600.
                        newX = (parentWidth + viewWidth) / 2;
                        break;
                    case Left:
                        newX = parentWidth - elementLeftMargin;
                        break;
                    case Right:
                        newX = viewWidth - elementRightMargin;
                        break;
                    default:
                        break;
                }
                break;
            case Right:
                oppositeSide = LayoutSideUtils.findOppositeSide(layoutParams);
                if (oppositeSide == null) {
                    break;
                }
                switch (oppositeSide) {
                    case CenterX:
                        // Mirror of the Left case: parent width 1000 and view width 200 give newX
                        // = -600.
                        newX = -(parentWidth + viewWidth) / 2;
                        break;
                    case Left:
                        newX = -viewWidth - elementLeftMargin;
                        break;
                    case Right:
                        newX = -parentWidth - elementRightMargin;
                        break;
                    default:
                        break;
                }
                break;
            case Top:
                // Vertical slides switch on the element's own side rather than the opposite one; a
                // null side leaves newY at the layout Y.
                SideType side = LayoutSideUtils.findSide(layoutParams);
                if (side == null) {
                    break;
                }
                switch (side) {
                    case CenterY:
                        newY = (parentHeight + viewHeight) / 2;
                        break;
                    case Top:
                        // Example: parent height 800 and top margin 40 give newY = 760.
                        newY = parentHeight - elementTopMargin;
                        break;
                    case Bottom:
                        newY = viewHeight - elementBottomMargin;
                        break;
                    default:
                        break;
                }
                break;
            case Bottom:
                side = LayoutSideUtils.findSide(layoutParams);
                if (side == null) {
                    break;
                }
                switch (side) {
                    case CenterY:
                        newY = -(parentHeight + viewHeight) / 2;
                        break;
                    case Top:
                        newY = -viewHeight - elementTopMargin;
                        break;
                    case Bottom:
                        // As in the other cases, the offset moves the element fully past the
                        // opposite edge. This keeps the Bottom-anchored case consistent with Right.
                        newY = -parentHeight - elementBottomMargin;
                        break;
                    default:
                        break;
                }
                break;
        }

        // Finally, create the values.

        return new AnimationValues(
                element.getAlpha(),
                newX,
                newY);
    }

    /**
     * Fallback state: the current translation, with alpha forced to 0 when startHidden is set.
     */
    @NonNull
    public final AnimationValues resolveCurrentState(@NonNull View element) {
        return new AnimationValues(
                startHidden ? 0.0F : element.getAlpha(),
                element.getTranslationX(),
                element.getTranslationY());
    }

    /**
     * Appear gives the resting state: the appear-style alpha (1 when unset) at the layout X/Y.
     * Disappear resolves the Disappear animation's style with its direction passed through
     * inverted(). Any other event type throws NoWhenBranchMatchedException.
     */
    @NonNull
    @Override
    public AnimationValues resolveValues(@NonNull View element, @NonNull AnimationEventType eventType) {
        ElementLayoutParams layoutParams = elementParams.getLayoutParams();
        switch (eventType) {
            case Appear:
                Float alpha = elementParams.getAppearStyle().getAlpha();
                alpha = alpha != null ? alpha : 1.0F;
                Context context = element.getContext();
                float x = layoutParams.getX(context);
                float y = layoutParams.getY(context);
                return new AnimationValues(alpha, x, y);
            case Disappear:
                AnimationParams animationParams = elementParams.getAnimations().get(eventType);
                AnimationStyleType style = animationParams != null ? animationParams.getStyleType() : null;
                AnimationDirectionType direction = animationParams != null ? animationParams.getDirectionType() : null;
                direction = direction != null ? direction.inverted() : null;
                return resolveStyleState(element, layoutParams, style, direction);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Appear resolves the Appear animation's style with its direction as configured, not inverted;
     * Disappear uses the current state.
     */
    @NonNull
    @Override
    public AnimationValues resolveDefaultValues(@NonNull View element, @NonNull AnimationEventType eventType) {
        switch (eventType) {
            case Appear:
                AnimationParams animationParams = elementParams.getAnimations().get(eventType);
                AnimationStyleType style = animationParams != null ? animationParams.getStyleType() : null;
                AnimationDirectionType direction = animationParams != null ? animationParams.getDirectionType() : null;
                return resolveStyleState(element, elementParams.getLayoutParams(), style, direction);
            case Disappear:
                return resolveCurrentState(element);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

}
