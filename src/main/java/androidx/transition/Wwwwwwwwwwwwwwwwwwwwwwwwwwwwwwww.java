/*
 * Forwards start and end events to a Transition.TransitionListener with only the transition;
 * isReverse is ignored, so both directions produce the same call.
 */
package androidx.transition;

import androidx.annotation.NonNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Transition.TransitionListener listener,
            @NonNull Transition transition, boolean isReverse) {
        listener.onTransitionStart(transition);
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Transition.TransitionListener listener,
            @NonNull Transition transition, boolean isReverse) {
        listener.onTransitionEnd(transition);
    }
}
