/*
 * Two helpers return the result of elementSet_3 on a SortedMultiset, one typed as SortedSet and
 * one widened to Set.
 */
package com.google.common.collect;

import java.util.Set;
import java.util.SortedSet;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww_2 {

  public static SortedSet Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMultiset instance) {
    return instance.elementSet_3();
  }
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMultiset instance) {
    return instance.elementSet_3();
  }

}
