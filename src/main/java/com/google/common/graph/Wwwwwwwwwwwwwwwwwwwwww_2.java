/*
 * Static helpers that pass a Network and node to its successors_2 or predecessors_2 method and
 * return that Iterable.
 */
package com.google.common.graph;

public final class Wwwwwwwwwwwwwwwwwwwwww_2 {
  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Network network, Object node) {
    return network.successors_2(node);
  }

  public static Iterable Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Network network, Object node) {
    return network.predecessors_2(node);
  }
}
