/*
 * Returns the multimap that a FilteredSetMultimap wraps, by calling its unfiltered_2 method.
 */
package com.google.common.collect;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static Multimap Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FilteredSetMultimap setMultimap) {
        return setMultimap.unfiltered_2();
    }
}
