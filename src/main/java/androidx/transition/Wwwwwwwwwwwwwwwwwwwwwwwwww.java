/*
 * Forwards resume, pause and cancel events to a Transition.TransitionListener, each method making
 * exactly one listener call with the transition. All three accept isReverse but never read it.
 */
package androidx.transition;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww {
    static {
        // Reading this non-constant static field when the class loads makes the JVM initialize
        // TransitionNotification; the local is then dropped.
        Transition.TransitionNotification notification = Transition.TransitionNotification.ON_START;
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Transition.TransitionListener listener,
            Transition transition, boolean isReverse) {
        listener.onTransitionResume(transition);
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Transition.TransitionListener listener,
            Transition transition, boolean isReverse) {
        listener.onTransitionPause(transition);
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Transition.TransitionListener listener,
            Transition transition, boolean isReverse) {
        listener.onTransitionCancel(transition);
    }
}
