/*
 * Returns the Lifecycle that the owner's getLifecycle_2 method reports.
 */
package androidx.lifecycle;

public final class Wwwwwwwwwwwwwwwwwwwww {

    public static Lifecycle Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(LifecycleRegistryOwner owner) {
        return owner.getLifecycle_2();
    }
}
