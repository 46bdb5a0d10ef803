/*
 * Helpers return the successors or predecessors of a node in a Network by calling successors_2 or
 * predecessors_2.
 */
package com.google.common.graph;

public final class Wwwwwwwwwwwwwwwwwwwwww {
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Network instance, Object node) {
    return instance.successors_2(node);
  }
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Network instance, Object node) {
    return instance.predecessors_2(node);
  }
}
