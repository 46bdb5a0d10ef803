/*
 * Three static helpers forward a StartStopToken to the given WorkLauncher, keeping no state of
 * their own.
 */
package androidx.work.impl;

import org.jetbrains.annotations.NotNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    // Stops the work with the default stop reason.
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(WorkLauncher launcher, @NotNull StartStopToken startStopToken) {
        // The fixed code -512 is passed unchanged as the reason.
        launcher.stopWork(startStopToken, -512);
    }

    /**
     * Forwards the caller's reason code exactly as given.
     */
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(WorkLauncher launcher, @NotNull StartStopToken startStopToken, int reason) {
        launcher.stopWork(startStopToken, reason);
    }

    /**
     * Starts the work with null as the second argument to startWork.
     */
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(WorkLauncher launcher, @NotNull StartStopToken startStopToken) {
        launcher.startWork(startStopToken, null);
    }
}
