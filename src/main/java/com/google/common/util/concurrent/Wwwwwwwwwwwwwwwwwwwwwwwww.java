/*
 * Forwards four scheduling calls to a ListeningScheduledExecutorService. Two run a task once after
 * a delay, taking a Runnable or a Callable. The other two repeat a Runnable, at a fixed rate or
 * with a fixed delay. Each method returns the delegated call's result as a plain ScheduledFuture.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww {
    public static ScheduledFuture Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long delay, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.schedule_3(runnable, delay, timeUnit);
    }

    /**
     * Same as the Runnable overload above, but passes a Callable to schedule_2 instead of
     * schedule_3.
     */
    public static ScheduledFuture Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ListeningScheduledExecutorService listeningScheduledExecutorService, Callable callable, long delay, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.schedule_2(callable, delay, timeUnit);
    }

    /**
     * The initialDelay, period and unit arguments pass through unchanged in the same order.
     */
    public static ScheduledFuture Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.scheduleAtFixedRate_2(runnable, initialDelay, period, timeUnit);
    }

    /**
     * The initialDelay argument comes before delay, matching the argument order of
     * scheduleWithFixedDelay_2.
     */
    public static ScheduledFuture Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.scheduleWithFixedDelay_2(runnable, initialDelay, delay, timeUnit);
    }
}
