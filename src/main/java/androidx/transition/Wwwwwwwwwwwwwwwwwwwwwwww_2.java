/*
 * Forwards resume, pause and cancel events to a Transition.TransitionListener through three static
 * methods, one per event. Each method calls the matching listener callback with only the
 * transition it receives.
 */
package androidx.transition;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 {

    static {
        Transition.TransitionNotification dispatch = Transition.TransitionNotification.ON_START;
    }

    /**
     * Calls onTransitionResume on the listener; a null listener makes this throw
     * NullPointerException before any callback runs.
     */
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            Transition.TransitionListener listener,
            Transition transition,
            boolean isReverse
    ) {
        listener.onTransitionResume(transition);
    }

    /**
     * Calls onTransitionPause on the listener with the same transition it was given.
     */
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            Transition.TransitionListener listener,
            Transition transition,
            boolean isReverse
    ) {
        listener.onTransitionPause(transition);
    }

    /**
     * Calls onTransitionCancel on the listener, passing the transition through unchanged.
     */
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            Transition.TransitionListener listener,
            Transition transition,
            boolean isReverse
    ) {
        listener.onTransitionCancel(transition);
    }
}
