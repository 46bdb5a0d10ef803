/*
 * Static helpers pass replaceValues, removeAll and get calls on a SortedSetMultimap straight to
 * replaceValues_3, removeAll_3 and get_3. Each operation comes in two forms that make the same
 * call, one typed as Set and one widened to Collection, so a caller can take whichever return type
 * it needs. Arguments are passed through unchanged.
 */
package com.google.common.collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.Set;

import javax.annotation.CheckForNull;

public final class Wwwwwwwwwwwwwwwwwwwwwww {

  @CanIgnoreReturnValue
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap instance, @ParametricNullness Object key, Iterable values) {
    return instance.replaceValues_3(key, values);
  }
  @CanIgnoreReturnValue
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap instance, @ParametricNullness Object key, Iterable values) {
    return instance.replaceValues_3(key, values);
  }
  @CanIgnoreReturnValue
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap instance, @CheckForNull Object key) {
    return instance.removeAll_3(key);
  }
  @CanIgnoreReturnValue
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap instance, @CheckForNull Object key) {
    return instance.removeAll_3(key);
  }
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap instance, @ParametricNullness Object key) {
    return instance.get_3(key);
  }
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedSetMultimap instance, @ParametricNullness Object key) {
    return instance.get_3(key);
  }

}
