/*
 * Static helpers that pass a BaseGraph and node to its successors_2 or predecessors_2 method and
 * return that Iterable.
 */
package com.google.common.graph;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(BaseGraph graph, Object node) {
    return graph.successors_2(node);
  }

  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(BaseGraph graph, Object node) {
    return graph.predecessors_2(node);
  }
}
