/*
 * Returns the result of unfiltered_2 on a FilteredSetMultimap, typed as Multimap.
 */
package com.google.common.collect;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

  public static Multimap Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(FilteredSetMultimap instance) {
    return instance.unfiltered_2();
  }

}
