/*
 * Holds six static methods that each take a DefaultLifecycleObserver and a LifecycleOwner. All six
 * have empty bodies, so a call neither notifies the observer nor reads the owner. The owner is
 * annotated @NotNull and the observer is not, but neither value is checked here.
 */
package androidx.lifecycle;

import org.jetbrains.annotations.NotNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwww( DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww( DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
    }
}
