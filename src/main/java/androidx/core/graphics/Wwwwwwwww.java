/*
 * Copies an array into a new read-only list in the same order, rejecting null elements; the one-
 * and two-element list helpers beside it build their lists through this method.
 */
package androidx.core.graphics;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Wwwwwwwww {
    public static <T> List<T> Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(T[] tArr) {
        ArrayList<T> list = new ArrayList<>(tArr.length);
        for (T t : tArr) {
            // A null element throws NullPointerException partway through the loop, so the partly
            // filled list is dropped and never returned; a null array fails earlier, at its
            // length.
            Objects.requireNonNull(t);
            list.add(t);
        }
        return Collections.unmodifiableList(list);
    }
}
