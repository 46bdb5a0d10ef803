/*
 * Forwards start and end events to a Transition.TransitionListener through two static methods.
 * Each one calls the matching listener callback, onTransitionStart or onTransitionEnd, with the
 * transition it receives.
 */
package androidx.transition;

import androidx.annotation.NonNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            Transition.TransitionListener listener,
            @NonNull Transition transition,
            boolean isReverse
    ) {
        listener.onTransitionStart(transition);
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            Transition.TransitionListener listener,
            @NonNull Transition transition,
            boolean isReverse
    ) {
        listener.onTransitionEnd(transition);
    }
}
