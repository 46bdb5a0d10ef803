/*
 * Returns an owner's lifecycle by calling its getLifecycle method directly.
 */
package androidx.lifecycle;

import androidx.annotation.NonNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 {

    @NonNull
    public static Lifecycle Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(LifecycleRegistryOwner owner) {
        return owner.getLifecycle();
    }
}
