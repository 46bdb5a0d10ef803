/*
 * Gives static access to the four parts of a SortedMapDifference: entries in common, entries that
 * differ, entries only on the left and entries only on the right. Each method calls the matching
 * _2 method and returns its result as a raw Map.
 */
package com.google.common.collect;

import java.util.Map;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static Map Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMapDifference difference) {
        return difference.entriesInCommon_2();
    }

    public static Map Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMapDifference difference) {
        return difference.entriesDiffering_2();
    }

    public static Map Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMapDifference difference) {
        return difference.entriesOnlyOnLeft_2();
    }

    public static Map Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMapDifference difference) {
        return difference.entriesOnlyOnRight_2();
    }
}
