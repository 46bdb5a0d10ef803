/*
 * Submits work to a ListeningExecutorService through three static methods: a Runnable alone, a
 * Runnable with a result value, or a Callable. Each returns the delegated call's result as a plain
 * Future.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static Future Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ListeningExecutorService listeningExecutorService, Runnable runnable) {
        return listeningExecutorService.submit_3(runnable);
    }

    /**
     * The result value is passed through with the runnable; its nullness follows the type
     * parameter, as the annotation marks.
     */
    public static Future Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ListeningExecutorService listeningExecutorService, Runnable runnable, @ParametricNullness Object result) {
        return listeningExecutorService.submit_4(runnable, result);
    }

    public static Future Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ListeningExecutorService listeningExecutorService, Callable callable) {
        return listeningExecutorService.submit_2(callable);
    }
}
