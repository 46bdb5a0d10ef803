package com.tormelin.component.nativeguard;

import android.content.Context;

/**
 * Native crash guard: the signals to watch and who is told. The signal handlers live in the
 * guard's native library, which this build does not carry, so no signal is caught here.
 */
public final class CDNativeGuard {
    private static int[] signals = new int[0];
    private static Context context;
    private static OnNativeGuardListener listener;

    private CDNativeGuard() {
    }

    public static void init(int[] crashSignals, Context ctx, OnNativeGuardListener onNativeGuardListener) {
        // The array is copied, so later changes by the caller do not change the signals watched.
        signals = crashSignals.clone();
        // Only the application context is kept, so no Activity is held by the static field.
        context = ctx.getApplicationContext();
        listener = onNativeGuardListener;
    }
}
