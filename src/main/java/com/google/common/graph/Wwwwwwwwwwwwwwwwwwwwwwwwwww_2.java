/*
 * Helpers return the successors or predecessors of a node in a Graph by calling successors_2 or
 * predecessors_2.
 */
package com.google.common.graph;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Graph instance, Object node) {
    return instance.successors_2(node);
  }
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Graph instance, Object node) {
    return instance.predecessors_2(node);
  }
}
