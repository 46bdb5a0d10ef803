/*
 * Helpers return the successors or predecessors of a node in a ValueGraph by calling successors_2
 * or predecessors_2.
 */
package com.google.common.graph;

public final class Wwwwwwwwwwwwwwwwwwww {
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ValueGraph instance, Object node) {
    return instance.successors_2(node);
  }
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ValueGraph instance, Object node) {
    return instance.predecessors_2(node);
  }
}
