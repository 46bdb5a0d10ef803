/*
 * Creates a new, not yet completed CompletableFuture on each call.
 */
package kotlinx.coroutines.future;

import java.util.concurrent.CompletableFuture;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
    public static <T> CompletableFuture<T> Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new CompletableFuture<>();
    }
}
