/*
 * Six static methods each receive a DefaultLifecycleObserver and a LifecycleOwner and return at
 * once with empty bodies. Neither argument is read or changed, so the methods can be called in any
 * order, or repeatedly, with no effect on either object.
 */
package androidx.lifecycle;

// No-op default callbacks for DefaultLifecycleObserver.
public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(DefaultLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(DefaultLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(DefaultLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(DefaultLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(DefaultLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(DefaultLifecycleObserver observer, LifecycleOwner owner) {
    }
}
