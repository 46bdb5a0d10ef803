/*
 * Holds one immutable set of alpha and X/Y translation values for a view, either given directly or
 * read from a view's current state, with value-based equality and hashing.
 */
package io.bidmachine.rendering.internal.animation;

import android.view.View;

import androidx.annotation.NonNull;

public final class AdAnimationValues {

    public final float alpha;
    public final float translationX;
    public final float translationY;

    public AdAnimationValues(float alpha, float translationX, float translationY) {
        this.alpha = alpha;
        this.translationX = translationX;
        this.translationY = translationY;
    }

    /**
     * Captures the view's current alpha and translations at call time, so later changes to the
     * view do not affect this object.
     */
    public AdAnimationValues(@NonNull View view) {
        this(view.getAlpha(),
             view.getTranslationX(),
             view.getTranslationY());
    }

    public final float getAlpha() {
        return this.alpha;
    }

    public final float getTranslationX() {
        return this.translationX;
    }

    public final float getTranslationY() {
        return this.translationY;
    }

    /**
     * Compares all three fields with Float.compare rather than ==, so two NaN values count as
     * equal while 0.0f and -0.0f count as different, which keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof AdAnimationValues))
                return false;
            else {
                if (Float.compare(this.alpha, ((AdAnimationValues) other).alpha) != 0)
                    return false;
                else if (Float.compare(this.translationX, ((AdAnimationValues) other).translationX) != 0)
                    return false;
                else if (Float.compare(this.translationY, ((AdAnimationValues) other).translationY) != 0)
                    return false;
                else
                    return true;
            }
        } else
            return true;
    }

    @Override
    public int hashCode() {
        // Combines the three float hashes with multiplier 31 in field order, so equal objects
        // under equals always produce the same hash.
        int result = Float.hashCode(alpha);
        result = result * 31 + Float.hashCode(translationX);
        result = result * 31 + Float.hashCode(translationY);
        return result;
    }

    @Override
    public String toString() {
        return "AdAnimationValues(alpha=" + alpha + ", translationX=" + translationX + ", translationY=" + translationY + ')';
    }

}
