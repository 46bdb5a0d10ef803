/*
 * Static helpers that pass a SortedSetMultimap and key to its replaceValues_3, removeAll_3 or
 * get_3 method and return that result unchanged. Each call comes in two forms, one typed as Set
 * and one as Collection, so callers get the same object under either static type.
 */
package com.google.common.collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.Set;

public final class Wwwwwwwwwwwwwwwwwwwwwww_2 {
  /**
   * Callers may ignore the returned set when they need only the replacement on the multimap.
   */
  @CanIgnoreReturnValue
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap multimap, @ParametricNullness Object key, Iterable values) {
    return multimap.replaceValues_3(key, values);
  }

  @CanIgnoreReturnValue
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap multimap, @ParametricNullness Object key, Iterable values) {
    return multimap.replaceValues_3(key, values);
  }

  @CanIgnoreReturnValue
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap multimap, Object key) {
    return multimap.removeAll_3(key);
  }

  @CanIgnoreReturnValue
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap multimap, Object key) {
    return multimap.removeAll_3(key);
  }

  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap multimap, @ParametricNullness Object key) {
    return multimap.get_3(key);
  }

  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap multimap, @ParametricNullness Object key) {
    return multimap.get_3(key);
  }
}
