/*
 * Creates a new, empty PriorityQueue ordered by the given comparator, using raw types. A null
 * comparator makes the queue fall back to natural ordering.
 */
package com.google.android.gms.measurement.internal;

import java.util.Comparator;
import java.util.PriorityQueue;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static PriorityQueue Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Comparator comparator) {
        return new PriorityQueue(comparator);
    }
}
