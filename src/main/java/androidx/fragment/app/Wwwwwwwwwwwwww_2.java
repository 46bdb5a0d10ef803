/*
 * Four static methods each take a back-stack listener, some with a fragment and flag or a back
 * event, and return at once. None of them reads or changes any argument, so calling them in any
 * order has no effect.
 */
package androidx.fragment.app;

import androidx.activity.BackEventCompat;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

// No-op default callbacks for FragmentManager.OnBackStackChangedListener.
public final class Wwwwwwwwwwwwww_2 {

    /**
     * The fragment and flag are ignored, whatever their values.
     */
    @MainThread
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FragmentManager.OnBackStackChangedListener listener,
            @NonNull Fragment fragment, boolean flag) {
    }

    /**
     * The back event is accepted but never read.
     */
    @MainThread
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FragmentManager.OnBackStackChangedListener listener,
            @NonNull BackEventCompat compat) {
    }

    @MainThread
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FragmentManager.OnBackStackChangedListener listener,
            @NonNull Fragment fragment, boolean flag) {
    }

    /**
     * Takes only the listener and does nothing with it.
     */
    @MainThread
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FragmentManager.OnBackStackChangedListener listener) {
    }
}
