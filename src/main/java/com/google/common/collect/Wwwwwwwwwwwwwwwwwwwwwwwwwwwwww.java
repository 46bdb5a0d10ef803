/*
 * Routes get, removeAll and replaceValues on a ListMultimap through static methods. Each passes
 * its key, and for replacement the new values, straight to the matching _2 method and returns the
 * collection that call gives back.
 */
package com.google.common.collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

import javax.annotation.CheckForNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
    public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            ListMultimap listMultimap, @ParametricNullness Object key) {
        return listMultimap.get_2(key);
    }

    /**
     * The annotation lets callers drop the returned collection when they only want the removal.
     */
    @CanIgnoreReturnValue
    public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ListMultimap listMultimap, @CheckForNull Object key) {
        return listMultimap.removeAll_2(key);
    }

    /**
     * Callers may ignore the returned collection when they only want the values replaced.
     */
    @CanIgnoreReturnValue
    public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            ListMultimap listMultimap, @ParametricNullness Object key, Iterable iterable) {
        return listMultimap.replaceValues_2(key, iterable);
    }
}
