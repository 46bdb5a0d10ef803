/*
 * Returns the element set of a SortedMultisetBridge by calling its elementSet method.
 */
package com.google.common.collect;

import java.util.Set;

public final class Wwwwwwwwwwwwwwwwwwwwwwww {
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMultisetBridge instance) {
    return instance.elementSet();
  }
}
