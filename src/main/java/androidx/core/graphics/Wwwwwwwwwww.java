/*
 * Builds a read-only two-element list in argument order via the array copier; if either value is
 * null, it throws NullPointerException.
 */
package androidx.core.graphics;

import java.util.List;

public final class Wwwwwwwwwww {
    public static <T> List<T> Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(T t, T t2) {
        return (List<T>) Wwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(new Object[]{t, t2});
    }
}
