/*
 * Wraps one value in a read-only single-element list via the array copier, so a null value throws
 * NullPointerException.
 */
package androidx.core.graphics;

import java.util.List;

public final class Wwwwwwwwww {
    public static <T> List<T> Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(T t) {
        return (List<T>) Wwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(new Object[]{t});
    }
}
