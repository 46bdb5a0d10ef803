/*
 * Provides four main-thread static methods that each receive a
 * FragmentManager.OnBackStackChangedListener along with back-stack data. That data is a fragment
 * with an in-back-stack flag, a BackEventCompat, a removed fragment with a flag, or nothing more.
 * Each body is empty, so the listener is not invoked and no state changes.
 */
package androidx.fragment.app;

import androidx.activity.BackEventCompat;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

public final class Wwwwwwwwwwww {

    @MainThread
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( FragmentManager.OnBackStackChangedListener listener, @NonNull Fragment fragment,
            boolean inBackStack) {

    }

    @MainThread
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FragmentManager.OnBackStackChangedListener listener, @NonNull BackEventCompat event) {

    }

    @MainThread
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FragmentManager.OnBackStackChangedListener listener, @NonNull Fragment removedFragment,
            boolean inBackStack) {

    }

    @MainThread
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FragmentManager.OnBackStackChangedListener listener) {

    }

}
