/*
 * Helpers return the successors or predecessors of a node in a BaseGraph, calling successors_2 or
 * predecessors_2 and returning an Iterable.
 */
package com.google.common.graph;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(BaseGraph instance, Object node) {
    return instance.successors_2(node);
  }
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(BaseGraph instance, Object node) {
    return instance.predecessors_2(node);
  }
}
