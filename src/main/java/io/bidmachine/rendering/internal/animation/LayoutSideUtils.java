/*
 * Picks which layout side an element is anchored to by checking the layout params' anchors in a
 * fixed priority order, and returns null when none is set.
 */
package io.bidmachine.rendering.internal.animation;

import androidx.annotation.Nullable;

import io.bidmachine.rendering.model.ElementLayoutParams;
import io.bidmachine.rendering.model.SideType;

public abstract class LayoutSideUtils {

    @Nullable
    public static final SideType findSide(ElementLayoutParams params) {
        // The order matters: left wins over top, and top over bottom, so an element with both left
        // and bottom anchors reports the left anchor's side.
        if (params.getLeft() != null) {
            return params.getLeft().getSide();

        } else if (params.getTop() != null) {
            return params.getTop().getSide();

        } else if (params.getBottom() != null) {
            return params.getBottom().getSide();

        } else {
            return null;
        }
    }

    @Nullable
    public static final SideType findOppositeSide(ElementLayoutParams params) {
        // Right is checked first, then the bottom edge, then the top edge; the first non-null one
        // decides the result.
        if (params.getRight() != null) {
            return params.getRight().getSide();

        } else if (params.getBottomEdge() != null) {
            return params.getBottomEdge().getSide();

        } else if (params.getTopEdge() != null) {
            return params.getTopEdge().getSide();

        } else {
            return null;
        }
    }

}
