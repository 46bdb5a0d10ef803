/*
 * Exposes a sorted multiset's element set through two static methods that both call elementSet_3
 * and return the same result, one typed as SortedSet and one as plain Set.
 */
package com.google.common.collect;

import java.util.Set;
import java.util.SortedSet;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww {
    public static SortedSet Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMultiset sortedMultiset) {
        return sortedMultiset.elementSet_3();
    }

    public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMultiset sortedMultiset) {
        return sortedMultiset.elementSet_3();
    }
}
