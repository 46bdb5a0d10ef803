/*
 * Provides one static factory that builds an empty PriorityQueue ordered by the comparator the
 * caller passes in.
 */
package com.google.android.gms.measurement.internal;

import java.util.Comparator;
import java.util.PriorityQueue;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    /**
     * A null comparator makes the queue fall back to its elements' natural ordering.
     */
    public static PriorityQueue Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Comparator comparator) {
        return new PriorityQueue<>(comparator);
    }
}
